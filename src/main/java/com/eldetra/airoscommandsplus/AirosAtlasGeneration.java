/*
 * Runs an admin command tree that builds cached atlas tiles for every dimension of the server in
 * the background. start checks that no job is running, resets the shared counters and flags, and
 * hands the job to a single coordinator thread. That thread, in run, lists region files, turns
 * each one into four tiles, sorts them and feeds a bounded number at a time to a worker pool. Each
 * worker runs processTile, which checks or builds one tile and updates the shared counters. The
 * status, pause, resume and cancel subcommands, and the server-stopping handler, work only through
 * the volatile fields that run and processTile keep checking.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosAtlasGeneration {
    private AirosAtlasGeneration() {}

    /**
     * In processTile only REBUILD differs: GENERATE and REPAIR both skip tiles whose cache files
     * are all valid.
     */
    private enum Mode { GENERATE, REPAIR, REBUILD }
    /**
     * x and z are tile coordinates, and each region file yields four of them.
     */
    private record Tile(Path dimensionPath, String dimension, int x, int z) {}
    private record TileSource(Path path, String dimension) {}
    /**
     * processTile updates the counters itself, so run only waits on the returned future and does
     * not read which outcome it got.
     */
    private enum Outcome { GENERATED, EXISTING, FAILED, CANCELLED }

    /**
     * A single thread, so queued jobs run one after another; as a daemon thread it does not keep
     * the JVM alive.
     */
    private static final ExecutorService COORDINATOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "airos-atlas-coordinator");
        t.setDaemon(true);
        return t;
    });

    /**
     * Published here so the stopping handler, running on another thread, can shut the pool down.
     */
    private static volatile ExecutorService workers;
    private static volatile boolean active;
    private static volatile boolean paused;
    private static volatile boolean cancelling;
    /**
     * processed counts every tile that reached the checks in processTile, whatever its outcome;
     * the other three counters split that total by outcome.
     */
    private static final AtomicLong processed = new AtomicLong();
    private static final AtomicLong generated = new AtomicLong();
    private static final AtomicLong skipped = new AtomicLong();
    private static final AtomicLong failed = new AtomicLong();
    private static volatile long total;
    private static volatile String state = "idle";
    private static volatile String dimension = "-";
    private static volatile int currentX;
    private static volatile int currentZ;
    private static volatile int workerCount;
    private static volatile int discoveredDimensions;
    /**
     * The server that owns the running job. Loops compare the server they captured against this
     * field, so setting it to null stops them.
     */
    private static volatile MinecraftServer currentServer;

    /**
     * A cache file of any other byte length is treated as invalid.
     */
    private static final int RGB_SIZE = 196608;
    private static final int CPU_PERCENT = 80;

    /**
     * One requirement, checked with level 2, guards every subcommand.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> commands() {
        return Commands.m_82127_("atlas")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("generate").executes(ctx -> start(ctx.getSource(), Mode.GENERATE)))
                .then(Commands.m_82127_("repair").executes(ctx -> start(ctx.getSource(), Mode.REPAIR)))
                .then(Commands.m_82127_("rebuild").executes(ctx -> start(ctx.getSource(), Mode.REBUILD)))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("pause").executes(ctx -> pause(ctx.getSource())))
                .then(Commands.m_82127_("resume").executes(ctx -> resume(ctx.getSource())))
                .then(Commands.m_82127_("cancel").executes(ctx -> cancel(ctx.getSource())));
    }

    private static void reply(CommandSourceStack src, String message) {
        src.m_288197_(() -> Component.m_237113_("Atlas: " + message), false);
    }

    /**
     * Being synchronized keeps two start calls from both passing the active check. Worker count
     * example: 8 logical CPUs gives 8*80/100 = 6 workers, 1 CPU gives 0, raised to 1, and 64 CPUs
     * gives 51, capped at 32.
     */
    private static synchronized int start(CommandSourceStack src, Mode mode) {
        if (active) {
            reply(src, "A job is already running. Use /airo atlas status.");
            return 0;
        }
        MinecraftServer server = src.m_81377_();
        List<TileSource> worlds = new ArrayList<>();
        Path root = server.m_129843_(LevelResource.f_78182_);
        // Each level's folder is resolved against the world root, together with its dimension id
        // as a string.
        for (ServerLevel level : server.m_129785_()) {
            worlds.add(new TileSource(DimensionType.m_196975_(level.m_46472_(), root),
                    level.m_46472_().m_135782_().toString()));
        }
        if (worlds.isEmpty()) {
            reply(src, "No registered dimensions found.");
            return 0;
        }
        AirosAtlasTiles.stopAutomaticPrebuild();
        currentServer = server;
        // All state is reset before the job is submitted, so a status call right after start never
        // shows the previous job's numbers.
        active = true; paused = false; cancelling = false; state = "scanning";
        dimension = "-"; currentX = 0; currentZ = 0;
        processed.set(0); generated.set(0); skipped.set(0); failed.set(0); total = 0;
        discoveredDimensions = worlds.size();
        int available = Math.max(1, Runtime.getRuntime().availableProcessors());
        workerCount = Math.max(1, Math.min(32, (available * CPU_PERCENT) / 100));

        COORDINATOR.submit(() -> run(worlds, server, mode));
        reply(src, mode.name().toLowerCase(Locale.ROOT) + " started for all "
            + discoveredDimensions + " registered dimensions; " + workerCount
            + " workers (~" + CPU_PERCENT + "% of " + available + " logical CPUs, maximum 32 workers). Use /airo atlas status.");
        return 1;
    }

    /**
     * Scans the region folders, sorts the resulting tiles and keeps at most twice the worker count
     * in flight. The finally block always clears the job flags so a new start can run.
     */
    private static void run(List<TileSource> worlds, MinecraftServer server, Mode mode) {
        ExecutorService pool = null;
        try {
            List<Tile> tiles = new ArrayList<>();
            for (TileSource source : worlds) {
                if (cancelling || server != currentServer) break;
                Path region = source.path().resolve("region");
                if (!Files.isDirectory(region)) continue;
                try (Stream<Path> paths = Files.list(region)) {
                    // Only names like r.-1.2.mca are accepted; that file's coordinates -1 and 2
                    // give tiles (-2,4), (-1,4), (-2,5) and (-1,5).
                    for (Path p : paths.filter(f -> f.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca")).toList()) {
                        if (cancelling || server != currentServer) break;
                        String[] parts = p.getFileName().toString().split("\\.");
                        int rx = Integer.parseInt(parts[1]), rz = Integer.parseInt(parts[2]);
                        // Each region file covers 2x2 atlas tiles.
                        for (int z = 0; z < 2; z++) for (int x = 0; x < 2; x++) tiles.add(new Tile(source.path(), source.dimension(), rx * 2 + x, rz * 2 + z));
                    }
                }
            }
            if (cancelling || server != currentServer) {
                state = "cancelled";
                return;
            }
            // Sorting by dimension, then region (floorDiv keeps tile -1 in region -1, not 0), then
            // z and x keeps each region's four tiles next to each other in the queue.
            tiles.sort(Comparator.comparing(Tile::dimension)
                .thenComparingInt(t -> Math.floorDiv(t.x(), 2))
                .thenComparingInt(t -> Math.floorDiv(t.z(), 2))
                .thenComparingInt(Tile::z).thenComparingInt(Tile::x));
            total = tiles.size();
            state = "running";
            pool = Executors.newFixedThreadPool(workerCount, r -> {
                Thread t = new Thread(r, "airos-atlas-build-worker");
                t.setDaemon(true);
                return t;
            });
            workers = pool;
            CompletionService<Outcome> completion = new ExecutorCompletionService<>(pool);
            int next = 0, inflight = 0;
            // Two tasks per worker keeps the pool busy without queuing every tile at once.
            int maxInflight = Math.max(workerCount, workerCount * 2);
            while ((next < tiles.size() || inflight > 0) && !cancelling && server == currentServer) {
                while (!cancelling && paused && server == currentServer) Thread.sleep(150);
                if (cancelling || server != currentServer) break;
                while (!paused && next < tiles.size() && inflight < maxInflight) {
                    Tile tile = tiles.get(next++);
                    completion.submit(() -> processTile(tile, server, mode));
                    inflight++;
                }
                if (inflight > 0) {
                    // The 250 ms timeout lets the loop re-check the cancel and pause flags even
                    // when no task finishes.
                    Future<Outcome> result = completion.poll(250, TimeUnit.MILLISECONDS);
                    if (result != null) {
                        // Counts a task whose future failed, which the counters in processTile
                        // might not have recorded.
                        try { result.get(); } catch (Exception ex) { failed.incrementAndGet(); processed.incrementAndGet(); }
                        inflight--;
                    }
                }
            }
            state = cancelling || server != currentServer ? "cancelled" : "complete";
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the thread keeps its interrupted status.
            Thread.currentThread().interrupt();
            state = "cancelled";
        } catch (Exception ex) {
            state = "failed: " + ex.getClass().getSimpleName();
        } finally {
            // On cancellation shutdownNow interrupts the workers; otherwise shutdown lets queued
            // tasks finish. Either way the loop waits until every worker has stopped.
            if (pool != null) {
                if (cancelling || server != currentServer) pool.shutdownNow();
                else pool.shutdown();
                try { while (!pool.awaitTermination(1, TimeUnit.SECONDS)); }
                catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
            }
            workers = null;
            active = false;
            paused = false;
            cancelling = false;
            currentServer = null;
        }
    }

    /**
     * Returns early, counting nothing, once the job is cancelled. Otherwise the finally block
     * bumps processed once per tile.
     */
    private static Outcome processTile(Tile tile, MinecraftServer server, Mode mode) {
        if (cancelling || server != currentServer) return Outcome.CANCELLED;
        // Shared progress fields written by every worker, so status shows whichever tile was
        // started most recently.
        dimension = tile.dimension(); currentX = tile.x(); currentZ = tile.z();
        try {
            Path dir = tile.dimensionPath().resolve("airos-atlas");
            String[] layers = AirosAtlasVerticalLayers.layersFor(tile.dimension());
            boolean valid = true;
            for (String layer : layers) {
                // The surface layer has no suffix: tile (3,-2) gives t.3.-2.rgb10, and any other
                // layer gives t.3.-2.<layer>.rgb10.
                String filename = "surface".equals(layer)
                        ? "t." + tile.x() + "." + tile.z() + ".rgb10"
                        : "t." + tile.x() + "." + tile.z() + "." + layer + ".rgb10";
                Path cache = dir.resolve(filename);
                // A tile is valid only if every layer's file exists, has the expected size and
                // contains terrain; the first failure ends the check.
                if (!Files.isRegularFile(cache) || Files.size(cache) != RGB_SIZE
                        || !AirosAtlasTiles.tileHasTerrain(cache)) {
                    valid = false;
                    break;
                }
            }
            if (mode != Mode.REBUILD && valid) {
                skipped.incrementAndGet();
                return Outcome.EXISTING;
            }
            // Asks for a forced build when rebuilding or when the cache is invalid.
            byte[] data = AirosAtlasTiles.generateForAdmin(tile.dimensionPath(), tile.x(), tile.z(), mode == Mode.REBUILD || !valid);
            if (AirosAtlasTiles.containsTerrain(data)) {
                generated.incrementAndGet();
                // Only when terrain was produced does it tell players on the server thread, and
                // only those in the same dimension whose tile is at most 7 away on both axes. With
                // tile x 10, a player on tile 3 is told and one on tile 2 is not. The long cast
                // keeps the subtraction from overflowing.
                if (!server.m_6846_().m_11314_().isEmpty())
                    server.execute(() -> {
                        for (ServerPlayer player : server.m_6846_().m_11314_()) {
                            if (player.m_284548_().m_46472_().m_135782_().toString().equals(tile.dimension())
                                    && Math.abs((long) tile.x() - Math.floorDiv(player.m_146903_(), AirosAtlasTiles.SIZE)) <= 7
                                    && Math.abs((long) tile.z() - Math.floorDiv(player.m_146907_(), AirosAtlasTiles.SIZE)) <= 7)
                                AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                        new AirosAtlasTileInvalidate(tile.dimension(), tile.x(), tile.z()));
                        }
                    });
                return Outcome.GENERATED;
            }
            // A result with no terrain counts as failed; status reports it under missing/failed.
            failed.incrementAndGet();
        } catch (Exception ex) {
            failed.incrementAndGet();
            return Outcome.FAILED;
        } finally {
            processed.incrementAndGet();
        }
        return Outcome.FAILED;
    }

    private static int status(CommandSourceStack source) {
        long done = processed.get(), size = total;
        // Integer percentage, so 37 of 200 shows 18%; a total of zero shows 0 instead of dividing
        // by zero.
        reply(source, state + " | " + done + "/" + size + " tiles (" + (size == 0 ? 0 : done * 100 / size)
                + "%) | built=" + generated.get() + ", existing=" + skipped.get() + ", missing/failed=" + failed.get()
                + " | dimensions=" + discoveredDimensions + ", workers=" + workerCount
                + " (~" + CPU_PERCENT + "% logical CPUs) | " + dimension + " tile " + currentX + "," + currentZ
                + (paused ? " | paused" : ""));
        return 1;
    }
    /**
     * With no job running, pause and resume just report status.
     */
    private static int pause(CommandSourceStack src) { if (!active) return status(src); paused = true; reply(src, "paused (running tiles will finish)"); return 1; }
    private static int resume(CommandSourceStack src) { if (!active) return status(src); paused = false; reply(src, "resumed"); return 1; }
    private static int cancel(CommandSourceStack src) {
        if (!active) return status(src);
        // Clearing paused lets run leave its sleep loop and see the cancellation.
        cancelling = true; paused = false; reply(src, "cancellation requested");
        return 1;
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Setting currentServer to null makes every server check in run and processTile fail, and
        // shutdownNow interrupts the running workers.
        cancelling = true;
        paused = false;
        currentServer = null;
        ExecutorService pool = workers;
        if (pool != null) pool.shutdownNow();
    }
}
