/*
 * Tests team wars. atWar builds team red (Alex, with Steve) and team blue (Eve, with Bob), lets
 * Alex kill Bob, and then has Eve accept Alex's war request. The two tests check scoring and
 * peace, and then expiry, where the saved war start is moved back in time.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class WarsTest {
    @TempDir
    Path dir;

    private static ServerPlayer p(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static void kill(String victim, String killer) {
        // The player-attack damage source makes the killer the credited attacker for the 100
        // damage.
        p(victim).hurt(p(victim).damageSources().playerAttack(p(killer)), 100);
    }

    private List<String> atWar() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "join Bob", "join Eve", "tick 100",
                "Alex: /airo team create red", "Alex: /airo team invite Steve", "Steve: /airo team accept",
                "Eve: /airo team create blue", "Eve: /airo team invite Bob", "Bob: /airo team accept");
        // This kill comes before the war; the later score red 0 - 1 blue shows it is not counted.
        kill("Bob", "Alex");
        // Command cooldowns are kept per player for the JVM: start each test without them.
        return TestHost.run("tick 5", "console: /airo resetcooldowns Alex", "Steve: /war request blue", "Alex: /war request nobody",
                "Alex: /war request blue", "Eve: /war accept red");
    }

    // J13: war request and accept, kill score, peace request, deny and accept
    @Test
    void warKillScoreAndPeace() {
        List<String> start = atWar();
        assertTrue(start.contains("[Steve] Only Monarch and Maven can request wars."), start.toString());
        assertTrue(start.contains("[Alex] Team 'nobody' does not exist."), start.toString());
        assertTrue(start.contains("[Steve] WAR STARTED: blue accepted red's war request!"), start.toString());
        kill("Steve", "Bob");
        // Alex denies the first peace request, so his next accept finds none; Eve then asks again
        // and Alex accepts.
        List<String> out = TestHost.run("Alex: /war score", "Alex: /relationship blue", "Eve: /war peace red",
                "Alex: /war peacedeny blue", "Alex: /war peaceaccept blue", "Eve: /war peace red",
                "Alex: /war peaceaccept blue", "Alex: /war status blue");
        assertTrue(out.contains("[Alex] War score: red 0 - 1 blue"), out.toString());
        assertTrue(out.contains("[Alex] Relationship with blue: AT WAR"), out.toString());
        assertTrue(out.contains("[Alex] No peace request from that team."), out.toString());
        assertTrue(out.contains("[Bob] Peace accepted. War with 'red' has ended."), out.toString());
        assertTrue(out.contains("[Alex] War status with blue: not at war"), out.toString());
    }

    @Test
    void warExpiresAfterItsDurationThenCoolsDown() {
        atWar();
        AirosFactionData f = AirosFactionData.get(Host.server);
        CompoundTag tag = f.m_7176_(new CompoundTag());
        // The faction data is written to a tag, and the war's start under the pair key "blue|red"
        // is set 31 minutes back.
        tag.m_128469_("WarScores").m_128469_("blue|red").m_128356_("StartedAtMillis", System.currentTimeMillis() - 31 * 60_000L);
        // The edited copy is loaded and stored back under the data's name, so the running server
        // reads the old start time.
        Host.server.m_129783_().m_8895_().m_164855_("airoscommandsplus_faction_data", AirosFactionData.load(tag));
        // 1200 ticks, one minute at 20 a second, give the expiry check time to run. Cooldowns are
        // reset so the refused request below comes from the war, not from a command cooldown.
        List<String> out = TestHost.run("tick 1200", "Alex: /war status", "console: /airo resetcooldowns Alex",
                "Alex: /war request blue");
        assertTrue(out.contains("[Steve] Your war with 'blue' has expired."), out.toString());
        assertTrue(out.contains("[Alex] Your team has no active wars."), out.toString());
        assertTrue(out.contains("[Alex] Could not send war request. A request/war may already exist, or the request list is full."), out.toString());
    }

}
