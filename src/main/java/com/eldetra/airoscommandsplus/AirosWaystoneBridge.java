/*
 * Connects the atlas to the Waystones mod, reaching its API only through reflection by class and
 * method name. visible builds the marker list a player sees: waystones they have activated plus
 * those flagged worldwide in a per-world properties file, which toggle flips for a player standing
 * near the stone. teleport only queues a warp in PENDING_WARPS; onTravelTick then advances it over
 * later server ticks by waiting, touching the 3x3 chunks around the target, revalidating the
 * stone, calling Waystones to teleport and finally ending the transition. onServerTick polls the
 * registry every 100 ticks, prunes flags of vanished waystones and resends markers to every player
 * when the set changes.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.datafixers.util.Either;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosWaystoneBridge {
    private static final String API = "net.blay09.mods.waystones.api.WaystonesAPI";
    public record Marker(UUID id, String name, String dimension, int x, int z, boolean worldwide) {}
    private AirosWaystoneBridge() {}

    /**
     * Per-player warp progress: phase 0 waits out the initial delay, phase 1 steps through the
     * chunk offsets and then teleports, and phase 2 waits before the final transition.
     */
    private static final class QueuedWarp {
        final UUID waystoneId; final ResourceKey<Level> dimension; final BlockPos location;
        int chunkIndex; int ticks; int phase;
        QueuedWarp(UUID id, ResourceKey<Level> dimension, BlockPos location) { this.waystoneId = id; this.dimension = dimension;
            // With the loading screen off, ticks starts at 0, so the first pre-decrement gives -1
            // and phase 0 runs on the very next tick.
            this.location = location; this.ticks = AirosCommandsConfig.teleportLoadingScreenEnabled ? 12 : 0; }
    }
    /**
     * Keyed by player UUID, so each player has at most one warp in flight; teleport refuses a
     * second request while one is queued.
     */
    private static final Map<UUID, QueuedWarp> PENDING_WARPS = new HashMap<>();
    /**
     * The target chunk first, then its eight neighbours, covering a 3x3 area.
     */
    private static final int[][] CHUNK_OFFSETS = {{0,0},{1,0},{-1,0},{0,1},{0,-1},{1,1},{-1,1},{1,-1},{-1,-1}};
    /**
     * Wall-clock milliseconds of the last printed failure, used by logFailure to throttle output.
     */
    private static long lastFailureLog;
    @SubscribeEvent public static void onTravelTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING_WARPS.isEmpty()) return;
        // Without a running server no queued warp can finish, so all are dropped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) { PENDING_WARPS.clear(); return; }
        Iterator<Map.Entry<UUID, QueuedWarp>> it = PENDING_WARPS.entrySet().iterator();
        while (it.hasNext()) {
            // A player who has left the server loses their queued warp.
            Map.Entry<UUID, QueuedWarp> entry = it.next(); ServerPlayer player = server.m_6846_().m_11259_(entry.getKey()); if (player == null) { it.remove(); continue; }
            // Pre-decrement: setting ticks to 4 means this entry acts again on the fourth
            // following tick.
            QueuedWarp task = entry.getValue(); if (--task.ticks > 0) continue;
            try {
                // Phase 0 only switches to phase 1 and waits one more tick.
                if (task.phase == 0) { task.phase = 1; task.ticks = 1; continue; }
                if (task.phase == 1) {
                    ServerLevel level = server.m_129880_(task.dimension);
                    if (level == null || !level.m_6857_().m_61937_(task.location)) {
                        // Every exit path sends transition code 2, as against the code 1 sent when
                        // the warp was queued, and removes the entry.
                        player.m_213846_(Component.m_237113_("Waystone destination unavailable.")); AirosNetwork.teleportTransition(player, 2); it.remove(); continue;
                    }
                    // One chunk per step, 4 ticks apart, so the nine offsets take about 36 ticks;
                    // >> 4 turns block coordinates into chunk coordinates, e.g. x = -17 gives
                    // chunk -2.
                    if (task.chunkIndex < CHUNK_OFFSETS.length) { int[] off = CHUNK_OFFSETS[task.chunkIndex++];
                        level.m_6325_((task.location.m_123341_() >> 4) + off[0], (task.location.m_123343_() >> 4) + off[1]); task.ticks = 4; continue; }
                    Object liveStone = getWaystone(server, task.waystoneId);
                    // The stone is looked up again because it may have been removed, invalidated
                    // or moved during the wait; any mismatch cancels the warp.
                    if (liveStone == null || !Boolean.TRUE.equals(call(liveStone, "isValid")) || !task.location.equals(call(liveStone, "getPos"))
                        || !task.dimension.equals(call(liveStone, "getDimension"))) {
                        player.m_213846_(Component.m_237113_("Waystone location changed; please try again.")); AirosNetwork.teleportTransition(player, 2); it.remove(); continue;
                    }
                    // After the teleport attempt, phase 2 waits 8 ticks and then falls through to
                    // the final transition below.
                    teleportNow(player, task.waystoneId); task.phase = 2; task.ticks = 8; continue;
                }
                AirosNetwork.teleportTransition(player, 2); it.remove();
            } catch (Throwable throwable) { logFailure("travel preparation", throwable); player.m_213846_(Component.m_237113_("Waystone travel preparation failed."));
                AirosNetwork.teleportTransition(player, 2); it.remove(); }
        }
    }
    // Poll the Waystones registry every 100 ticks; the snapshot is bounded.
    private static final Set<UUID> lastRegistry = new HashSet<>();
    /**
     * The server the baseline belongs to; a different instance resets the registry state below.
     */
    private static MinecraftServer trackedServer;
    /**
     * Long.MIN_VALUE marks that no poll has happened yet, which makes the next poll a baseline.
     */
    private static long lastRegistryCheck = Long.MIN_VALUE;
    @SubscribeEvent public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Nothing is polled unless the Waystones mod is loaded.
        if (event.phase != TickEvent.Phase.END || !ModList.get().isLoaded("waystones")) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        long now = server.m_129921_();
        // Reset throttle and registry baseline when the server instance changes.
        if (trackedServer != server) { trackedServer = server; lastRegistry.clear(); lastRegistryCheck = Long.MIN_VALUE; }
        // If the tick counter went backward, check again immediately instead of waiting.
        if (lastRegistryCheck != Long.MIN_VALUE && now >= lastRegistryCheck && now - lastRegistryCheck < 100L) return;
        // The first poll for a server prunes stale flags but sends no packets, since there is no
        // earlier snapshot to compare with.
        boolean baseline = lastRegistryCheck == Long.MIN_VALUE; lastRegistryCheck = now;
        try {
            Set<UUID> current = new HashSet<>();
            // The stream is closed by try-with-resources, and limit(100_000) bounds how many
            // stones are collected; invalid stones are left out of the set.
            try (Stream<?> all = (Stream<?>) api().getMethod("getAllWaystones", MinecraftServer.class).invoke(null, server)) {
                for (Object stone : all.limit(100_000).toList()) if (Boolean.TRUE.equals(call(stone, "isValid"))) current.add(uid(stone)); }
            // Removed stones are computed before lastRegistry is overwritten with the new
            // snapshot.
            Set<UUID> removed = new HashSet<>(lastRegistry); removed.removeAll(current);
            // Additions also count as a change, so a new waystone triggers a resend but no
            // pruning.
            boolean changed = !current.equals(lastRegistry); lastRegistry.clear(); lastRegistry.addAll(current);
            if (baseline || !removed.isEmpty()) {
                // Prune visibility flags whose waystone no longer exists.
                Properties properties = read(server); boolean rewrite = false;
                // Keys are copied first because entries are removed while iterating.
                for (String key : new ArrayList<>(properties.stringPropertyNames())) {
                    // Keys that are not UUIDs make fromString throw and are kept untouched.
                    try { UUID stone = UUID.fromString(key);
                        if (!current.contains(stone)) { properties.remove(key); rewrite = true; }
                    } catch (IllegalArgumentException ignored) {}
                }
                if (rewrite) write(server, properties);
            }
            if (!baseline && changed) for (ServerPlayer player : server.m_6846_().m_11314_()) AirosWaystonePacket.send(player);
        } catch (Throwable throwable) { logFailure("registry refresh", throwable); }
    }
    /**
     * At most one line per 60 seconds across all stages, so a second error within that window is
     * dropped even if it comes from another stage.
     */
    private static void logFailure(String stage, Throwable throwable) { long now = System.currentTimeMillis(); if (now - lastFailureLog < 60_000L) return;
        lastFailureLog = now; System.err.println("[Airo's Commands+] Waystones " + stage + " error: " + throwable); }
    private static Class<?> api() throws Exception { return Class.forName(API); }
    /**
     * Each call resolves the IWaystone interface and method by name and invokes the no-argument
     * method on the stone.
     */
    private static Object call(Object stone, String name) throws Exception { Class<?> iface = Class.forName("net.blay09.mods.waystones.api.IWaystone"); return iface.getMethod(name).invoke(stone); }
    private static Object call(Object stone, String name, Class<?> type, Object value) throws Exception { Class<?> iface = Class.forName("net.blay09.mods.waystones.api.IWaystone"); return iface.getMethod(name, type).invoke(stone, value); }
    private static UUID uid(Object stone) throws Exception { return (UUID) call(stone, "getWaystoneUid"); }
    /**
     * An empty Optional from Waystones becomes null here, which callers treat as an unknown stone.
     */
    private static Object getWaystone(MinecraftServer server, UUID id) throws Exception { return ((Optional<?>) api().getMethod("getWaystone", MinecraftServer.class, UUID.class).invoke(null, server, id)).orElse(null); }
    private static Set<UUID> activated(ServerPlayer player) throws Exception { Collection<?> data = (Collection<?>) api().getMethod("getActivatedWaystones", Player.class).invoke(null, player);
        Set<UUID> out = new HashSet<>(); for (Object stone : data) out.add(uid(stone)); return out; }
    /**
     * The flags file sits under the world's storage folder, so each world keeps its own worldwide
     * settings.
     */
    private static Path file(MinecraftServer server) { return server.m_129843_(LevelResource.f_78182_).resolve("data/airoscommandsplus-atlas-waystones.properties"); }
    /**
     * Read errors are swallowed, leaving an empty or partly loaded Properties, which reads every
     * flag as false.
     */
    private static Properties read(MinecraftServer server) { Properties p = new Properties(); try { Path f = file(server); if (Files.exists(f)) try (InputStream in = Files.newInputStream(f)) { p.load(in); } } catch (Exception ignored) {} return p; }
    /**
     * Writes go to a .tmp sibling and then replace the real file, atomically when the file system
     * supports it and by a plain replacing move otherwise.
     */
    private static void write(MinecraftServer server, Properties p) throws Exception { Path f = file(server); Files.createDirectories(f.getParent()); Path temp = f.resolveSibling(f.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(temp)) { p.store(out, "Airo's Atlas worldwide Waystones"); }
        try { Files.move(temp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(temp, f, StandardCopyOption.REPLACE_EXISTING); } }
    /**
     * A stone is listed when it is flagged worldwide or activated by the viewer, and only if it is
     * valid; the list stops at 4096 markers, and any error is logged and returns what was
     * collected so far.
     */
    public static List<Marker> visible(ServerPlayer viewer) { List<Marker> out = new ArrayList<>();
        try { Set<UUID> own = activated(viewer); Properties flags = read(viewer.f_8924_);
            try (Stream<?> all = (Stream<?>) api().getMethod("getAllWaystones", MinecraftServer.class).invoke(null, viewer.f_8924_)) {
                for (Object stone : all.limit(100_000).toList()) { UUID id = uid(stone);
                    // A stone with no flag entry defaults to not worldwide.
                    boolean global = Boolean.parseBoolean(flags.getProperty(id.toString(), "false")); if (!global && !own.contains(id)) continue;
                    if (!Boolean.TRUE.equals(call(stone, "isValid"))) continue; BlockPos pos = (BlockPos) call(stone, "getPos"); ResourceKey<?> dim = (ResourceKey<?>) call(stone, "getDimension");
                    // Only x and z are kept from the position; the dimension is stored as its
                    // location string.
                    out.add(new Marker(id, String.valueOf(call(stone, "getName")), dim.m_135782_().toString(), pos.m_123341_(), pos.m_123343_(), global)); if (out.size() >= 4096) break; } }
        } catch (Throwable problem) { logFailure("list", problem); } return out; }
    /**
     * Flipping a flag requires the sender to be in the stone's dimension and to pass the 10.0
     * distance check on its position, then either the level-2 check or having the stone activated;
     * the new flag is written and markers are resent to every player.
     */
    public static void toggle(ServerPlayer sender, UUID id) { try { Object stone = getWaystone(sender.f_8924_, id); if (stone == null) return;
            BlockPos pos = (BlockPos) call(stone, "getPos"); Object dim = call(stone, "getDimension");
            if (!dim.equals(sender.m_284548_().m_46472_()) || !pos.m_203195_(sender.m_20182_(), 10.0)) { sender.m_213846_(Component.m_237113_("Stand near this waystone to edit map visibility.")); return; }
            if (!sender.m_20310_(2) && !activated(sender).contains(id)) { sender.m_213846_(Component.m_237113_("Activate this waystone before changing its WorldWide map visibility.")); return; }
            // The flag defaults to false, so the first toggle of a stone sets it to true.
            Properties p = read(sender.f_8924_); boolean next = !Boolean.parseBoolean(p.getProperty(id.toString(), "false")); p.setProperty(id.toString(), Boolean.toString(next)); write(sender.f_8924_, p);
            sender.m_213846_(Component.m_237113_("Waystone WorldWide visibility: " + (next ? "ON (all maps)" : "OFF (activated players only)")));
            for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) AirosWaystonePacket.send(player);
        } catch (Throwable t) { logFailure("visibility", t); sender.m_213846_(Component.m_237113_("Waystones integration unavailable.")); } }
    /**
     * Checks validity, activation and that the target dimension is loaded, then only queues the
     * warp and sends transition code 1; the actual teleport happens later in onTravelTick.
     */
    public static void teleport(ServerPlayer sender, UUID id) { if (PENDING_WARPS.containsKey(sender.m_20148_())) { sender.m_213846_(Component.m_237113_("Waystone travel is already in progress.")); return; }
        try { Object stone = getWaystone(sender.f_8924_, id); if (stone == null || !Boolean.TRUE.equals(call(stone, "isValid"))) { sender.m_213846_(Component.m_237113_("Waystone unavailable.")); return; }
            if (!activated(sender).contains(id)) { sender.m_213846_(Component.m_237113_("Activate this waystone before traveling to it.")); return; }
            ResourceKey<Level> dim = (ResourceKey<Level>) call(stone, "getDimension"); BlockPos pos = (BlockPos) call(stone, "getPos"); MinecraftServer server = sender.f_8924_;
            if (server.m_129880_(dim) == null) { sender.m_213846_(Component.m_237113_("Waystone dimension unavailable.")); return; }
            PENDING_WARPS.put(sender.m_20148_(), new QueuedWarp(id, dim, pos)); AirosNetwork.teleportTransition(sender, 1);
        } catch (Throwable problem) { logFailure("travel", problem); sender.m_213846_(Component.m_237113_("Waystone travel could not be prepared.")); } }
    /**
     * Activation is checked again because it may have changed while the warp was queued.
     */
    private static void teleportNow(ServerPlayer sender, UUID id) { try {
            Object stone = getWaystone(sender.f_8924_, id); if (stone == null) { sender.m_213846_(Component.m_237113_("Waystone unavailable.")); return; }
            if (!activated(sender).contains(id)) { sender.m_213846_(Component.m_237113_("Activate this waystone before traveling to it.")); return; }
            Class<?> stoneType = Class.forName("net.blay09.mods.waystones.api.IWaystone"); Class<?> modeType = Class.forName("net.blay09.mods.waystones.core.WarpMode");
            Method method = api().getMethod("tryTeleportToWaystone", Entity.class, stoneType, modeType, stoneType);
            // The first attempt uses the INVENTORY_BUTTON warp mode with a null source waystone.
            Object viaButton = Enum.valueOf((Class<Enum>) modeType, "INVENTORY_BUTTON"); Object result = method.invoke(null, sender, stone, viaButton, null);
            // Either result: a present left value ends silently, and only a present right value is
            // treated as a problem to handle.
            if (!(result instanceof Either<?, ?> either)) return;            if (either.left().isPresent()) return;            if (!either.right().isPresent()) return;            Object problemValue = either.right().get();
            // If Waystones rejects the inventory warp mode, fall back to its waystone-to-waystone mode
            // from the nearest activated waystone within range in the player's dimension.
            boolean warpModeRejected = problemValue.toString().contains("WarpModeRejected");
            // Any problem other than a rejected warp mode is reported to the player as its string
            // form.
            if (!warpModeRejected) { sender.m_213846_(Component.m_237113_("Waystone travel denied: " + problemValue)); return; }
            Object fallback = null; double best = Double.MAX_VALUE;
            for (UUID active : activated(sender)) { Object source = getWaystone(sender.f_8924_, active);
                if (source == null || !sender.m_284548_().m_46472_().equals(call(source, "getDimension"))) continue;
                // Among activated stones in the player's current dimension, the one with the
                // smallest m_123331_ value to the player is chosen, and only if that value is at
                // most 100.
                double distance = ((BlockPos) call(source, "getPos")).m_123331_(sender.m_20183_()); if (distance < best && distance <= 100.0) { best = distance; fallback = source; } }
            if (fallback != null) { Object physical = Enum.valueOf((Class<Enum>) modeType, "WAYSTONE_TO_WAYSTONE");
                Object fallbackResult = method.invoke(null, sender, stone, physical, fallback);
                // The fallback attempt returns whether or not it succeeded, reporting a right
                // value as a denial.
                if (fallbackResult instanceof Either<?, ?> fallbackEither) { if (fallbackEither.right().isPresent()) sender.m_213846_(Component.m_237113_("Waystone travel denied: " + fallbackEither.right().get())); return; } }
            // Reached when no fallback source qualified, or the fallback result was not an Either.
            sender.m_213846_(Component.m_237113_("Remote Waystone travel is disabled by Waystones settings. Travel from a nearby activated waystone or enable Waystones' inventory warp button."));
        } catch (Throwable e) { logFailure("teleport", e); sender.m_213846_(Component.m_237113_("Could not teleport using Waystones: " + e.getClass().getSimpleName())); } }
}
