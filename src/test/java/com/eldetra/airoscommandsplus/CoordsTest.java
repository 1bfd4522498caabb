/*
 * Drives the coordinate-sharing commands through TestHost scripts and checks every line each
 * player and the console receive. It covers /coords, sending and replying, the history, saved and
 * shared named entries that survive a fresh boot, broadcasting, and the nearby-player search. The
 * second test pins the search to a 200-block cube within one dimension.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoordsTest {
    @TempDir
    Path dir;

    // J8: coordinates sent, replied, kept in history, saved (over a restart), shared, broadcast; nearby players
    @Test
    void coordsReachTheRightPlayersAndSavedEntriesStay() {
        TestHost.boot(dir);
        // After the 61 ticks the players are placed so that Steve is 10 blocks from Alex and Bob
        // is thousands of blocks away.
        TestHost.run("join Alex", "join Steve", "join Bob", "tick 61",
                "tp Alex 100 65 200", "tp Steve 110 65 200", "tp Bob 5000 65 5000");

        List<String> out = TestHost.run("Alex: /coords", "Alex: /sendcoords Steve", "Steve: /replycoords",
                "Bob: /sendcoords Steve", "Steve: /coordshistory", "Alex: /sendcoords Ghost");
        // The history lists the newest sender first, so Bob, who sent after Alex, is entry 1.
        assertEquals(List.of("[Alex] Coords: minecraft:overworld 100, 65, 200",
                "[Steve] Alex sent coords: minecraft:overworld 100, 65, 200",
                "[Alex] Sent your coordinates to Steve.",
                "[Steve] Alex sent: minecraft:overworld 100, 65, 200",
                "[Steve] Bob sent coords: minecraft:overworld 5000, 65, 5000",
                "[Bob] Sent your coordinates to Steve.",
                "[Steve] Coordinate history:",
                "[Steve] 1. Bob: minecraft:overworld 5000, 65, 5000",
                "[Steve] 2. Alex: minecraft:overworld 100, 65, 200",
                "[Alex] No player was found"), out);

        // Names are stored in lower case, so "Base" is saved and shared as "base". The first
        // /delcoords mine removes the entry and the second reports it missing.
        out = TestHost.run("Alex: /savecoords Base", "tp Alex 7 70 -9", "Alex: /savecoords mine",
                "Alex: /sharecoords Bob base", "Alex: /delcoords mine", "Alex: /delcoords mine", "Alex: /broadcastcoords");
        assertTrue(out.contains("[Alex] Saved coords 'base'."), out.toString());
        assertTrue(out.contains("[Bob] Alex shared coords 'base': minecraft:overworld 100, 65, 200"), out.toString());
        assertTrue(out.contains("[Alex] Saved coords 'mine' do not exist."), out.toString());
        // The broadcast reaches every online player, however far away, and also the console.
        for (String who : List.of("Alex", "Steve", "Bob", "console")) {
            assertTrue(out.contains("[" + who + "] Alex coordinates: minecraft:overworld 7, 70, -9"), out.toString());
        }

        out = TestHost.run("tp Alex 100 65 205", "Alex: /near", "Bob: /nearby");
        // Alex at 100 65 205 and Steve at 110 65 200 are √(10² + 5²) ≈ 11.2 blocks apart, shown as
        // 11m. Bob, far away, finds nobody within 200.
        assertEquals("[Alex] Nearby players: Steve (11m)", out.get(0));
        assertEquals("[Bob] No players nearby within 200 blocks.", out.get(1));

        // Booting again into the same folder shows that the saved entries are read back from disk.
        TestHost.boot(dir);
        assertTrue(TestHost.run("join Alex", "Alex: /savedcoords").contains("[Alex] Saved coords: base"));
    }

    // The near box is a cube: a player past the radius on two axes is still found, one outside the cube is not.
    @Test
    void nearSearchesACubeAndSkipsOtherDimensions() {
        TestHost.boot(dir);
        TestHost.run("join Cleo", "join Dan", "join Eve", "tick 61",
                "tp Cleo 0 65 0", "tp Dan 150 65 150", "tp Eve 0 65 0 minecraft:the_nether");
        // Dan at 150, 150 is 150·√2 ≈ 212 blocks away, past the 200 radius, yet he is found
        // because each axis is within 200. Eve is in the nether and is not listed.
        assertEquals(List.of("[Cleo] Nearby players: Dan (212m)"), TestHost.run("Cleo: /near"));
        // At x 201 Dan is outside the cube on one axis, so the search no longer finds him.
        TestHost.run("tp Dan 201 65 0");
        List<String> out = TestHost.run("Cleo: /nearby");
        assertEquals(List.of("[Cleo] No players nearby within 200 blocks."), out);
        assertFalse(out.get(0).contains("Eve"));
    }
}
