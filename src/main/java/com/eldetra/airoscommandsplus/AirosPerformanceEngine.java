/*
 * Keeps the performance pool's state for one running server in static volatile fields: the loaded
 * settings, the worker scheduler, the owning server and a per-dimension tick profiler. Server
 * start loads the config and builds a scheduler only when it is enabled, after first stopping
 * whatever was running, and server stopping tears that down again. Callers hand in a snapshot plus
 * a pure function, which the scheduler runs off-thread. The result comes back through
 * server::execute and is applied only if the same server and the same scheduler instance are still
 * current. Level tick events feed the profiler, and the performance subcommands report scheduler
 * counters and profiler samples.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Runtime lifecycle and public facade for the optional performance pool. */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosPerformanceEngine {
    private static volatile AirosPerformanceConfig.Settings settings;
    private static volatile AirosWorkScheduler scheduler;
    private static volatile MinecraftServer owner;
    /**
     * A fresh profiler is installed on every start and stop, so samples never carry over between
     * servers or reloads.
     */
    private static volatile AirosDimensionTickProfiler dimensionProfiler = new AirosDimensionTickProfiler(); private AirosPerformanceEngine() {}
    @SubscribeEvent public static void onServerStarted(ServerStartedEvent event) { start(event.getServer()); }
    @SubscribeEvent public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Volatile fields are copied to locals once, so one tick's checks use a consistent owner
        // and config even if start swaps them meanwhile.
        MinecraftServer server = owner; AirosPerformanceConfig.Settings config = settings;
        if (server == null || config == null || !config.enabled() || !config.dimensionTickProfiling()
                || !server.m_18695_() || !(event.level instanceof ServerLevel level)) return;
        // Ticks of levels whose m_7654_ is not the owning server are ignored, so only the started
        // server's levels are profiled.
        if (level.m_7654_() != server) return;
        String dimension = level.m_46472_().m_135782_().toString();
        // The string form of the level's m_46472_().m_135782_() is the profiler key; START opens
        // and END closes a sample under it, and any other phase is ignored.
        if (event.phase == TickEvent.Phase.START) dimensionProfiler.begin(dimension);
        else if (event.phase == TickEvent.Phase.END) dimensionProfiler.end(dimension);
    }
    @SubscribeEvent public static void onServerStopping(ServerStoppingEvent event) { stop(event.getServer()); }

    /**
     * Synchronized with stop so a reload and a shutdown cannot interleave. stop(owner) always
     * clears the old state because the passed server is the owner. A scheduler is then built only
     * when settings.enabled() is true; otherwise scheduler stays null and no workers start.
     */
    private static synchronized void start(MinecraftServer server) {
        stop(owner);
        settings = AirosPerformanceConfig.load();
        owner = server;
        dimensionProfiler = new AirosDimensionTickProfiler();
        if (settings.enabled()) {
            scheduler = new AirosWorkScheduler(settings.workerThreads(),
                    settings.maxQueuedPerCategory(), settings.maxQueuedPerDimension(),
                    settings.maxTaskAgeMillis());
            System.out.println("[Airo's Performance] Enabled "
                    + settings.workerThreads() + " workers; pure snapshot calculations only.");
        } else { scheduler = null; System.out.println("[Airo's Performance] Disabled by default. No extra worker threads started."); }
    }

    /**
     * A stop from a server other than the current owner is ignored, while a null owner or a null
     * server still clears everything. The scheduler is detached before close(), so isActive and
     * new submissions already see null while the old pool shuts down.
     */
    private static synchronized void stop(MinecraftServer server) {
        if (owner != null && server != null && owner != server) {
            return;
        }
        AirosWorkScheduler current = scheduler; scheduler = null; owner = null;
        dimensionProfiler = new AirosDimensionTickProfiler();
        if (current != null) {
            current.close();
        }
    }

    /**
     * True only when the given server is the owner, the settings allow the category, and a
     * scheduler exists and reports running; any null gives false rather than an exception.
     */
    public static boolean isActive(MinecraftServer server, AirosWorkScheduler.Category category) {
        return server != null && server == owner && settings != null
                && settings.allows(category) && scheduler != null && scheduler.isRunning();
    }

    /**
     * Runs ONLY the supplied pure function on a worker. the function must copy/calculate
     * from immutable snapshots and must not touch Minecraft, levels, entities, recipes, files, or inventories.
     * Results are validated and applied on the main Minecraft thread.
     */
    public static <S, R> boolean submitPure(MinecraftServer server,
                                            AirosWorkScheduler.Category category,
                                            S immutableSnapshot,
                                            Function<S, R> pureCalculation,
                                            BooleanSupplier stillValidOnMainThread,
                                            Consumer<R> applyOnMainThread) {
        // Submission is refused with false unless the server passes m_18695_ and the category is
        // active; the scheduler is then read once into a local.
        if (server == null || !server.m_18695_() || !isActive(server, category)) return false;
        AirosWorkScheduler instance = scheduler; if (instance == null) return false;
        // The wrapped check reruns on the main thread: the owner must be unchanged and the
        // scheduler must still be this exact instance before the caller's own check and apply step
        // run. After a reload or a stop, results computed by the old pool are therefore dropped.
        return instance.submit(category, immutableSnapshot, pureCalculation,
                server::execute, () -> owner == server && scheduler == instance
                        && server.m_18695_() && stillValidOnMainThread.getAsBoolean(), applyOnMainThread);
    }

    public static <S, R> boolean submitPureForDimension(MinecraftServer server,
            AirosWorkScheduler.Category category, String dimensionKey, S immutableSnapshot,
            Function<S, R> pureCalculation, BooleanSupplier stillValidOnMainThread,
            Consumer<R> applyOnMainThread) {
        // Settings are read once, so the dimensionBackgroundProcessing choice below matches the
        // config that passed isActive.
        AirosPerformanceConfig.Settings config = settings;
        if (config == null || server == null || !server.m_18695_()
                || !isActive(server, category)) return false;
        AirosWorkScheduler instance = scheduler; if (instance == null) return false;
        BooleanSupplier validated = () -> owner == server && scheduler == instance
                && server.m_18695_() && stillValidOnMainThread.getAsBoolean();
        // With dimension background processing on, the job is queued under dimensionKey through
        // submitScoped; otherwise it goes through the plain per-category submit. Both get the same
        // validation.
        return config.dimensionBackgroundProcessing()
                ? instance.submitScoped(category, dimensionKey, immutableSnapshot,
                        pureCalculation, server::execute, validated, applyOnMainThread)
                : instance.submit(category, immutableSnapshot, pureCalculation,
                        server::execute, validated, applyOnMainThread);
    }

    /** Entry point for detached symbiote snapshots; routes "wild" and "player" workloads
     *  to their own categories, scoped by dimension. */
    public static <S, R> boolean submitSymbioteSnapshot(MinecraftServer server, String dimensionId,
            String workload, S detachedSnapshot, Function<S, R> pureCalculation,
            BooleanSupplier validateOnMainThread, Consumer<R> applyOnMainThread) {
        // Only the exact strings "wild" and "player" map to a category; anything else, including
        // null, returns false without touching the scheduler.
        AirosWorkScheduler.Category category;
        if ("wild".equals(workload)) category = AirosWorkScheduler.Category.WILD_SYMBIOTE;
        else if ("player".equals(workload)) category = AirosWorkScheduler.Category.PLAYER_SYMBIOTE;
        else return false;
        // The id must be a lowercase namespace:path pair: "minecraft:the_nether" passes, while
        // "Nether" or null is rejected.
        if (dimensionId == null || !dimensionId.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) return false;
        return submitPureForDimension(server, category, dimensionId, detachedSnapshot,
                pureCalculation, validateOnMainThread, applyOnMainThread);
    }

    /**
     * Uses the same workload mapping as submitSymbioteSnapshot, so callers can skip building a
     * snapshot when the matching category is inactive.
     */
    public static boolean allowsSymbioteSnapshots(MinecraftServer server, String workload) {
        if ("wild".equals(workload)) return isActive(server, AirosWorkScheduler.Category.WILD_SYMBIOTE);
        if ("player".equals(workload)) return isActive(server, AirosWorkScheduler.Category.PLAYER_SYMBIOTE);
        return false;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> commands() {
        // The root literal and the status and dimensions subcommands require source.m_6761_(2);
        // reload additionally requires source.m_6761_(4).
        return Commands.m_82127_("performance").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(ctx -> showStatus(ctx.getSource())))
                .then(Commands.m_82127_("dimensions")
                        .executes(ctx -> showDimensions(ctx.getSource())))
                .then(Commands.m_82127_("reload").requires(source -> source.m_6761_(4))
                        .executes(ctx -> reload(ctx.getSource())));
    }

    /**
     * Returns 0 and changes nothing unless the source's server passes m_18695_. start replaces the
     * scheduler, so results still pending from the old one fail the instance check in the submit
     * validators, as the reply tells the operator.
     */
    private static int reload(CommandSourceStack source) {
        if (!source.m_81377_().m_18695_()) {
            return 0;
        }
        start(source.m_81377_());
        reply(source, "configuration reloaded; " + (settings.enabled() ? "enabled" : "disabled")
                + ". Pending results from old workers will not apply.");
        return 1;
    }

    private static int showStatus(CommandSourceStack source) {
        AirosWorkScheduler pool = scheduler;
        // Reports disabled when no scheduler exists or it belongs to a server other than the
        // command source's.
        if (pool == null || owner != source.m_81377_()) { reply(source, "disabled. Edit config/airoscommandsplus-performance.properties and run /airo performance reload."); return 1; }
        // TPS is 1000 divided by m_129903_ (floored at 1), capped at 20: 25 ms gives 40 and then
        // 20.0, while 100 ms gives 10.0.
        reply(source, "enabled, " + pool.workerCount() + " shared workers; max queue "
                + settings.maxQueuedPerCategory() + " per category. TPS "
                + String.format(Locale.ROOT, "%.1f", Math.min(20.0, 1000.0 / Math.max(1.0, source.m_81377_().m_129903_()))) + ", MSPT "
                + String.format(Locale.ROOT, "%.1f", source.m_81377_().m_129903_()));
        for (AirosWorkScheduler.Category category : AirosWorkScheduler.Category.values()) {
            AirosWorkScheduler.Counters metrics = pool.counters(category);
            // Integer division, and 0 for a category with no executed jobs: 5,000,000 total
            // nanoseconds over 2 jobs gives 2,500,000 ns and then 2 ms.
            long avgMs = metrics.executed() == 0 ? 0 : metrics.totalWorkerNanos() / metrics.executed() / 1_000_000L;
            reply(source, category + " " + (settings.allows(category) ? "ON" : "OFF")
                    + ": queued=" + metrics.queued() + ", executed=" + metrics.executed()
                    + ", applied=" + metrics.completed() + ", rejected=" + metrics.rejected()
                    + ", expired=" + metrics.expired() + ", errors=" + metrics.failures()
                    + ", avgWorkerMs=" + avgMs);
        }
        reply(source, "Dimension scope queues " + (settings.dimensionBackgroundProcessing()
                ? "ON" : "OFF") + "; tick profiler " + (settings.dimensionTickProfiling()
                ? "ON" : "OFF") + ". Use /airo performance dimensions for details.");
        reply(source, "Wild/player symbiote counters reflect actual detached-target jobs only when a compatible Symbiotes Unleashed build is installed. Complete entity/player ticks are NOT parallelized.");
        return 1;
    }


    private static int showDimensions(CommandSourceStack source) {
        AirosPerformanceConfig.Settings config = settings;
        if (owner != source.m_81377_() || config == null || !config.enabled()) {
            reply(source, "engine disabled; dimension profiling is OFF."); return 1;
        }
        reply(source, "Worldthreader-inspired scope queues: "
                + (config.dimensionBackgroundProcessing() ? "ON" : "OFF")
                + "; level tick profiling: " + (config.dimensionTickProfiling() ? "ON" : "OFF")
                + ". Full dimension ticks remain on the main thread.");
        // Samples are listed only when tick profiling is on, since onLevelTick records nothing
        // otherwise.
        if (config.dimensionTickProfiling()) {
            for (AirosDimensionTickProfiler.Sample sample : dimensionProfiler.samples())
                reply(source, sample.dimension() + ": level tick EWMA "
                        + String.format(Locale.ROOT, "%.2f", sample.meanMs()) + " ms; peak "
                        + String.format(Locale.ROOT, "%.2f", sample.peakMs()) + " ms; samples "
                        + sample.ticks());
        }
        AirosWorkScheduler pool = scheduler;
        // Per-dimension queue counters are listed for every category of the current scheduler, and
        // skipped entirely when none exists.
        if (pool != null) for (AirosWorkScheduler.Category category : AirosWorkScheduler.Category.values())
            for (AirosWorkScheduler.ScopedCounters c : pool.dimensionCounters(category))
                reply(source, "queue " + category + "/" + c.dimension() + ": queued="
                        + c.counters().queued() + " executed=" + c.counters().executed()
                        + " applied=" + c.counters().completed() + " rejected="
                        + c.counters().rejected());
        return 1;
    }

    private static void reply(CommandSourceStack source, String message) {
        // Each reply gets the "Performance: " prefix and is built lazily from a supplier.
        source.m_288197_(() -> Component.m_237113_("Performance: " + message), false);
    }
}
