// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;

/** The in-game HUD: chat, player list and boss bars, and the gui tick counter. */
public class Gui {
    private final ChatComponent chat;
    private final PlayerTabOverlay tabList;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.chat = new ChatComponent(minecraft);
        this.tabList = new PlayerTabOverlay(minecraft);
    }

    /** tick */
    public void m_193832_(boolean paused) {
        if (!paused) {
            tickCount++;
        }
    }

    /** getGuiTicks */
    public int m_93079_() {
        return tickCount;
    }

    /** getChat */
    public ChatComponent m_93076_() {
        return chat;
    }

    /** getTabList */
    public PlayerTabOverlay m_93088_() {
        return tabList;
    }

    /** getBossOverlay */
    public BossHealthOverlay m_93090_() {
        return bossOverlay;
    }
}
