/*
 * Runs calculations on a fixed set of daemon worker threads and hands each result to a
 * caller-given executor, where it is applied only if still fresh and a caller check passes. Tasks
 * go either to one global queue per category or to per-dimension lanes within the category.
 * Workers pick tasks round-robin across categories and, within a category, alternate between
 * dimension lanes and the global queue. All queue state and nextCategory are guarded by monitor,
 * while counters are atomics so a task can update them without the lock. A task counts as expired
 * if older than the age limit at any of three checks: before computing, after computing, and on
 * the main thread.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Bounded worker pool for pure calculations on immutable snapshots. Their result is revalidated and
 * applied later on a caller-supplied main-thread executor.
 */
public final class AirosWorkScheduler implements AutoCloseable {
    public enum Category { WILD_SYMBIOTE, PLAYER_SYMBIOTE, PLAYER, ATLAS, BACKGROUND }
    /**
     * totalWorkerNanos includes time spent in calculations that threw; queued is the queue size at
     * the moment of the snapshot.
     */
    public record Counters(long accepted, long executed, long completed, long rejected,
                           long failures, long expired, long totalWorkerNanos, int queued) {}
    public record ScopedCounters(String dimension, Counters counters) {}
    private static final class MutableCounters {
        final AtomicLong accepted = new AtomicLong();
        final AtomicLong executed = new AtomicLong();
        final AtomicLong completed = new AtomicLong();
        final AtomicLong rejected = new AtomicLong();
        final AtomicLong failures = new AtomicLong();
        final AtomicLong expired = new AtomicLong();
        final AtomicLong nanos = new AtomicLong();
    }

    /**
     * createdNanos comes from System.nanoTime at enqueue and drives all age checks. Both metric
     * objects are stored in the task so workers can update them without the lock; dimensionMetrics
     * is null for global tasks.
     */
    private record Work<R>(Category category, String dimension, long createdNanos, Supplier<R> pureFunction,
                           Executor mainThread, BooleanSupplier stillValid, Consumer<R> apply,
                           MutableCounters categoryMetrics, MutableCounters dimensionMetrics) {}

    private final Object monitor = new Object();
    private final Map<Category, ArrayDeque<Work<?>>> queues = new EnumMap<>(Category.class);
    private final Map<Category, LinkedHashMap<String, ArrayDeque<Work<?>>>> dimensionQueues = new EnumMap<>(Category.class);
    private final Map<Category, LinkedHashMap<String, MutableCounters>> dimensionCounters = new EnumMap<>(Category.class);
    /**
     * Holds each dimension whose lane is non-empty exactly once. A dimension is added when its
     * lane is created and removed, together with its lane, when the lane empties.
     */
    private final Map<Category, ArrayDeque<String>> dimensionRoundRobin = new EnumMap<>(Category.class);
    private final Map<Category, MutableCounters> counters = new EnumMap<>(Category.class);
    /**
     * Per category, true means the next pick from that category should try a dimension lane before
     * the global queue; every category starts at true.
     */
    private final Map<Category, Boolean> preferScoped = new EnumMap<>(Category.class);
    private final Thread[] workers;
    private final int queueLimit;
    private final int dimensionQueueLimit;
    private final long maxAgeNanos;
    private volatile boolean running = true;
    /**
     * Index of the category pollRoundRobin tries first; read and written only under monitor.
     */
    private int nextCategory;

    public AirosWorkScheduler(int count, int perCategoryLimit, long maxAgeMillis) {
        // The per-dimension limit defaults to min(8, perCategoryLimit), so 32 gives 8 and 4 gives
        // 4, which always meets the rule that it is at most the category limit.
        this(count, perCategoryLimit, Math.min(8, perCategoryLimit), maxAgeMillis);
    }

    public AirosWorkScheduler(int count, int perCategoryLimit, int perDimensionLimit, long maxAgeMillis) {
        // Accepted ranges are 1..16 workers, 1..256 tasks per category, 1..perCategoryLimit per
        // dimension, and 10 ms..120 s maximum age.
        if (count < 1 || count > 16 || perCategoryLimit < 1 || perCategoryLimit > 256
                || perDimensionLimit < 1 || perDimensionLimit > perCategoryLimit
                || maxAgeMillis < 10L || maxAgeMillis > 120_000L)
            throw new IllegalArgumentException("Performance scheduler limits out of range");
        queueLimit = perCategoryLimit;
        dimensionQueueLimit = perDimensionLimit;
        maxAgeNanos = maxAgeMillis * 1_000_000L;
        for (Category category : Category.values()) {
            queues.put(category, new ArrayDeque<>());
            dimensionQueues.put(category, new LinkedHashMap<>());
            dimensionCounters.put(category, new LinkedHashMap<>());
            dimensionRoundRobin.put(category, new ArrayDeque<>());
            counters.put(category, new MutableCounters());
            preferScoped.put(category, true);
        }
        workers = new Thread[count];
        for (int i = 0; i < count; i++) {
            workers[i] = new Thread(this::loop, "airos-performance-" + (i + 1));
            // Daemon threads do not keep the JVM alive, and below-normal priority favours other
            // threads when the CPU is busy.
            workers[i].setDaemon(true);
            workers[i].setPriority(Thread.NORM_PRIORITY - 1);
            workers[i].start();
        }
    }

    /**
     * Queues into the category's global queue. Returns false instead of throwing when the task is
     * rejected for capacity or because the scheduler is closed.
     */
    public <S, R> boolean submit(Category category, S immutableSnapshot, Function<S, R> pureCalculation,
                                 Executor mainThread, BooleanSupplier stillValidOnMainThread,
                                 Consumer<R> applyOnMainThread) {
        return enqueue(category, null, immutableSnapshot, pureCalculation,
                mainThread, stillValidOnMainThread, applyOnMainThread);
    }

    /**
     * Queue work in a per-dimension lane. The dimension must be a namespaced ID of at most 128 characters.
     */
    public <S, R> boolean submitScoped(Category category, String dimension, S immutableSnapshot,
                                       Function<S, R> pureCalculation, Executor mainThread,
                                       BooleanSupplier stillValidOnMainThread, Consumer<R> applyOnMainThread) {
        // Requires lowercase "namespace:path": "minecraft:the_nether" passes, while "Overworld" or
        // an ID longer than 128 characters throws.
        if (dimension == null || dimension.length() > 128 || !dimension.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid dimension ID");
        return enqueue(category, dimension, immutableSnapshot, pureCalculation,
                mainThread, stillValidOnMainThread, applyOnMainThread);
    }

    private <S, R> boolean enqueue(Category category, String dimension, S snapshot, Function<S, R> pureCalculation,
                                   Executor mainThread, BooleanSupplier stillValid, Consumer<R> apply) {
        // The snapshot itself may be null; it is only handed to the calculation.
        if (category == null || pureCalculation == null || mainThread == null || stillValid == null || apply == null)
            throw new IllegalArgumentException("Null performance task argument");
        synchronized (monitor) {
            MutableCounters total = counters.get(category);
            LinkedHashMap<String, ArrayDeque<Work<?>>> scoped = dimensionQueues.get(category);
            ArrayDeque<Work<?>> lane = dimension == null ? queues.get(category) : scoped.get(dimension);
            // The category limit counts the global queue plus every dimension lane together.
            int queued = queuedCountLocked(category);
            boolean newDimension = dimension != null && lane == null;
            // Rejects when closed, when the category is full, when this dimension's lane is at its
            // own limit, or when a new lane would exceed 32 lanes. Example: with limits 16 and 8,
            // a lane holding 8 tasks rejects even if the category holds only 8. A rejection is
            // counted per dimension only when that dimension already has counters.
            if (!running || queued >= queueLimit || (lane != null && dimension != null && lane.size() >= dimensionQueueLimit)
                    || (newDimension && scoped.size() >= 32)) {
                total.rejected.incrementAndGet();
                MutableCounters dim = dimension == null ? null : dimensionCounters.get(category).get(dimension);
                if (dim != null) dim.rejected.incrementAndGet();
                return false;
            }
            MutableCounters dimMetrics = null;
            if (dimension != null) {
                if (newDimension) {
                    lane = new ArrayDeque<>();
                    scoped.put(dimension, lane);
                    dimensionRoundRobin.get(category).addLast(dimension);
                }
                LinkedHashMap<String, MutableCounters> perDimension = dimensionCounters.get(category);
                dimMetrics = perDimension.get(dimension);
                if (dimMetrics == null) {
                    // Counters are capped at 64 dimensions by evicting the oldest-inserted entry
                    // without a live lane. At most 32 lanes can exist, so with 64 entries one is
                    // always found.
                    if (perDimension.size() >= 64) {
                        // Key eviction does not clear an entry with an active scoped lane.
                        String expired = null;
                        for (String key : perDimension.keySet()) if (!scoped.containsKey(key)) { expired = key; break; }
                        if (expired != null) perDimension.remove(expired);
                    }
                    dimMetrics = new MutableCounters();
                    perDimension.put(dimension, dimMetrics);
                }
            }
            Work<R> job = new Work<>(category, dimension, System.nanoTime(),
                    () -> pureCalculation.apply(snapshot), mainThread, stillValid, apply, total, dimMetrics);
            lane.addLast(job);
            total.accepted.incrementAndGet();
            if (dimMetrics != null) dimMetrics.accepted.incrementAndGet();
            // Wakes one waiting worker for the one task just added.
            monitor.notify();
            return true;
        }
    }

    /**
     * Caller must hold monitor.
     */
    private int queuedCountLocked(Category category) {
        int size = queues.get(category).size();
        for (ArrayDeque<Work<?>> lane : dimensionQueues.get(category).values()) size += lane.size();
        return size;
    }

    private void loop() {
        while (true) {
            Work<?> job;
            synchronized (monitor) {
                while (running && noWork()) {
                    // An interrupt ends the worker only after close; otherwise it goes back to
                    // waiting.
                    try { monitor.wait(); } catch (InterruptedException exception) { if (!running) return; }
                }
                if (!running) return;
                job = pollRoundRobin();
            }
            // The task runs outside the lock, so several workers can compute at once.
            if (job != null) execute(job);
        }
    }

    private boolean noWork() {
        for (Category c : Category.values())
            if (!queues.get(c).isEmpty() || !dimensionRoundRobin.get(c).isEmpty()) return false;
        return true;
    }

    /** Fair between categories; alternate global and per-dimension lanes so one world cannot starve others. */
    private Work<?> pollRoundRobin() {
        Category[] categories = Category.values();
        for (int i = 0; i < categories.length; i++) {
            int index = (nextCategory + i) % categories.length;
            Category category = categories[index];
            ArrayDeque<Work<?>> global = queues.get(category);
            ArrayDeque<String> rotation = dimensionRoundRobin.get(category);
            Work<?> job = null;
            // A category with global tasks and lanes A and B is served as A, global, B, global, A,
            // and so on. When only one kind has work, that kind is served every time.
            if (!rotation.isEmpty() && (global.isEmpty() || preferScoped.get(category))) {
                String dimension = rotation.removeFirst();
                ArrayDeque<Work<?>> lane = dimensionQueues.get(category).get(dimension);
                job = lane.pollFirst();
                if (!lane.isEmpty()) rotation.addLast(dimension);
                else dimensionQueues.get(category).remove(dimension);
                preferScoped.put(category, false);
            } else if (!global.isEmpty()) {
                job = global.pollFirst();
                preferScoped.put(category, true);
            }
            // The next poll starts at the category after the one just served, so each category
            // with work gets a turn before any gets a second.
            if (job != null) { nextCategory = (index + 1) % categories.length; return job; }
        }
        return null;
    }

    private static void increment(Work<?> job, Consumer<MutableCounters> increment) {
        increment.accept(job.categoryMetrics());
        if (job.dimensionMetrics() != null) increment.accept(job.dimensionMetrics());
    }

    private <R> void execute(Work<R> job) {
        // First expiry check: tasks left queued too long, or still held by a worker after close,
        // are dropped without computing.
        if (!running || System.nanoTime() - job.createdNanos() > maxAgeNanos) {
            increment(job, c -> c.expired.incrementAndGet());
            return;
        }
        increment(job, c -> c.executed.incrementAndGet());
        long start = System.nanoTime();
        R result;
        try {
            result = job.pureFunction().get();
        } catch (Throwable problem) {
            increment(job, c -> c.failures.incrementAndGet());
            System.err.println("[Airo's Performance] Worker " + job.category()
                    + (job.dimension() == null ? "" : " " + job.dimension())
                    + " failed: " + problem.getClass().getSimpleName() + ": " + problem.getMessage());
            return;
        } finally {
            // Runs even when the calculation throws, so failed calculations still add to worker
            // time.
            long elapsed = System.nanoTime() - start;
            increment(job, c -> c.nanos.addAndGet(elapsed));
        }
        // Second check: a result that took too long to compute is dropped before it reaches the
        // main thread.
        if (!running || System.nanoTime() - job.createdNanos() > maxAgeNanos) {
            increment(job, c -> c.expired.incrementAndGet());
            return;
        }
        try {
            job.mainThread().execute(() -> {
                // Third check, made on the main thread after any executor delay. Then stillValid
                // decides between applying the result and counting it expired; completed is
                // counted only after apply returns normally.
                if (!running || System.nanoTime() - job.createdNanos() > maxAgeNanos) {
                    increment(job, c -> c.expired.incrementAndGet()); return;
                }
                try {
                    if (job.stillValid().getAsBoolean()) {
                        job.apply().accept(result);
                        increment(job, c -> c.completed.incrementAndGet());
                    } else {
                        increment(job, c -> c.expired.incrementAndGet());
                    }
                } catch (Throwable problem) {
                    increment(job, c -> c.failures.incrementAndGet());
                    System.err.println("[Airo's Performance] Main thread apply " + job.category()
                            + " failed: " + problem.getClass().getSimpleName());
                }
            });
        } catch (RuntimeException failure) {
            increment(job, c -> c.failures.incrementAndGet());
        }
    }

    /**
     * The lock covers only the queue size. The counters are read one by one, so the returned
     * values are not taken at a single instant.
     */
    public Counters counters(Category category) {
        MutableCounters c = counters.get(category);
        if (c == null) throw new IllegalArgumentException("Unknown category");
        int size;
        synchronized (monitor) { size = queuedCountLocked(category); }
        return snapshot(c, size);
    }
    /**
     * Lists every dimension with counters in insertion order; a dimension without a live lane
     * reports 0 queued.
     */
    public List<ScopedCounters> dimensionCounters(Category category) {
        synchronized (monitor) {
            if (!dimensionCounters.containsKey(category)) throw new IllegalArgumentException("Unknown category");
            return dimensionCounters.get(category).entrySet().stream().map(entry -> {
                ArrayDeque<Work<?>> lane = dimensionQueues.get(category).get(entry.getKey());
                return new ScopedCounters(entry.getKey(), snapshot(entry.getValue(), lane == null ? 0 : lane.size()));
            }).toList();
        }
    }
    private static Counters snapshot(MutableCounters c, int queued) {
        return new Counters(c.accepted.get(), c.executed.get(), c.completed.get(), c.rejected.get(),
                c.failures.get(), c.expired.get(), c.nanos.get(), queued);
    }
    public boolean isRunning() { return running; }
    public int workerCount() { return workers.length; }

    /**
     * Queued tasks are discarded without being counted. The interrupt wakes workers blocked in
     * wait, which then return because running is false. A result still being computed is dropped
     * at the next expiry check.
     */
    @Override public void close() {
        synchronized (monitor) {
            running = false;
            for (Category c : Category.values()) { queues.get(c).clear(); dimensionQueues.get(c).clear(); dimensionRoundRobin.get(c).clear(); }
            monitor.notifyAll();
        }
        for (Thread thread : workers) thread.interrupt();
    }
}
