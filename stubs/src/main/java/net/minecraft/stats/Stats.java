// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    /** Stats.CUSTOM: statistics named by id. */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("minecraft:custom");
    public static final StatType<ResourceLocation> CUSTOM = f_12988_;
    /** Stats.ITEM_PICKED_UP */
    public static final StatType<Item> f_12984_ = new StatType<>("minecraft:picked_up");
    public static final StatType<Item> ITEM_PICKED_UP = f_12984_;
    /** Stats.PLAY_TIME: ticks played. */
    public static final ResourceLocation f_144255_ = new ResourceLocation("play_time");
    public static final ResourceLocation PLAY_TIME = f_144255_;
}
