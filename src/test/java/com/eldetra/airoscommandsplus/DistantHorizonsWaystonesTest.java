/*
 * Checks the behaviour when the Distant Horizons and Waystones mods are absent. The first-join
 * packet is sent once per player, the map's DH button stays inactive, no waystone markers appear,
 * and waystone action packets get an "unavailable" answer from the server. The host is shut down
 * after each test and given time before the temporary folder is deleted.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class DistantHorizonsWaystonesTest {
    @TempDir
    Path dir;

    @AfterEach
    void stop() throws InterruptedException {
        // The map's background threads finish their last tile before the folder is removed.
        Host.shutdown();
        // The half-second pause is fixed and does not wait on the threads themselves.
        Thread.sleep(500L);
    }

    private static long dhPrompts() {
        // Counts the first-join packets the host has recorded across the whole run.
        return Host.sentPackets.stream().filter(p -> p.message().equals("AirosDhFirstJoinPacket")).count();
    }

    // J28
    @Test
    void withoutTheModsTheButtonIsNotAvailableAndWaystoneActionsAnswerUnavailable() {
        TestHost.boot(dir);
        // The first-join prompt goes to a player seen for the first time only.
        TestHost.run("join Alex", "tick 100", "wait 1");
        assertEquals(List.of(new Host.SentPacket("Alex", "AirosDhFirstJoinPacket")),
                Host.sentPackets.stream().filter(p -> p.message().equals("AirosDhFirstJoinPacket")).toList());
        // Leaving and joining again sends no second prompt, so the count stays at 1, and no choice
        // is left pending on the client.
        TestHost.run("leave Alex", "join Alex", "tick 100");
        assertEquals(1, dhPrompts());
        assertEquals(false, AirosDistantHorizonsClient.choicePending());

        List<String> map = TestHost.run("key key.airoscommandsplus.atlas_world_map", "wait 0.5", "screen", "click DH N/A");
        assertTrue(map.contains("[screen]   button [DH N/A] (inactive)"), map.toString());
        assertTrue(map.contains("[screen] button \"DH N/A\" is inactive"), map.toString());
        assertTrue(AirosWaystoneClient.markers().isEmpty());

        // The map sends these for a waystone marker; without Waystones the server answers.
        int from = Out.lines().size();
        // The packet with true gets the "integration unavailable" answer, and the one with false
        // gets "travel could not be prepared".
        AirosNetwork.CHANNEL.sendToServer(new AirosWaystoneActionPacket(UUID.randomUUID(), true));
        AirosNetwork.CHANNEL.sendToServer(new AirosWaystoneActionPacket(UUID.randomUUID(), false));
        TestHost.run("tick 1");
        assertEquals(List.of("[Alex] Waystones integration unavailable.", "[Alex] Waystone travel could not be prepared."),
                Out.lines().subList(from, Out.lines().size()));
    }
}
