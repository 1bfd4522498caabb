/*
 * Static helpers that every test uses to run the game host. boot clears the captured Out lines and
 * starts Host in a run directory, so it must come before run. run passes console lines to Console
 * one at a time and returns only the output they produced. settle and alexLooksSouth put players
 * into a known state before assertions.
 */
package com.eldetra.airoscommandsplus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import standin.Console;
import standin.Host;
import standin.Out;

/** Boots the stand-in host with the mod and feeds it console lines, as the console does. */
final class TestHost {
    private TestHost() {
    }

    static void boot(Path runDir) {
        Out.clear();
        Host.boot(runDir);
    }

    /** Runs console lines and returns the lines received while they ran. */
    static List<String> run(String... lines) {
        // The size is taken before running, so earlier output is excluded: with 10 lines already
        // captured and 3 new ones, the result is indices 10 to 12.
        int from = Out.lines().size();
        for (String line : lines) {
            Console.run(line);
        }
        List<String> all = Out.lines();
        return all.subList(from, all.size());
    }

    /**
     * Ticks until the first-join wilderness spawn has placed these players (it would move them later on),
     * then a second at the real rate, so the local player's spawn standby overlay opens again.
     */
    static void settle(String... names) {
        List<String> got = new ArrayList<>();
        // Stops once each name's wilderness message has been seen, or after 400 ticks; in that
        // case it goes on without failing.
        for (int i = 0; i < 400 && !got.containsAll(Arrays.stream(names).map(n -> "[" + n + "] You have spawned in the wilderness.").toList()); i++) {
            got.addAll(TestHost.run("tick"));
        }
        TestHost.run("wait 1");
    }

    /** Turns Alex to look south from 0.5 64 0.5 (the first-join wilderness spawn leaves him anywhere, facing anywhere). */
    static void alexLooksSouth() {
        ServerPlayer alex = Host.server.getPlayerList().m_11255_("Alex");
        // Keeps Alex in his current level and moves only his position and rotation.
        alex.teleportTo(alex.serverLevel(), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
    }
}
