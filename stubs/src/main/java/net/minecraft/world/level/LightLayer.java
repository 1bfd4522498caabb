// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK;
}
