// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;

/**
 * The client's copy of the level the local player is in. It shares the server level's storage
 * (blocks, entities, time), as the client would after receiving every chunk and update.
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
        this.serverLevel = serverLevel;
    }

    /** Host: the server level this client level mirrors. */
    public ServerLevel standinServerLevel() {
        return serverLevel;
    }
}
