// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    /** getName() */
    public abstract String m_5758_();

    /** getPlayers() */
    public abstract Collection<String> m_6809_();

    /** isAllowFriendlyFire() */
    public abstract boolean m_6260_();
}
