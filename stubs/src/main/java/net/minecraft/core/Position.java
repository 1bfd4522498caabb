// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

public interface Position {
    /** x() */
    double m_7096_();

    /** y() */
    double m_7098_();

    /** z() */
    double m_7094_();
}
