// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

/** The server's scoreboard (the real one also sends every change to the players). */
public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    /** The server this scoreboard belongs to. */
    public MinecraftServer standinServer() {
        return server;
    }
}
