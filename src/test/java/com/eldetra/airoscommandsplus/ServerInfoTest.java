/*
 * Drives a booted test server through scripted chat commands and checks the replies that
 * /serverinfo gives an operator and a non-operator. It then opens the Information screen as Alex
 * and reads each sub-screen's dump to confirm that the stored rules, announcements, status and
 * details reached the client.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerInfoTest {
    @TempDir
    Path dir;

    // J21: admins set rules, announcements and details with /serverinfo, others may not; the Information
    // screen asks with /serverinfo refresh, gets the packet and shows them
    @Test
    void adminEditsReachTheInformationScreen() {
        TestHost.boot(dir);
        // Only Alex is opped, so Steve's rules edit is the one expected to fail with the argument
        // error. The rules text is split on the semicolon into separate lines.
        List<String> out = TestHost.run("join Alex", "join Steve", "op Alex",
                "Alex: /serverinfo rules No griefing;Be kind", "Alex: /serverinfo announce Event tonight",
                "Alex: /serverinfo announce Restart Sunday", "Alex: /serverinfo discord https://discord.example/abc",
                "Steve: /serverinfo rules anything goes");
        assertTrue(out.containsAll(List.of("[Alex] Server information updated: rules", "[Steve] [Server] Event tonight",
                "[Steve] Incorrect argument for command")), out.toString());

        TestHost.settle("Alex");
        TestHost.run("key key.airoscommandsplus.main_menu", "click Server Information", "click Server Rules", "tick");
        assertTrue(String.join("\n", TestHost.run("screen")).contains("SERVER / RULES\n[screen]   No griefing\n[screen]   Be kind\n"));
        TestHost.run("click Back to Server Info", "click Announcements");
        // The announcements were added as Event then Restart, but the screen lists Restart Sunday
        // first, so the newest one is shown at the top.
        assertTrue(String.join("\n", TestHost.run("screen")).contains("[screen]   Restart Sunday\n[screen]   Event tonight\n"));
        TestHost.run("click Back to Server Info", "click Server Status");
        String status = String.join("\n", TestHost.run("screen"));
        // Only the fixed parts of the status line are matched, because MSPT and uptime vary
        // between runs. Players 2 counts Alex and Steve.
        assertTrue(status.contains("[screen]   TPS 20.0 | MSPT ") && status.contains(" ms | Players 2 | Uptime"), status);
        TestHost.run("click Back to Server Info", "click Server Details");
        assertTrue(TestHost.run("screen").contains("[screen]   Discord: https://discord.example/abc"));
    }
}
