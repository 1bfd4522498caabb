/*
 * Checks the admin audit log written under logs: which commands are recorded and with what tag,
 * user, uuid and permission level. It also checks how /airosaudit recent reads the file back and
 * who may run it. Each test boots a server in a temporary folder and compares the file's lines or
 * the command output.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class AuditLogTest {
    @TempDir
    Path dir;

    private List<String> logLines() throws Exception {
        // Each line is cut after the first "] ", so the bracketed prefix before it is dropped and
        // comparisons start at the tag.
        return Files.readAllLines(dir.resolve("logs/airoscommandsplus-admin-audit.log")).stream()
                .map(line -> line.substring(line.indexOf("] ") + 2)).toList();
    }

    // J17: operator and console commands are written to logs/<file>; /airosaudit recent shows them to staff only
    @Test
    void staffCommandsAreLoggedAndRecentEntriesShown() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "op Alex", "Alex: /heal", "Steve: /sethome base", "console: /airoperms info");
        String alex = "user=Alex uuid=" + Host.server.getPlayerList().m_11255_("Alex").m_20148_() + " permissionLevel=4";
        // Steve's /sethome is absent because only operator and console commands are logged; the
        // console appears as user Server with uuid non-player.
        assertEquals(List.of("[ADMIN_COMMAND] " + alex + " command=/heal",
                "[ADMIN_COMMAND] user=Server uuid=non-player permissionLevel=4 command=/airoperms info"), logLines());

        List<String> out = TestHost.run("Alex: /airosaudit recent", "Steve: /airosaudit recent");
        // Alex's own /airosaudit recent is logged before the file is read, so it is the third of
        // the three entries shown.
        assertEquals(List.of("[Alex] Last 3 admin audit entries:"), out.subList(0, 1));
        assertTrue(out.get(1).endsWith(alex + " command=/heal"), out.toString());
        assertTrue(out.get(3).endsWith(alex + " command=/airosaudit recent"), out.toString());
        assertEquals("[Steve] Insufficient permission to read audit logs.", out.get(4));
    }

    // Commands the permission filter cancels are still logged, marked canceled; give and summon are highlighted,
    // also behind execute ... run.
    @Test
    void canceledAndItemOrSpawnCommandsAreMarked() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "op Alex", "console: /airoperms user Alex permission set airos.command.heal false",
                "Alex: /heal", "console: /execute as Alex run give Alex minecraft:stone 1", "Alex: /summon minecraft:pig");
        List<String> lines = logLines();
        // Entry 0 is the console's permission change, so the canceled /heal is at index 1 and is
        // still logged with canceled=true.
        assertTrue(lines.get(1).startsWith("[ADMIN_COMMAND] user=Alex") && lines.get(1).endsWith(" canceled=true command=/heal"), lines.toString());
        assertTrue(lines.get(2).startsWith("[ITEM_GIVE_OR_MOVE] user=Server"), lines.toString());
        assertTrue(lines.get(3).startsWith("[SPAWN_OR_WORLD_CREATE] user=Alex"), lines.toString());
    }

    // Only the last 10 entries of the file's last 32 KB are shown (this command's own entry last), long lines cut at 450.
    @Test
    void recentShowsTheLastTenLinesCut() throws Exception {
        TestHost.boot(dir);
        Files.createDirectories(dir.resolve("logs"));
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            log.append("entry ").append(i).append(' ').append("x".repeat(500)).append('\n');
        }
        Files.writeString(dir.resolve("logs/airoscommandsplus-admin-audit.log"), log);
        List<String> out = TestHost.run("console: /airosaudit recent");
        // One header line plus 10 entries; each written line is 510 bytes, so 32 KB holds only
        // about 64 of the 80.
        assertEquals(11, out.size());
        assertEquals("[console] Last 10 admin audit entries:", out.get(0));
        // Entries 71 to 79 come first and the command's own entry is the tenth; "entry 71 " is 9
        // characters, so 441 x's make 450 before the ellipsis.
        assertEquals("[console] entry 71 " + "x".repeat(441) + "...", out.get(1));
    }
}
