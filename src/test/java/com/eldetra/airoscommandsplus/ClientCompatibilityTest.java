/*
 * Boots a host without Xaero's maps or Symbiotes and checks that the compatibility client tick
 * stays silent: 41 ticks first pass the bridge's 21-tick interval, and a further 45 ticks must
 * print no line at all.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCompatibilityTest {
    @TempDir
    Path dir;

    // J39: with Xaero's maps and Symbiotes absent, the compatibility client tick (option lock every tick,
    // bridge every 21st) runs without errors and does nothing the player sees
    @Test
    void clientTicksWithTheModsAbsentDoNothing() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "tick 41");
        assertFalse(AirosModCompatibility.hasXaeroMap() || AirosModCompatibility.hasSymbiotesUnleashed());
        assertEquals(List.of(), TestHost.run("tick 45"));
    }
}
