/*
 * Checks the return-teleport commands through scripted player actions: /back after a
 * cross-dimension teleport, death records and /deathpoint, /unstuck, /wild, the /backconfirm
 * toggle, a pending teleport dropped by death, and /deathclear. Positions are compared as the
 * dimension-and-coordinates strings that HomesTest.where returns.
 */
package com.eldetra.airoscommandsplus;

import static com.eldetra.airoscommandsplus.HomesTest.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class BackTest {
    @TempDir
    Path dir;

    // J6: /back after a teleport across dimensions, a death recorded and /deathpoint back to it,
    // /unstuck onto the first free spot above, /wild onto a safe surface far enough away
    @Test
    void backDeathpointUnstuckAndWild() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "tick 20");
        assertEquals(List.of("[Alex] No back location saved yet."), TestHost.run("Alex: /back"));

        // The /home out of the nether stores the nether spot as the back location, so /back
        // returns there.
        TestHost.run("tp Alex 100 65 100", "Alex: /sethome h", "tp Alex 20 70 20 minecraft:the_nether", "Alex: /home h", "tick 60",
                "Alex: /back", "tick 60");
        assertEquals("minecraft:the_nether 20 70 20", where("Alex"));

        List<String> out = TestHost.run("tp Alex 40 65 40 minecraft:overworld", "kill Alex", "Alex: /lastdeath", "Alex: /deathpoint", "tick 60",
                "Alex: /deathhistory");
        assertTrue(out.contains("[Alex] Alex was killed"), out.toString());
        assertTrue(out.contains("[Alex] Last death: minecraft:overworld 40, 65, 40"), out.toString());
        assertEquals("minecraft:overworld 40 65 40", where("Alex"));
        assertEquals(List.of("[Alex] Death history:", "[Alex] 1. minecraft:overworld 40, 65, 40"), out.subList(out.size() - 2, out.size()));

        TestHost.run("setblock 5 65 5 minecraft:stone", "setblock 5 66 5 minecraft:stone", "tp Alex 5.5 65 5.5", "Alex: /unstuck", "tick 60");
        // Stone fills y 65 and 66 in the player's column, so the first free spot above is y 67.
        assertEquals("minecraft:overworld 5 67 5", where("Alex"));

        out = TestHost.run("Alex: /wild", "tick 60");
        assertTrue(out.contains("[Alex] Random teleporting in 3 seconds..."), out.toString());
        ServerPlayer alex = Host.server.getPlayerList().m_11255_("Alex");
        assertEquals(65.0, alex.m_20186_());
        // Being at least 500 blocks from the starting 5.5 on either axis is enough.
        assertTrue(Math.abs(alex.m_20185_() - 5.5) >= 500 || Math.abs(alex.m_20189_() - 5.5) >= 500, where("Alex"));
    }

    // /backconfirm asks for a second run within 10 seconds; dying drops a pending teleport; /deathclear.
    @Test
    void backConfirmDeathDropsPendingTeleportAndDeathClear() {
        TestHost.boot(dir);
        TestHost.run("join Cleo", "tick 20", "tp Cleo 10 65 10", "Cleo: /sethome h", "tp Cleo 60 65 60", "Cleo: /home h", "tick 60");

        // tick 201 passes the 10-second window of 200 ticks, so the next /back asks again and only
        // the one after it confirms; the teleport then waits 3 seconds, 60 ticks.
        List<String> out = TestHost.run("Cleo: /backconfirm", "Cleo: /back", "tick 201", "Cleo: /back", "Cleo: /back", "tick 60");
        assertEquals(List.of("[Cleo] Back confirmation enabled.", "[Cleo] Run /back again within 10 seconds to confirm.",
                "[Cleo] Run /back again within 10 seconds to confirm.", "[Cleo] Teleporting back in 3 seconds...",
                "[Cleo] Teleported."), out);
        assertEquals("minecraft:overworld 60 65 60", where("Cleo"));

        out = TestHost.run("tick 100", "Cleo: /home h", "kill Cleo", "tick 60");
        // The /home started before the kill never finishes, since no Teleported line follows
        // within 60 ticks.
        assertFalse(out.contains("[Cleo] Teleported."), out.toString());
        // A second /deathclear finds nothing to clear, and /lastdeath then has no point to show.
        assertEquals(List.of("[Cleo] Cleared your death location and death history.", "[Cleo] You did not have death data saved.",
                "[Cleo] No death point saved yet."), TestHost.run("Cleo: /deathclear", "Cleo: /deathclear", "Cleo: /lastdeath"));
    }
}
