/*
 * Builds, caches and serves top-down colour map tiles as raw RGB byte arrays, each covering 16×16
 * chunks, stored per dimension under an "airos-atlas" folder. A tile is built from chunk NBT in
 * region files: each block column yields its topmost non-decoration block, or in layered
 * dimensions the topmost block within a vertical band, which is coloured and then shaded against
 * its northern neighbour. Three paths feed the cache. Player requests read or build a tile on a
 * worker thread and send it back. Loaded chunks are queued, rendered on the tick into in-memory
 * patches, and later merged into the cached files, filling only empty pixels before an invalidate
 * packet goes out. An optional low-priority loop walks every region file, and a striped per-tile
 * lock serializes every read and write of a tile's cache file across these threads.
 */
package com.eldetra.airoscommandsplus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registered on the Forge event bus, so every static method marked SubscribeEvent receives server,
 * tick, chunk or player events; the private constructor keeps the class a static-only holder.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosAtlasTiles {
    /**
     * Chunks along one tile edge. Region files hold 32 chunks per edge, so each region file covers
     * exactly 2×2 tiles and all chunks of one tile lie in the same region file.
     */
    public static final int TILE_CHUNKS = 16;
    /**
     * Pixels along one tile edge, one per block column: 16 chunks × 16 blocks. Tile buffers are
     * SIZE*SIZE*3 = 196,608 bytes of RGB triples, row-major by z and then x.
     */
    public static final int SIZE = 256;
    public static final int SAMPLE = 1;
    /**
     * Single daemon thread that runs player tile reads and live patch merges one at a time, so
     * work queued here never runs in parallel; as a daemon it does not keep the JVM alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "airos-atlas-region-reader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Tasks queued on WORKER and not yet finished. request refuses new work at 12 while the tick
     * flush hands over patches up to 16, so patch merges can still be queued after requests are
     * refused.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Set by serverStart before the background loop starts; cleared by stopAutomaticPrebuild and
     * serverStopping. The loop checks it before every tile, so it stops after the tile in
     * progress.
     */
    private static volatile boolean warming;
    /**
     * The prebuild loop's thread while it runs, so a server stop can wake it from its pauses.
     */
    private static volatile Thread prebuildThread;
    /**
     * Executor for the endless prebuild loop started in serverStart; minimum priority and daemon.
     */
    private static final ExecutorService PREBUILD = Executors.newSingleThreadExecutor(r -> {
        var t = new Thread(r, "airos-atlas-background-cache");
        t.setDaemon(true); t.setPriority(Thread.MIN_PRIORITY); return t;
    });
    /**
     * Wall-clock milliseconds of each player's last accepted tile request, used for the 350 ms
     * throttle in request.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new ConcurrentHashMap<>();

    /**
     * Identifies one in-memory patch. Equality covers level, layer name and tile coordinates, so
     * each layer of a tile gets its own patch.
     */
    private record TileKey(ServerLevel level, String layer, int x, int z) {}
    /**
     * pixels holds RGB triples for the whole tile, and changed marks the pixels a live chunk
     * wrote. lastChangedTick is the atlasTicks value of the latest write and is used to wait for a
     * quiet period before merging.
     */
    private record TilePatch(TileKey key, byte[] pixels, boolean[] changed, int lastChangedTick) {}
    private record ChunkWork(ServerLevel level, LevelChunk chunk) {}
    /**
     * Chunks waiting to be rendered, keyed "dimension:chunkX:chunkZ", so a reloaded chunk replaces
     * its entry rather than queuing twice. A re-put keeps the original insertion position. Every
     * access synchronizes on the map itself.
     */
    private static final LinkedHashMap<String, ChunkWork> LIVE_QUEUE = new LinkedHashMap<>();
    /**
     * Unmerged live patches in insertion order. They are touched without a lock by the tick
     * handler and its helper, and cleared by serverStopping.
     */
    private static final LinkedHashMap<TileKey, TilePatch> PATCHES = new LinkedHashMap<>();
    /**
     * Counts END-phase server ticks while live capture is enabled. It drives the 20-tick and
     * 10-tick cadences and the age of each patch.
     */
    private static int atlasTicks;
    /**
     * Chunk position and server tick at which a player's surroundings were last queued.
     */
    private record LocalScan(int chunkX, int chunkZ, long tick) {}
    private static final Map<UUID, LocalScan> LOCAL_SCANS = new HashMap<>();

    /**
     * 128 striped monitors. Unrelated tiles can share a stripe and wait on each other, but a given
     * tile always maps to the same one.
     */
    private static final Object[] TILE_LOCKS = new Object[128];
    static { for (int i = 0; i < TILE_LOCKS.length; i++) TILE_LOCKS[i] = new Object(); }

    /**
     * Hashes the absolute, normalized dimension path together with the tile coordinates, so two
     * spellings of the same folder pick the same stripe. floorMod keeps negative hashes within
     * 0..127.
     */
    private static Object tileLock(Path dimensionPath, int x, int z) {
        int hash = Objects.hash(dimensionPath.toAbsolutePath().normalize(), x, z);
        return TILE_LOCKS[Math.floorMod(hash, TILE_LOCKS.length)];
    }

    /**
     * Example: x=3, z=-2 gives airos-atlas/t.3.-2.rgb10 for layer "surface" and
     * airos-atlas/t.3.-2.middle.rgb10 for layer "middle".
     */
    private static Path cacheFile(Path dimensionPath, int x, int z, String layer) {
        String suffix = "surface".equals(layer) ? ".rgb10" : "." + layer + ".rgb10";
        return dimensionPath.resolve("airos-atlas").resolve("t." + x + "." + z + suffix);
    }

    /**
     * Maps a dimension folder back to a dimension id. DIM-1 and DIM1 give the two ids shown, and a
     * path .../dimensions/ns/name gives "ns:name". Anything else, including the world root, is
     * treated as the overworld.
     */
    private static String dimensionFromPath(Path dimensionPath) {
        Path last = dimensionPath.getFileName();
        if (last != null && "DIM-1".equals(last.toString())) return "minecraft:the_nether";
        if (last != null && "DIM1".equals(last.toString())) return "minecraft:the_end";
        Path parent = dimensionPath.getParent(); Path namespace = parent == null ? null : parent.getFileName();
        Path grandparent = parent == null ? null : parent.getParent();
        if (namespace != null && grandparent != null && grandparent.getFileName() != null && "dimensions".equals(grandparent.getFileName().toString()))
            return namespace + ":" + last;
        return "minecraft:overworld";
    }

    private static boolean isLikelyNetherPath(Path dimensionPath) {
        return AirosAtlasVerticalLayers.isNether(dimensionFromPath(dimensionPath));
    }

    /**
     * Surface column found by scanning a live chunk. NbtSurface is the same result read from raw
     * NBT, and it keeps the palette tag so block properties can be applied when colouring.
     */
    private record LiveSurface(int y, String blockId, BlockState state, String biomeId) {}
    private record NbtSurface(int y, String blockId, CompoundTag state, String biomeId) {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Ignores the event when capture is off or the chunk is not a full server chunk. The queue
        // is bounded at 4096: when it is full, the first entry in insertion order is dropped
        // before the new chunk is added.
        if (!AirosCommandsConfig.atlasCapturePlayerLoadedChunks || !(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        String key = level.m_46472_().m_135782_() + ":" + chunk.m_7697_().f_45578_ + ":" + chunk.m_7697_().f_45579_;
        synchronized (LIVE_QUEUE) { if (LIVE_QUEUE.size() >= 4096) LIVE_QUEUE.remove(LIVE_QUEUE.keySet().iterator().next()); LIVE_QUEUE.put(key, new ChunkWork(level, chunk)); }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, so the counters advance once per tick.
        if (event.phase != TickEvent.Phase.END || !AirosCommandsConfig.atlasCapturePlayerLoadedChunks) return;
        atlasTicks++;
        if (atlasTicks % 20 == 0) captureIntegratedServerChunks(event.getServer());
        // Two queued chunks are rendered per tick when m_129792_ reports true, otherwise one,
        // oldest first. The queue lock is released before rendering, so chunk-load handlers are
        // not held up by addLiveChunk.
        int budget = event.getServer().m_129792_() ? 2 : 1;
        for (int i = 0; i < budget; i++) {
            ChunkWork work;
            synchronized (LIVE_QUEUE) {
                if (LIVE_QUEUE.isEmpty()) break;
                String key = LIVE_QUEUE.keySet().iterator().next(); work = LIVE_QUEUE.remove(key);
            }
            if (work == null) break;
            addLiveChunk(work);
        }
        // At most one patch is flushed every 10 ticks. A patch is ready once 20 ticks have passed
        // since its last write. When more than 96 patches are pending, the first in insertion
        // order is taken whatever its age. Example: a patch last written at tick 100 first
        // qualifies at the check on tick 120.
        if (atlasTicks % 10 != 0 || PATCHES.isEmpty()) return;
        TileKey ready = null;
        for (var entry : PATCHES.entrySet()) if (atlasTicks - entry.getValue().lastChangedTick() >= 20 || PATCHES.size() > 96) { ready = entry.getKey(); break; }
        if (ready == null) return;
        TilePatch patch = PATCHES.remove(ready);
        // With 16 tasks already pending, the patch is put back, now at the end of the order
        // because it was removed, and retried on a later flush. Merge exceptions are dropped, and
        // PENDING is decremented in finally either way.
        if (PENDING.get() < 16) {
            PENDING.incrementAndGet();
            WORKER.execute(() -> { try { applyLivePatch(patch); } catch (Exception ignored) { } finally { PENDING.decrementAndGet(); } });
        }
        else PATCHES.put(ready, patch);
    }

    /**
     * Returns unless m_129792_ reports true. For each player it queues the 7×7 chunks around the
     * player's chunk, skipping a player who has stayed in the same chunk for fewer than 400 ticks
     * since the last scan. Chunks for which m_7131_ returns null are skipped. Queuing follows the
     * same 4096 bound and eviction as onChunkLoad.
     */
    private static void captureIntegratedServerChunks(MinecraftServer server) {
        if (!server.m_129792_()) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            int px = player.m_146902_().f_45578_, pz = player.m_146902_().f_45579_; long tick = server.m_129921_();
            var last = LOCAL_SCANS.get(player.m_20148_());
            if (last != null && last.chunkX() == px && last.chunkZ() == pz && tick - last.tick() < 400) continue;
            LOCAL_SCANS.put(player.m_20148_(), new LocalScan(px, pz, tick));
            for (int dz = -3; dz <= 3; dz++) for (int dx = -3; dx <= 3; dx++) {
                int x = px + dx, z = pz + dz; LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk != null) { String key = level.m_46472_().m_135782_() + ":" + x + ":" + z; synchronized (LIVE_QUEUE) { if (LIVE_QUEUE.size() >= 4096) LIVE_QUEUE.remove(LIVE_QUEUE.keySet().iterator().next()); LIVE_QUEUE.put(key, new ChunkWork(level, chunk)); } }
            }
        }
    }

    /**
     * Renders one chunk into the patch of each layer of its dimension. Floor division maps chunk
     * coordinates to a tile and a pixel offset, so negatives work: chunk x=-5 lies in tile -1 at
     * offset floorMod(-5,16)*16 = 176. A layer without a patch gets a new, empty one only while
     * fewer than 128 patches exist; otherwise that layer is skipped for this chunk.
     */
    private static void addLiveChunk(ChunkWork work) {
        ServerLevel level = work.level(); LevelChunk chunk = work.chunk();
        int cx = chunk.m_7697_().f_45578_, cz = chunk.m_7697_().f_45579_, tx = Math.floorDiv(cx, TILE_CHUNKS), tz = Math.floorDiv(cz, TILE_CHUNKS);
        String dimension = level.m_46472_().m_135782_().toString();
        Map<String, TilePatch> patches = new HashMap<>();
        for (String layer : AirosAtlasVerticalLayers.layersFor(dimension)) {
            TileKey key = new TileKey(level, layer, tx, tz); TilePatch patch = PATCHES.get(key);
            if (patch == null) { if (PATCHES.size() >= 128) continue; patch = new TilePatch(key, new byte[SIZE * SIZE * 3], new boolean[SIZE * SIZE], atlasTicks); PATCHES.put(key, patch); }
            patches.put(layer, patch);
        }
        // Every layer was skipped because of the patch limit, so there is nothing to draw.
        if (patches.isEmpty()) return;
        int ox = Math.floorMod(cx, TILE_CHUNKS) * 16, oz = Math.floorMod(cz, TILE_CHUNKS) * 16;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int lz = 0; lz < 16; lz++) for (int lx = 0; lx < 16; lx++) {
            int worldX = cx * 16 + lx, worldZ = cz * 16 + lz;
            for (var layerEntry : patches.entrySet()) {
                String layer = layerEntry.getKey(); TilePatch patch = layerEntry.getValue();
                LiveSurface surface = findLiveSurface(level, chunk, worldX, worldZ, lx, lz, layer); if (surface == null) continue;
                pos.m_122178_(worldX, surface.y(), worldZ);
                int base = surfaceColor(surface.blockId(), null, surface.biomeId(), surface.y());
                // The live state's map colour replaces the table colour when it is non-zero,
                // except for symbiotesunleashed blocks. Any exception leaves the earlier colour.
                try { MapColor mapColor = surface.state().m_284242_(level, pos); if (mapColor != null && mapColor.f_283871_ != 0 && !surface.blockId().startsWith("symbiotesunleashed:")) base = mapColor.f_283871_; } catch (Exception ignored) {}
                // The north neighbour is looked up only inside this chunk. On the chunk's first
                // row (lz = 0) the pixel compares with itself and gets the flat 220 shade. A
                // neighbour with no surface also counts as level.
                LiveSurface northSurface = lz > 0 ? findLiveSurface(level, chunk, worldX, worldZ - 1, lx, lz - 1, layer) : surface;
                int northY = northSurface != null ? northSurface.y() : surface.y();
                // For water, counts further water blocks straight down, at most 32, stopping at
                // the first non-water block or the level bottom. The surface block itself is not
                // counted.
                boolean underwater = isWater(surface.blockId()); int depth = 0;
                if (underwater) {
                    for (int y = surface.y() - 1; y >= level.m_141937_() && depth < 32; y--, depth++) {
                        pos.m_122178_(worldX, y, worldZ);
                        if (!isWater(BuiltInRegistries.f_256975_.m_7981_(chunk.m_8055_(pos).m_60734_()).toString())) break;
                    }
                }
                base = vanillaMapShade(base, surface.y(), northY, underwater, depth, worldX, worldZ);
                // In layered dimensions, a surface that the fallback scan found below the layer's
                // band is drawn dimmed.
                if (AirosAtlasVerticalLayers.isLayered(dimension) && surface.y() < AirosAtlasVerticalLayers.minY(dimension, layer, level.m_141937_())) base = dimLayerColor(base);
                // idx is the pixel within the whole tile: row oz+lz, column ox+lx. Example:
                // ox=176, lx=3, oz=0, lz=2 gives idx 2*256+179 = 691 and byte offset 2073.
                int r = 0xFF & (base >> 16), g = 0xFF & (base >> 8), b = 0xFF & base, idx = (oz + lz) * SIZE + ox + lx, p = idx * 3;
                patch.pixels()[p] = (byte) r; patch.pixels()[p + 1] = (byte) g; patch.pixels()[p + 2] = (byte) b; patch.changed()[idx] = true;
                // Re-putting under the same key keeps the patch's place in PATCHES but refreshes
                // lastChangedTick. The pixel and changed arrays are the same objects, so earlier
                // writes are kept.
                PATCHES.put(patch.key(), new TilePatch(patch.key(), patch.pixels(), patch.changed(), atlasTicks));
            }
        }
    }

    /**
     * Picks the scan range. Without layers it starts one below the WORLD_SURFACE heightmap value,
     * clamped to the top block. With layers it scans the layer's band from its maxY down to its
     * minY; if nothing is found there, it continues from just below the band to the level bottom.
     */
    private static LiveSurface findLiveSurface(ServerLevel level, LevelChunk chunk, int worldX, int worldZ, int localX, int localZ, String layer) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = level.m_141937_(), maxY = level.m_151558_() - 1;
        String dimension = level.m_46472_().m_135782_().toString();
        boolean layered = AirosAtlasVerticalLayers.isLayered(dimension);
        int startY = layered ? AirosAtlasVerticalLayers.maxY(dimension, layer, level.m_151558_()) : Math.min(maxY, chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, localX, localZ) - 1);
        int stopY = layered ? AirosAtlasVerticalLayers.minY(dimension, layer, minY) : minY;
        LiveSurface found = scanLiveSurface(level, chunk, worldX, worldZ, startY, stopY, pos);
        if (found == null && layered && stopY > minY) found = scanLiveSurface(level, chunk, worldX, worldZ, stopY - 1, minY, pos);
        return found;
    }

    /**
     * Walks downward within both the requested range and the level's build height. It returns the
     * first block that is not a map decoration and, in the nether, not bedrock. The biome falls
     * back to minecraft:plains when the holder has no key; the result is null when every block in
     * range is skipped.
     */
    private static LiveSurface scanLiveSurface(ServerLevel level, LevelChunk chunk, int worldX, int worldZ, int startY, int stopY,
                                                BlockPos.MutableBlockPos pos) {
        for (int y = Math.min(startY, level.m_151558_() - 1); y >= Math.max(stopY, level.m_141937_()); y--) {
            pos.m_122178_(worldX, y, worldZ);
            BlockState state = chunk.m_8055_(pos);
            String blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
            if (isMapDecoration(blockId) || (AirosAtlasVerticalLayers.isNether(level) && blockId.equals("minecraft:bedrock"))) continue;
            String biomeId = level.m_204166_(pos).m_203543_().map(k -> k.m_135782_().toString()).orElse("minecraft:plains");
            return new LiveSurface(y, blockId, state, biomeId);
        }
        return null;
    }

    /**
     * Merges a patch into the cached tile under the tile's lock. generateLocked first returns the
     * cached file or builds the tile from region files, so live pixels only fill what the disk
     * data left black.
     */
    private static void applyLivePatch(TilePatch patch) throws Exception {
        TileKey key = patch.key();
        ServerLevel level = key.level();
        Path root = level.m_7654_().m_129843_(LevelResource.f_78182_);
        Path dimensionPath = DimensionType.m_196975_(level.m_46472_(), root);
        synchronized (tileLock(dimensionPath, key.x(), key.z())) {
            byte[] target = generateLocked(dimensionPath, key.x(), key.z(), key.layer()); boolean anyFilled = false;
            byte[] pixels = patch.pixels();
            for (int i = 0; i < SIZE * SIZE; i++) if (patch.changed()[i]) {
                // OR-ing the three channels gives zero only when all three are zero, so this tests
                // for an empty black pixel without packing the colour.
                int at = i * 3, oldRgb = (target[at] & 255) | (target[at + 1] & 255) | (target[at + 2] & 255),
                    newRgb = (pixels[at] & 255) | (pixels[at + 1] & 255) | (pixels[at + 2] & 255);
                // Live patches are additive: they only fill pixels the cached tile left empty
                // and never replace a cached pixel.
                if (oldRgb == 0 && newRgb != 0) { target[at] = pixels[at]; target[at + 1] = pixels[at + 1]; target[at + 2] = pixels[at + 2]; anyFilled = true; }
            }
            // Nothing new was filled, so there is no write and no invalidate.
            if (!anyFilled) return;
            Files.createDirectories(dimensionPath.resolve("airos-atlas"));
            Path file = cacheFile(dimensionPath, key.x(), key.z(), key.layer());
            // The full tile is written to a temp file in the same folder and moved over the cache
            // file, replacing it in one step. deleteIfExists in finally removes the temp only if
            // the write or move failed, because a completed move leaves nothing behind.
            Path temp = Files.createTempFile(dimensionPath.resolve("airos-atlas"), "live-", ".tmp");
            try { Files.write(temp, target); Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
            finally { Files.deleteIfExists(temp); }
        }
        // Runs on the server thread after the lock is released and tells every player in this
        // dimension to drop its copy of the tile.
        level.m_7654_().execute(() -> {
            for (ServerPlayer viewer : level.m_7654_().m_6846_().m_11314_()) if (viewer.m_9236_().m_46472_().equals(level.m_46472_()))
                AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new AirosAtlasTileInvalidate(level.m_46472_().m_135782_().toString(), key.x(), key.z()));
        });
    }

    /** Stop the optional low-priority prebuild loop. */
    public static void stopAutomaticPrebuild() { warming=false; }
    /**
     * Counts as terrain only at exactly SIZE*SIZE*3 bytes with at least one non-zero byte; null,
     * wrongly sized or all-black data counts as empty.
     */
    public static boolean containsTerrain(byte[] pixels){ return pixels != null && pixels.length == SIZE*SIZE*3 && !allZero(pixels); }
    /**
     * Any read failure, including a missing file, counts as no terrain.
     */
    public static boolean tileHasTerrain(Path file){ try { return containsTerrain(Files.readAllBytes(file)); } catch(Exception e){ return false; } }
    /**
     * Generates one tile for every layer of the dimension. With rebuild, cached tiles are regenerated;
     * a previous tile with terrain is restored if the scan fails or, outside the middle layer, finds none.
     */
    public static byte[] generateForAdmin(Path dimensionPath,int x,int z,boolean rebuild) throws Exception {
        // Non-layered dimensions use only the surface layer, and without rebuild this is the
        // normal cached read.
        String dimension=dimensionFromPath(dimensionPath);
        if(!AirosAtlasVerticalLayers.isLayered(dimension)) {
            synchronized(tileLock(dimensionPath, x, z)) {
                Path cache=cacheFile(dimensionPath,x,z,"surface");
                if(!rebuild) return generateLocked(dimensionPath,x,z,"surface");
                byte[] fallback=null;
                // Only a cache file of exactly tile size is kept as a fallback, and the file is
                // then deleted so generateLocked has to rescan. Example: if the fallback has
                // terrain and the fresh scan is all black, the fallback is written back and
                // returned. A fresh result with terrain, or no usable fallback, returns the fresh
                // pixels.
                if(Files.isRegularFile(cache) && Files.size(cache)==SIZE*SIZE*3) fallback=Files.readAllBytes(cache);
                Files.deleteIfExists(cache);
                try {
                    byte[] fresh=generateLocked(dimensionPath,x,z,"surface");
                    if(containsTerrain(fresh) || !containsTerrain(fallback)) return fresh;
                    Files.createDirectories(cache.getParent());
                    Files.write(cache,fallback);
                    return fallback;
                } catch(Exception e) {
                    // On failure, a fallback with terrain is written back before the exception
                    // propagates, so a failed rebuild does not remove a tile that had data.
                    if(containsTerrain(fallback)) { Files.createDirectories(cache.getParent()); Files.write(cache,fallback); }
                    throw e;
                }
            }
        }
        // Layered dimensions are handled one layer at a time, each under a separate acquisition of
        // the tile lock. The return value is the middle layer's pixels, which stay all zero if no
        // layer is named middle.
        byte[] middle=new byte[SIZE*SIZE*3];
        for(String layer:AirosAtlasVerticalLayers.layersFor(dimension)) synchronized(tileLock(dimensionPath, x, z)) {
            Path cache=cacheFile(dimensionPath,x,z,layer);
            if(!rebuild) {
                byte[] pixels=generateLocked(dimensionPath,x,z,layer);
                if("middle".equals(layer)) middle=pixels;
                continue;
            }
            byte[] fallback=null;
            if(Files.isRegularFile(cache) && Files.size(cache)==SIZE*SIZE*3) fallback=Files.readAllBytes(cache);
            Files.deleteIfExists(cache);
            try {
                byte[] fresh=generateLocked(dimensionPath,x,z,layer);
                if("middle".equals(layer)) middle=fresh;
                else if(!containsTerrain(fresh) && containsTerrain(fallback)) { Files.createDirectories(cache.getParent()); Files.write(cache,fallback); }
            } catch(Exception e) {
                if(containsTerrain(fallback)) { Files.createDirectories(cache.getParent()); Files.write(cache,fallback); }
                throw e;
            }
        }
        return middle;
    }

    /**
     * Cached for the running server; serverStopping resets it to null so the next start reads the
     * file again.
     */
    private static String worldId;
    /** Stable per-world identifier, stored in the world's data folder. */
    public static synchronized String worldId(MinecraftServer server){
        // On the first call it reads the UUID text from the file, or writes a fresh one with
        // CREATE_NEW when the file is missing. Unparseable content or any I/O error yields a
        // random id for this session only, without saving it.
        if(worldId!=null) return worldId;
        Path file=server.m_129843_(LevelResource.f_78182_).resolve("data").resolve("airos-atlas-world-id.txt");
        try {
            Files.createDirectories(file.getParent());
            if(Files.isRegularFile(file)) { worldId = UUID.fromString(Files.readString(file).trim()).toString(); }
            else { worldId = UUID.randomUUID().toString(); Files.writeString(file, worldId, StandardOpenOption.CREATE_NEW); }
        } catch(Exception ignored){ worldId = UUID.randomUUID().toString(); }
        return worldId;
    }
    /**
     * Each player receives the world id at login; every tile response carries the same value.
     */
    @SubscribeEvent public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event){ if(event.getEntity() instanceof ServerPlayer p) AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p), new AirosAtlasWorldIdentityPacket(worldId(p.m_20194_()))); }

    private AirosAtlasTiles() {}

    @SubscribeEvent
    public static void serverStart(ServerStartedEvent event) {
        // Loads or creates the world id before any tile is served.
        worldId(event.getServer());
        if (!AirosCommandsConfig.atlasBackgroundPrecacheEnabled) return;
        // In singleplayer with Distant Horizons, background precaching only runs when explicitly enabled.
        if (event.getServer().m_129792_() && ModList.get().isLoaded("distanthorizons") && !AirosCommandsConfig.atlasBackgroundPrecacheWithDhSingleplayer) return;
        warming = true;
        List<Path> worlds = new ArrayList<>();
        Path root = event.getServer().m_129843_(LevelResource.f_78182_);
        // One dimension folder per level loaded at this moment, captured once for the life of the
        // loop.
        for (var level : event.getServer().m_129785_()) worlds.add(DimensionType.m_196975_(level.m_46472_(), root));
        // Walks each dimension's region files, sorted by name. For each file it builds the 2×2
        // tiles it covers in every layer, sleeping 500 ms after each tile; r.3.-1.mca, for
        // example, gives tiles x 6..7 and z -2..-1. generate reuses valid cache files, so only
        // missing or stale tiles are rescanned. Per-tile failures are ignored, and an interrupt
        // during a sleep ends the task.
        PREBUILD.execute(() -> {
            prebuildThread = Thread.currentThread();
            while(warming) for(Path world:worlds){ if(!warming) break; Path region=world.resolve("region"); if (Files.isDirectory(region))
                try(var files=Files.list(region)){ var regions=files.filter(p->p.getFileName().toString().matches("r\\.-?[0-9]+\\.-?[0-9]+\\.mca")).sorted().toList(); for(Path regionFile:regions){ if(!warming) break; String[] parts=regionFile.getFileName().toString().split("\\."); int baseX=Integer.parseInt(parts[1])*2, baseZ=Integer.parseInt(parts[2])*2;
                        for(int dz=0; dz<2; dz++) for(int dx=0; dx<2; dx++){ if(!warming) break; try { for(String layer:AirosAtlasVerticalLayers.layersFor(dimensionFromPath(world))) generate(world,baseX+dx,baseZ+dz,layer); } catch(Exception ignored){}
                            try { Thread.sleep(500L); } catch(InterruptedException e){ Thread.currentThread().interrupt(); return; } }
                } } catch(Exception ignored){}
                // Pause after each full pass over all dimensions.
                if(world.equals(worlds.get(worlds.size()-1)) && warming) try { Thread.sleep(20*60*1000L); } catch(InterruptedException e){ Thread.currentThread().interrupt(); return; }
            }
        });
    }

    /**
     * Clearing worldId makes the next server start read the id file again. The prebuild loop is
     * interrupted out of its pauses, so it ends before another server's loop is queued behind it.
     */
    @SubscribeEvent public static void serverStopping(ServerStoppingEvent event){ warming=false; Thread prebuild=prebuildThread; if(prebuild!=null) prebuild.interrupt(); synchronized(LIVE_QUEUE){ LIVE_QUEUE.clear(); } PATCHES.clear(); LAST_REQUEST.clear(); LOCAL_SCANS.clear(); worldId=null; }

    /**
     * Validates and throttles a player's tile request, then reads or builds the tile away from the
     * server thread. The reply is sent only when the tile has terrain, and rejected requests get
     * no reply at all.
     */
    public static void request(ServerPlayer player, int tileX, int tileZ, String layer) {
        // Absolute bound of 117188 tiles on each axis, which is 117188 × 256 = 30,000,128 blocks.
        if (Math.abs((long) tileX) > 117188L || Math.abs((long) tileZ) > 117188L) return;
        // The tile must be within 2048 tiles of the player's own tile. Example: a player at block
        // x=1000 is in tile floorDiv(1000, 256) = 3, so tileX up to 2051 passes.
        if (Math.abs((long) tileX - Math.floorDiv(player.m_146903_(), 16 * TILE_CHUNKS)) > 2048 || Math.abs((long) tileZ - Math.floorDiv(player.m_146907_(), 16 * TILE_CHUNKS)) > 2048) return;
        // At most one accepted request per player every 350 ms, and none while 12 worker tasks are
        // pending.
        long now = System.currentTimeMillis(); if (now - LAST_REQUEST.getOrDefault(player.m_20148_(), 0L) < 350 || PENDING.get() >= 12) return;
        ServerLevel level = player.m_284548_();
        MinecraftServer server = level.m_7654_();
        Path dimensionPath = DimensionType.m_196975_(level.m_46472_(), server.m_129843_(LevelResource.f_78182_));
        // The requested layer goes through normalize, and the normalized name is both read from
        // disk and echoed in the response.
        String dimension = level.m_46472_().m_135782_().toString(), effectiveLayer = AirosAtlasVerticalLayers.normalize(dimension, layer); UUID id = player.m_20148_();

        // While the performance engine is active, tile reads go through its scheduler.
        if (AirosPerformanceEngine.isActive(server, AirosWorkScheduler.Category.ATLAS)) {
            TileDiskRequest request = new TileDiskRequest(dimensionPath, tileX, tileZ, effectiveLayer);
            // The scheduler gets the read as a function, a check that the player is still online
            // and the dimension key still maps to this level, and a consumer. The consumer sends
            // only full, non-empty tiles, and only while the player is in the same dimension. Read
            // exceptions are wrapped in IllegalStateException, and the throttle timestamp is
            // recorded only when submission was accepted.
            boolean accepted = AirosPerformanceEngine.submitPureForDimension(server, AirosWorkScheduler.Category.ATLAS, dimension,
                    request, req -> {
                        try { return generate(req.directory(), req.x(), req.z(), req.layer()); }
                        catch (Exception ex) { throw new IllegalStateException("Atlas tile read failed", ex); }
                    }, () -> server.m_6846_().m_11259_(id) != null && server.m_129880_(level.m_46472_()) == level, colors -> {
                        if (colors == null || colors.length != SIZE * SIZE * 3 || allZero(colors)) return;
                        ServerPlayer live = server.m_6846_().m_11259_(id); if (live == null || !live.m_9236_().m_46472_().equals(level.m_46472_())) return;
                        AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> live), new AirosAtlasTileResponse(worldId(server), dimension, effectiveLayer, tileX, tileZ, colors));
                    });
            if (accepted) LAST_REQUEST.put(id, now);
            return;
        }

        // The timestamp and PENDING are updated before queuing, so the limit counts this task at
        // once. The send runs on the server thread and looks the player up again by UUID, dropping
        // the reply if they left or changed dimension. Errors drop the request silently.
        LAST_REQUEST.put(id, now); PENDING.incrementAndGet();
        WORKER.execute(() -> { try { byte[] colors = generate(dimensionPath, tileX, tileZ, effectiveLayer);
            if (colors.length == SIZE * SIZE * 3 && !allZero(colors)) server.execute(() -> { ServerPlayer live = server.m_6846_().m_11259_(id); if (live != null && live.m_9236_().m_46472_() == level.m_46472_()) AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> live), new AirosAtlasTileResponse(worldId(server), dimension, effectiveLayer, tileX, tileZ, colors)); }); }
            catch (Exception ignored) {} finally { PENDING.decrementAndGet(); } });
    }

    private record TileDiskRequest(Path directory, int x, int z, String layer) {}

    /**
     * Takes the tile's stripe lock. generateLocked's other callers already hold it.
     */
    private static byte[] generate(Path dimensionPath, int tileX, int tileZ, String layer) throws Exception {
        synchronized(tileLock(dimensionPath, tileX, tileZ)) { return generateLocked(dimensionPath, tileX, tileZ, layer); }
    }
    /**
     * Returns the cache file when it has exactly tile size and sourceNewer reports nothing newer;
     * otherwise it scans the tile's 256 chunks. A missing region folder gives an all-black,
     * uncached tile. Chunks with no region file, a failed read or no data stay black, and a sample
     * exception leaves that chunk partly drawn.
     */
    private static byte[] generateLocked(Path dimensionPath, int tileX, int tileZ, String layer) throws Exception {
        Path atlasDirectory = dimensionPath.resolve("airos-atlas");
        Path cacheFile = cacheFile(dimensionPath, tileX, tileZ, layer);
        if (Files.isRegularFile(cacheFile) && Files.size(cacheFile) == SIZE*SIZE*3 && !sourceNewer(dimensionPath,tileX,tileZ,cacheFile)) return Files.readAllBytes(cacheFile);
        byte[] pixels = new byte[SIZE * SIZE * 3];
        Path regionDirectory = dimensionPath.resolve("region");
        if (!Files.isDirectory(regionDirectory)) return pixels;
        // The storage is opened on the region folder and closed after the scan. Each chunk read is
        // joined synchronously on the calling thread.
        try (ChunkStorage storage = new ChunkStorage(regionDirectory, DataFixers.m_14512_(), false)) {
            for (int cz = 0; cz < TILE_CHUNKS; cz++) for (int cx = 0; cx < TILE_CHUNKS; cx++) {
                int chunkX = tileX * TILE_CHUNKS + cx, chunkZ = tileZ * TILE_CHUNKS + cz;
                // floorDiv by 32 gives the region file. Example: chunk x=47 lies in r.1.*, and
                // chunk x=-1 in r.-1.*.
                Path region = regionDirectory.resolve("r." + Math.floorDiv(chunkX, 32) + "." + Math.floorDiv(chunkZ, 32) + ".mca");
                if (!Files.isRegularFile(region)) continue;
                CompoundTag nbt;
                try { nbt = storage.m_223454_(new ChunkPos(chunkX, chunkZ)).join().orElse(null); } catch (Exception ignored) { continue; }
                if (nbt == null) continue;
                try { sample(nbt, cx, cz, pixels, dimensionFromPath(dimensionPath), layer); } catch (Exception ignored) {}
            }
        }
        // Only tiles with terrain are cached.
        if (!allZero(pixels)) {
            Files.createDirectories(atlasDirectory);
            // The temp file sits in the same folder as the target. If the move fails, the temp is
            // removed and the pixels are still returned, uncached. All-black tiles are never
            // cached, so they are rescanned on every call.
            Path temporary = Files.createTempFile(atlasDirectory, "atlas-", ".tmp");
            Files.write(temporary, pixels);
            try { Files.move(temporary, cacheFile, StandardCopyOption.REPLACE_EXISTING); }
            catch (Exception ignored) { Files.deleteIfExists(temporary); }
        }
        return pixels;
    }

    /**
     * A cache file younger than 10 minutes always counts as current. An older one is stale when
     * the region file of any corner chunk was modified after it. Because a tile lies in a single
     * region file, all four corners name the same file. Errors count as not newer.
     */
    private static boolean sourceNewer(Path dimensionPath,int x,int z,Path cacheFile){
        try { long cacheTime=Files.getLastModifiedTime(cacheFile).toMillis(); if(System.currentTimeMillis()-cacheTime < 10 *60_000L) return false; Path regionDirectory=dimensionPath.resolve("region"); int baseX=x*TILE_CHUNKS, baseZ=z*TILE_CHUNKS;
            for(int dz:new int[]{0,TILE_CHUNKS-1}) for(int dx:new int[]{0,TILE_CHUNKS-1}){ Path r=regionDirectory.resolve("r."+Math.floorDiv(baseX+dx,32)+"."+Math.floorDiv(baseZ+dz,32)+".mca"); if(Files.isRegularFile(r) && Files.getLastModifiedTime(r).toMillis()>cacheTime) return true; } }
        catch(Exception ignored){} return false;
    }

    /**
     * An empty array counts as all zero.
     */
    private static boolean allZero(byte[] pixels) { for (byte b : pixels) if (b != 0) return false; return true; }

    /**
     * Reads the index-th value of width bits from longs in which values never span two longs, so
     * perLong = 64/bits. Example: bits=5 gives 12 per long, and index 25 is in long 2 at shift
     * (25%12)*5 = 5. An index past the array yields 0.
     */
    private static int packed(long[] data, int index, int bits) {
        int perLong = 64 / bits, longIdx = index / perLong;
        return longIdx < data.length ? (int) ((data[longIdx] >>> ((index % perLong) * bits)) & ((1L << bits) - 1L)) : 0;
    }

    /**
     * Fills one chunk's 16×16 pixels from its NBT, and the sections present set the vertical
     * range. Example: sections -4..19 give minY -64, maxWorldY 319 and 384 heights, so heightBits
     * is 32 minus the leading zeros of 384, which is 9. A chunk without sections stays black.
     */
    private static void sample(CompoundTag nbt, int cx, int cz, byte[] pixels, String dimension, String layer) {
        CompoundTag heightmaps = nbt.m_128469_("Heightmaps");
        long[] surfaceData = heightmaps.m_128467_("WORLD_SURFACE");
        ListTag sections = nbt.m_128437_("sections", 10); if (sections.isEmpty()) return;
        Map<Integer, SectionPalette> sectionMap = new HashMap<>(); int minSection = Integer.MAX_VALUE, maxSection = Integer.MIN_VALUE;
        for (int si = 0; si < sections.size(); si++) {
            CompoundTag section = sections.m_128728_(si); int y = section.m_128445_("Y"); sectionMap.put(y, new SectionPalette(section));
            minSection = Math.min(minSection, y); maxSection = Math.max(maxSection, y);
        }
        int minY = minSection * 16, maxWorldY = (maxSection + 1) * 16 - 1, linearHeightCount = (maxSection - minSection + 1) * 16;
        int heightBits = Math.max(1, 32 - Integer.numberOfLeadingZeros(linearHeightCount));
        // Colours are cached by palette tag identity and then by biome. y is not part of the key,
        // so the first column's y is used for that pair, and color() never reads y.
        Map<CompoundTag, Map<String, Integer>> colorCache = new IdentityHashMap<>();
        for (int lz = 0; lz < TILE_CHUNKS; lz++) for (int lx = 0; lx < TILE_CHUNKS; lx++) {
            // A column with no surface in range stays black.
            NbtSurface surface = findNbtSurface(sectionMap, surfaceData, heightBits, lx, lz, minY, maxWorldY, dimension, layer); if (surface == null) continue;
            CompoundTag state = surface.state(); String blockId = surface.blockId(), biomeId = surface.biomeId(); int y = surface.y();
            int baseColor = colorCache
                    .computeIfAbsent(state, ignored -> new HashMap<>())
                    .computeIfAbsent(biomeId, ignored -> surfaceColor(blockId, state, biomeId, y));
            // As with live chunks, the north neighbour is looked up only within this chunk, so row
            // lz = 0 gets the flat shade.
            NbtSurface northSurface = lz > 0 ? findNbtSurface(sectionMap, surfaceData, heightBits, lx, lz - 1, minY, maxWorldY, dimension, layer) : surface;
            int northY = northSurface != null ? northSurface.y() : surface.y();
            boolean underwater = isWater(blockId);
            int depth = 0;
            if (underwater) {
                // Depth is read from section palettes; a missing section or block ends the count.
                for (int below = surface.y() - 1; below >= minY && depth < 32; below--, depth++) {
                    SectionPalette palette = sectionMap.get(Math.floorDiv(below, 16));
                    if (palette == null) break;
                    CompoundTag belowState = palette.block(lx, below, lz);
                    if (belowState == null || !isWater(belowState.m_128461_("Name"))) break;
                }
            }
            baseColor = vanillaMapShade(baseColor, surface.y(), northY, underwater, depth, cx * 16 + lx, cz * 16 + lz);
            if (AirosAtlasVerticalLayers.isLayered(dimension) && surface.y() < AirosAtlasVerticalLayers.minY(dimension, layer, minY)) baseColor = dimLayerColor(baseColor);
            // Example: cx=2, lx=5, cz=1, lz=0 gives ((16*256)+37)*3 = 12399.
            int pixel = ((cz * 16 + lz) * SIZE + cx * 16 + lx) * 3; pixels[pixel] = (byte) (baseColor >> 16);
            pixels[pixel + 1] = (byte) (baseColor >> 8); pixels[pixel + 2] = (byte) baseColor;
        }
    }

    /**
     * Uses the same range rules as findLiveSurface, but reads heights from NBT. A heightmap value
     * h starts the scan at minY+h-1, so minY -64 and h=133 start at y 68. With no heightmap the
     * scan starts at the top of the loaded sections.
     */
    private static NbtSurface findNbtSurface(Map<Integer, SectionPalette> sections, long[] surfaceData, int heightBits, int lx, int lz, int minY, int maxWorldY, String dimension, String layer) {
        boolean layered = AirosAtlasVerticalLayers.isLayered(dimension), nether = AirosAtlasVerticalLayers.isNether(dimension);
        int startY = layered ? AirosAtlasVerticalLayers.maxY(dimension, layer, maxWorldY + 1)
                : surfaceData.length == 0 ? maxWorldY : minY + packed(surfaceData, lz * 16 + lx, heightBits) - 1;
        int stopY = layered ? AirosAtlasVerticalLayers.minY(dimension, layer, minY) : minY;
        NbtSurface found = scanNbtSurface(sections, lx, lz, startY, stopY, nether, minY, maxWorldY);
        if (found == null && layered && stopY > minY) found = scanNbtSurface(sections, lx, lz, stopY - 1, minY, nether, minY, maxWorldY);
        return found;
    }

    /**
     * Missing sections or blocks are skipped rather than ending the scan.
     */
    private static NbtSurface scanNbtSurface(Map<Integer, SectionPalette> sections, int lx, int lz, int startY, int stopY,
                                             boolean nether, int minY, int maxWorldY) {
        for (int y = Math.min(startY, maxWorldY); y >= Math.max(stopY, minY); y--) {
            SectionPalette palette = sections.get(Math.floorDiv(y, 16)); if (palette == null) continue;
            CompoundTag state = palette.block(lx, y, lz); if (state == null) continue;
            String blockId = state.m_128461_("Name");
            if (isMapDecoration(blockId) || (nether && blockId.equals("minecraft:bedrock"))) continue;
            return new NbtSurface(y, blockId, state, palette.biome(lx, y, lz));
        }
        return null;
    }

    /**
     * Scales each channel to 55%, with a floor of 1, so a dimmed pixel never becomes all zero and
     * still counts as terrain. Example: 0x80A960 gives 70, 92 and 52, which is 0x465C34.
     */
    private static int dimLayerColor(int color) {
        int r = 0xFF & (color >> 16), g = 0xFF & (color >> 8), b = 0xFF & color;
        return (Math.max(1, r * 55 / 100) << 16) | (Math.max(1, g * 55 / 100) << 8) | Math.max(1, b * 55 / 100);
    }

    /**
     * Any id ending in ":water" counts, whatever its namespace.
     */
    private static boolean isWater(String blockId) { return blockId.equals("minecraft:water") || blockId.endsWith(":water"); }

    /** Map-style shading from the height difference to the north neighbour; water shades by depth. */
    private static int vanillaMapShade(int color, int y, int northY, boolean underwater, int waterDepth, int worldX, int worldZ) {
        if (color == 0) return 0;
        int shade;
        if (underwater) {
            // Water shade depends on depth with a checkerboard dither.
            if (waterDepth >= 6) shade = 180;
            else if (waterDepth >= 3) shade = ((worldX + worldZ) & 1) == 0 ? 180 : 220;
            else shade = ((worldX + worldZ) & 1) == 0 ? 220 : 255;
        } else {
            shade = y > northY ? 255 : y < northY ? 180 : 220;
        }
        int r = 0xFF & (color >> 16), g = 0xFF & (color >> 8), b = 0xFF & color;
        return (r * shade / 255 << 16) | (g * shade / 255 << 8) | (b * shade / 255);
    }

    /**
     * Matching is by substring, so any id containing, for example, "glass" or "rail" is also
     * skipped, and the column shows the block beneath it. An empty id is skipped too.
     */
    private static boolean isMapDecoration(String id) {
        return id.isEmpty() || id.endsWith(":air") || id.endsWith(":cave_air") || id.endsWith(":void_air") ||
                id.contains("short_grass") || id.contains("tall_grass") || id.contains("fern") || id.contains("flower") ||
                id.contains("seagrass") || id.contains("kelp") || id.contains("torch") || id.contains("rail") ||
                id.contains("glass") || id.contains("barrier") || id.contains("tall_seagrass") || id.contains("dead_bush");
    }

    /**
     * Decodes one section's block and biome palettes. Block values use at least 4 bits: 20 entries
     * need 5 and 2 entries need 4. A single-entry palette needs no data array.
     */
    private static final class SectionPalette {
        private final ListTag blockPalette, biomePalette; private final long[] blockData, biomeData; private final int blockBits, biomeBits;
        SectionPalette(CompoundTag section) {
            CompoundTag blockStates = section.m_128469_("block_states");
            blockPalette = blockStates.m_128437_("palette", 10); blockData = blockStates.m_128467_("data");
            blockBits = Math.max(4, 32 - Integer.numberOfLeadingZeros(Math.max(1, blockPalette.size() - 1)));
            CompoundTag biomes = section.m_128469_("biomes");
            biomePalette = biomes.m_128437_("palette", 8); biomeData = biomes.m_128467_("data");
            biomeBits = Math.max(1, 32 - Integer.numberOfLeadingZeros(Math.max(1, biomePalette.size() - 1)));
        }
        CompoundTag block(int lx, int y, int lz) {
            if (blockPalette.isEmpty()) return null;
            // Index order is y, then z, then x. Example: lx=13, lz=6, y=37 gives (5<<8)|(6<<4)|13
            // = 1389. Out-of-range palette indices give null.
            int index = blockPalette.size() == 1 ? 0 : packed(blockData, ((y & 15) << 8) | (lz << 4) | lx, blockBits);
            return index >= 0 && index < blockPalette.size() ? blockPalette.m_128728_(index) : null;
        }
        String biome(int lx, int y, int lz) {
            if (biomePalette.isEmpty()) return "minecraft:plains";
            // Biomes are stored per 4×4×4 cell, 64 per section. The same position gives
            // (1<<4)|(1<<2)|3 = 23. Biome bits have a floor of 1 rather than 4, and out-of-range
            // indices fall back to plains.
            int index = biomePalette.size() == 1 ? 0 : packed(biomeData, (((y & 15) >> 2) << 4) | ((lz >> 2) << 2) | (lx >> 2), biomeBits);
            return index >= 0 && index < biomePalette.size() ? biomePalette.m_128778_(index) : "minecraft:plains";
        }
    }

    private static int tint(int color, double amount) {
        int red = Math.min(255, Math.max(0, (int) (((color >> 16) & 255) * amount)));
        int green = Math.min(255, Math.max(0, (int) (((color >> 8) & 255) * amount)));
        int blue = Math.min(255, Math.max(0, (int) ((color & 255) * amount)));
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Starts from the color() table and applies the symbiotesunleashed biome overrides. When the
     * registry knows the block, it applies the palette Properties and uses the block's map colour
     * if that is non-zero, unless the block or biome is symbiotesunleashed. Any exception keeps
     * the colour reached so far.
     */
    private static int surfaceColor(String blockId, CompoundTag paletteState, String biome, int y) {
        if (blockId == null || blockId.isEmpty()) return 0;
        int color = color(blockId, y);

        if (biome != null && biome.startsWith("symbiotesunleashed:")) {
            // Symbiotes biomes use an explicit palette for water and stone.
            if (isWater(blockId)) color = 0x293849; else if (blockId.contains("stone") || blockId.contains("basalt")) color = 0x5E5867;
        }

        try {
            ResourceLocation id = new ResourceLocation(blockId);
            Block block = BuiltInRegistries.f_256975_.m_7745_(id);
            // Unknown ids resolve to air and keep the palette colour.
            if (block != null && block != Blocks.f_50016_) {
                BlockState state = block.m_49966_();
                if (paletteState != null && paletteState.m_128425_("Properties", 10)) {
                    CompoundTag properties = paletteState.m_128469_("Properties");
                    for (String propertyName : properties.m_128431_()) {
                        // Property names the block does not define are ignored.
                        Property<?> property = state.m_60734_().m_49965_().m_61081_(propertyName);
                        if (property != null) state = applyProperty(state, property, properties.m_128461_(propertyName));
                    }
                }
                MapColor mapColor = state.m_284242_(null, BlockPos.f_121853_);
                // Symbiotes blocks and biomes keep the palette colour instead of the vanilla map colour.
                if (mapColor != null && mapColor.f_283871_ != 0 && !blockId.startsWith("symbiotesunleashed:") && (biome == null || !biome.startsWith("symbiotesunleashed:"))) color = mapColor.f_283871_;
            }
        } catch (Exception ignored) {}
        return color;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState applyProperty(BlockState state, Property property, String value) {
        Optional<Comparable> parsed = property.m_6215_(value);
        return parsed.isPresent() ? (BlockState) state.m_61124_(property, (Comparable) parsed.get()) : state;
    }

    private static int biomeColor(String block, String biome, int color) {
        if (biome == null) return color;
        int tint = biome.contains("swamp") || biome.contains("mangrove") ? 0x6A8150 : biome.contains("jungle") ? 0x5B9B4D : biome.contains("savanna") || biome.contains("badlands") ? 0xA5A65A : biome.contains("desert") ? 0xB8B076 : biome.contains("taiga") || biome.contains("grove") ? 0x719269 : biome.contains("snow") || biome.contains("frozen") ? 0x8FA38D : biome.contains("dark_forest") ? 0x547C4B : 0x83A86A;
        if (block.contains("water")) return biome.contains("swamp") ? 0x536D53 : biome.contains("warm_ocean") ? 0x309BB0 : biome.contains("frozen_ocean") || biome.contains("cold_ocean") ? 0x3D6689 : 0x366CAA;
        if (block.contains("cherry")) return color;
        return (((color >> 16) & 255) * 3 + ((tint >> 16) & 255)) / 4 << 16
                | (((color >> 8) & 255) * 3 + ((tint >> 8) & 255)) / 4 << 8
                | (((color & 255) * 3 + (tint & 255)) / 4);
    }

    private static double terrainShade(String block, int slope) {
        if (block.contains("leaves") || block.contains("vine") || block.contains("moss")) return clamp(1 + slope * 0.001, 0.99, 1.01);
        if (block.contains("planks") || block.contains("path") || block.contains("brick") || block.contains("roof") || block.contains("terracotta") || block.contains("farmland")) return clamp(1 + slope * 0.005, 0.96, 1.04);
        return clamp(1 + slope * 0.006, 0.95, 1.05);
    }

    private static double clamp(double value, double minimum, double maximum) { return Math.max(minimum, Math.min(maximum, value)); }

    /**
     * A first-match chain over substrings, so order decides the result. "minecraft:red_sandstone"
     * hits sandstone before red_sand and gets 0xD3BB80. "mud_bricks" is caught before "bricks",
     * "dark_oak_planks" before "oak_planks" and "packed_ice" before "ice". Air variants give 0,
     * and unmatched ids get 0x9B9D91.
     */
    private static int color(String block, int y) {
        if (block == null || block.endsWith(":air") || block.endsWith(":cave_air") || block.endsWith(":void_air")) return 0x000000;
        // symbiotesunleashed ids use their own palette and are checked before the vanilla names. A
        // symbiotesunleashed id containing "water" therefore gets 0x273747 rather than 0x366CAA.
        if (block.startsWith("symbiotesunleashed:")) {
            if (block.contains("water") || block.contains("abyss")) return 0x273747; // dark abyssal blue
            if (block.contains("bone") || block.contains("fossil")) return 0xC1B3A1;
            if (block.contains("hardened") || block.contains("chitin")) return 0x534758;
            if (block.contains("root") || block.contains("wood") || block.contains("trunk")) return 0x634158;
            if (block.contains("leaf") || block.contains("leaves") || block.contains("membrane") || block.contains("forest")) return 0x794969;
            if (block.contains("biomass") || block.contains("flesh")) return 0x8A4057;
            if (block.contains("spire") || block.contains("crag")) return 0x44364F;
            return 0x7A536E;
        }
        if (block.contains("water") || block.contains("kelp") || block.contains("seagrass")) return 0x366CAA;
        if (block.contains("lava")) return 0xEB8730; if (block.contains("magma")) return 0xA55426;
        if (block.contains("snow") || block.contains("powder_snow")) return 0xF1F3F1; if (block.contains("blue_ice")) return 0x75A8CA;
        if (block.contains("packed_ice")) return 0xADC9D3; if (block.contains("ice")) return 0xC7DCE2;
        if (block.contains("dirt_path") || block.contains("grass_path")) return 0xB5A17C; if (block.contains("farmland")) return 0x705337;
        if (block.contains("coarse_dirt")) return 0x8E7958; if (block.contains("rooted_dirt")) return 0x8D7356; if (block.contains("mud_bricks")) return 0x876D63; if (block.contains("mud") || block.contains("soul_soil")) return 0x655550;
        if (block.contains("cobblestone") || block.contains("mossy_cobble")) return 0x797A72; if (block.contains("stone_bricks") || block.contains("stone_brick")) return 0x888983;
        if (block.contains("bricks") || block.endsWith(":brick_slab") || block.endsWith(":brick_stairs")) return 0xA86F5B; if (block.contains("gravel")) return 0xA39F92;
        if (block.contains("sandstone")) return 0xD3BB80; if (block.contains("red_sand")) return 0xC48250; if (block.contains("sand")) return 0xE0D39C;
        if (block.contains("terracotta")) return block.contains("white") ? 0xD7C7B5 : block.contains("orange") ? 0xBB774E : block.contains("red") ? 0xA45246 : block.contains("yellow") ? 0xC8A86B : block.contains("brown") ? 0x80564B : 0xAD8570;
        if (block.contains("spruce_planks") || block.contains("spruce_slab") || block.contains("spruce_stairs")) return 0x806747;
        if (block.contains("dark_oak_planks") || block.contains("dark_oak_slab") || block.contains("dark_oak_stairs")) return 0x524536;
        if (block.contains("birch_planks") || block.contains("birch_slab") || block.contains("birch_stairs")) return 0xD3BC83;
        if (block.contains("oak_planks") || block.contains("oak_slab") || block.contains("oak_stairs")) return 0xAE8B5E; if (block.contains("acacia_planks") || block.contains("acacia_slab") || block.contains("acacia_stairs")) return 0xBB784D;
        if (block.contains("cherry_planks") || block.contains("cherry_slab") || block.contains("cherry_stairs")) return 0xD4A5A6;
        if (block.contains("mangrove_planks") || block.contains("mangrove_slab") || block.contains("mangrove_stairs")) return 0x86534E; if (block.contains("planks") || block.contains("wooden_slab") || block.contains("wooden_stairs")) return 0xAC8C60;
        if (block.contains("oak_log") || block.contains("oak_wood")) return 0x7A6045; if (block.contains("log") || block.contains("wood")) return 0x786149;
        if (block.contains("hay_block")) return 0xD1B750; if (block.contains("glass")) return 0xAFC4C8; if (block.contains("wool")) return 0xD0C8B8;
        if (block.contains("grass_block")) return 0x80A960; if (block.contains("podzol")) return 0x85724D; if (block.contains("mycelium")) return 0x998A99; if (block.contains("moss") || block.contains("azalea")) return 0x719653;
        if (block.contains("spruce_leaves") || block.contains("dark_oak_leaves")) return 0x426D45; if (block.contains("birch_leaves")) return 0x729B57;
        if (block.contains("jungle_leaves")) return 0x4D914E; if (block.contains("cherry_leaves")) return 0xDD9EAE; if (block.contains("leaves") || block.contains("vine")) return 0x568A51;
        if (block.contains("fern") || block.contains("grass")) return 0x7FA25A; if (block.contains("dirt") || block.contains("rooted")) return 0x8B7054;
        if (block.contains("deepslate") || block.contains("blackstone") || block.contains("basalt")) return 0x51535A;
        if (block.contains("tuff")) return 0x7B8178; if (block.contains("calcite") || block.contains("quartz")) return 0xE1E0D7;
        if (block.contains("diorite")) return 0xBFC0B9; if (block.contains("granite")) return 0xA38574; if (block.contains("andesite")) return 0x858783;
        if (block.contains("stone") || block.contains("ore")) return 0x979892; if (block.contains("netherrack") || block.contains("nether_wart")) return 0x974F50; if (block.contains("crimson")) return 0x92505A; if (block.contains("warped")) return 0x39847C; if (block.contains("end_stone")) return 0xDFDDAF; if (block.contains("brick")) return 0xAE7663;
        return 0x9B9D91;
    }
}
