/*
 * Turns mouse drags and scrolls over container screen slots into simulated slot clicks on the
 * client. Forge screen mouse events drive it: a left or right press clears that button's per-drag
 * state, while a release, or a press or drag on a non-container screen, clears all of it. Each
 * drag then sends at most one click per slot index and button until that reset, and each nonzero
 * scroll over a slot sends one quick-move click. All clicks go through the screen accessor, and an
 * event is cancelled only when a click is sent, so everything else falls through to normal
 * handling.
 */
package com.eldetra.airoscommandsplus;

import com.eldetra.airoscommandsplus.mixin.client.AirosContainerScreenAccessor;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side mouse drag and scroll shortcuts for container screens.
 *
 * <p>It only runs on the physical client and only cancels those Forge mouse events that it
 * actually handles.</p>
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosInventoryMouseEvents {
    /**
     * Slot indexes (slot.f_40219_) already visited in the current right drag; a false result from
     * add is what stops the handler from clicking again while the cursor stays inside the same
     * slot.
     */
    private static final Set<Integer> RMB_TOUCHED_SLOTS = new HashSet<>();
    private static final Set<Integer> LMB_TOUCHED_SLOTS = new HashSet<>();
    /**
     * One-item copy of the first stack quick-moved in an empty-cursor left drag; each later slot
     * in that drag must pass ItemStack.m_150942_ against it before it is moved.
     */
    private static ItemStack leftDragReference = ItemStack.f_41583_;

    private AirosInventoryMouseEvents() {
    }

    @SubscribeEvent
    public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?>)) {
            resetDragState();
            return;
        }

        // Only the pressed button's state is cleared; a drag already running with the other button
        // keeps its visited slots.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            LMB_TOUCHED_SLOTS.clear();
            leftDragReference = ItemStack.f_41583_;
        } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            RMB_TOUCHED_SLOTS.clear();
        }
    }

    @SubscribeEvent
    public static void onMouseButtonReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        // Clears both buttons' state on any release, whatever the screen or button.
        resetDragState();
    }

    @SubscribeEvent
    public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            resetDragState();
            return;
        }

        Slot slot = findSlot(screen, event.getMouseX(), event.getMouseY());
        // A null slot, one rejected by m_6659_, or a ResultSlot returns here without cancelling,
        // and the drag state is left as it is.
        if (!isValidInventoryDragSlot(slot)) {
            return;
        }

        if (event.getMouseButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (handleRightMouseDrag(screen, slot)) {
                event.setCanceled(true);
            }
        } else if (event.getMouseButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (handleLeftMouseDrag(screen, slot)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }

        // Scrolling either way gives the same result; only a zero delta is ignored.
        if (event.getScrollDelta() == 0.0d) {
            return;
        }

        Slot slot = findSlot(screen, event.getMouseX(), event.getMouseY());
        if (!isValidInventoryDragSlot(slot) || !slot.m_6657_()) {
            return;
        }

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !slot.m_8010_(player)) {
            return;
        }

        // Sends one quick-move per scroll event, so scrolling several notches sends several clicks
        // on the same slot.
        clickSlot(screen, slot, 0, ClickType.QUICK_MOVE);
        event.setCanceled(true);
    }

    private static boolean handleRightMouseDrag(AbstractContainerScreen<?> screen, Slot slot) {
        if (!RMB_TOUCHED_SLOTS.add(slot.f_40219_)) {
            return false;
        }

        ItemStack carried = screen.m_6262_().m_142621_();
        // Needs a non-empty carried stack that is not a BundleItem and that slot.m_5857_ accepts.
        if (carried.m_41619_() || carried.m_41720_() instanceof BundleItem || !slot.m_5857_(carried)) {
            return false;
        }

        ItemStack inSlot = slot.m_7993_();
        if (!inSlot.m_41619_() && !ItemStack.m_150942_(inSlot, carried)) {
            return false;
        }
        // The cap is the smaller of slot.m_5866_ and the stack's m_41741_; for example, with a
        // slot limit of 64, an item cap of 16 and 16 items already present, nothing is clicked.
        if (!inSlot.m_41619_() && inSlot.m_41613_() >= Math.min(slot.m_5866_(inSlot), inSlot.m_41741_())) {
            return false;
        }

        // Uses button 1, the same click a right press sends on this slot.
        clickSlot(screen, slot, 1, ClickType.PICKUP);
        return true;
    }

    private static boolean handleLeftMouseDrag(AbstractContainerScreen<?> screen, Slot slot) {
        if (!LMB_TOUCHED_SLOTS.add(slot.f_40219_)) {
            return false;
        }

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return false;
        }

        ItemStack carried = screen.m_6262_().m_142621_();
        ItemStack inSlot = slot.m_7993_();
        // With an empty cursor, the drag quick-moves every matching stack it passes over.
        if (carried.m_41619_()) {
            if (inSlot.m_41619_() || !slot.m_8010_(player)) {
                return false;
            }

            // The first accepted slot sets the reference, so the stack the drag starts on decides
            // what the rest of the drag may move.
            if (leftDragReference.m_41619_()) {
                leftDragReference = inSlot.m_41777_();
                leftDragReference.m_41764_(1);
            }

            if (!ItemStack.m_150942_(inSlot, leftDragReference)) {
                return false;
            }

            clickSlot(screen, slot, 0, ClickType.QUICK_MOVE);
            return true;
        }

        // With items carried, only non-empty slots that pass m_8010_ and match the carried stack
        // are clicked.
        if (inSlot.m_41619_() || !slot.m_8010_(player)) {
            return false;
        }
        if (!ItemStack.m_150942_(inSlot, carried)) {
            return false;
        }
        // Stops once carried.m_41613_() reaches carried.m_41741_(), so a full carried stack sends
        // no more clicks.
        if (carried.m_41613_() >= carried.m_41741_()) {
            return false;
        }

        clickSlot(screen, slot, 0, ClickType.PICKUP);
        return true;
    }

    private static Slot findSlot(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        try {
            return ((AirosContainerScreenAccessor) (Object) screen).airoscommandsplus$findSlot(mouseX, mouseY);
        } catch (Throwable ignored) {
            // Accessor failures are treated as no slot under the cursor.
            return null;
        }
    }

    /**
     * The slot's own index is passed as the slot id.
     */
    private static void clickSlot(AbstractContainerScreen<?> screen, Slot slot, int mouseButton, ClickType clickType) {
        ((AirosContainerScreenAccessor) (Object) screen).airoscommandsplus$slotClicked(slot, slot.f_40219_, mouseButton, clickType);
    }

    private static boolean isValidInventoryDragSlot(Slot slot) {
        return slot != null && slot.m_6659_() && !(slot instanceof ResultSlot);
    }

    /**
     * Returning to ItemStack.f_41583_ lets the next empty-cursor left drag pick a new reference.
     */
    private static void resetDragState() {
        RMB_TOUCHED_SLOTS.clear();
        LMB_TOUCHED_SLOTS.clear();
        leftDragReference = ItemStack.f_41583_;
    }
}
