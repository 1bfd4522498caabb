/*
 * Exercises the item blacklist. /itemblacklist hand bans an item and deletes the copies, and
 * crafting, use, smelting, the anvil and entity clicks refuse it. Periodic scans remove copies
 * that come back, and the admin screen lists bans in pages and unbans one on a right-click. has
 * looks for an item kind in every inventory slot. screen ticks once and then captures the open
 * screen's text. rightClickCell turns a grid cell index into the console line that clicks its
 * centre.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.ItemActions;

class ItemBlacklistTest {
    @TempDir
    Path dir;

    static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    static boolean has(ServerPlayer player, ItemStack kind) {
        for (int i = 0; i < player.getInventory().m_6643_(); i++) {
            if (player.getInventory().m_8020_(i).m_41720_() == kind.m_41720_()) {
                return true;
            }
        }
        return false;
    }

    static String screen() {
        return String.join("\n", TestHost.run("tick", "screen"));
    }

    /** The console line that right-clicks cell n of the blacklist screen's grid. */
    static String rightClickCell(int n) {
        Screen open = Minecraft.m_91087_().f_91080_;
        // The grid is 6 cells of 50 pixels across, starting 150 left of centre, with rows 40 high.
        // Example: on a 400x300 screen, left is 50 and top is max(7, 11) + 52 = 63, so cell 7
        // (column 1, row 1) is clicked at 125, 123.
        int left = open.f_96543_ / 2 - 150;
        int top = Math.max(7, open.f_96544_ / 2 - 139) + 52;
        return "rightclick " + (left + (n % 6) * 50 + 25) + " " + (top + (n / 6) * 40 + 20);
    }

    // J18: /itemblacklist hand bans the held item and deletes every copy; crafting or using it is refused;
    // the periodic scans remove copies that come back (inventory and ground); the admin screen shows the
    // ban and a right-click unbans it
    @Test
    void handBansEnforcesScansAndTheScreenUnbans() {
        TestHost.boot(dir);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // Both given swords exist when the ban lands, so 2 stacks are deleted. After the ban,
        // crafting a sword gives nothing while sticks still craft.
        List<String> out = TestHost.run("join Alex", "join Steve", "op Alex", "give Steve minecraft:diamond_sword",
                "give Alex minecraft:diamond_sword", "Alex: /itemblacklist hand Steve", "Alex: /itemblacklist remove minecraft:stick",
                "craft Steve minecraft:diamond_sword", "craft Steve minecraft:stick 4", "give Alex minecraft:diamond_sword", "use Alex");
        assertTrue(out.containsAll(List.of(
                "[Alex] Blacklisted minecraft:diamond_sword (Diamond Sword). Deleted 2 matching stack(s) from players and dropped items.",
                "[Alex] minecraft:stick is not on the item blacklist.",
                "[console] Steve got nothing from crafting minecraft:diamond_sword", "[console] Steve took 4 minecraft:stick",
                "[console] Alex used minecraft:diamond_sword for 0 ticks")), out.toString());

        ServerLevel level = player("Steve").serverLevel();
        // A fresh sword is dropped on the ground after the ban, like a copy coming back.
        ItemEntity dropped = new ItemEntity(level, 3, 65, 3, sword.m_41777_());
        level.m_7967_(dropped);
        // After 20 ticks the sword given to Alex after the ban is gone from his inventory. The
        // ground copy goes only within the longer 1200-tick wait.
        TestHost.run("tick 20");
        assertFalse(has(player("Alex"), sword));
        TestHost.run("tick 1200");
        assertTrue(dropped.m_213877_());

        TestHost.run("key key.airoscommandsplus.main_menu", "click Administration", "click Item Blacklist");
        assertTrue(screen().contains("1 banned item  |  Enforcement ON  |  Page 1/1"));
        // Cell 0 holds the only ban, the diamond sword.
        TestHost.run(rightClickCell(0));
        assertTrue(screen().contains("Unbanned minecraft:diamond_sword"));
        // Once it is unbanned, the sword crafts again.
        assertEquals(List.of("[console] Steve took 1 minecraft:diamond_sword"), TestHost.run("craft Steve minecraft:diamond_sword"));
    }

    // The screen shows 24 ids a page; unbanning the only id of the last page returns the clamped page before it.
    @Test
    void screenPagesAndClampsAfterAnUnban() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "op Alex");
        TestHost.settle("Alex");
        for (int i = 0; i < 25; i++) {
            // Ids item_a to item_y are added straight to the saved data, 25 in all. At 24 a page
            // that makes two pages, with item_y alone on page 2.
            AirosCommandsData.get(Host.server).addBlacklistedItem("test:item_" + (char) ('a' + i));
        }
        TestHost.run("key key.airoscommandsplus.main_menu", "click Administration", "click Item Blacklist");
        assertTrue(screen().contains("25 banned items  |  Enforcement ON  |  Page 1/2"));
        TestHost.run("click Next >");
        assertTrue(screen().contains("Page 2/2"));
        // Unbanning page 2's only id leaves 24, which is one page, so the shown page drops back to
        // 1/1.
        TestHost.run(rightClickCell(0));
        String shown = screen();
        assertTrue(shown.contains("24 banned items  |  Enforcement ON  |  Page 1/1") && shown.contains("Unbanned test:item_y"), shown);
    }

    // A banned item is refused by smelting, the anvil (as either input) and entity clicks; other items pass.
    @Test
    void everyRouteRefusesOnlyTheBannedItem() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex", "give Alex minecraft:elytra", "Alex: /itemblacklist hand Alex");
        ServerPlayer alex = player("Alex");
        ItemStack elytra = new ItemStack(Items.ELYTRA);
        ItemStack chestplate = new ItemStack(Items.IRON_CHESTPLATE);
        // Smelting the banned elytra gives an empty result, while 2 iron ingots pass through with
        // their count.
        assertTrue(ItemActions.smelt(alex, elytra.m_41777_()).m_41619_());
        assertEquals(2, ItemActions.smelt(alex, new ItemStack(Items.IRON_INGOT, 2)).m_41613_());
        assertTrue(ItemActions.anvil(alex, chestplate, elytra, "").m_41619_());
        // Only the off hand holds the elytra, so the refusal follows the hand used: the off-hand
        // click fails and the main-hand click goes through.
        alex.m_21008_(InteractionHand.OFF_HAND, elytra.m_41777_());
        assertFalse(ItemActions.interact(alex, InteractionHand.OFF_HAND, player("Steve")));
        assertTrue(ItemActions.interact(alex, InteractionHand.MAIN_HAND, player("Steve")));

        TestHost.run("Alex: /itemblacklist clear");
        // After the list is cleared, the same anvil inputs give a result.
        assertFalse(ItemActions.anvil(alex, chestplate, elytra, "").m_41619_());
    }
}
