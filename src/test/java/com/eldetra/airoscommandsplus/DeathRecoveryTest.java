/*
 * Checks death recovery. A death without the game rule stores the inventory as a claim instead of
 * dropping it, and the claim survives a restart. /deathrecover restore refuses while any slot is
 * filled; with everything empty, it puts each stack back in its own slot, once. The static helpers
 * find a player on the server, fill four fixed slots, and print a slot as count and item for
 * comparison.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class DeathRecoveryTest {
    @TempDir
    Path dir;

    static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    /**
     * Formats a slot as count then item, for example "5 diamond".
     */
    static String slot(Inventory inv, int slot) {
        ItemStack stack = inv.m_8020_(slot);
        return stack.m_41613_() + " " + stack.m_41720_();
    }

    /**
     * In the vanilla inventory numbering, slots 0 and 7 are in the main rows, 38 is armour and 40
     * is the offhand, so the restore is checked in every section.
     */
    static void fill(Inventory inv) {
        inv.m_6836_(0, new ItemStack(Items.DIAMOND, 5));
        inv.m_6836_(7, new ItemStack(Items.IRON_SWORD));
        inv.m_6836_(38, new ItemStack(Items.IRON_CHESTPLATE));
        inv.m_6836_(40, new ItemStack(Items.BREAD, 3));
    }

    // J20: a death keeps the inventory in a claim (kept over a restart, nothing left on the ground); a
    // restore with a full inventory is refused; an empty inventory gets each stack back in its slot, once
    @Test
    void deathInventoryIsRestoredToItsSlotsOnce() {
        TestHost.boot(dir);
        TestHost.run("join Steve");
        fill(player("Steve").getInventory());
        TestHost.run("kill Steve");
        // No item entity in the level means nothing was dropped: the whole inventory went into the
        // claim.
        assertTrue(StreamSupport.stream(player("Steve").serverLevel().m_8583_().spliterator(), false)
                .noneMatch(e -> e instanceof ItemEntity));

        // Stopping and booting into the same folder shows that the claim is kept on disk.
        TestHost.run("stop");
        TestHost.boot(dir);
        // The stick from /give leaves the inventory non-empty, so the restore is refused.
        List<String> out = TestHost.run("join Steve", "Steve: /deathrecover", "give Steve minecraft:stick", "Steve: /deathrecover restore");
        assertTrue(out.containsAll(List.of(
                "[Steve] Last death inventory is available. Empty all inventory, armor and offhand slots, then use /deathrecover restore.",
                "[Steve] Recovery denied: empty your entire inventory, including armor and offhand.")), out.toString());

        Inventory inv = player("Steve").getInventory();
        // After inv.m_6211_() the restore is accepted, so the inventory then counts as empty.
        inv.m_6211_();
        // The second restore finds no unused claim, and status reports the claim as already used.
        out = TestHost.run("Steve: /deathrecover restore", "Steve: /deathrecover restore", "Steve: /deathrecover status");
        assertEquals(List.of("[Steve] Tobin restored your last death inventory. This recovery has been used.",
                "[Steve] No unclaimed death inventory is available.",
                "[Steve] Your latest death inventory has already been restored."), out);
        assertEquals(List.of("5 diamond", "1 iron_sword", "1 iron_chestplate", "3 bread"),
                List.of(slot(inv, 0), slot(inv, 7), slot(inv, 38), slot(inv, 40)));
    }

    // With keepInventory the items stay and no claim is made; a newer death drops an unused claim.
    @Test
    void keepInventoryAndANewerDeathLeaveNoClaim() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Bea");
        fill(player("Alex").getInventory());
        fill(player("Bea").getInventory());
        // Both players die with full inventories while the rule is off, so each gets a claim.
        TestHost.run("kill Alex", "kill Bea");
        player("Bea").getInventory().m_6836_(3, new ItemStack(Items.STICK));
        // The rule is turned on only after the first deaths. Bea's second death then keeps the
        // stick in slot 3 and replaces her unused claim with none, while Alex's claim stays.
        Host.server.m_129783_().m_46469_().m_46170_(GameRules.f_46133_).m_46246_(true, Host.server);
        TestHost.run("kill Bea");
        assertEquals("1 stick", slot(player("Bea").getInventory(), 3));
        assertEquals(List.of("[Alex] Last death inventory is available. Empty all inventory, armor and offhand slots, then use /deathrecover restore.",
                "[Bea] No inventory is available from your latest death."), TestHost.run("Alex: /deathrecover", "Bea: /deathrecover"));
    }
}
