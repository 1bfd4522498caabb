/*
 * Drives the performance engine from its own properties file through a whole server lifetime. Boot
 * starts it with the configured worker count, and console commands report its status and
 * per-dimension tick profiles. An atlas tile request is processed by the workers and applied on
 * later ticks. A reload then picks up a new worker count, and shutdown deactivates the engine.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class PerformanceTest {
    @TempDir
    Path dir;

    // J31: engine started from its config on server start, status/dimensions/reload, atlas work through it, stop
    @Test
    void engineRunsWorkersProfilesTicksReloadsAndStops() throws Exception {
        Path config = dir.resolve("config/airoscommandsplus-performance.properties");
        Files.createDirectories(config.getParent());
        // dimensionTickProfiling is needed for the dimensions report below; the file written for
        // the reload leaves it out.
        Files.writeString(config, "enabled=true\nworkerThreads=3\ndimensionTickProfiling=true\n");
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex", "tick 5");

        assertTrue(TestHost.run("console: /airo performance status").get(0)
                .startsWith("[console] Performance: enabled, 3 shared workers; max queue 24 per category. TPS "));
        assertTrue(TestHost.run("console: /airo performance dimensions").stream()
                .anyMatch(l -> l.matches("\\[console] Performance: minecraft:the_nether: level tick EWMA .* samples \\d+")));
        // A non-operator must get no Performance line at all from the same command.
        assertTrue(TestHost.run("Steve: /airo performance status").stream().noneMatch(l -> l.contains("Performance:")));

        // The atlas screen asks for tiles; with the engine on they are read by its workers and sent on the server thread.
        TestHost.run("key key.airoscommandsplus.atlas_world_map");
        boolean applied = false;
        // Work finishes on worker threads, so this polls up to 200 times, sleeping 25 ms and
        // ticking each round, about 5 s at most; the pattern needs both executed and applied above
        // zero.
        for (int i = 0; i < 200 && !applied; i++) {
            Thread.sleep(25);
            TestHost.run("tick");
            applied = TestHost.run("console: /airo performance status").stream()
                    .anyMatch(l -> l.matches(".*ATLAS ON: queued=\\d+, executed=[1-9]\\d*, applied=[1-9].*"));
        }
        assertTrue(applied);

        Files.writeString(config, "enabled=true\nworkerThreads=5\n");
        // The reply warns that results still pending from the three old workers are dropped; the
        // status then reports 5 workers.
        assertTrue(TestHost.run("Alex: /airo performance reload")
                .contains("[Alex] Performance: configuration reloaded; enabled. Pending results from old workers will not apply."));
        assertTrue(TestHost.run("Alex: /airo performance status").get(0).startsWith("[Alex] Performance: enabled, 5 shared workers"));

        // Kept in a local so the check after shutdown asks about this server instance.
        MinecraftServer server = Host.server;
        Host.shutdown();
        assertFalse(AirosPerformanceEngine.isActive(server, AirosWorkScheduler.Category.ATLAS));
    }
}
