/*
 * Tests mouse handling in a container screen. The wheel over a slot quick-moves its stack, a right
 * drag with a carried stack spreads one item per slot, and a left drag with an empty cursor
 * quick-moves stacks like the first. MixedInventoryScreen gives the real inventory screen the
 * accessor interface, so the mod's code can call its invokers, and at and gap turn menu slots into
 * screen points. open boots a fresh host before each test, joins Alex, and shows that screen on
 * the client; ClientHost then sends clicks, drags and scrolls at those points.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Path;

import com.eldetra.airoscommandsplus.mixin.client.AirosContainerScreenAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientHost;

class InventoryMouseTest {
    @TempDir
    Path dir;

    private Inventory inventory;
    private MixedInventoryScreen screen;

    /** The inventory screen as the accessor mixin leaves it (no Mixin runtime here): its invokers reach findSlot and slotClicked. */
    static final class MixedInventoryScreen extends InventoryScreen implements AirosContainerScreenAccessor {
        MixedInventoryScreen(Player player) {
            super(player);
        }

        @Override
        public Slot airoscommandsplus$findSlot(double mouseX, double mouseY) {
            try {
                // findSlot is private in AbstractContainerScreen, so it is looked up by reflection
                // on every call. A reflection failure is rethrown unchecked because the interface
                // method declares no checked exception.
                Method findSlot = AbstractContainerScreen.class.getDeclaredMethod("findSlot", double.class, double.class);
                findSlot.setAccessible(true);
                return (Slot) findSlot.invoke(this, mouseX, mouseY);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void airoscommandsplus$slotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType) {
            // slotClicked is reachable from a subclass, so this invoker just forwards to it.
            slotClicked(slot, slotId, mouseButton, clickType);
        }

        /** Screen x, y of the centre of menu slot n. */
        double[] at(int n) {
            Slot slot = f_97732_.m_38853_(n);
            // Slot x and y are measured from the screen image's corner. Adding 8 reaches the
            // middle of the 16-pixel slot box, so the point is inside the slot with room to spare.
            return new double[] {f_97735_ + slot.x + 8, f_97736_ + slot.y + 8};
        }

        /** A point inside the screen's image but on no slot. */
        double[] gap() {
            // A point 2 pixels inside the image's corner touches no slot, so a drag that starts
            // here begins without clicking one.
            return new double[] {f_97735_ + 2, f_97736_ + 2};
        }
    }

    @BeforeEach
    void open() {
        TestHost.boot(dir);
        TestHost.run("join Alex");
        Minecraft mc = Minecraft.m_91087_();
        inventory = mc.f_91074_.m_150109_();
        screen = new MixedInventoryScreen(mc.f_91074_);
        mc.m_91152_(screen);
    }

    private static double[] path(double[]... points) {
        // Flattens the points into x,y pairs in order: (1,2) and (3,4) become [1, 2, 3, 4].
        double[] all = new double[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            all[2 * i] = points[i][0];
            all[2 * i + 1] = points[i][1];
        }
        return all;
    }

    private String item(int inventorySlot) {
        ItemStack stack = inventory.m_8020_(inventorySlot);
        return stack.m_41619_() ? "empty" : stack.m_41613_() + " " + stack.m_41786_().getString();
    }

    // J34: in a container screen the wheel over a slot quick-moves its stack, and a right drag with a carried
    // stack puts one item into each slot it crosses
    @Test
    void wheelQuickMovesAndRightDragSpreadsOneItemPerSlot() {
        inventory.m_6836_(0, new ItemStack(Items.COAL, 10));
        // In this menu, slot 36 is inventory slot 0. A wheel-down there quick-moves the coal into
        // the first free main slot, inventory 9.
        double[] hotbar0 = screen.at(36);
        ClientHost.scrollAt(hotbar0[0], hotbar0[1], -1.0D);
        assertEquals("empty", item(0));
        assertEquals("10 Coal", item(9));

        inventory.m_6836_(20, new ItemStack(Items.DIAMOND, 10));
        // The left click lifts all 10 diamonds onto the cursor.
        ClientHost.clickAt(screen.at(20)[0], screen.at(20)[1], 0);
        // The path crosses 27, 28, 27 again, then 29. The repeat of 27 adds nothing, so three
        // slots get one diamond each and 10 - 3 = 7 stay carried.
        ClientHost.drag(1, path(screen.gap(), screen.at(27), screen.at(28), screen.at(27), screen.at(29)));
        assertEquals("1 Diamond", item(27));
        assertEquals("1 Diamond", item(28));
        assertEquals("1 Diamond", item(29));
        assertEquals(7, screen.m_6262_().m_142621_().m_41613_());
    }

    // A left drag with an empty cursor quick-moves only the stacks like the first one it crosses
    @Test
    void leftDragQuickMovesOnlyStacksLikeTheFirst() {
        inventory.m_6836_(9, new ItemStack(Items.COAL, 5));
        inventory.m_6836_(10, new ItemStack(Items.EMERALD, 5));
        inventory.m_6836_(11, new ItemStack(Items.COAL, 6));
        // The first slot crossed holds coal, so the emerald in 10 is passed over. Coal from 9 and
        // 11 is quick-moved to hotbar slot 0 and merges to 5 + 6 = 11.
        ClientHost.drag(0, path(screen.gap(), screen.at(9), screen.at(10), screen.at(11)));
        assertEquals("empty", item(9));
        assertEquals("5 Emerald", item(10));
        assertEquals("empty", item(11));
        assertEquals("11 Coal", item(0));
    }
}
