// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** Shows a title on the client's screen. */
public class ClientboundSetTitleTextPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) {
        this.text = text;
    }

    public Component getText() {
        return text;
    }
}
