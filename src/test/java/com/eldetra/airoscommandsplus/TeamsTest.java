/*
 * Tests the /airo team commands on a shared setup. twoTeams boots the server with four players.
 * Alex creates red and brings Steve in by invite, Eve creates blue, and Bob stays without a team.
 * The tests check several things: rank gates on home, kick, rename and rank changes; how far team
 * chat reaches; friendly fire; admin-only team edits; transfer before leaving; and that claims
 * follow a rename.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class TeamsTest {
    @TempDir
    Path dir;

    private static ServerPlayer p(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private void twoTeams() {
        TestHost.boot(dir);
        // Bob is left out of both teams so that the admin test can add him to blue.
        TestHost.run("join Alex", "join Steve", "join Bob", "join Eve", "tick 100",
                "Alex: /airo team create red", "Alex: /airo team invite Steve", "Steve: /airo team accept",
                "Eve: /airo team create blue");
    }

    // J12: teams, team chat, team home, friendly fire, admin branch
    @Test
    void teamsChatHomeFriendlyFireAndAdmin() {
        twoTeams();
        List<String> out = TestHost.run("Steve: /airo team chat hello", "Steve: /airo team sethome",
                "tp Alex 30 65 40", "Alex: /airo team sethome", "tp Alex 0 65 0", "Alex: /airo team home", "tick 80");
        // Team chat goes to both red members and never to Eve on the other team.
        assertTrue(out.contains("[Alex] [Team] Steve: hello") && out.contains("[Steve] [Team] Steve: hello"), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Eve] [Team]")), out.toString());
        // Steve joined by invite as a plain member, so his sethome is refused, while Alex as owner
        // sets it at 30 65 40.
        assertTrue(out.contains("[Steve] Only the team owner or officers can set team home."), out.toString());
        // The 0.6 tolerance accepts the block centre 30.5, 40.5 once the home teleport has
        // finished within the 80 ticks.
        assertEquals(30.5, p("Alex").m_20185_(), 0.6);
        assertEquals(40.5, p("Alex").m_20189_(), 0.6);

        // Friendly fire is off: a teammate's hit is cancelled; a player of another team is hurt.
        p("Steve").hurt(p("Steve").damageSources().playerAttack(p("Alex")), 4);
        p("Eve").hurt(p("Eve").damageSources().playerAttack(p("Alex")), 4);
        assertEquals(20.0F, p("Steve").m_21223_());
        assertEquals(16.0F, p("Eve").m_21223_());
        TestHost.run("Alex: /airo team friendlyfire true");
        p("Steve").hurt(p("Steve").damageSources().playerAttack(p("Alex")), 4);
        assertEquals(16.0F, p("Steve").m_21223_());

        // Bob is not an operator, so his admin add is rejected and he still has no team.
        TestHost.run("Bob: /airo team admin add Bob blue");
        assertTrue(AirosCommandsData.get(Host.server).getTeamName(p("Bob").m_20148_()).isEmpty());
        // Adding Eve to her own team, or making her its owner again, keeps the team.
        out = TestHost.run("op Alex", "Alex: /airo team admin add Eve blue", "Alex: /airo team admin setowner blue Eve",
                "Alex: /airo team admin add Bob blue",
                "Alex: /airo team admin friendlyfire blue true", "Eve: /airo team info");
        assertTrue(out.contains("[Bob] You were added to team 'blue' by an admin."), out.toString());
        assertTrue(out.contains("[Eve] Team 'blue' | Monarch: Eve | members: 2 | Mavens: 0 | friendly fire: true | color: aqua"), out.toString());
    }

    @Test
    void ranksGateKickPromoteAndLeave() {
        twoTeams();
        // The steps run in this order on purpose. Steve's kick is refused by rank, the owner
        // cannot leave, and Eve is not in red. Monarch cannot be given with rank, only by
        // transfer, and after the transfer Alex may leave.
        List<String> out = TestHost.run("Steve: /airo team kick Alex", "Alex: /airo team leave",
                "Alex: /airo team kick Eve", "Alex: /airo team promote Steve", "Alex: /airo team rank Steve Monarch",
                "Alex: /airo team transfer Steve", "Alex: /airo team leave", "Steve: /airo team info");
        assertEquals(List.of("[Steve] Only the team owner or officers can kick members.",
                "[Alex] Transfer ownership before leaving your team.",
                "[Alex] Eve is not in your team."), out.subList(0, 3));
        assertTrue(out.contains("[Alex] Use /airo team transfer <player> to transfer Monarch."), out.toString());
        assertTrue(out.contains("[Alex] You left team 'red'."), out.toString());
        // After the transfer and Alex leaving, Steve is the Monarch of a one-member red.
        assertTrue(out.contains("[Steve] Team 'red' | Monarch: Steve | members: 1 | Mavens: 0 | friendly fire: false | color: aqua"), out.toString());
    }

    @Test
    void ownerRenameCarriesClaimsAndIsRefusedToOthers() {
        twoTeams();
        // Both players stand in the same chunk, so Steve can query the claim Alex makes. The
        // rename to blue fails because Eve's team already uses that name.
        List<String> out = TestHost.run("tp Alex 8 65 8", "tp Steve 8 65 8", "Alex: /airo team claim", "Steve: /airo team rename wolves",
                "Alex: /airo team rename blue", "Alex: /airo team rename wolves", "Steve: /airo team claiminfo");
        assertTrue(out.contains("[Steve] Only the team owner can rename the team."), out.toString());
        assertTrue(out.contains("[Alex] Could not rename team. Make sure the old team exists and the new name is unused."), out.toString());
        assertTrue(out.contains("[Alex] Renamed team 'red' to 'wolves'."), out.toString());
        assertTrue(out.contains("[Steve] This location is claimed by 'wolves'."), out.toString());
    }
}
