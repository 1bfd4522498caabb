// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The online players, their op levels (kept in {@code ops.json} in the run folder) and their
 * statistics. Players join with {@link #standinJoin(String)} and leave with {@link #standinLeave(ServerPlayer)}.
 */
public class PlayerList {
    private static final Pattern OP = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"level\"\\s*:\\s*(\\d+)");
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> ops = new LinkedHashMap<>();
    private final Map<UUID, ServerStatsCounter> stats = new ConcurrentHashMap<>();
    private final Path opsFile;
    private int maxPlayers = 20;

    public PlayerList(MinecraftServer server, Path opsFile) {
        this.server = server;
        this.opsFile = opsFile;
        if (Files.isRegularFile(opsFile)) {
            try {
                Matcher m = OP.matcher(Files.readString(opsFile, StandardCharsets.UTF_8));
                while (m.find()) {
                    ops.put(m.group(1).toLowerCase(Locale.ROOT), Integer.parseInt(m.group(2)));
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[standin] could not read " + opsFile + ": " + e);
            }
        }
    }

    /** The offline-mode UUID of a name. */
    public static UUID standinOfflineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- joining and leaving -----------------------------------------------------------------

    /**
     * A player joins: created in the overworld at its spawn, added to the list, then
     * EntityJoinLevelEvent is posted, the client connects when it has no player yet, and
     * PlayerLoggedInEvent is posted. Joining with a name already online
     * gives that player.
     */
    public ServerPlayer standinJoin(String name) {
        ServerPlayer online = m_11255_(name);
        if (online != null) {
            return online;
        }
        GameProfile profile = new GameProfile(standinOfflineId(name), name);
        server.m_129927_().m_11010_(profile);
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, overworld.m_220361_(), 0.0F);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, overworld));
        overworld.standinTouchPlayerChunks();
        if (standin.ClientHost.player() == null) {
            // The first player is the client's: its connection is up before the login event, as in vanilla.
            standin.ClientHost.connect(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: PlayerLoggedOutEvent is posted, then the player is taken off the list. */
    public void standinLeave(ServerPlayer player) {
        if (player == null || !players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        ServerStatsCounter counter = stats.get(player.m_20148_());
        if (counter != null) {
            counter.m_12818_();
        }
    }

    /** removeAll(): every player leaves. */
    public void m_11268_() {
        // Players only get the logout event and leave the list; the real removeAll disconnects
        // each one with a server-shutdown message.
        for (ServerPlayer player : new ArrayList<>(players)) {
            standinLeave(player);
        }
    }

    /**
     * respawn(ServerPlayer, boolean): the player comes back to life at its respawn position
     * (else the overworld spawn) with full health; PlayerRespawnEvent is posted.
     */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepEverything) {
        // The same player object is moved and returned, keepEverything is ignored, and the respawn
        // event always gets false. The real respawn checks that the respawn block is still valid,
        // builds a new ServerPlayer, copies state from the old one (all of it when keepEverything
        // is true), swaps it into the list and returns it.
        BlockPos respawn = player.m_8961_();
        ResourceKey<Level> dimension = player.m_8963_();
        ServerLevel level = respawn == null ? null : server.m_129880_(dimension);
        if (level == null) {
            level = server.m_129783_();
            respawn = level.m_220360_();
        }
        player.m_8999_(level, respawn.m_123341_() + 0.5D, respawn.m_123342_(), respawn.m_123343_() + 0.5D,
                respawn == player.m_8961_() ? player.m_8962_() : level.m_220361_(), 0.0F);
        player.m_21153_(player.m_21233_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    // ---- lookups -------------------------------------------------------------------------------

    /** getPlayers() */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public List<ServerPlayer> getPlayers() {
        return m_11314_();
    }

    /** getPlayerByName(String): case-insensitive. */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        return m_11255_(name);
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        return m_11259_(id);
    }

    /** getPlayerCount() */
    public int m_11309_() {
        return players.size();
    }

    public int getPlayerCount() {
        return m_11309_();
    }

    // ---- messages ------------------------------------------------------------------------------

    /** broadcastSystemMessage(Component, boolean overlay): to the console and every player. */
    public void m_240416_(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        m_240416_(message, overlay);
    }

    // ---- operators -----------------------------------------------------------------------------

    /** Makes the player (by name) an operator of that level; 0 removes it. Saved in ops.json. */
    public synchronized void standinSetOp(String name, int level) {
        if (level <= 0) {
            ops.remove(name.toLowerCase(Locale.ROOT));
        } else {
            ops.put(name.toLowerCase(Locale.ROOT), Math.min(4, level));
        }
        StringBuilder json = new StringBuilder("[\n");
        boolean first = true;
        for (Map.Entry<String, Integer> e : ops.entrySet()) {
            json.append(first ? "" : ",\n").append("  {\"uuid\": \"").append(standinOfflineId(e.getKey())).append("\", \"name\": \"")
                    .append(e.getKey()).append("\", \"level\": ").append(e.getValue()).append(", \"bypassesPlayerLimit\": false}");
            first = false;
        }
        json.append("\n]\n");
        try {
            Files.writeString(opsFile, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[standin] could not save " + opsFile + ": " + e);
        }
    }

    /** The op level of a player name (0 for a non-operator). */
    public synchronized int standinOpLevel(String name) {
        return name == null ? 0 : ops.getOrDefault(name.toLowerCase(Locale.ROOT), 0);
    }

    /** isOp(GameProfile) */
    public boolean m_11303_(GameProfile profile) {
        // Operators are matched by lower-cased name; the real check matches the profile and also
        // counts the singleplayer owner when cheats are on.
        return standinOpLevel(profile.getName()) > 0;
    }

    public boolean isOp(GameProfile profile) {
        return m_11303_(profile);
    }

    // ---- statistics ----------------------------------------------------------------------------

    /** getPlayerStats(Player): the player's statistics, read from {@code <world>/stats/<uuid>.json} the first time. */
    public ServerStatsCounter m_11239_(Player player) {
        UUID id = player.m_20148_();
        return stats.computeIfAbsent(id, k -> new ServerStatsCounter(
                server.m_129843_(LevelResource.f_78175_).resolve(k + ".json")));
    }

    public ServerStatsCounter getPlayerStats(Player player) {
        return m_11239_(player);
    }

    /** saveAll(): every player's statistics are written. */
    public void m_11302_() {
        // Only statistics are written, for every counter ever made; the real saveAll saves each
        // online player's data, statistics and advancements.
        for (ServerStatsCounter counter : stats.values()) {
            counter.m_12818_();
        }
    }
}
