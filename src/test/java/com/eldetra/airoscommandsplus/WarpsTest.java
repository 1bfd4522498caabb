/*
 * Runs the whole warp lifecycle in one test through console lines, reading positions with
 * HomesTest.where as "dimension x y z". Alex is opped and sets the warps, Steve uses them, and a
 * second boot on the same directory shows they were saved.
 */
package com.eldetra.airoscommandsplus;

import static com.eldetra.airoscommandsplus.HomesTest.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WarpsTest {
    @TempDir
    Path dir;

    // J3: an admin sets two warps (one in the End), a player warps to both after the delay, an unknown
    // warp is refused, a player cannot set warps, rename and delete, warps kept over a restart
    @Test
    void adminSetsWarpsAndPlayersWarp() {
        TestHost.boot(dir);
        // The warp is set as "Shop" but listed as "shop", and "/warp ARENA" works later, so warp
        // names are case-insensitive.
        TestHost.run("join Alex", "join Steve", "tick 40", "op Alex", "tp Alex 10 70 10", "Alex: /setwarp Shop",
                "tp Alex 200 65 -300 minecraft:the_end", "Alex: /setwarp arena");

        // Steve is not opped, so /setwarp is an unknown command for him; 60 ticks cover the
        // 3-second delay at 20 ticks a second.
        List<String> out = TestHost.run("Steve: /setwarp mine", "Steve: /warps", "Steve: /warp nowhere", "Steve: /warp shop", "tick 60");
        assertTrue(out.contains("[Steve] Unknown or incomplete command, see below for error"), out.toString());
        assertTrue(out.contains("[Steve] Warps: arena, shop"), out.toString());
        assertTrue(out.contains("[Steve] Warp 'nowhere' does not exist."), out.toString());
        assertTrue(out.contains("[Steve] Warping to 'shop' in 3 seconds..."), out.toString());
        assertEquals("minecraft:overworld 10 70 10", where("Steve"));

        TestHost.run("tick 40", "Steve: /warp ARENA", "tick 60");
        assertEquals("minecraft:the_end 200 65 -300", where("Steve"));

        // The second delete reports a missing warp, and after the rename the old name "arena" no
        // longer resolves.
        out = TestHost.run("Alex: /renamewarp arena pit", "Alex: /delwarp shop", "Alex: /delwarp shop", "tick 100", "Steve: /warp arena");
        assertTrue(out.containsAll(List.of("[Alex] Renamed warp 'arena' to 'pit'.", "[Alex] Deleted warp 'shop'.",
                "[Alex] Warp 'shop' does not exist.", "[Steve] Warp 'arena' does not exist.")), out.toString());

        // Rebooting on the same directory reloads the saved warps, and only "pit" is left.
        TestHost.boot(dir);
        assertTrue(TestHost.run("join Steve", "Steve: /warps").contains("[Steve] Warps: pit"));
    }
}
