// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/** The client's game-mode actions, carried out on the server as the player the client stands for. */
public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** attack: the server player attacks the target (the client level shares the server's entities). */
    public void m_105223_(Player player, Entity target) {
        // The player argument is ignored. Minecraft sends an attack packet and also runs the
        // attack on the client player, while here only the server player attacks.
        serverPlayer.m_5706_(target);
    }

    /** handleInventoryMouseClick: a click in the open menu, when that menu is still open on the server. */
    public void m_171799_(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = serverPlayer.f_36096_;
        if (menu != null && menu.containerId == containerId) {
            // Minecraft sends a click packet after predicting the click on the client menu, while
            // here the server menu is clicked directly, the player argument is ignored, and a
            // stale container id drops the click without a message.
            menu.clicked(slotId, mouseButton, clickType, serverPlayer);
        }
    }
}
