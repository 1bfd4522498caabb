// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-35 main (0-8 hotbar), 36-39 armour (feet, legs, chest, head), 40 offhand.
 */
public class Inventory implements net.minecraft.world.Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    /** items: the 36 main slots. */
    public final List<ItemStack> f_35974_ = emptyList(INVENTORY_SIZE);
    /** armor: feet, legs, chest, head. */
    public final List<ItemStack> armor = emptyList(4);
    /** offhand: one slot. */
    public final List<ItemStack> offhand = emptyList(1);
    /** The selected hotbar slot (0-8). */
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    /** The list and the index in it that a container slot number stands for, or null. */
    private List<ItemStack> listFor(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return f_35974_;
        }
        if (slot >= INVENTORY_SIZE && slot < INVENTORY_SIZE + 4) {
            return armor;
        }
        if (slot == SLOT_OFFHAND) {
            return offhand;
        }
        return null;
    }

    private int indexFor(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : 0;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        // Nothing checks the range of selected: Minecraft gives an empty stack when it is not a
        // hotbar slot, but here 9-35 read main slots and other values throw.
        return f_35974_.get(selected);
    }

    /** The stack an equipment slot shows. */
    public ItemStack standinGetEquipment(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getSelected();
            case OFFHAND -> offhand.get(0);
            default -> armor.get(slot.getIndex());
        };
    }

    public void standinSetEquipment(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> f_35974_.set(selected, value);
            case OFFHAND -> offhand.set(0, value);
            default -> armor.set(slot.getIndex(), value);
        }
        m_6596_();
    }

    @Override
    public int m_6643_() {
        return INVENTORY_SIZE + 4 + 1;
    }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexFor(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        List<ItemStack> list = listFor(slot);
        if (list == null || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = list.get(indexFor(slot));
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        int count = Math.min(amount, stack.m_41613_());
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(count);
        stack.m_41774_(count);
        if (stack.m_41619_()) {
            list.set(indexFor(slot), ItemStack.f_41583_);
        }
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        List<ItemStack> list = listFor(slot);
        if (list == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = list.get(indexFor(slot));
        list.set(indexFor(slot), ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexFor(slot), stack == null ? ItemStack.f_41583_ : stack);
            m_6596_();
        }
    }

    @Override
    public void m_6596_() {
        timesChanged++;
    }

    @Override
    public boolean m_6542_(Player player) {
        return !this.player.m_213877_() && this.player.m_20280_(player) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) {
            List<ItemStack> list = listFor(i);
            list.set(indexFor(i), ItemStack.f_41583_);
        }
        m_6596_();
    }

    /**
     * add: puts the stack into the inventory, first onto equal stacks (selected slot, offhand, then
     * the main slots), then into empty main slots. The given stack shrinks by what went in. True
     * when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        int[] mergeOrder = new int[INVENTORY_SIZE + 2];
        mergeOrder[0] = selected;
        mergeOrder[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            mergeOrder[i + 2] = i;
        }
        for (int slot : mergeOrder) {
            if (stack.m_41619_()) {
                break;
            }
            ItemStack existing = m_8020_(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                int max = Math.min(existing.m_41741_(), getMaxStackSize());
                int move = Math.min(stack.m_41613_(), max - existing.m_41613_());
                if (move > 0) {
                    existing.m_41764_(existing.m_41613_() + move);
                    stack.m_41774_(move);
                    m_6596_();
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), getMaxStackSize()));
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(move);
                f_35974_.set(slot, placed);
                stack.m_41774_(move);
                m_6596_();
            }
        }
        return stack.m_41619_();
    }

    /** Takes every stack out of the inventory, in slot order. */
    public List<ItemStack> standinTakeAll() {
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8016_(i);
            if (!stack.m_41619_()) {
                all.add(stack);
            }
        }
        m_6596_();
        return all;
    }
}
