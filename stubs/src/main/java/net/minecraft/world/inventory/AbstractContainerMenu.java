// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An open menu: numbered slots over containers and the stack held by the mouse. */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    private int broadcasts;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // Returns null for a menu made without a type (InventoryMenu passes null); vanilla getType
        // throws UnsupportedOperationException in that case.
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** Adds the player's 27 main slots, then the 9 hotbar slots. */
    protected void addPlayerInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** getCarried */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        // Null becomes the empty stack here; vanilla stores whatever it is given.
        this.carried = stack == null ? ItemStack.f_41583_ : stack;
    }

    /** broadcastChanges: there is no remote screen to update; the count is kept for tests. */
    public void m_38946_() {
        // Only counts calls; vanilla sends changed slots and the carried stack to its listeners
        // and the client.
        broadcasts++;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click: moves the slot's stack to the other part of the menu. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    /** Called when the menu closes: the held stack goes back to the player. */
    public void removed(Player player) {
        // Runs for any player, with no alive or disconnected check; vanilla only acts for server
        // players, and it drops the whole stack when the player is dead or disconnected.
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /**
     * A click on a slot: PICKUP (left takes/places all, right half/one), QUICK_MOVE (shift),
     * SWAP (with hotbar slot "button", 40 for offhand) and THROW (one, or all with button 1).
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (clickType == ClickType.PICKUP && !carried.m_41619_()) {
                ItemStack thrown = button == 0 ? carried : splitOne(carried);
                if (button == 0) {
                    carried = ItemStack.f_41583_;
                }
                player.m_36176_(thrown, true);
            }
            return;
        }
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        switch (clickType) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (slot.m_8010_(player)) {
                    // Called once; vanilla keeps calling quickMoveStack while it returns a stack
                    // of the same item as the slot still holds.
                    quickMoveStack(player, slotId);
                }
            }
            case SWAP -> {
                Inventory inventory = player.m_150109_();
                ItemStack other = inventory.m_8020_(button);
                ItemStack inSlot = slot.m_7993_();
                if ((other.m_41619_() || slot.m_5857_(other)) && (inSlot.m_41619_() || slot.m_8010_(player))) {
                    inventory.m_6836_(button, inSlot);
                    slot.set(other);
                }
            }
            case THROW -> {
                if (carried.m_41619_() && slot.m_6657_() && slot.m_8010_(player)) {
                    ItemStack thrown = slot.remove(button == 0 ? 1 : slot.m_7993_().m_41613_());
                    player.m_36176_(thrown, true);
                }
            }
            // CLONE, QUICK_CRAFT (drag) and PICKUP_ALL (double click) do nothing here, unlike
            // vanilla.
            default -> {
            }
        }
    }

    private static ItemStack splitOne(ItemStack stack) {
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        stack.m_41774_(1);
        return one;
    }

    private void pickup(Slot slot, int button, Player player) {
        // There is no slot onTake callback and no item-on-item handling, such as bundles, here,
        // unlike vanilla.
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int count = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                ItemStack placed = carried.m_41777_();
                placed.m_41764_(count);
                carried.m_41774_(count);
                slot.set(placed);
                if (carried.m_41619_()) {
                    carried = ItemStack.f_41583_;
                }
            }
            return;
        }
        if (!slot.m_8010_(player)) {
            return;
        }
        if (carried.m_41619_()) {
            int count = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.remove(count);
            slot.setChanged();
        } else if (ItemStack.m_150942_(inSlot, carried)) {
            if (slot.m_5857_(carried)) {
                int count = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - inSlot.m_41613_());
                if (count > 0) {
                    inSlot.m_41764_(inSlot.m_41613_() + count);
                    carried.m_41774_(count);
                    if (carried.m_41619_()) {
                        carried = ItemStack.f_41583_;
                    }
                    slot.setChanged();
                }
            } else if (carried.m_41613_() + inSlot.m_41613_() <= carried.m_41741_()) {
                carried.m_41764_(carried.m_41613_() + inSlot.m_41613_());
                slot.remove(inSlot.m_41613_());
            }
        } else if (slot.m_5857_(carried) && carried.m_41613_() <= slot.m_5866_(carried)) {
            ItemStack previous = inSlot;
            slot.set(carried);
            carried = previous;
        }
    }

    /**
     * moveItemStackTo: spreads the stack over slots [start, end) — first onto equal stacks, then
     * into empty slots. The stack shrinks by what moved; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.m_7993_();
                if (pass == 0 && !inSlot.m_41619_() && ItemStack.m_150942_(inSlot, stack)) {
                    int count = Math.min(stack.m_41613_(), slot.m_5866_(stack) - inSlot.m_41613_());
                    if (count > 0) {
                        inSlot.m_41764_(inSlot.m_41613_() + count);
                        stack.m_41774_(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.m_41619_() && slot.m_5857_(stack)) {
                    int count = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                    ItemStack placed = stack.m_41777_();
                    placed.m_41764_(count);
                    stack.m_41774_(count);
                    // Keeps filling further empty slots; vanilla fills only the first accepting
                    // empty slot, so any remainder stays in the stack.
                    slot.set(placed);
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Moves the stack of slot index into [start, end); the shared body of quickMoveStack. */
    protected ItemStack standinQuickMove(int index, int start, int end, boolean reverse) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        if (!moveItemStackTo(stack, start, end, reverse)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.set(ItemStack.f_41583_);
        } else {
            slot.setChanged();
        }
        return before;
    }

    /**
     * What the menu holds, for the console: "[N slots] 64 Stone, 1 Diamond Sword" over the slots
     * that are not the viewer's own inventory.
     */
    public String standinSummary(Player viewer) {
        int count = 0;
        List<String> parts = new ArrayList<>();
        for (Slot slot : f_38839_) {
            if (viewer != null && slot.container == viewer.m_150109_()) {
                continue;
            }
            count++;
            ItemStack stack = slot.m_7993_();
            if (!stack.m_41619_()) {
                parts.add(stack.m_41613_() + " " + stack.m_41786_().getString());
            }
        }
        return "[" + count + " slots] " + (parts.isEmpty() ? "empty" : String.join(", ", parts));
    }
}
