/*
 * Checks the social data that the compass overlay and the player and invite screens are built
 * from. A request made after the compass renders returns Alex's home, his team roster and each
 * online player's visibility, and the Online Players and Invite Player screens then list those
 * players. A throttle merges two requests arriving in the same tick into one reply. State is
 * shared through the static AirosAtlasSocialClient accessors and Host.sentPackets, so the steps
 * depend on running in this order.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class SocialOverlayTest {
    @TempDir
    Path dir;

    @AfterEach
    void stop() throws InterruptedException {
        // The map's background threads finish their last tile before the folder is removed.
        Host.shutdown();
        // The fixed half-second pause gives those threads time to end before the temporary folder
        // is deleted.
        Thread.sleep(500L);
    }

    // J26
    @Test
    void compassPlayersAndInviteScreensShowTheSnapshot() {
        TestHost.boot(dir);
        // Steve sets his home where he joined and stays there. Alex is moved to 8 65 8 before his
        // own /sethome, which gives the expected home at 8, 8 in the overworld. Alex and Bob
        // create different teams, so Steve belongs to none.
        TestHost.run("join Alex", "join Steve", "join Bob", "Steve: /sethome camp", "tick 100", "wait 1", "tp Alex 8 65 8",
                "Alex: /airo team create Reds", "Bob: /airo team create Blues", "Alex: /sethome base");

        // The compass asks first; the reply holds the home and the roster of Alex's team.
        TestHost.run("render");
        // The reply arrives asynchronously, so this polls up to 20 times at 0.25 seconds, about
        // five seconds in all. It stops as soon as a home is present.
        for (int i = 0; i < 20 && AirosAtlasSocialClient.home() == null; i++) {
            TestHost.run("wait 0.25");
        }
        assertEquals(new AirosAtlasSocialPacket.HomeEntry("base", 8, 8, "minecraft:overworld"), AirosAtlasSocialClient.home());
        assertEquals(List.of("Alex"), AirosAtlasSocialClient.roster().stream().map(AirosAtlasSocialPacket.RosterEntry::name).toList());
        // Steve stood by his home when the compass first asked (the privacy refresh), so another team sees him listed
        // without a position.
        Map<String, AirosAtlasSocialPacket.PlayerEntry> players = AirosAtlasSocialClient.players().stream()
                .collect(Collectors.toMap(AirosAtlasSocialPacket.PlayerEntry::name, Function.identity()));
        assertFalse(players.get("Steve").mapVisible());
        assertEquals("", players.get("Steve").dimension());
        // Bob is away from any home, so he stays visible and carries his team name in lower case.
        assertTrue(players.get("Bob").mapVisible());
        assertEquals("blues", players.get("Bob").team());

        List<String> online = TestHost.run("key key.airoscommandsplus.main_menu", "click Server Information",
                "click Online Players", "wait 0.5", "screen");
        assertTrue(online.containsAll(List.of("[screen]   Alex", "[screen]   Steve", "[screen]   Bob",
                "[screen]   Scroll to browse | 3 online")), online.toString());

        List<String> invite = TestHost.run("click Back to Server Information", "click Back to Commands+", "click Teams", "wait 0.5",
                "click Members & Ranks", "wait 0.5", "click Invite Player", "wait 0.5", "screen");
        // Bob already belongs to a team, so his button is listed but inactive. Steve, who has no
        // team, is the one that can be picked.
        assertTrue(invite.containsAll(List.of("[screen]   button [Steve — No Team]",
                "[screen]   button [Bob — In blues] (inactive)")), invite.toString());
        List<String> sent = TestHost.run("click Steve", "click Confirm Invite");
        assertTrue(sent.contains("[Steve] Alex invited you to join team 'reds'. Use /airo team accept reds or /airo team deny reds."),
                sent.toString());

        // Two requests arriving in one server tick get one reply: the second is inside the throttle too.
        TestHost.run("tick 40");
        Host.SentPacket reply = new Host.SentPacket("Alex", "AirosAtlasSocialPacket");
        long before = Host.sentPackets.stream().filter(reply::equals).count();
        // Both requests go straight onto the network channel with the same arguments. Exactly one
        // extra reply to Alex therefore shows that the second request was dropped.
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasSocialRequest(0, 0, 8));
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasSocialRequest(0, 0, 8));
        TestHost.run("tick");
        assertEquals(before + 1, Host.sentPackets.stream().filter(reply::equals).count());
    }
}
