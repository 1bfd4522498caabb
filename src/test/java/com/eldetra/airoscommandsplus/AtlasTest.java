/*
 * Drives a booted server and client through scripted console lines to check the world map end to
 * end. It covers tile colours captured from live chunks and from saved region files, the textures
 * built from them, waypoints, and travel home with its cooldown and off switch. It also covers the
 * nether roster, a precache that restarts with the server, and operator-only teleport. Each test
 * boots into its own temporary folder and asserts on printed lines, the tile cache on disk, the
 * client's colour lookups and the packets sent.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class AtlasTest {
    @TempDir
    Path dir;

    private static ServerPlayer player(String name) {
        return Host.server.getPlayerList().m_11255_(name);
    }

    /** Ticks at the real rate until the condition holds (the map's requests are paced by the clock). */
    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 40 rounds of a quarter second, about ten seconds of real time, and the
        // final assert then fails with the condition still false.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            TestHost.run("wait 0.25");
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String atlas(String action) {
        List<String> lines = TestHost.run("Alex: /airo atlas " + action);
        return lines.get(lines.size() - 1);
    }

    /** Alex joins, is placed in the wilderness, then comes back to the given spot. */
    private static void joinAt(String x, String z) {
        TestHost.run("join Alex", "op Alex", "tick 100", "wait 1", "tp Alex " + x + " 65 " + z);
    }

    @AfterEach
    void stop() throws InterruptedException {
        // The map's background threads finish their last tile before the folder is removed.
        Host.shutdown();
        Thread.sleep(500L);
    }

    // J25
    @Test
    void mapShowsTilesOfTheBlocksAndKeepsWaypointsAndTravelsHome() {
        TestHost.boot(dir);
        // Blocks set in a chunk no one has loaded yet: the chunk is captured live when it loads.
        TestHost.run("setblock 50 64 50 minecraft:water", "setblock 51 64 50 minecraft:sand",
                "setblock 52 64 52 minecraft:stone", "setblock 53 64 52 minecraft:stone",
                "setblock 52 64 53 minecraft:stone", "setblock 53 64 53 minecraft:stone");
        joinAt("50", "52");
        TestHost.run("Alex: /sethome base", "tp Alex 90 65 52", "key key.airoscommandsplus.atlas_world_map");

        // Map colours shaded flat (220/255): grass 0x7FB238, water 0x4040FF, sand 0xF7E9A3, stone 0x707070.
        waitFor(() -> AirosAtlasTileClient.colorAt(50, 50) != null);
        // 0x7F * 220 / 255 = 109.6, kept as 109 = 0x6D, and the same on each channel gives
        // 0xFF6D9930 for the grass just west of the water.
        assertEquals(0xFF6D9930, AirosAtlasTileClient.colorAt(49, 50));
        assertEquals(0xFF3737DC, AirosAtlasTileClient.colorAt(50, 50));
        assertEquals(0xFFD5C98C, AirosAtlasTileClient.colorAt(51, 50));
        assertEquals(0xFF606060, AirosAtlasTileClient.colorAt(52, 52));
        // Live patches written to the server's cache tell the viewers in that dimension.
        assertTrue(Host.sentPackets.contains(new Host.SentPacket("Alex", "AirosAtlasTileInvalidate")));
        // At 2 blocks a pixel the texture is the 128-pixel level: the 2x2 stone is its pixel 26,26.
        TestHost.run("screen");
        boolean stonePixel = false;
        // The texture's slot number is not fixed, so up to 16 atlas textures are searched for one
        // at the 128-pixel level that has this pixel.
        for (int n = 1; n <= 16; n++) {
            if (Minecraft.m_91087_().m_91097_().m_118506_(new ResourceLocation("minecraft", "dynamic/airos_atlas_" + n))
                    instanceof DynamicTexture texture && texture.m_117991_() != null) {
                NativeImage image = texture.m_117991_();
                // Stone at blocks 52 and 53 both divide by 2 to 26, so the 2x2 patch lands on a
                // single pixel.
                stonePixel |= image.m_84982_() == 128 && image.m_84985_(26, 26) == 0xFF606060;
            }
        }
        assertTrue(stonePixel);

        // The map centre (158, 135) is the player; a click opens the waypoint popup.
        List<String> added = TestHost.run("clickat 100 60", "click + Add waypoint");
        assertTrue(added.contains("[screen] clicked \"+ Add waypoint 1 / 3\""), added.toString());
        assertEquals(List.of(new AirosWaypointStore.Waypoint(AirosAtlasTileClient.waypointWorld(), "Waypoint 1", -27, -98)),
                AirosWaypointStore.load());
        TestHost.run("clickat 100 60", "click Delete waypoint");
        assertTrue(AirosWaypointStore.load().isEmpty());

        // The home (40 blocks west) is 20 pixels left of the centre.
        List<String> travel = TestHost.run("clickat 138 135", "click Travel to Home", "tick 80");
        assertTrue(travel.contains("[Alex] Atlas travel in 3 seconds..."), travel.toString());
        // Both horizontal coordinates are checked against the home to within a block, once 80
        // ticks have covered the 3-second delay.
        assertEquals(50.0, player("Alex").m_20185_(), 1.0);
        assertEquals(52.0, player("Alex").m_20189_(), 1.0);
        // Inside its cooldown, then switched off, the travel is refused.
        travel = TestHost.run("key key.airoscommandsplus.atlas_world_map", "tick", "clickat 158 135", "click Travel to Home", "tick",
                "Alex: /commandfeatures enable atlashome false", "tick 20");
        assertTrue(travel.contains("[Alex] You must wait 1 seconds before using /atlashome again."), travel.toString());
        // With the feature off, the travel packet is sent directly, without a map click, and the
        // refusal is looked for in everything printed so far.
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasHomeTravelPacket());
        TestHost.run("tick");
        assertTrue(Out.lines().contains("[Alex] /atlashome is disabled in the Airo's Commands+ config."));
    }

    @Test
    void generateAndRebuildReadTheSavedRegionFiles() throws Exception {
        TestHost.boot(dir);
        TestHost.run("setblock 300 64 300 minecraft:water");
        joinAt("8", "8");
        // Set after its chunk loaded, so only the region file knows the sand.
        TestHost.run("setblock 301 64 300 minecraft:sand");
        Host.server.saveEverything();
        // Steve is not an operator, and the check is only that none of the lines printed for him
        // begins with the atlas prefix.
        List<String> denied = TestHost.run("join Steve", "Steve: /airo atlas generate");
        assertFalse(denied.stream().anyMatch(line -> line.startsWith("[Steve] Atlas:")), denied.toString());

        assertTrue(atlas("rebuild").startsWith("[Alex] Atlas: rebuild started for all 3 registered dimensions"));
        waitFor(() -> atlas("status").startsWith("[Alex] Atlas: complete"));
        String status = atlas("status");
        // The back-reference \1 requires the finished count to equal the total, and built must
        // start with a digit from 1 to 9, so at least one tile was made.
        assertTrue(status.matches(".*\\| (\\d+)/\\1 tiles \\(100%\\) \\| built=[1-9].*"), status);

        byte[] tile = Files.readAllBytes(dir.resolve("world/airos-atlas/t.1.1.rgb10"));
        // Tile t.1.1 starts at block 256 on both axes and holds rows of 256 pixels ordered by z, 3
        // bytes each: ((300 - 256) * 256 + (301 - 256)) * 3 = 33927.
        int sand = ((300 - 256 - 0) * 256 + (301 - 256)) * 3;
        // The three bytes are joined back as 0xRRGGBB and must match the shaded sand of the live
        // capture, 0xD5C98C.
        assertEquals(0xD5C98C, (tile[sand] & 255) << 16 | (tile[sand + 1] & 255) << 8 | (tile[sand + 2] & 255));
    }

    // In the nether the roster is drawn lower, under the layer lines; a click on a teammate's portrait there
    // centres the map on him (his marker's tooltip is then at the centre).
    @Test
    void netherRosterPortraitCentresTheMapOnTheTeammate() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "tick 100", "wait 1", "Alex: /airo team create reds", "Alex: /airo team invite Steve",
                "Steve: /airo team accept", "tp Alex 8 65 8 minecraft:the_nether", "tp Steve 300 65 300 minecraft:the_nether",
                "tick", "key key.airoscommandsplus.atlas_world_map");
        waitFor(() -> AirosAtlasSocialClient.roster().size() == 2);
        // The roster's order is not fixed, so Steve's index picks which portrait is clicked; the
        // portraits sit 22 pixels apart from x 337.
        int steve = AirosAtlasSocialClient.roster().get(0).name().equals("Steve") ? 0 : 1;
        // Hovering at the map centre 158, 135 shows Steve's name there only if the map has moved
        // onto him.
        assertTrue(TestHost.run("clickat " + (337 + 22 * steve) + " 91", "mouse 158 135", "screen").contains("[screen]   Steve"));
    }

    // A server stopped while the background precache pauses, then started again in this process: the old loop
    // ends, so the new server's precache builds tiles from the saved region files.
    @Test
    void backgroundPrecacheRunsAgainAfterARestart() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "tick 20", "stop");
        TestHost.boot(dir);
        // The atlas folder appearing on disk after the second boot shows that the new precache
        // wrote tiles.
        waitFor(() -> Files.exists(dir.resolve("world/airos-atlas")));
    }

    @Test
    void adminTeleportNeedsAnOperatorInAdminMode() {
        TestHost.boot(dir);
        TestHost.run("join Alex", "tick 100", "wait 1", "tp Alex 8 65 8", "key key.airoscommandsplus.atlas_world_map");
        // Without operator rights the screen shows no admin button.
        assertFalse(TestHost.run("screen").contains("[screen]   button [A]"));
        // A teleport packet sent directly by a non-operator is refused as well: after 80 ticks the
        // player is still at 8.
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasAdminTeleportPacket(100, 8));
        TestHost.run("tick 80");
        assertEquals(8.0, player("Alex").m_20185_(), 0.01);

        TestHost.run("op Alex", "key key.airoscommandsplus.atlas_world_map", "key key.airoscommandsplus.atlas_world_map",
                "click A", "wait 0.5");
        assertTrue(TestHost.run("screen").contains("[screen]   A ON"));
        List<String> lines = TestHost.run("rightclick 178 135", "click Teleport here", "tick 80");
        assertTrue(lines.contains("[Alex] Atlas: preparing safe travel to 47, 65, 8"), lines.toString());
        assertEquals(47.5, player("Alex").m_20185_(), 0.01);
    }
}
