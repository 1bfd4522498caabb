// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** A chat message; the chat shows it as lines. */
public class GuiMessage {
    /** One chat line: f_240350_ is the gui tick it was added at. */
    public record Line(int f_240350_, Component content, GuiMessageTag tag, boolean endOfEntry) {
    }
}
