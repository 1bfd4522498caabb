/*
 * Presents another player's inventory as a 45-slot container whose display slots are remapped onto
 * the target's own inventory indices, with four display slots left blocked and empty. Every read,
 * removal and write is first checked against the blocked range, then translated by
 * toTargetInventorySlot, and unmapped slots read as the empty stack and ignore writes. Each change
 * made through this view calls the change hook, which marks the target's inventory and two of its
 * fields as changed.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AirosViewedPlayerInventory implements Container {
    /**
     * Every slot access is delegated to this player's inventory, so the view holds no item state
     * of its own.
     */
    private final ServerPlayer target;

    public AirosViewedPlayerInventory(ServerPlayer target) {
        this.target = target;
    }

    @Override
    public int m_6643_() {
        return 45;
    }

    @Override
    public boolean m_7983_() {
        return target.m_150109_().m_7983_();
    }

    private boolean isBlockedDisplaySlot(int displaySlot) {
        // Display slots 4 to 7 never reach the target inventory, so every accessor treats them as
        // empty and read-only.
        return displaySlot >= 4 && displaySlot < 8;
    }

    private int toTargetInventorySlot(int displaySlot) {
        // Reverses the order of the first four slots, so display 0 maps to 39 and display 3 maps
        // to 36.
        if (displaySlot >= 0 && displaySlot <= 3) return 39 - displaySlot;
        if (displaySlot == 8) return 40;
        // Display slots 9 to 35 use the same index in the target inventory.
        if (displaySlot >= 9 && displaySlot <= 35) return displaySlot;
        // Shifts the last row down by 36, so display 36 maps to 0 and display 44 maps to 8.
        if (displaySlot >= 36 && displaySlot <= 44) return displaySlot - 36;
        // Any other index, including negatives and 45 or more, yields -1, which callers treat as
        // the empty stack.
        return -1;
    }

    @Override
    public ItemStack m_8020_(int displaySlot) {
        if (isBlockedDisplaySlot(displaySlot)) return ItemStack.f_41583_;
        int targetSlot = toTargetInventorySlot(displaySlot);
        return targetSlot < 0 ? ItemStack.f_41583_ : target.m_150109_().m_8020_(targetSlot);
    }

    @Override
    public ItemStack m_7407_(int displaySlot, int amount) {
        if (isBlockedDisplaySlot(displaySlot)) return ItemStack.f_41583_;
        int targetSlot = toTargetInventorySlot(displaySlot);
        if (targetSlot < 0) return ItemStack.f_41583_;
        ItemStack stack = target.m_150109_().m_7407_(targetSlot, amount);
        // Runs after the target inventory changes, so the change is propagated after every
        // removal.
        m_6596_();
        return stack;
    }

    @Override
    public ItemStack m_8016_(int displaySlot) {
        if (isBlockedDisplaySlot(displaySlot)) return ItemStack.f_41583_;
        int targetSlot = toTargetInventorySlot(displaySlot);
        if (targetSlot < 0) return ItemStack.f_41583_;
        ItemStack stack = target.m_150109_().m_8016_(targetSlot);
        m_6596_();
        return stack;
    }

    @Override
    public void m_6836_(int displaySlot, ItemStack stack) {
        if (isBlockedDisplaySlot(displaySlot)) return;
        int targetSlot = toTargetInventorySlot(displaySlot);
        if (targetSlot < 0) return;
        target.m_150109_().m_6836_(targetSlot, stack);
        m_6596_();
    }

    @Override
    public void m_6596_() {
        target.m_150109_().m_6596_();
        target.f_36095_.m_38946_();
        target.f_36096_.m_38946_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Depends only on the target, so the view closes for any viewer once this check fails.
        return target.m_6084_() && !target.m_9232_();
    }

    @Override
    public boolean m_7013_(int displaySlot, ItemStack stack) {
        // The stack is not checked; any item may go into any mapped slot.
        return !isBlockedDisplaySlot(displaySlot) && toTargetInventorySlot(displaySlot) >= 0;
    }

    @Override
    public void m_6211_() {
        target.m_150109_().m_6211_();
        m_6596_();
    }
}
