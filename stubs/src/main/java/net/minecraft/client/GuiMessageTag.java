// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

/** Marker shown beside a chat message (system, not secure ...). */
public class GuiMessageTag {
    private final String logTag;

    public GuiMessageTag(String logTag) {
        this.logTag = logTag;
    }

    /** system */
    public static GuiMessageTag m_240701_() {
        // This stub builds a fresh tag on every call, while the game returns one shared constant,
        // so tags from two calls are not the same object here.
        return new GuiMessageTag("System");
    }

    @Override
    public String toString() {
        return logTag;
    }
}
