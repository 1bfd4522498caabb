/*
 * Exercises the mod's own permission store through its several command spellings. An operator
 * creates groups, users, parents and meta, which survive a reboot over the same directory. The
 * command filter refuses commands whose node is false, or unset when explicit nodes are required.
 * The tests also cover a user node outranking a group wildcard and the repair of a stale Forge
 * handler setting in a world's serverconfig folder.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PermissionsTest {
    /**
     * The exact refusal text, compared both before and after the reboot in the first test.
     */
    private static final String DENIED_HOME = "[Steve] You do not have permission to use /home. Missing permission: airos.command.home";

    @TempDir
    Path dir;

    // J15: groups, users, parents and meta stored (over a restart); a command refused without its node
    @Test
    void groupsAndUsersAreStoredAndTheFilterRefusesDeniedCommands() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex");
        // airoperms, aperms, permissions and airo perms all reach the same command tree, and each
        // line here uses a different spelling.
        List<String> out = TestHost.run("Alex: /airoperms group create Builders",
                "Alex: /aperms group builders permission set airos.command.home false",
                "Alex: /permissions group builders parent add moderator",
                "Alex: /airo perms group builders meta set prefix [Builder] Team",
                "Alex: /airo perms user Steve group add builders",
                "Alex: /airo perms user Steve group add wizards",
                "Alex: /airo perms check Steve airos.command.vanish",
                "Steve: /home", "Steve: /sethome base");
        // Each command gives one line, in order. The unknown group wizards is reported without
        // stopping later lines, and /sethome passes because only airos.command.home was set false.
        assertEquals(List.of("[Alex] Created group builders.",
                "[Alex] Set builders permission airos.command.home = false.",
                "[Alex] Added parent moderator to builders.",
                "[Alex] Set group meta prefix.",
                "[Alex] Added Steve to group builders.",
                "[Alex] Unknown group: wizards",
                "[Alex] Steve permission airos.command.vanish = true",
                DENIED_HOME,
                "[Steve] Home 'base' set."), out);

        // Booting again over the same directory acts as the restart; everything below reads what
        // the first boot stored.
        TestHost.boot(dir);
        TestHost.run("join Steve");
        out = TestHost.run("console: /airoperms group builders parent list", "console: /airoperms group builders meta list",
                "console: /airoperms user Steve group list", "Steve: /home");
        assertEquals(List.of("[console] Group builders parents: moderator",
                "[console] Group builders meta: prefix=[Builder] Team",
                "[console] Steve groups: default, builders", DENIED_HOME), out);
        // For a non-operator this branch is not offered at all, so the dispatcher answers with its
        // unknown-command text rather than the permission refusal.
        assertTrue(TestHost.run("Steve: /airoperms group list").get(0).startsWith("[Steve] Unknown or incomplete command"));
    }

    // An explicit false blocks even an operator, except under /airo perms, which stays open to clear it.
    // A user's own node outranks the admin group's wildcard.
    @Test
    void explicitFalseBlocksOperatorsButNotThePermsCommands() {
        TestHost.boot(dir);
        // The player is both operator and in the admin group, yet the user-level false set next
        // still blocks /airo help.
        TestHost.run("join Alex", "op Alex", "Alex: /airo perms user Alex group set admin",
                "Alex: /airo perms user Alex permission set airos.command.airo false");
        List<String> out = TestHost.run("Alex: /airo help", "Alex: /airo perms check Alex airos.command.airo",
                "Alex: /airo perms user Alex permission unset airos.command.airo", "Alex: /airo perms check Alex airos.command.airo");
        // The check, the unset and the recheck all ran under /airo perms despite the false node;
        // after the unset the result reverts to true.
        assertEquals(List.of("[Alex] You do not have permission to use /airo. Missing permission: airos.command.airo",
                "[Alex] Alex permission airos.command.airo = false",
                "[Alex] Unset Alex permission airos.command.airo.",
                "[Alex] Alex permission airos.command.airo = true"), out);
    }

    // With explicit command nodes required, an unset node refuses and a granted one lets the command through.
    @Test
    void requiredExplicitNodesRefuseUnsetCommands() {
        TestHost.boot(dir);
        TestHost.run("join Steve");
        // The config field is static and shared by every test in the JVM, so the finally block
        // restores it even when an assertion fails.
        AirosCommandsConfig.airoPermissionsRequireExplicitCommandPerms = true;
        try {
            assertEquals(List.of("[Steve] You do not have permission to use /sethome. Missing permission: airos.command.sethome"),
                    TestHost.run("Steve: /sethome base"));
            assertEquals(List.of("[console] Set Steve permission airos.command.sethome = true.", "[Steve] Home 'base' set."),
                    TestHost.run("console: /airoperms user Steve permission set airos.command.sethome true", "Steve: /sethome base"));
        } finally {
            AirosCommandsConfig.airoPermissionsRequireExplicitCommandPerms = false;
        }
    }

    // fixhandler rewrites a stale LuckPerms handler found under serverconfig; handlerstatus reports before and after.
    @Test
    void fixHandlerRepairsAStaleServerConfig() throws Exception {
        TestHost.boot(dir);
        // Written after boot, so any repair seen below comes from the commands, not from start-up.
        Path stale = Files.createDirectories(dir.resolve("world/serverconfig")).resolve("forge-server.toml");
        Files.writeString(stale, "permissionHandler = \"luckperms:permission_handler\"\n");
        List<String> out = TestHost.run("console: /airo perms handlerstatus");
        assertTrue(out.contains("[console] - Stale Forge handler setting found: true"), out.toString());
        assertEquals("[console] Run /airo perms fixhandler, then restart the server.", out.get(out.size() - 1));

        out = TestHost.run("console: /airo perms fixhandler", "console: /airo perms handlerstatus");
        assertTrue(out.get(0).startsWith("[console] Airo repaired 1 Forge config file(s)"), out.toString());
        assertTrue(out.contains("[console] - Stale Forge handler setting found: false"), out.toString());
        // The file is rewritten in place with no luckperms text left in it.
        assertFalse(Files.readString(stale).contains("luckperms"));
    }
}
