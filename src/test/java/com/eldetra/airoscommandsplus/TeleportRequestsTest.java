/*
 * Tests player teleport requests end to end on a booted server. It covers /tpa and /tpahere with
 * acceptance and a three-second delay across dimensions, then expiry, denial, blocking,
 * auto-accept trust and the per-player off switch. Outcomes are read from the chat lines and from
 * HomesTest.where after enough ticks for each delay.
 */
package com.eldetra.airoscommandsplus;

import static com.eldetra.airoscommandsplus.HomesTest.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeleportRequestsTest {
    @TempDir
    Path dir;

    // J5: a clickable /tpa request, accepted, moves the requester to the target (in another dimension)
    // after the delay; /tpahere moves the target; a request to yourself is refused
    @Test
    void acceptedRequestsMoveTheRightPlayer() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Kai", "tick 60",
                "tp Alex 100 65 100 minecraft:the_nether", "tp Steve -100 65 -100", "tp Kai 7 65 7");

        // A request to oneself is refused and creates nothing, so the later /tpaccept applies to
        // Steve's request to Alex.
        List<String> out = TestHost.run("Steve: /tpa Steve", "Steve: /tpa Alex", "Alex: /tpqueue", "Alex: /tpaccept", "tick 59");
        // Lines starting with [console] are dropped, so only the player messages are compared, in
        // order.
        assertEquals(List.of("[Steve] You cannot send a teleport request to yourself.",
                "[Alex] Steve wants to teleport to you. [ACCEPT] [DENY] [click: /tpaccept] [click: /tpdeny]",
                "[Alex] This request expires in 60 seconds. Use /tpatoggle to block requests.",
                "[Steve] Teleport request sent to Alex.",
                "[Alex] Incoming request from Steve with 60 seconds left.",
                "[Steve] Teleporting in 3 seconds...",
                "[Alex] Accepted teleport request from Steve."), out.stream().filter(l -> !l.startsWith("[console]")).toList());
        // After 59 ticks Steve has not moved. The 60th tick completes the three-second delay at 20
        // ticks per second and moves him into the nether.
        assertEquals("minecraft:overworld -100 65 -100", where("Steve"));
        TestHost.run("tick 1");
        assertEquals("minecraft:the_nether 100 65 100", where("Steve"));

        // With /tpahere the accepting player moves instead. Alex goes to Kai at 7 65 7, and Steve
        // stays where he was.
        TestHost.run("Kai: /tpahere Alex", "Alex: /tpaccept", "tick 60");
        assertEquals("minecraft:overworld 7 65 7", where("Alex"));
        assertEquals("minecraft:the_nether 100 65 100", where("Steve"));
    }

    // Expiry tells both sides; deny, block, auto-accept trust and the off switch each change the outcome.
    @Test
    void expiryDenyBlockTrustAndToggle() {
        TestHost.boot(dir);
        TestHost.run("join Cleo", "join Dan", "tick 40", "tp Cleo 5 65 5", "tp Dan 50 65 50");

        // 1200 ticks is the 60-second expiry at 20 ticks per second, so the later /tpaccept finds
        // nothing pending and both sides are told.
        List<String> out = TestHost.run("Dan: /tpa Cleo", "tick 1200", "Cleo: /tpaccept");
        assertTrue(out.containsAll(List.of("[Dan] Your teleport request expired.",
                "[Cleo] The teleport request from Dan expired.",
                "[Cleo] You do not have a pending teleport request.")), out.toString());

        // Denying a /tpahere notifies its sender. After /tpblock, Dan's new /tpa is refused with a
        // message to Dan, and the ignore list names him.
        out = TestHost.run("Cleo: /tpahere Dan", "Dan: /tpdeny", "Cleo: /tpblock Dan", "tick 200", "Dan: /tpa Cleo", "Cleo: /tpignorelist");
        assertTrue(out.containsAll(List.of("[Cleo] Dan denied your teleport request.",
                "[Dan] Cleo has blocked your teleport requests.", "[Cleo] Blocked TPA players: Dan")), out.toString());

        // Once Dan is unblocked and trusted with /tpauto, his request goes through without Cleo
        // acting, and he lands on her within 60 ticks.
        out = TestHost.run("Cleo: /tpunblock Dan", "Cleo: /tpauto Dan", "Dan: /tpa Cleo", "tick 60");
        assertTrue(out.contains("[Dan] Teleported."), out.toString());
        assertEquals("minecraft:overworld 5 65 5", where("Dan"));

        // /tpatoggle switches off all of Cleo's incoming requests, apart from the block list, and
        // /tpstatus reports the switch.
        out = TestHost.run("Cleo: /tpatoggle", "tick 200", "Dan: /tpa Cleo", "Cleo: /tpstatus");
        assertTrue(out.containsAll(List.of("[Cleo] TPA requests disabled.", "[Dan] Cleo is not accepting teleport requests.",
                "[Cleo] TPA requests: disabled")), out.toString());
    }
}
