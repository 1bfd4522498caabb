// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The output slot of a crafting grid: nothing can be put in. */
public class ResultSlot extends Slot {
    public ResultSlot(Player player, Container result, int slot, int x, int y) {
        // player is unused; vanilla also runs crafting effects on take.
        super(result, slot, x, y);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }
}
