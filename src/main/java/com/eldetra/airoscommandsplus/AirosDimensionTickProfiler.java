/*
 * Times ticks for each dimension name through begin and end pairs. It keeps a count, the last
 * duration, a running mean and a peak for each name, and samples() returns one record per name in
 * first-seen order.
 */
package com.eldetra.airoscommandsplus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-dimension tick timing.
 */
public final class AirosDimensionTickProfiler {
    public record Sample(
            String dimension,
            long ticks,
            double meanMs,
            double lastMs,
            double peakMs
    ) {
    }

    private static final class State {
        /**
         * Zero marks that no measurement is open, so an end without a matching begin, or a second
         * end, is ignored.
         */
        long startedAtNanos;
        long samples;
        double meanMs;
        double lastMs;
        double peakMs;
    }

    // Caps the number of tracked dimensions.
    private static final int MAX_DIMENSIONS = 64;

    private final Map<String, State> dimensions = new LinkedHashMap<>();

    public void begin(String dimension) {
        if (dimension == null || dimension.isBlank()) return;
        State state = dimensions.get(dimension);
        if (state == null) {
            if (dimensions.size() >= MAX_DIMENSIONS) return;
            state = new State();
            dimensions.put(dimension, state);
        }
        state.startedAtNanos = System.nanoTime();
    }

    public void end(String dimension) {
        State state = dimensions.get(dimension);
        if (state == null || state.startedAtNanos == 0L) return;
        // Math.max keeps the duration from going below zero; the nanosecond difference is divided
        // by one million to give milliseconds.
        double elapsed = Math.max(0L, System.nanoTime() - state.startedAtNanos) / 1_000_000.0;
        state.startedAtNanos = 0L;
        state.samples++;
        state.lastMs = elapsed;
        // The first sample sets the mean directly; after that each sample moves it 5% toward the
        // new value. For example, 10 ms then 30 ms gives 10 × 0.95 + 30 × 0.05 = 11 ms.
        state.meanMs = state.samples == 1L
                ? elapsed
                : state.meanMs * 0.95 + elapsed * 0.05;
        // The peak only grows; only clear() resets it, together with everything else.
        state.peakMs = Math.max(state.peakMs, elapsed);
    }

    public List<Sample> samples() {
        // Each record copies the current values, so later ticks do not change a list that was
        // already returned.
        return dimensions.entrySet().stream()
                .map(e -> new Sample(
                        e.getKey(),
                        e.getValue().samples,
                        e.getValue().meanMs,
                        e.getValue().lastMs,
                        e.getValue().peakMs
                ))
                .toList();
    }

    public void clear() {
        dimensions.clear();
    }
}
