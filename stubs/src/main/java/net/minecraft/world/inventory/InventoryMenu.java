// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory menu, in the vanilla slot order: 0 crafting result, 1-4 crafting
 * grid, 5-8 armour (head first), 9-35 main, 36-44 hotbar, 45 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        SimpleContainer craftSlots = new SimpleContainer(4);
        addSlot(new ResultSlot(owner, new SimpleContainer(1), 0, 154, 28));
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(craftSlots, i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        }
        for (int i = 0; i < 4; i++) {
            // These are plain slots: unlike vanilla, the armour slots accept any item rather than
            // only the matching piece, and the crafting grid never fills the result slot.
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        addPlayerInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index >= 9 && index < 36) {
            return standinQuickMove(index, 36, 45, false);
        }
        if (index >= 36 && index < 45) {
            return standinQuickMove(index, 9, 36, false);
        }
        return standinQuickMove(index, 9, 45, false);
    }
}
