// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla 1.20.1 enchantments (constant names as in vanilla), registered under their ids. */
public class Enchantments {
    public static final Enchantment PROTECTION = register("protection", 4, false);
    public static final Enchantment FIRE_PROTECTION = register("fire_protection", 4, false);
    public static final Enchantment FEATHER_FALLING = register("feather_falling", 4, false);
    public static final Enchantment BLAST_PROTECTION = register("blast_protection", 4, false);
    public static final Enchantment PROJECTILE_PROTECTION = register("projectile_protection", 4, false);
    public static final Enchantment RESPIRATION = register("respiration", 3, false);
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", 1, false);
    public static final Enchantment THORNS = register("thorns", 3, false);
    public static final Enchantment DEPTH_STRIDER = register("depth_strider", 3, false);
    public static final Enchantment FROST_WALKER = register("frost_walker", 2, false);
    public static final Enchantment BINDING_CURSE = register("binding_curse", 1, true);
    public static final Enchantment SOUL_SPEED = register("soul_speed", 3, false);
    public static final Enchantment SWIFT_SNEAK = register("swift_sneak", 3, false);
    public static final Enchantment SHARPNESS = register("sharpness", 5, false);
    public static final Enchantment SMITE = register("smite", 5, false);
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods", 5, false);
    public static final Enchantment KNOCKBACK = register("knockback", 2, false);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", 2, false);
    public static final Enchantment MOB_LOOTING = register("looting", 3, false);
    public static final Enchantment SWEEPING_EDGE = register("sweeping", 3, false);
    public static final Enchantment BLOCK_EFFICIENCY = register("efficiency", 5, false);
    public static final Enchantment SILK_TOUCH = register("silk_touch", 1, false);
    public static final Enchantment UNBREAKING = register("unbreaking", 3, false);
    public static final Enchantment BLOCK_FORTUNE = register("fortune", 3, false);
    public static final Enchantment POWER_ARROWS = register("power", 5, false);
    public static final Enchantment PUNCH_ARROWS = register("punch", 2, false);
    public static final Enchantment FLAMING_ARROWS = register("flame", 1, false);
    public static final Enchantment INFINITY_ARROWS = register("infinity", 1, false);
    public static final Enchantment FISHING_LUCK = register("luck_of_the_sea", 3, false);
    public static final Enchantment FISHING_SPEED = register("lure", 3, false);
    public static final Enchantment LOYALTY = register("loyalty", 3, false);
    public static final Enchantment IMPALING = register("impaling", 5, false);
    public static final Enchantment RIPTIDE = register("riptide", 3, false);
    public static final Enchantment CHANNELING = register("channeling", 1, false);
    public static final Enchantment MULTISHOT = register("multishot", 1, false);
    public static final Enchantment QUICK_CHARGE = register("quick_charge", 3, false);
    public static final Enchantment PIERCING = register("piercing", 4, false);
    public static final Enchantment MENDING = register("mending", 1, false);
    public static final Enchantment VANISHING_CURSE = register("vanishing_curse", 1, true);

    /**
     * Only the maximum level and the curse flag are kept. Vanilla's rarity, category, equipment
     * slots, treasure flag and compatibility rules are not modelled, so for example mending is not
     * treasure-only here.
     */
    private static Enchantment register(String name, int maxLevel, boolean curse) {
        return BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation("minecraft", name), new Enchantment(maxLevel, curse));
    }

    /** Forces the constants to be made and registered. */
    public static void init() {
    }
}
