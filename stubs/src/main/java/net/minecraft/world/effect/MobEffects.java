// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.effect;

/** The vanilla effects the mod names, under their intermediate names. */
public class MobEffects {
    /** MOVEMENT_SPEED */
    public static final MobEffect f_19596_ = new MobEffect("minecraft:speed");
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness");
    /** CONFUSION */
    public static final MobEffect f_19604_ = new MobEffect("minecraft:nausea");
    /** INVISIBILITY */
    public static final MobEffect f_19609_ = new MobEffect("minecraft:invisibility");
    /** HUNGER */
    public static final MobEffect f_19612_ = new MobEffect("minecraft:hunger");
    /** POISON */
    public static final MobEffect f_19614_ = new MobEffect("minecraft:poison");
    /** WITHER */
    public static final MobEffect f_19615_ = new MobEffect("minecraft:wither");
    /** UNLUCK (the "mildly cursed" prank) */
    public static final MobEffect f_19590_ = new MobEffect("minecraft:unluck");
    /** DARKNESS */
    public static final MobEffect f_216964_ = new MobEffect("minecraft:darkness");

    private MobEffects() {
    }
}
