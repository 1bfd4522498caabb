// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Shown while the local player is dead. */
public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237113_(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the title and the cause are drawn, and the title is not scaled up as it is in
        // Minecraft; no respawn or title-screen buttons are added.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) {
            graphics.m_280653_(f_96547_, causeOfDeath, f_96543_ / 2, 85, 0xFFFFFF);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
