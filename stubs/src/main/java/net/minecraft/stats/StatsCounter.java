// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

/** Counts per statistic. */
public class StatsCounter {
    protected final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();

    /** increment(Player, Stat, int) */
    public void m_13023_(Player player, Stat<?> stat, int amount) {
        long value = (long) m_13015_(stat) + amount;
        m_6085_(player, stat, (int) Math.min(Integer.MAX_VALUE, value));
    }

    public void increment(Player player, Stat<?> stat, int amount) {
        m_13023_(player, stat, amount);
    }

    /** setValue(Player, Stat, int) */
    public synchronized void m_6085_(Player player, Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    /** getValue(Stat) */
    public synchronized int m_13015_(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }

    public int getValue(Stat<?> stat) {
        return m_13015_(stat);
    }
}
