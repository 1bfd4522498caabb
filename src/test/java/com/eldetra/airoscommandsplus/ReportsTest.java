/*
 * Covers /report delivery to the external review service. The command checks the reason, posts the
 * report from another thread and tells the player on a later tick whether it was delivered. The
 * service stores each accepted report as one tab-separated line, which the test reads to check the
 * reporter, target, reason and location fields. A per-player cooldown is checked, along with the
 * failure paths when no address is set or the service is stopped.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class ReportsTest {
    @TempDir
    Path dir;

    /** Runs the lines, then ticks until a line with the text arrives (the report goes out on another thread). */
    static List<String> runUntil(String text, String... lines) throws InterruptedException {
        List<String> out = new ArrayList<>(TestHost.run(lines));
        // Gives up after 200 rounds of a 25 ms sleep plus a tick, about 5 s; a caller's contains
        // check then fails, rather than this loop throwing.
        for (int i = 0; i < 200 && out.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(25);
            out.addAll(TestHost.run("tick"));
        }
        return out;
    }

    // J19: /report posts the report to the staff review service (the stand-in started by the console's
    // reportservice line), which keeps it; the player is told it was delivered, and a second report
    // within the minute waits; a blank reason is refused and starts no cooldown
    @Test
    void reportIsDeliveredToTheStaffServiceOncePerMinute() throws Exception {
        TestHost.boot(dir);
        // /airo reload runs after the service line so the report settings are read again.
        TestHost.run("reportservice", "console: /airo reload", "join Alex", "join Steve", "tp Steve 10 65 -20");
        int before = Out.lines().size();
        // Runs straight through the dispatcher with a reason made only of spaces; the reply is
        // read by slicing off what Out held before the call.
        Host.server.getCommands().performPrefixedCommand(
                Host.server.getPlayerList().m_11255_("Steve").createCommandSourceStack(), "report Alex   ");
        assertEquals(List.of("[Steve] Report not sent: use /report <player> <reason> (max 850 characters)."),
                Out.lines().subList(before, Out.lines().size()));
        // The blank attempt started no cooldown, so this report goes through.
        List<String> out = runUntil("[Steve] Your report", "Steve: /report Alex griefed my house");
        assertTrue(out.containsAll(List.of("[Steve] Sending your report to Jamal for staff review...",
                "[Steve] Your report was delivered to staff. Thank you.")), out.toString());

        List<String> stored = Files.readAllLines(dir.resolve("report-service/reports.tsv"));
        assertEquals(1, stored.size());
        String uuid = Host.server.getPlayerList().m_11255_("Steve").m_20148_().toString();
        // Only the end of the line is checked, since it starts with fields the test does not fix;
        // the location uses the coordinates from the tp.
        assertTrue(stored.get(0).endsWith("\tSteve\t" + uuid + "\tAlex\tPlayer report\tgriefed my house\tminecraft:overworld X=10 Y=65 Z=-20"),
                stored.get(0));

        // A second report within the minute is refused at once, with no delivery attempt.
        assertEquals(List.of("[Steve] Please wait before submitting another report."), TestHost.run("Steve: /report Alex again"));
    }

    // Without a service address, or with the service down, the player is told the report was not delivered.
    @Test
    void reportNotDeliveredWithoutAddressOrWithTheServiceDown() throws Exception {
        TestHost.boot(dir);
        TestHost.run("console: /airo reload", "join Cleo", "join Dan");
        String failed = "Jamal could not deliver the report. Please contact a moderator.";
        // With no address configured, the player gets the same failure text as when the service is
        // down.
        assertTrue(runUntil(failed, "Cleo: /report Dan spam").contains("[Cleo] " + failed));

        standin.ReportService down = standin.ReportService.start(dir.resolve("down"), 0);
        down.stop();
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), "reportServiceUrl=" + down.url() + "\n");
        assertTrue(runUntil(failed, "console: /airo reload", "Dan: /report Cleo spam").contains("[Dan] " + failed));
        // No file was written in the stopped service's folder.
        assertTrue(Files.notExists(dir.resolve("down/reports.tsv")));
    }
}
