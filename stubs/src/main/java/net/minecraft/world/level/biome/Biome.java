// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.biome;

/** A biome; its id is what the biome registry gives for it. */
public class Biome {
    /**
     * Holds only a name; Minecraft's Biome holds climate, effects and generation settings instead.
     */
    private final String standinName;

    public Biome(String standinName) {
        this.standinName = standinName;
    }

    @Override
    public String toString() {
        return "Biome[" + standinName + "]";
    }
}
