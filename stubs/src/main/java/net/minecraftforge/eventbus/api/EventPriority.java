// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;
}
