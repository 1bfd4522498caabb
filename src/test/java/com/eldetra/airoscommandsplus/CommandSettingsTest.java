/*
 * Drives the admin command-settings commands end to end through TestHost scripts. It covers
 * switching commands off and on, unknown keys, delays and cooldowns on /home and /warp, pending
 * teleports and cooldown listings, the saved properties file, a hand edit picked up by /airo
 * reload, and per-player home limits. Each block runs chat commands and asserts on the lines
 * players receive, while where() from HomesTest reads a player's position. The blocks depend on
 * each other: later ones need the home, warp, op status and settings made by earlier ones.
 */
package com.eldetra.airoscommandsplus;

import static com.eldetra.airoscommandsplus.HomesTest.where;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandSettingsTest {
    @TempDir
    Path dir;

    // J7: an admin switches a command off and on, sets delays and cooldowns that change what /home and
    // /warp do, all saved in the config file and read again by /airo reload; /teleportstatus,
    // /cancelteleport, /cooldowns, /airo resetcooldowns, playerinfo and home count
    @Test
    void switchesDelaysAndCooldownsChangeCommandsAndAreSaved() throws Exception {
        TestHost.boot(dir);
        // Only Alex is made operator, so Steve's /commandfeatures is refused as an unknown command
        // while Alex's goes through. Steve's home is set at 10 65 10.
        TestHost.run("join Alex", "join Steve", "tick 40", "op Alex", "tp Steve 10 65 10");

        List<String> out = TestHost.run("Steve: /commandfeatures enable sethome false", "Alex: /commandfeatures enable sethome false",
                "Steve: /sethome a", "Alex: /commandfeatures enable nosuch false", "Alex: /commandfeatures enable sethome true",
                "Steve: /sethome a", "Alex: /airo setcooldown nosuch 5", "Alex: /commandfeatures delay nosuch 5");
        assertTrue(out.contains("[Steve] Unknown or incomplete command, see below for error"), out.toString());
        assertTrue(out.contains("[Steve] /sethome is disabled in the Airo's Commands+ config."), out.toString());
        // Three commands name the key nosuch (setcooldown, delay and the enable switch), and each
        // answers with the same unknown-key line listing the known keys.
        assertEquals(3, out.stream().filter(l -> l.startsWith("[Alex] Unknown command key 'nosuch'. Known: afk, airo,")).count(), out.toString());
        assertTrue(out.contains("[Steve] Home 'a' set."), out.toString());

        // With the home delay and cooldown both 0, /home moves Steve on the next tick and can be
        // used again at once, so the second /home prints the same "in now" line.
        out = TestHost.run("Alex: /airo setdelay home 0", "Alex: /commandfeatures cooldown home 0", "tp Steve 30 65 30",
                "Steve: /home a", "tick 1");
        assertTrue(out.contains("[Steve] Teleporting to home 'a' in now..."), out.toString());
        assertEquals("minecraft:overworld 10 65 10", where("Steve"));
        assertEquals(List.of("[Steve] Teleporting to home 'a' in now..."), TestHost.run("Steve: /home a"));

        // Warp cooldown is 30 and delay is 1. Steve cancels before his second passes, so he stays
        // at 70 65 70, yet the cooldown has already started: after 20 ticks /cooldowns shows 30 -
        // 1 = 29s.
        out = TestHost.run("Alex: /airo setcooldown warp 30", "Alex: /commandfeatures delay warp 1", "Alex: /setwarp w",
                "tp Steve 70 65 70", "Steve: /warp w", "Steve: /teleportstatus", "Steve: /cancelteleport", "tick 20",
                "Steve: /cooldowns", "Steve: /warp w");
        assertTrue(out.containsAll(List.of("[Steve] Warping to 'w' in 1 seconds...", "[Steve] Teleport /warp activates in 1 seconds.",
                "[Steve] Cancelled your pending teleport.", "[Steve] Cooldowns: /warp 29s",
                "[Steve] You must wait 29 seconds before using /warp again.")), out.toString());
        assertEquals("minecraft:overworld 70 65 70", where("Steve"));
        assertEquals(List.of("[Alex] Reset cooldowns for Steve.", "[Steve] You have no active command cooldowns."),
                TestHost.run("Alex: /airo resetcooldowns Steve", "Steve: /cooldowns").stream().filter(l -> !l.startsWith("[console]")).toList());

        Properties config = new Properties();
        Path file = dir.resolve("config/airoscommandsplus.properties");
        try (var in = Files.newBufferedReader(file)) {
            config.load(in);
        }
        // Every setting changed above is written to the file under command.<key>.<setting> names.
        assertEquals(List.of("true", "0", "0", "30", "1"), List.of(config.getProperty("command.sethome.enabled"),
                config.getProperty("command.home.delaySeconds"), config.getProperty("command.home.cooldownSeconds"),
                config.getProperty("command.warp.cooldownSeconds"), config.getProperty("command.warp.delaySeconds")));
        // A hand edit followed by a reload shows that /airo reload reads the file back. Steve, who
        // is not an operator, gets an argument error from his own reload.
        Files.writeString(file, Files.readString(file).replace("command.warp.enabled=true", "command.warp.enabled=false"));
        out = TestHost.run("Alex: /airo reload", "Steve: /warp w", "Steve: /airo reload");
        assertTrue(out.containsAll(List.of("[Alex] Reloaded Airo's Commands+ config.",
                "[Steve] /warp is disabled in the Airo's Commands+ config.", "[Steve] Incorrect argument for command")), out.toString());

        // Setting Steve's home count to 5 raises the limit shown by playerinfo to 1/5. resetplayer
        // then brings him back to 0/3, with his one home gone.
        out = TestHost.run("Alex: /commandfeatures sethomecount Steve 5", "Alex: /airo playerinfo Steve",
                "Alex: /commandfeatures resetplayer Steve", "Alex: /airo playerinfo Steve", "Steve: /airo help");
        assertTrue(out.containsAll(List.of("[Alex] Steve: homes 1/5, TPA enabled, saved coords 0",
                "[Alex] Steve: homes 0/3, TPA enabled, saved coords 0")), out.toString());
        assertTrue(out.get(out.size() - 1).startsWith("[Steve] Airo's Commands+ help: use /airo commandlist"), out.toString());
    }
}
