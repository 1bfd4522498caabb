// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.food;

/** A player's hunger: food level (0..20) and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** getFoodLevel */
    public int m_38702_() {
        return foodLevel;
    }

    /** setFoodLevel */
    public void m_38705_(int foodLevel) {
        // Clamped to 0..20 here; vanilla stores the value unclamped.
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    /** setSaturation */
    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }
}
