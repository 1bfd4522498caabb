/*
 * Checks the clean-combat left click: with a player in reach behind a grass block, the attack key
 * hits that player and the grass is not broken. Each test boots a fresh host in a temporary folder
 * through setUp, which writes the settings, reloads them, places both players and the grass, and
 * turns Alex to face it. block() and Steve's value read by m_21223_ then show the outcome: 20
 * means untouched, and it drops by one per hit.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class CleanCombatTest {
    /**
     * The grass is one block south and one block up from Alex's feet, on the line Alex looks along
     * after alexLooksSouth; setUp places it with the same 0 65 1.
     */
    private static final BlockPos GRASS = new BlockPos(0, 65, 1);

    @TempDir
    Path dir;

    /**
     * Alex at 0.5 64 0.5 looking south at grass, Steve standing z blocks south of Alex, the given settings
     * over the defaults (the wilderness spawn's ticks also let an attack cooldown left by an earlier boot in
     * this process run out).
     */
    private ServerPlayer setUp(double z, String... settings) throws Exception {
        TestHost.boot(dir);
        // Writing the file and then reloading replaces whatever an earlier boot in this process
        // left; with no settings the file is empty, so the defaults hold.
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), String.join("\n", settings));
        TestHost.run("console: /airo reload", "join Alex", "join Steve");
        TestHost.settle("Alex", "Steve");
        // Steve stands z blocks further south in the same column; with z = 2 he is at z 2.5, just
        // behind the grass at z 1.
        TestHost.run("tp Steve 0.5 64 " + (0.5D + z), "setblock 0 65 1 minecraft:grass");
        TestHost.alexLooksSouth();
        return Host.server.getPlayerList().m_11255_("Steve");
    }

    private static String block() {
        // Reads the id of the block at GRASS in the server's overworld, for example
        // "minecraft:air" once a click has broken it.
        return BuiltInRegistries.BLOCK.m_7981_(Host.server.getLevel(Level.OVERWORLD).m_8055_(GRASS).m_60734_()).toString();
    }

    // J36: a left click at grass with a player behind it sends the attack to that player; the grass stays
    @Test
    void leftClickThroughGrassAttacksThePlayerBehind() throws Exception {
        ServerPlayer steve = setUp(2.0D);
        TestHost.run("key key.attack");
        assertEquals(19.0F, steve.m_21223_());
        assertEquals("minecraft:grass", block());
        // The four ticks let the attack cooldown run out, so the second click lands too and takes
        // Steve from 19 to 18.
        TestHost.run("tick 4", "key key.attack");
        assertEquals(18.0F, steve.m_21223_());
    }

    // Holding the attack key (the grass is clicked again each tick) attacks again only once the 4-tick cooldown is over
    @Test
    void heldAttackKeyRepeatsAfterTheCooldown() throws Exception {
        ServerPlayer steve = setUp(2.0D);
        // With the key held for nine ticks, hits land at once and again after each 4-tick
        // cooldown, three in all, so Steve ends at 17.
        Minecraft.m_91087_().f_91066_.f_92096_.m_7249_(true);
        TestHost.run("tick 9");
        Minecraft.m_91087_().f_91066_.f_92096_.m_7249_(false);
        assertEquals(17.0F, steve.m_21223_());
    }

    // Out of reach, or with clean combat switched off, the click breaks the grass and hits nobody
    @Test
    void outOfReachOrSwitchedOffTheGrassIsBroken() throws Exception {
        // At 4.6 blocks Steve is beyond the reach that is checked, so the click falls back to
        // breaking the grass.
        ServerPlayer steve = setUp(4.6D);
        TestHost.run("key key.attack");
        assertEquals(20.0F, steve.m_21223_());
        assertEquals("minecraft:air", block());

        // The second setUp boots again into the same folder, with the feature off and Steve back
        // within reach at 2 blocks.
        steve = setUp(2.0D, "airoCleanCombatEnabled=false");
        TestHost.run("key key.attack");
        assertEquals(20.0F, steve.m_21223_());
        assertEquals("minecraft:air", block());
    }
}
