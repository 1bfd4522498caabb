// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    /** The running server of the host, or null before it starts and after it stops. */
    public static MinecraftServer getCurrentServer() {
        return standin.Host.server;
    }
}
