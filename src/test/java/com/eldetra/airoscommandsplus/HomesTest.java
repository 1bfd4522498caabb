/*
 * Covers homes. These include setting them in two dimensions with /sethome and /home set, keeping
 * them over a restart on the same folder, the teleport delay and cooldown, the home limit, invites
 * and public homes. where gives an online player's dimension and floored block coordinates as one
 * string, so positions are compared as text. Each test boots into its own temp folder and sends
 * console lines in order.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class HomesTest {
    @TempDir
    Path dir;

    /** "dimension x y z" of an online player, block coordinates. */
    static String where(String name) {
        ServerPlayer p = Host.server.getPlayerList().m_11255_(name);
        // Floor is used instead of a plain cast so that negative positions round down: -49.5 casts
        // to -49 but floors to -50.
        return p.serverLevel().m_46472_().m_135782_() + " " + (int) Math.floor(p.m_20185_()) + " "
                + (int) Math.floor(p.m_20186_()) + " " + (int) Math.floor(p.m_20189_());
    }

    // J2: /sethome and /home set in two dimensions, homes kept over a restart, /home moves after the
    // delay, an unknown home costs no cooldown, the cooldown holds the next /home
    @Test
    void sethomeThenHomeWorksAndHomesSurviveARestart() {
        TestHost.boot(dir);
        // The name is given as "Base" but reported as 'base', so home names are stored in lower
        // case.
        List<String> out = TestHost.run("join Alex", "tick 20", "tp Alex 100 70 100", "Alex: /sethome Base",
                "tp Alex -50 80 20 minecraft:the_nether", "Alex: /home set nether");
        assertTrue(out.containsAll(List.of("[Alex] Home 'base' set.", "[Alex] Home 'nether' set.")), out.toString());

        TestHost.boot(dir); // stops the server (saving the world), then starts it again on the same folder
        // The delay is 3 seconds, or 60 ticks. After 59 ticks Alex is still at the join spot 0 65
        // 0, and the next single tick moves him.
        out = TestHost.run("join Alex", "Alex: /homes", "Alex: /home nosuch", "Alex: /home base", "tick 59");
        assertTrue(out.contains("[Alex] Homes: base, nether"), out.toString());
        assertTrue(out.contains("[Alex] You do not have a home named 'nosuch'. Use /sethome or /home set <name> first."), out.toString());
        assertTrue(out.contains("[Alex] Teleporting to home 'base' in 3 seconds..."), out.toString());
        assertEquals("minecraft:overworld 0 65 0", where("Alex"));
        assertTrue(TestHost.run("tick 1").contains("[Alex] Teleported."));
        assertEquals("minecraft:overworld 100 70 100", where("Alex"));

        // Asked right after arriving, /home is held by a 2-second cooldown. 40 ticks later it
        // runs, and 60 more cover its delay.
        assertTrue(TestHost.run("Alex: /home nether").contains("[Alex] You must wait 2 seconds before using /home again."));
        TestHost.run("tick 40", "Alex: /home nether", "tick 60");
        assertEquals("minecraft:the_nether -50 80 20", where("Alex"));
    }

    // The limit counts new names only; a deleted home loses its invites; rename keeps the public flag.
    @Test
    void homeLimitInvitesAndPublicHomes() {
        TestHost.boot(dir);
        TestHost.run("join Cleo", "join Dan", "tick 40");
        // The limit is 3. The fourth new name is refused, but setting 'a' again is allowed because
        // that name already exists, and the count stays 3/3.
        List<String> out = TestHost.run("Cleo: /sethome a", "Cleo: /sethome b", "Cleo: /sethome c", "Cleo: /sethome d",
                "Cleo: /sethome a", "Cleo: /home limit");
        assertEquals(List.of("[Cleo] Home 'a' set.", "[Cleo] Home 'b' set.", "[Cleo] Home 'c' set.",
                "[Cleo] You reached your home limit. Use /home limit to check your limit.",
                "[Cleo] Home 'a' set.", "[Cleo] Homes used: 3/3"), out);

        // Dan is refused first, then invited. Once 'a' is deleted and set again, his invite is
        // gone, so his last visit is refused.
        out = TestHost.run("Dan: /visit Cleo a", "Cleo: /home invite Dan a", "Dan: /visit Cleo a",
                "Cleo: /delhome a", "Cleo: /sethome a", "tick 100", "Dan: /visit Cleo a");
        assertEquals("[Dan] That home is private. The owner must invite you or make it public.", out.get(0));
        assertTrue(out.contains("[Dan] Cleo invited you to /visit Cleo a"), out.toString());
        assertTrue(out.contains("[Dan] Visiting home 'a' in 3 seconds..."), out.toString());
        assertEquals("[Dan] That home is private. The owner must invite you or make it public.", out.get(out.size() - 1));

        // b is made public and then renamed to castle, so a visit by the new name works only if
        // the public flag survived the rename.
        out = TestHost.run("Cleo: /home public b true", "Cleo: /home rename b castle", "Dan: /publichomes Cleo",
                "Dan: /visit Cleo castle", "tick 60");
        assertTrue(out.contains("[Dan] Cleo public homes: castle"), out.toString());
        assertTrue(out.contains("[Dan] Teleported."), out.toString());
    }
}
