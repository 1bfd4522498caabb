/*
 * Drives the team features through console lines sent to the host. It covers claims and the break,
 * place and container checks they enforce, alliances, the team bank, the scoreboard prefix,
 * titles, power and the claims config. twoTeams boots into the temp folder and builds the shared
 * setup, then runs any extra lines passed to it. In that setup Alex leads red and Steve joins it,
 * Eve leads blue, and Bob has no team. p and diamonds read live server players, so each assertion
 * sees the state left by the lines before it.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.PlayerActions;

class FactionsTest {
    @TempDir
    Path dir;

    private static ServerPlayer p(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static int diamonds(String name) {
        // Adds up the counts of every diamond stack, so a total split over several slots is still
        // counted as one number.
        return p(name).m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42415_)).mapToInt(s -> s.m_41613_()).sum();
    }

    private void twoTeams(String... more) {
        TestHost.boot(dir);
        // Alex and Steve at 8,65,8 and Eve at 12,65,12 all stand in chunk 0,0 (block x and z 0 to
        // 15), as do the blocks the tests set at 5,64,5 and 6,65,6, so one claim by Alex covers
        // them all.
        TestHost.run("join Alex", "join Steve", "join Bob", "join Eve", "tick 100",
                "Alex: /airo team create red", "Alex: /airo team invite Steve", "Steve: /airo team accept",
                "Eve: /airo team create blue", "tp Alex 8 65 8", "tp Steve 8 65 8", "tp Eve 12 65 12");
        TestHost.run(more);
    }

    // J14: claims and their protection, alliances, bank, prefix on scoreboard teams, player titles
    @Test
    void claimsProtectAndTeamsKeepBankPrefixAndTitles() {
        twoTeams("setblock 5 64 5 minecraft:stone", "setblock 6 65 6 minecraft:chest");
        // Steve is refused for rank, Alex claims the chunk, and Eve's claim of the same chunk is
        // refused because it is already taken.
        List<String> out = TestHost.run("Steve: /airo team claim", "Alex: /airo team claim", "Eve: /airo team claim",
                "Eve: /claim 5", "Eve: /airo team claiminfo");
        assertTrue(out.contains("[Steve] You need team rank Sage or higher to use this."), out.toString());
        assertTrue(out.contains("[Alex] Claimed this chunk for your team."), out.toString());
        assertTrue(out.contains("[Eve] This chunk is already claimed, or your team reached the claim limit."), out.toString());
        assertTrue(out.contains("[Eve] This location is claimed by 'red'."), out.toString());

        BlockPos stone = new BlockPos(5, 64, 5);
        assertFalse(PlayerActions.breakBlock(p("Eve"), stone));
        assertFalse(PlayerActions.placeBlock(p("Eve"), new BlockPos(5, 65, 5), Blocks.STONE.m_49966_()));
        assertEquals(InteractionResult.FAIL, PlayerActions.useBlock(p("Eve"), new BlockPos(6, 65, 6)));
        // The chest in red's claim refuses Eve but opens for Steve, a member of red.
        assertEquals(InteractionResult.SUCCESS, PlayerActions.useBlock(p("Steve"), new BlockPos(6, 65, 6)));
        assertTrue(p("Eve").serverLevel().m_46859_(new BlockPos(5, 65, 5)));
        // The same stone Eve could not break gives way to Steve.
        assertTrue(PlayerActions.breakBlock(p("Steve"), stone));
        assertTrue(standin.Out.lines().containsAll(List.of("[Eve] This area is claimed by another team.",
                "[Eve] This container is inside another team's claim.")));

        // Bank trace: Steve gets 10 diamonds and deposits 7, so he keeps 3 and the bank has 7. His
        // withdrawal is refused for rank, and Alex withdraws 2 (the plural "diamonds" is
        // accepted), which leaves the bank at 5 and Alex with 2.
        out = TestHost.run("Alex: /ally request blue", "Eve: /ally accept red", "Alex: /relationship blue",
                "give Steve minecraft:diamond 10", "Steve: /airo team bank deposit diamond 7",
                "Steve: /airo team bank withdraw diamond 2", "Alex: /airo team bank withdraw diamonds 2",
                "Alex: /airo team bank", "Alex: /airo team prefix RED", "tick 20",
                "op Alex", "Alex: /playertitle set Steve The Brave");
        assertTrue(out.contains("[Alex] Relationship with blue: ALLY"), out.toString());
        assertTrue(out.contains("[Steve] You need team rank Maven or higher to use this."), out.toString());
        assertTrue(out.contains("[Alex] Team bank: 5 diamonds, 0 emeralds."), out.toString());
        assertEquals(3, diamonds("Steve"));
        assertEquals(2, diamonds("Alex"));
        // The prefix Alex set is read from Steve's scoreboard team, which shows it applies to the
        // whole team.
        assertEquals("[RED] ", Host.server.m_129896_().m_83500_("Steve").m_83370_().getString());
        assertEquals("[The Brave] Steve", p("Steve").m_5446_().getString());
        assertEquals("[The Brave] Steve", p("Steve").getTabListDisplayName().getString());
    }

    @Test
    void powerDropsOnWarDeathsAndGrowsEachMinuteOnline() {
        // The war is accepted before the hit, so Eve's death counts as a war death.
        twoTeams("tick 5", "Eve: /war request red", "Alex: /war accept blue");
        p("Eve").hurt(p("Eve").damageSources().playerAttack(p("Alex")), 100);
        // One war death takes blue from 100 to 95.
        assertEquals("[Eve] Team power: 95/100", TestHost.run("Eve: /airo team power").get(0));
        // One minute of ticks: one blue member online gives 1 power.
        assertEquals("[Eve] Team power: 96/100", TestHost.run("tick 1200", "Eve: /airo team power").get(0));
        // Started again in this process, the server counts its ticks from 0, and the minute's power still comes.
        TestHost.run("stop");
        // Booting again on the same folder keeps the saved power. Only Eve rejoins, and 1200 more
        // ticks give one point, from 96 to 97.
        TestHost.boot(dir);
        TestHost.run("join Eve", "tick 1200");
        assertEquals("[Eve] Team power: 97/100", TestHost.run("Eve: /airo team power").get(0));
    }

    // What a withdrawal cannot fit in the inventory is dropped at the player.
    @Test
    void withdrawalThatDoesNotFitIsDropped() {
        // 2304 dirt is 36 slots of 64, enough to fill the main inventory, so none of the 10
        // withdrawn diamonds can go into it.
        twoTeams("give Alex minecraft:diamond 10", "Alex: /airo team bank deposit diamond 10", "give Alex minecraft:dirt 2304",
                "Alex: /airo team bank withdraw diamond 10");
        // Counts the diamonds over every item entity in the level, so the total is right even if
        // the drop is split into several entities.
        assertEquals(10, p("Alex").serverLevel().standinAllEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42415_))
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum());
    }

    @Test
    void configLetsAlliesBuildAndTeamlessPlayersStayOut() throws Exception {
        twoTeams("Alex: /airo team claim", "Alex: /ally request blue", "Eve: /ally accept red");
        BlockPos pos = new BlockPos(9, 65, 9);
        // Bob has no team and stands right above the block in red's claim.
        TestHost.run("setblock 9 65 9 minecraft:stone", "tp Bob 9 66 9");
        assertFalse(PlayerActions.breakBlock(p("Eve"), pos));
        // The line is appended so the other keys stay. The leading newline keeps the new key on
        // its own line even if the file does not end with one.
        Files.writeString(dir.resolve("config").resolve(AirosFactionConfig.FILE_NAME), "\nalliesCanBuildInClaims=true\n",
                StandardOpenOption.APPEND);
        // The modification time is pushed 5 seconds ahead, so the file looks newer than when it
        // was last read even if the append lands within the same timestamp.
        Files.setLastModifiedTime(dir.resolve("config").resolve(AirosFactionConfig.FILE_NAME),
                java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 5000));
        // Even with the option on, the teamless Bob stays out, while Eve, whose team is now allied
        // with red, may break.
        assertFalse(PlayerActions.breakBlock(p("Bob"), pos));
        assertTrue(PlayerActions.breakBlock(p("Eve"), pos));
    }
}
