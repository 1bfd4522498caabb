/*
 * Keeps the current server in a static field so the war hooks can reach its faction data; until
 * setServer supplies one, requests pass and war starts and ends are not recorded.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.server.MinecraftServer;

public final class AirosFactionRuntime {
    private static MinecraftServer server;

    private AirosFactionRuntime() {}

    public static void setServer(MinecraftServer current) {
        server = current;
    }

    public static boolean canRequestWar(String fromTeam, String toTeam) {
        // With the war_cooldowns toggle off, any request is allowed without looking at the saved
        // data.
        if (!AirosFactionConfig.isEnabled("war_cooldowns")) return true;
        // Copied to a local so the null check and the later use read the same value.
        MinecraftServer current = server;
        if (current == null) return true;
        return !AirosFactionData.get(current).isWarCoolingDown(fromTeam, toTeam);
    }

    public static void onWarAccepted(String fromTeam, String toTeam) {
        MinecraftServer current = server;
        if (current == null) return;
        AirosFactionData.get(current).startWar(fromTeam, toTeam);
    }

    public static void onWarEnded(String firstTeam, String secondTeam) {
        MinecraftServer current = server;
        if (current == null) return;
        AirosFactionData.get(current).endWar(firstTeam, secondTeam);
    }
}
