/*
 * Tests the custom item pickup mode. /itempickup custom is sent to every client, the client shows
 * the aimed item and picks it up on key.use, and vanilla mode, distance and the server's own range
 * check stop pickups. itemAhead spawns an item entity in front of Alex. count totals one item kind
 * over all slots. overlay keeps only rendered lines with the pickup hint. Each test boots, joins,
 * settles the players and turns Alex south before spawning items.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ItemPickupTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    /** An item lying at eye height, z blocks south of Alex (who stands at 0.5 64 0.5 looking south). */
    private static ItemEntity itemAhead(double z, ItemStack stack) {
        ServerPlayer alex = player("Alex");
        // x 0.5 and y 65.5 put the item on Alex's line of sight, so z alone sets its distance.
        ItemEntity item = new ItemEntity(alex.serverLevel(), 0.5D, 65.5D, 0.5D + z, stack);
        alex.serverLevel().m_7967_(item);
        return item;
    }

    private static int count(ServerPlayer player, ItemStack kind) {
        int total = 0;
        for (int i = 0; i < player.getInventory().m_6643_(); i++) {
            ItemStack stack = player.getInventory().m_8020_(i);
            total += stack.m_41720_() == kind.m_41720_() ? stack.m_41613_() : 0;
        }
        return total;
    }

    private static List<String> overlay() {
        return TestHost.run("render").stream().filter(line -> line.contains("to pick up")).toList();
    }

    // J23: /itempickup custom is sent to every client; the client shows the aimed item and a right-click on it
    // sends AirosPickupItemPacket, so the server moves the stack into the inventory
    @Test
    void customModeRightClickPicksUpTheAimedItem() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex");
        TestHost.settle("Alex", "Steve");
        TestHost.alexLooksSouth();
        // Clearing first leaves only the packets sent by the mode command.
        Host.sentPackets.clear();
        List<String> out = TestHost.run("Alex: /itempickup custom");
        assertTrue(out.contains("[Alex] Airo item pickup mode set to custom."), out.toString());
        // One mode packet goes to each online player, in join order.
        assertEquals(List.of(new Host.SentPacket("Alex", "AirosItemPickupModePacket"), new Host.SentPacket("Steve", "AirosItemPickupModePacket")),
                Host.sentPackets.stream().filter(sent -> sent.message().equals("AirosItemPickupModePacket")).toList());

        ItemEntity diamonds = itemAhead(2.0D, new ItemStack(Items.DIAMOND, 3));
        assertEquals(List.of("[screen] Diamond  §7[Right-click or crouch to pick up]"), overlay());
        TestHost.run("key key.use", "tick");
        assertTrue(diamonds.m_213877_());
        assertEquals(3, count(player("Alex"), new ItemStack(Items.DIAMOND)));

        // At 4 blocks the emeralds are still inside the 5-block range, so they are picked up too;
        // once both items are gone the overlay is empty.
        ItemEntity emeralds = itemAhead(4.0D, new ItemStack(Items.EMERALD, 5));
        TestHost.run("key key.use", "tick");
        assertTrue(emeralds.m_213877_());
        assertEquals(5, count(player("Alex"), new ItemStack(Items.EMERALD)));
        assertEquals(List.of(), overlay());
    }

    // Back in vanilla mode, an item beyond the 5-block range, and a forged packet for a far item: nothing is
    // picked up
    @Test
    void vanillaModeAndFarItemsStayOnTheGround() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "op Alex");
        TestHost.settle("Alex");
        TestHost.alexLooksSouth();
        ItemEntity near = itemAhead(2.0D, new ItemStack(Items.DIAMOND, 1));
        // In vanilla mode key.use picks nothing up, and no hint is drawn.
        TestHost.run("Alex: /itempickup vanilla", "key key.use", "tick");
        assertFalse(near.m_213877_());
        assertEquals(List.of(), overlay());

        TestHost.run("Alex: /itempickup custom");
        near.m_146870_();
        // At 7 blocks the emeralds are beyond the 5-block range, so there is neither an overlay
        // nor a pickup.
        ItemEntity far = itemAhead(7.0D, new ItemStack(Items.EMERALD, 1));
        assertEquals(List.of(), overlay());
        TestHost.run("key key.use", "tick");
        assertFalse(far.m_213877_());
        // A client naming the far item's id itself is refused by the server's own range check.
        AirosNetwork.CHANNEL.sendToServer(new AirosPickupItemPacket(far.m_19879_()));
        assertFalse(far.m_213877_());
        // The forged packet gave Alex no emeralds.
        assertEquals(0, count(player("Alex"), new ItemStack(Items.EMERALD)));
    }
}
