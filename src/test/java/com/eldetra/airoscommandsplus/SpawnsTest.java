/*
 * Exercises the spawn commands end to end. An operator stores spawn, hub, first-join and named
 * random points in different dimensions, and a non-operator reads them back and is moved to each.
 * Newcomers land either at the first-join point or, when none is set, through a wilderness search
 * that a respawn without a bed queues again. Positions are compared as strings from
 * HomesTest.where, in the form dimension then x y z. Each move is followed by ticks so that
 * delayed teleports can finish.
 */
package com.eldetra.airoscommandsplus;

import static com.eldetra.airoscommandsplus.HomesTest.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class SpawnsTest {
    @TempDir
    Path dir;

    // J4: admin sets spawn, hub, first-join spawn and random spawns; players go there; a new player
    // is placed at the first-join spawn instead of the wilderness
    @Test
    void spawnPointsMovePlayersAndPlaceNewcomers() {
        TestHost.boot(dir);
        // Each tp comes before its command, so every point records where Alex stands at that
        // moment. The random spawns a and b sit at -500 and -600 in the overworld.
        TestHost.run("join Alex", "join Steve", "tick 40", "op Alex",
                "tp Alex 5 70 5 minecraft:the_nether", "Alex: /setspawn",
                "tp Alex 1 66 2 minecraft:the_end", "Alex: /sethub",
                "tp Alex 500 65 500 minecraft:overworld", "Alex: /firstjoin setspawn",
                "tp Alex -500 65 -500", "Alex: /setrandomspawn a", "tp Alex -600 65 -600", "Alex: /setrandomspawn b");

        // Steve is not an operator, so his /sethub fails with the unknown-command line while the
        // read-only info commands succeed. The first three output lines are those info replies, in
        // order.
        List<String> out = TestHost.run("Steve: /spawninfo", "Steve: /hubinfo", "Steve: /randomspawns", "Steve: /sethub",
                "Steve: /spawn", "tick 60");
        assertEquals(List.of("[Steve] Custom spawn: minecraft:the_nether 5, 70, 5", "[Steve] Hub: minecraft:the_end 1, 66, 2",
                "[Steve] Random spawns: a, b"), out.subList(0, 3));
        assertTrue(out.contains("[Steve] Unknown or incomplete command, see below for error"), out.toString());
        assertEquals("minecraft:the_nether 5 70 5", where("Steve"));
        TestHost.run("Steve: /hub", "tick 60");
        assertEquals("minecraft:the_end 1 66 2", where("Steve"));
        TestHost.run("Steve: /randomspawn", "tick 60");
        // /randomspawn picks one of the stored points, so either overworld position is accepted.
        assertTrue(List.of("minecraft:overworld -500 65 -500", "minecraft:overworld -600 65 -600").contains(where("Steve")));

        out = TestHost.run("join Newbie", "tick 40");
        // A first-join spawn is set, so Newbie must never see the wilderness search message.
        assertFalse(out.contains("[Newbie] Finding a safe wilderness spawn..."), out.toString());
        assertEquals("minecraft:overworld 500 65 500", where("Newbie"));
        TestHost.run("leave Steve", "join Steve");
        // A returning player is not sent to the first-join point. Steve lands at 0 65 0, the same
        // world spawn that Lou falls back to below.
        assertEquals("minecraft:overworld 0 65 0", where("Steve"));
    }

    // Without a first-join spawn a newcomer goes to a safe wilderness surface; a respawn without a bed
    // queues it again, with a bed it does not; a border too small for the search gives up.
    @Test
    void wildernessQueueRespawnAndSpawnpoint() {
        TestHost.boot(dir);
        List<String> out = TestHost.run("join Kai", "tick 20");
        assertEquals(List.of("[Kai] Finding a safe wilderness spawn...", "[Kai] You have spawned in the wilderness."),
                out.stream().filter(l -> l.contains("wilderness")).toList());
        ServerPlayer kai = Host.server.getPlayerList().m_11255_("Kai");
        assertEquals(65.0, kai.m_20186_());
        // The wilderness position is expected to fall within 10001 blocks of the origin on both
        // axes.
        assertTrue(Math.abs(kai.m_20185_()) <= 10001 && Math.abs(kai.m_20189_()) <= 10001);
        // The spawn standby overlay holds Kai's screens back while it opens, then lets them through.
        assertFalse(TeleportTransitionTest.chatOpens());
        TestHost.run("wait 1");
        assertTrue(TeleportTransitionTest.chatOpens());

        // With no personal spawn set, /spawnpoint only reports that, and the death then queues a
        // new wilderness search.
        out = TestHost.run("Kai: /spawnpoint", "kill Kai", "tick 20");
        assertEquals("[Kai] You do not have a personal spawn point set.", out.get(0));
        assertTrue(out.contains("[Kai] Finding a safe wilderness spawn..."), out.toString());
        assertTrue(out.contains("[Kai] You have spawned in the wilderness."), out.toString());

        // The respawn position is set directly at 30 65 30. Both the following /spawnpoint and the
        // later death return Kai there, with no search.
        kai.setRespawnPosition(Level.f_46428_, new BlockPos(30, 65, 30), 0.0F, true, false);
        TestHost.run("Kai: /spawnpoint", "tick 60");
        assertEquals("minecraft:overworld 30 65 30", where("Kai"));
        out = TestHost.run("tp Kai 900 65 900", "kill Kai", "tick 20");
        assertFalse(out.contains("[Kai] Finding a safe wilderness spawn..."), out.toString());
        assertEquals("minecraft:overworld 30 65 30", where("Kai"));

        // The call with 16.0 is the border too small for the search described above. Lou is given
        // 240 ticks so the search can give up and fall back to the world spawn.
        Host.server.m_129783_().m_6857_().m_61917_(16.0D);
        out = TestHost.run("join Lou", "tick 240");
        assertTrue(out.contains("[Lou] No safe wilderness location found; using world spawn. An admin can pregenerate"
                + " the overworld for better random spawning."), out.toString());
        assertEquals("minecraft:overworld 0 65 0", where("Lou"));
    }
}
