// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.material;

/** The fluid in a block: none, water or lava, with its amount (8 for a source). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", 0);

    private final String fluid;
    private final int amount;

    public FluidState(String fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /** "empty", "water" or "lava". */
    public String fluid() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return amount == 0;
    }

    /** isEmpty() */
    public boolean m_76178_() {
        return isEmpty();
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + ", " + amount + "}";
    }
}
