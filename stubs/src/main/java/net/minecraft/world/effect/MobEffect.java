// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.effect;

/** A kind of status effect, known by its registry id. */
public class MobEffect {
    /**
     * The game gets effect ids from the registry, not from a field.
     */
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    /** The registry id, e.g. "minecraft:slowness". */
    public String standinId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
