/*
 * Checks the required resource pack flow, with the server and client in one JVM. On join the
 * player is held in AFK protection while the bundled pack is copied to resourcepacks on a worker
 * thread and selected in the client's pack list and options.txt. The hold is then released and the
 * player set to Survival. The tests also cover a timeout, a failed install, a damaged file, a pack
 * unselected later, and the client /resource command refusing to disable a pack the server
 * requires.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ResourcePackTest {
    /**
     * The client pack id: the file/ prefix plus the zip name written under resourcepacks.
     */
    private static final String PACK = "file/Airos_Server_Resource_1.20.1.zip";
    /**
     * The release line serves both as the wait condition and as proof that the flow finished.
     */
    private static final String RELEASED = "[Alex] Airo resource pack loaded; AFK protection released. Set to Survival.";

    @TempDir
    Path dir;

    /** Boots with these config lines; /airo reload reads them, since the config loads once per JVM. */
    private void boot(String config) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), config);
        TestHost.boot(dir);
        TestHost.run("console: /airo reload");
    }

    private void bootRequired(String timeoutSeconds) throws Exception {
        // Force-survival after load is on, so the release line ends with Set to Survival; the
        // timeout is given in seconds.
        boot("requireAiroResourcePack=true\nrequiredAiroResourceForceSurvivalAfterLoad=true\n"
                + "requiredAiroResourceTimeoutSeconds=" + timeoutSeconds + "\n");
    }

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    private static boolean selected() {
        return Minecraft.m_91087_().m_91099_().m_10523_().contains(PACK);
    }

    /** Ticks until the condition holds (the pack is copied on a worker thread), at most that many ticks. */
    private static List<String> tickUntil(int ticks, Predicate<List<String>> done) throws InterruptedException {
        List<String> out = new ArrayList<>();
        // The condition is tested before each tick, so a wait that is already done runs none; the
        // 5 ms sleep gives the copy thread time to run.
        for (int i = 0; i < ticks && !done.test(out); i++) {
            Thread.sleep(5);
            out.addAll(TestHost.run("tick"));
        }
        return out;
    }

    private static byte[] shipped() throws Exception {
        // The bytes the mod ships, used to prove the copy on disk is identical.
        try (InputStream in = AirosBundledResourcePack.open()) {
            return in.readAllBytes();
        }
    }

    // J22: a joining player is held, the pack is installed and selected on the client, the hold released;
    // a player whose client never answers is kept in place and kicked at the timeout
    @Test
    void joiningPlayerIsHeldUntilThePackLoadsAndSilentClientIsKicked() throws Exception {
        bootRequired("1");
        assertTrue(TestHost.run("join Alex").contains(
                "[Alex] Server requires the Airo resource pack. You are protected in AFK mode while it loads."));
        // Up to 100 ticks are allowed for the copy, the selection and the release.
        assertTrue(tickUntil(100, out -> out.contains(RELEASED)).contains(RELEASED));
        assertArrayEquals(shipped(), Files.readAllBytes(dir.resolve("resourcepacks/Airos_Server_Resource_1.20.1.zip")));
        assertTrue(selected());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains(PACK));

        // Creative is set by hand, so a reapply must switch the player back to Survival through
        // the same release step.
        player("Alex").m_143403_(GameType.CREATIVE);
        TestHost.run("console: /requireairoresource apply Alex");
        tickUntil(100, out -> out.contains(RELEASED));
        assertFalse(player("Alex").m_7500_());

        TestHost.run("join Steve");
        // The held player's X is recorded so the tp below can be shown to have no effect: the hold
        // keeps them at their anchor.
        double anchorX = player("Steve").m_20185_();
        TestHost.run("tp Steve 40 70 40", "tick");
        assertEquals(anchorX, player("Steve").m_20185_());
        // 25 more ticks carry the second player past the 1-second timeout, and the kick removes
        // them from the player list.
        assertTrue(TestHost.run("tick 25").contains("[Steve kicked] Required Airo resource pack timed out. Please reconnect and try again."));
        assertNull(player("Steve"));
    }

    // Client /resource tells the truth before and after; disable is refused while the server requires the pack
    @Test
    void resourceCommandReportsSelectionAndDisableFollowsTheServerRule() throws Exception {
        boot("");
        TestHost.run("join Alex", "op Alex");
        // With no config lines, the pack is not required and not yet selected.
        assertEquals(List.of("[Alex] Airo's Server Resource: not selected; bundled: yes; server enforcement is controlled by its own config."),
                TestHost.run("Alex: /resource status"));
        TestHost.run("Alex: /requireairoresource on");
        // Turning the requirement on also applies the pack to the operator already online, which
        // the selection then shows.
        tickUntil(100, out -> selected());
        assertTrue(TestHost.run("Alex: /resource").contains(
                "[Alex] Airo's Server Resource: ENABLED; bundled: yes; server enforcement is controlled by its own config."));
        assertTrue(TestHost.run("Alex: /resource disable").contains(
                "[Alex] This server currently requires Airo's Server Resource. Ask an admin to disable /requireairoresource first."));
        // Disabling works once the requirement is off; the ticks let each change reach the client.
        TestHost.run("Alex: /requireairoresource off", "tick", "Alex: /resource disable", "tick");
        assertFalse(selected());
        assertTrue(TestHost.run("Alex: /resource status").contains(
                "[Alex] Airo's Server Resource: not selected; bundled: yes; server enforcement is controlled by its own config."));
    }

    // A failed install is reported back and the player is kicked with the client's error
    @Test
    void failedInstallKicksThePlayerWithTheError() throws Exception {
        // A plain file named resourcepacks makes creating that folder fail with
        // FileAlreadyExistsException, and that text becomes the kick reason.
        Files.writeString(dir.resolve("resourcepacks"), "not a folder");
        bootRequired("120");
        List<String> out = new ArrayList<>(TestHost.run("join Alex"));
        // The join output plus the ticks until the player is gone, so the kick line is captured.
        out.addAll(tickUntil(100, lines -> player("Alex") == null));
        assertTrue(out.contains("[Alex kicked] Required Airo resource pack failed to load: java.nio.file.FileAlreadyExistsException: "
                + dir.toAbsolutePath().resolve("resourcepacks")), out.toString());
        assertNull(player("Alex"));
    }

    // A damaged pack file is replaced by the shipped one; a pack unselected later is re-applied within 100 ticks
    @Test
    void damagedPackIsReplacedAndUnselectedPackIsReapplied() throws Exception {
        Files.createDirectories(dir.resolve("resourcepacks"));
        // A file with the right name but the wrong content must be overwritten, not kept just
        // because it exists.
        Files.writeString(dir.resolve("resourcepacks/Airos_Server_Resource_1.20.1.zip"), "damaged");
        bootRequired("120");
        TestHost.run("join Alex");
        tickUntil(100, out -> out.contains(RELEASED));
        assertArrayEquals(shipped(), Files.readAllBytes(dir.resolve("resourcepacks/Airos_Server_Resource_1.20.1.zip")));

        // Selection is reset to vanilla only; the mod must notice and reselect within 100 ticks,
        // and waiting 105 leaves a margin.
        Minecraft.m_91087_().m_91099_().m_10509_(List.of("vanilla"));
        tickUntil(105, out -> selected());
        assertTrue(selected());
    }
}
