// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu, standing for one slot of a container. */
public class Slot {
    private final int slot;
    public final Container container;
    /** index: this slot's number in its menu. */
    public int f_40219_;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** Puts a stack in the slot. */
    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.m_6596_();
    }

    /** Takes up to amount items out of the slot. */
    public ItemStack remove(int amount) {
        return container.m_7407_(slot, amount);
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    /** getMaxStackSize for this stack */
    public int m_5866_(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.m_41741_());
    }

    /** mayPlace: what the container accepts in that slot. */
    public boolean m_5857_(ItemStack stack) {
        return container.m_7013_(slot, stack);
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }
}
