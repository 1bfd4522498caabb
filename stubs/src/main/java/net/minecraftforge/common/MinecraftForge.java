// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: server, player, level and client events. */
    public static final IEventBus EVENT_BUS = new standin.SimpleEventBus("forge");

    private MinecraftForge() {
    }
}
