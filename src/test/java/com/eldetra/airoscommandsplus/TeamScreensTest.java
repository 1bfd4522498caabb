/*
 * Drives the Teams screens from the main menu as Alex. The steps create a team, click a cell of
 * the claim map to claim Alex's chunk, invite Steve, and rename the team. The claim and the name
 * are then checked in server data. The map click is sent as raw screen coordinates, so it depends
 * on the panel layout.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientHost;
import standin.Host;

class TeamScreensTest {
    @TempDir
    Path dir;

    // J30: main menu → Teams: create with a colour, dashboard sections, claim map, invite screen, rename
    @Test
    void dashboardCreatesClaimsInvitesAndRenames() {
        TestHost.boot(dir);
        List<String> out = TestHost.run("join Alex", "join Steve", "tick 100", "wait 1", "tp Alex 40 65 40",
                "key key.airoscommandsplus.main_menu", "click Teams", "tick 2", "click Create Team",
                "click Team Color: aqua", "type Wolves", "click Create as Monarch", "click Refresh", "tick", "click Claim");
        assertTrue(out.contains("[Alex] Created team 'wolves'."), out.toString());
        assertTrue(out.contains("[Alex] Click a chunk on the map first."), out.toString());
        assertEquals("red", AirosCommandsData.get(Host.server).getTeamColor("wolves"));
        assertTrue(ClientHost.screenDump().contains("  button [Members & Ranks]"), ClientHost.screenDump().toString());

        // The claim map: click the middle cell (the player's chunk), then Claim.
        Screen screen = Minecraft.m_91087_().f_91080_;
        // The panel is taken as 330 by 224, centred, with a margin of at least 2 pixels. Offsets 5
        // and 31 reach the map's corner, and 66 more on each axis reaches the middle cell.
        int left = Math.max(2, (screen.f_96543_ - 330) / 2);
        int top = Math.max(2, (screen.f_96544_ - 224) / 2);
        screen.m_6375_(left + 5 + 66, top + 31 + 66, 0);
        TestHost.run("click Claim", "tick");
        // Alex stands at 40 65 40, and 40 divided by 16 gives chunk 2 on both axes.
        ChunkPos chunk = new ChunkPos(2, 2);
        assertEquals("wolves", AirosFactionData.get(Host.server).claimedBy(Host.server.m_129783_(), chunk).orElse(""));
        // The middle cell's index is RADIUS rows of CHUNKS cells plus RADIUS columns. A 1 there
        // shows the claim reached the client's map.
        assertEquals(1, AirosTeamGuiClient.get().cells()[AirosTeamClaimMapView.RADIUS * AirosTeamClaimMapView.CHUNKS + AirosTeamClaimMapView.RADIUS]);

        out = TestHost.run("click Members & Ranks", "click Invite Player", "tick", "click Steve", "click Confirm Invite",
                "Steve: /airo team accept", "click Back to Members & Ranks", "click Back to Teams", "click Team Settings",
                "type Pack", "click Rename Team");
        assertTrue(out.contains("[Steve] Alex invited you to join team 'wolves'. Use /airo team accept wolves or /airo team deny wolves."), out.toString());
        assertTrue(out.contains("[Alex] Renamed team 'wolves' to 'pack'."), out.toString());
        // The claim made under 'wolves' now reports 'pack', so a rename carries claims with it.
        assertEquals("pack", AirosFactionData.get(Host.server).claimedBy(Host.server.m_129783_(), chunk).orElse(""));
    }
}
