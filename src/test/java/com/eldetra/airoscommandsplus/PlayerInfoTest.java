/*
 * Runs the player information commands against known values and checks each reply line verbatim,
 * then covers the /map gift and its cooldown. Latency, the playtime stat and positions are set
 * directly on the server players or by tp, so each expected number traces back to a line above it.
 * A second test fills the inventory to show that maps which cannot be stored are spawned as an
 * item entity.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class PlayerInfoTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        // Looks the player up by the exact name used in its join line.
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static int maps(ServerPlayer player) {
        // Sums the stack sizes of the item /map hands out across the main inventory only; the
        // offhand is not counted.
        return player.getInventory().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42676_)).mapToInt(ItemStack::m_41613_).sum();
    }

    // J9: ping, playtime, online, distance, dimension, seen, rules, MOTD (and at login), maps given
    @Test
    void playerInformationShowsCorrectValues() {
        TestHost.boot(dir);
        // Login messages come from the joins plus 41 ticks: the first player sees the MOTD and the
        // second the welcome text.
        List<String> login = TestHost.run("join Alex", "join steve", "tick 41");
        assertTrue(login.containsAll(List.of("[Alex] MOTD", "[steve] Welcome to the server!")), login.toString());
        // The field set to 87 here is what /ping reports as 87ms.
        player("Alex").f_8943_ = 87;
        // 90000 ticks is 4500 s, or 1h 15m; the 1200 ticks run in total (41 + 1159) add one
        // minute, giving the expected 1h 16m.
        player("steve").m_6278_(Stats.f_12988_.m_12902_(Stats.f_144255_), 90000);
        // tick 1159 brings the total to 1200 ticks, which is the first player's 0h 1m.
        TestHost.run("tick 1159", "tp Alex 10 65 10", "tp steve 40 65 50");

        List<String> out = TestHost.run("Alex: /ping", "Alex: /playtime", "Alex: /playtime steve", "Alex: /playtime Ghost",
                "steve: /online", "Alex: /distance steve", "steve: /dimension",
                "tp steve 0 65 0 minecraft:the_nether", "Alex: /distance steve", "steve: /dimension");
        // The distance is from (10,65,10) to (40,65,50): dx 30 and dz 40 give 50 blocks. After the
        // tp into the nether, no distance is given at all.
        assertEquals(List.of("[Alex] Ping: 87ms", "[Alex] Alex playtime: 0h 1m", "[Alex] steve playtime: 1h 16m",
                "[Alex] No player was found", "[steve] Online (2): Alex, steve", "[Alex] steve is about 50 blocks away.",
                "[steve] Dimension: minecraft:overworld", "[Alex] steve is in another dimension.",
                "[steve] Dimension: minecraft:the_nether"), out);

        out = TestHost.run("Alex: /seen steve", "leave steve", "Alex: /seen steve", "console: /seen Nobody", "Alex: /rules", "Alex: /motd");
        assertEquals("[Alex] steve is online now.", out.get(0));
        // Matched by pattern because the timestamp depends on the wall clock.
        assertTrue(out.get(1).matches("\\[Alex] steve was last seen around \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\."), out.get(1));
        assertEquals("[console] No seen data for Nobody.", out.get(2));
        assertTrue(out.containsAll(List.of("[Alex] Server Rules", "[Alex] - No griefing or stealing.", "[Alex] Type /airo help to see the commands.")), out.toString());

        out = TestHost.run("Alex: /map", "Alex: /map");
        // The second /map, straight after the first, hits the 60-second cooldown and gives
        // nothing, so the count stays at 64.
        assertEquals(List.of("[Alex] Received 64 empty maps.", "[Alex] You must wait 60 seconds before using /map again."), out);
        assertEquals(64, maps(player("Alex")));
    }

    // Maps that do not fit in a full inventory are dropped at the player instead of being lost.
    @Test
    void mapsThatDoNotFitAreDropped() {
        TestHost.boot(dir);
        TestHost.run("join Mia", "tick 21");
        ServerPlayer mia = player("Mia");
        // All 36 main slots are filled, leaving room only in the offhand. Its 60 maps take 4 more
        // to reach 64, so 60 of the 64 given are left over.
        for (int i = 0; i < 36; i++) {
            mia.getInventory().f_35974_.set(i, new ItemStack(Items.DIAMOND, 64));
        }
        mia.getInventory().offhand.set(0, new ItemStack(Items.f_42676_, 60));
        TestHost.run("Mia: /map");
        assertEquals(64, mia.getInventory().offhand.get(0).m_41613_());
        List<ItemEntity> dropped = mia.serverLevel().standinAllEntities().stream()
                .filter(e -> e instanceof ItemEntity).map(e -> (ItemEntity) e).toList();
        // Exactly one item entity: the leftover is dropped as a single stack of 60.
        assertEquals(1, dropped.size());
        assertEquals(60, dropped.get(0).m_32055_().m_41613_());
    }
}
