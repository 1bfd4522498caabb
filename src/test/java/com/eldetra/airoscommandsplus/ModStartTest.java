/*
 * Boots the mod once against a temporary game directory and checks its start-up side effects in
 * one pass. The mod's properties file is written with the auto-fix option on, and a stale
 * permission handler in the server config is replaced with Forge's default. Network messages 0
 * through 24 are registered, the expected root commands exist and the two client key mappings are
 * bound.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class ModStartTest {
    @TempDir
    Path dir;

    @Test
    void startWritesConfigRegistersPacketsCommandsAndKeys() throws Exception {
        // The server config is written before TestHost.boot so the start-up handler check finds
        // the stale value and has something to rewrite; written afterwards, the assertion on
        // forge:default_handler would prove nothing.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/forge-server.toml"), "permissionHandler = \"luckperms:permission_handler\"\n");

        TestHost.boot(dir);

        Properties config = new Properties();
        try (var in = Files.newInputStream(dir.resolve("config/airoscommandsplus.properties"))) {
            config.load(in);
        }
        assertEquals("true", config.getProperty("airoPermissionsAutoFixMissingLuckPermsHandler"));
        assertTrue(Files.readString(dir.resolve("config/forge-server.toml")).contains("forge:default_handler"));

        // Ids 0..24 must match exactly, since the key sets are compared for equality: a missing id
        // or an extra one both fail.
        assertEquals(Set.copyOf(java.util.stream.IntStream.range(0, 25).boxed().toList()),
                AirosNetwork.CHANNEL.standinMessages().keySet());

        Set<String> commands = Host.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(node -> node.getName()).collect(Collectors.toSet());
        // containsAll lets other root nodes exist, such as aliases and vanilla commands; on
        // failure the whole set is printed to show what did register.
        assertTrue(commands.containsAll(Set.of("sethome", "home", "warp", "spawn", "tpa", "back", "coords", "ping",
                "heal", "bee", "airo", "war", "claim", "airoperms", "vanish", "itemblacklist", "deathrecover",
                "serverinfo", "requireairoresource", "itempickup", "nametag")), commands.toString());

        Set<String> keys = java.util.Arrays.stream(Minecraft.m_91087_().f_91066_.f_92059_)
                .map(KeyMapping::m_90860_).collect(Collectors.toSet());
        assertTrue(keys.containsAll(Set.of("key.airoscommandsplus.main_menu", "key.airoscommandsplus.atlas_world_map")), keys.toString());
    }
}
