// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

/** Graphics quality. */
public enum GraphicsStatus {
    FAST, FANCY, FABULOUS;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
