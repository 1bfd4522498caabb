// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item;

public interface ArmorMaterial {
    int getDurabilityForType(ArmorItem.Type type);

    int getDefenseForType(ArmorItem.Type type);

    float getToughness();

    float getKnockbackResistance();

    String getName();

    /** getKnockbackResistance() */
    default float m_6649_() {
        return getKnockbackResistance();
    }
}
