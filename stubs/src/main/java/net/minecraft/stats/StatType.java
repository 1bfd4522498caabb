// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A kind of statistic (custom, items picked up, ...); one Stat per value. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> map = new ConcurrentHashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    /** get(T): the statistic of that value, always the same object. */
    public Stat<T> m_12902_(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public Stat<T> get(T value) {
        return m_12902_(value);
    }

    public String standinName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
