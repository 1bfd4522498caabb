/*
 * Runs the prank commands on server players and inspects the level afterwards: spawned mobs by
 * type, effects, recorded sounds, titles, equipment and blocks. Pranks that change equipment or
 * blocks save what they replaced and put it back on a timer, on /prankundo or when the player
 * returns. /prankpeace removes the spawned mobs. The tests check that the saved state holds
 * through repeats, logouts and later changes to a block.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class PranksTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static long count(ServerLevel level, Class<?> type) {
        // Counts every entity of the type in the level, whichever prank spawned it.
        return level.standinAllEntities().stream().filter(type::isInstance).count();
    }

    // J11: prank mobs, effects, sounds, titles, a temporary block put back on time, undo, peace, prankall
    @Test
    void pranksSpawnPlayAndAreUndone() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Bob", "op Alex", "tick 61", "tp Steve 0 65 0", "tp Bob 300 65 300");
        ServerPlayer steve = player("Steve");
        ServerLevel level = steve.serverLevel();

        List<String> out = TestHost.run("Steve: /bee Bob", "Alex: /bee Ghost", "console: /bee Steve");
        // The first joiner is not an operator, so /bee is not offered and the dispatcher answers
        // with its generic error.
        assertEquals("[Steve] Unknown or incomplete command, see below for error", out.get(0));
        assertTrue(out.containsAll(List.of("[Alex] No player was found", "[Steve title] You like jazz?",
                "[console] Spawned 20 angry bees on Steve.")), out.toString());
        // All 20 bees must have this player as their target, not just exist.
        assertEquals(20, level.standinAllEntities().stream().filter(e -> e instanceof Bee b && b.m_5448_() == steve).count());

        TestHost.run("console: /chickenstorm Steve", "console: /cowcircle Steve", "console: /sheepjudge Steve",
                "console: /villagercourt Steve", "console: /intimidate Steve");
        // These counts cover the whole level, so they hold only because nothing earlier spawned
        // these types.
        assertEquals(List.of(30L, 12L, 10L, 8L), List.of(count(level, Chicken.class), count(level, Cow.class),
                count(level, Sheep.class), count(level, Villager.class)));
        assertTrue(steve.hasEffect(MobEffects.f_216964_));
        // Matched by prefix: the event text starts with the sound id, the player's position at 0,
        // 65, 0 and the category.
        assertTrue(level.standinEvents().stream().anyMatch(e -> e.startsWith("sound minecraft:entity.warden.roar 0.0 65.0 0.0 HOSTILE")));

        // A diamond in the head slot gives the pumpkin prank an item to save and later restore.
        steve.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND));
        out = TestHost.run("console: /pumpkin Steve", "console: /webbed Steve");
        assertEquals("[Steve action bar] Pumpkin vision!", out.get(0));
        assertTrue(steve.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42047_));
        BlockPos above = new BlockPos(0, 66, 0);
        assertTrue(level.m_8055_(above).m_60713_(Blocks.f_50033_));
        // The block is still there after 159 ticks and gone after one more, which pins the timer
        // at 160 ticks from placement.
        TestHost.run("tick 159");
        assertTrue(level.m_8055_(above).m_60713_(Blocks.f_50033_));
        TestHost.run("tick 1");
        assertTrue(level.m_46859_(above));

        TestHost.run("console: /prankundo Steve");
        // Undo restores the saved head item and removes the effect but leaves the chickens; only
        // /prankpeace clears prank mobs.
        assertTrue(steve.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.DIAMOND));
        assertTrue(!steve.hasEffect(MobEffects.f_216964_));
        assertEquals(30L, count(level, Chicken.class));

        TestHost.run("console: /prankpeace Steve");
        assertEquals(List.of(0L, 0L, 0L, 0L, 0L), List.of(count(level, Bee.class), count(level, Chicken.class),
                count(level, Cow.class), count(level, Sheep.class), count(level, Villager.class)));

        out = TestHost.run("console: /prankall");
        for (String who : List.of("Alex", "Steve", "Bob")) {
            assertTrue(out.contains("[" + who + " action bar] Sssss..."), out.toString());
        }
        // /prankall reaches all three online players, including the one teleported 300 blocks
        // away.
        assertTrue(out.contains("[console] Ran a harmless prank on 3 player(s)."), out.toString());
    }

    // A second pumpkin keeps the helmet the first one saved; a target who logs out meanwhile gets it back on return.
    @Test
    void pumpkinGivesTheHelmetBackAfterARepeatOrALogout() {
        TestHost.boot(dir);
        TestHost.run("join Steve", "tick 21");
        player("Steve").m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
        // The second pumpkin runs while the first is still on, and must not save the pumpkin as
        // the helmet; after 400 ticks the diamond helmet is back.
        TestHost.run("console: /pumpkin Steve", "console: /pumpkin Steve", "tick 400");
        assertTrue(player("Steve").m_6844_(EquipmentSlot.HEAD).m_150930_(Items.DIAMOND_HELMET));

        // The player leaves before the timer ends; on rejoin the saved helmet is returned into the
        // main inventory.
        TestHost.run("console: /pumpkin Steve", "leave Steve", "tick 400", "join Steve", "tick");
        assertTrue(player("Steve").getInventory().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.DIAMOND_HELMET)));
    }

    // Temporary blocks: undo puts back only those near the player, and a block changed meanwhile is kept.
    @Test
    void temporaryBlocksComeBackOnlyWhereStillPlaced() {
        TestHost.boot(dir);
        TestHost.run("join Zoe", "tick 21", "tp Zoe 0 65 0", "console: /torchpanic Zoe");
        ServerLevel level = player("Zoe").serverLevel();
        // Two of the torchpanic blocks are checked: two to the north and two to the east of the
        // player at 0, 65, 0.
        BlockPos north = new BlockPos(0, 65, -2);
        BlockPos east = new BlockPos(2, 65, 0);
        assertTrue(level.m_8055_(north).m_60713_(Blocks.f_50081_));
        // The east block is replaced by stone, then the player moves to 50, 65, 50 and is webbed
        // there. Undo clears only the web near the new spot.
        TestHost.run("setblock 2 65 0 minecraft:stone", "tp Zoe 50 65 50", "console: /webbed Zoe", "console: /prankundo Zoe");
        assertTrue(level.m_46859_(new BlockPos(50, 65, 50)));
        // The north block is now far from the player, so undo left it; it goes only when its own
        // timer ends within the next 100 ticks.
        assertTrue(level.m_8055_(north).m_60713_(Blocks.f_50081_));
        TestHost.run("tick 100");
        assertTrue(level.m_46859_(north));
        // The changed block is kept: the timer clears only a position where the prank's block
        // still stands.
        assertTrue(level.m_8055_(east).m_60713_(Blocks.STONE));
    }
}
