/*
 * Drives the main menu screen through console lines. It opens on its key, section buttons send
 * their commands as the player, risky buttons need two clicks, bad names are refused on the
 * client, and the admin parts appear only for operators. boot joins Alex and Steve, optionally
 * makes Alex an operator, and settles Alex. tail keeps the last two output lines, where a refusal
 * hint and the click echo land, and screen dumps the open screen's text.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainMenuTest {
    @TempDir
    Path dir;

    private static void boot(Path dir, boolean op) {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve");
        if (op) {
            TestHost.run("op Alex");
        }
        TestHost.settle("Alex");
    }

    private static List<String> tail(List<String> out) {
        // Needs at least two lines; with fewer, subList throws.
        return out.subList(out.size() - 2, out.size());
    }

    private static String screen() {
        return String.join("\n", TestHost.run("screen"));
    }

    // J29: the main menu opens on its key; section buttons send their commands as the player or open screens
    @Test
    void sectionButtonsSendTheirCommandsAsThePlayer() {
        boot(dir, true);
        TestHost.run("key key.airoscommandsplus.main_menu");
        assertTrue(screen().contains("AirosMainMenuScreen"));

        // Text typed before a button goes into the screen's input box, which the next button
        // reads, so "Create home" sets 'base'.
        List<String> out = TestHost.run("click Teleportation", "click My Homes", "type base", "click Create home",
                "click Back to Teleportation", "click Player Teleports", "type Steve", "click Request teleport");
        assertTrue(out.contains("[Alex] Home 'base' set."), out.toString());
        assertTrue(out.contains("[Alex] Teleport request sent to Steve."), out.toString());

        out = TestHost.run("click Back to Teleportation", "click Back to Commands+", "click Player Utilities",
                "click Statistics", "click Network latency", "click Back to Player Utilities", "click Privacy",
                "type Steve", "click Block TPA");
        assertTrue(out.contains("[Alex] Ping: 0ms"), out.toString());
        assertTrue(out.contains("[Alex] Blocked TPA requests from Steve."), out.toString());

        TestHost.run("click Back to Player Utilities", "click Back to Commands+", "click Server Information",
                "click Online Players");
        assertTrue(screen().contains("2 online"));

        out = TestHost.run("click Back to Server Information", "click Back to Commands+", "click Administration",
                "click World Controls", "click Set day", "click Back to Administration", "click Player Management",
                "type Steve", "click Heal player");
        assertTrue(out.contains("[Alex] time set day<--[HERE] [click: /time set day]"), out.toString());
        assertTrue(out.contains("[Steve] You have been healed."), out.toString());
    }

    // Kick and suicide arm on the first click and send on the second; with confirmations off one click sends
    @Test
    void twoClickConfirmsArmFirst() {
        boot(dir, true);
        TestHost.run("key key.airoscommandsplus.main_menu", "click Administration", "click Player Management", "type Steve");
        // The first click only arms the button: the sole output is the click echo, and the button
        // changes to its CONFIRM label.
        assertEquals(List.of("[screen] clicked \"Kick player\""), TestHost.run("click Kick player"));
        assertTrue(screen().contains("button [CONFIRM Kick player]"));
        assertTrue(TestHost.run("click CONFIRM Kick player").contains("[Alex] kick Steve<--[HERE] [click: /kick Steve]"));

        // The suicide button first says "Suicide (Confirm)" and needs a second click on "Confirm
        // Suicide".
        TestHost.run("click Back to Administration", "click Back to Commands+", "click Quick Actions", "scroll -5");
        assertEquals(List.of("[screen] clicked \"Suicide (Confirm)\""), TestHost.run("click Suicide (Confirm)"));
        assertTrue(TestHost.run("click Confirm Suicide").contains("[Alex] suicide<--[HERE] [click: /suicide]"));

        // Turning "Confirm risky actions" off in Personal Settings makes a single click on the
        // suicide button send the command.
        TestHost.run("click Back to Commands+", "click Player Utilities", "click Personal Settings",
                "click Confirm risky actions: ON", "click Back to Player Utilities", "click Back to Commands+",
                "click Quick Actions", "scroll -5");
        assertTrue(TestHost.run("click Suicide (Confirm)").contains("[Alex] suicide<--[HERE] [click: /suicide]"));
    }

    // Bad names stay on the client with a hint; the admin panel and Administration are for operators only
    @Test
    void badNamesAreRefusedAndAdminPartsNeedOperator() {
        boot(dir, false);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.m_231928_().m_231514_(2);
        mc.m_5741_();
        TestHost.run("key key.airoscommandsplus.main_menu");
        String menu = screen();
        // A non-operator sees neither the Administration section nor the admin panel.
        assertFalse(menu.contains("Administration") || menu.contains("ADMIN ACTIONS"), menu);

        // "ab" is refused as a username. The hint goes only to Alex, and the click echo follows
        // it.
        assertEquals(List.of("[Alex] Enter a valid player username.", "[screen] clicked \"Block TPA\""),
                tail(TestHost.run("click Player Utilities", "click Privacy", "type ab", "click Block TPA")));
        // "Ste ve" has a space, which is outside letters, numbers, _ and -, so the request is
        // refused.
        assertEquals(List.of("[Alex] Enter a valid name (letters, numbers, _ or -).", "[screen] clicked \"Request teleport\""),
                tail(TestHost.run("click Back to Player Utilities", "click Back to Commands+", "click Teleportation",
                        "click Player Teleports", "type Ste ve", "click Request teleport")));

        // Alex is made an operator with the menu still open, and going back to the root shows the
        // admin panel.
        TestHost.run("op Alex", "click Back to Teleportation", "click Back to Commands+");
        assertTrue(screen().contains("ADMIN ACTIONS"));
        TestHost.run("scroll -6 Feed");
        // With the target box empty, the Ender Chest button is refused with a hint.
        assertEquals(List.of("[Alex] Enter a valid target username in the admin panel.", "[screen] clicked \"Ender Chest (Target)\""),
                TestHost.run("click Ender Chest (Target)"));
        // With the menu key bound to S, the S typed into the focused target box does not close the menu.
        AirosClientKeyMappings.MAIN_MENU.m_90848_(InputConstants.Type.KEYSYM.m_84895_(83));
        KeyMapping.m_90854_();
        // Steve contains an "S", so the heal reaching Steve shows the typed key went into the box
        // and the menu stayed open.
        assertTrue(TestHost.run("click Target player", "type Steve", "click Heal Player").contains("[Steve] You have been healed."));
    }
}
