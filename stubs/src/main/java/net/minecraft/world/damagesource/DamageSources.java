// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

/** Factory of the damage sources the host uses (console kill, tests). */
public class DamageSources {
    public DamageSource generic() {
        // A fresh source per call; the game hands back one cached instance.
        return new DamageSource("generic");
    }

    /** What /kill uses. */
    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }
}
