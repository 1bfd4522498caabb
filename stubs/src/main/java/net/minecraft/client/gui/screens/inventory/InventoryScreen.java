// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The player's own inventory screen over the player's inventory menu (the server player's, for the local player). */
public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    /**
     * Unlike Minecraft, which uses the client player's own inventory menu and a translated title,
     * a local player here gets its server player's menu and the title is literal text.
     */
    public InventoryScreen(Player player) {
        super(player instanceof LocalPlayer local ? local.standinServerPlayer().f_36095_ : player.f_36095_,
                player.m_150109_(), Component.m_237113_("Crafting"));
    }
}
