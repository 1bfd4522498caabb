// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private Component displayName;

    public Objective(Scoreboard scoreboard, String name, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
