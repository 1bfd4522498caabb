// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/** The player list shown while Tab is held. */
public class PlayerTabOverlay {
    private final Minecraft minecraft;
    private boolean visible;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** setVisible */
    public void m_94556_(boolean visible) {
        this.visible = visible;
    }

    /** render: one name per online player. */
    public void m_280406_(GuiGraphics graphics, int width, Scoreboard scoreboard, Objective objective) {
        if (minecraft.m_91403_() == null) {
            return;
        }
        int y = 10;
        for (PlayerInfo info : minecraft.m_91403_().m_105142_()) {
            String name = info.m_105312_().getName();
            // Only centred names in one column are drawn; Minecraft also draws heads, latency,
            // header, footer and the objective's scores.
            graphics.m_280488_(minecraft.f_91062_, name, width / 2 - minecraft.f_91062_.m_92895_(name) / 2, y, 0xFFFFFFFF);
            y += 9;
        }
    }
}
