// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/**
 * The blocks of the stand-in, each registered under minecraft:<lower-case name> with its 1.20.1
 * map colour. Intermediate names are the ones the mod uses.
 */
public class Blocks {
    private static final List<Block> ALL = new ArrayList<>();

    public static final Block AIR = register("air", Block.Properties.of().mapColor(MapColor.NONE).air());
    public static final Block STONE = register("stone", Block.Properties.of().mapColor(MapColor.STONE));
    public static final Block GRANITE = register("granite", Block.Properties.of().mapColor(MapColor.DIRT));
    public static final Block DIORITE = register("diorite", Block.Properties.of().mapColor(MapColor.QUARTZ));
    public static final Block ANDESITE = register("andesite", Block.Properties.of().mapColor(MapColor.STONE));
    public static final Block COBBLESTONE = register("cobblestone", Block.Properties.of().mapColor(MapColor.STONE));
    public static final Block DEEPSLATE = register("deepslate", Block.Properties.of().mapColor(MapColor.DEEPSLATE));
    public static final Block BEDROCK = register("bedrock", Block.Properties.of().mapColor(MapColor.STONE));
    public static final Block DIRT = register("dirt", Block.Properties.of().mapColor(MapColor.DIRT));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block.Properties.of().mapColor(MapColor.DIRT));
    public static final Block PODZOL = register("podzol", Block.Properties.of().mapColor(MapColor.PODZOL));
    public static final Block GRASS_BLOCK = register("grass_block", Block.Properties.of().mapColor(MapColor.GRASS).property(BlockStateProperties.SNOWY, false));
    public static final Block MOSS_BLOCK = register("moss_block", Block.Properties.of().mapColor(MapColor.COLOR_GREEN));
    public static final Block CLAY = register("clay", Block.Properties.of().mapColor(MapColor.CLAY));
    public static final Block SAND = register("sand", Block.Properties.of().mapColor(MapColor.SAND));
    public static final Block RED_SAND = register("red_sand", Block.Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block SANDSTONE = register("sandstone", Block.Properties.of().mapColor(MapColor.SAND));
    public static final Block GRAVEL = register("gravel", Block.Properties.of().mapColor(MapColor.STONE));
    /**
     * The oak log has a fixed WOOD colour and no axis property. Minecraft's oak log is WOOD on its
     * ends and PODZOL on its sides, chosen by its axis.
     */
    public static final Block OAK_LOG = register("oak_log", Block.Properties.of().mapColor(MapColor.WOOD));
    public static final Block OAK_PLANKS = register("oak_planks", Block.Properties.of().mapColor(MapColor.WOOD));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", Block.Properties.of().mapColor(MapColor.PODZOL));
    public static final Block OAK_LEAVES = register("oak_leaves", Block.Properties.of().mapColor(MapColor.PLANT).noOcclusion());
    public static final Block GLASS = register("glass", Block.Properties.of().mapColor(MapColor.NONE).noOcclusion());
    public static final Block WATER = register("water", Block.Properties.of().mapColor(MapColor.WATER).liquid("water"));
    public static final Block LAVA = register("lava", Block.Properties.of().mapColor(MapColor.FIRE).liquid("lava"));
    public static final Block ICE = register("ice", Block.Properties.of().mapColor(MapColor.ICE).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block.Properties.of().mapColor(MapColor.ICE));
    public static final Block SNOW_BLOCK = register("snow_block", Block.Properties.of().mapColor(MapColor.SNOW));
    /**
     * Snow here never collides and stays replaceable at any LAYERS value. In Minecraft, layers
     * above one collide and only a single layer is replaceable.
     */
    public static final Block SNOW = register("snow", Block.Properties.of().mapColor(MapColor.SNOW).noCollission().replaceable().property(BlockStateProperties.LAYERS));
    public static final Block OBSIDIAN = register("obsidian", Block.Properties.of().mapColor(MapColor.COLOR_BLACK));
    public static final Block NETHERRACK = register("netherrack", Block.Properties.of().mapColor(MapColor.NETHER));
    public static final Block SOUL_SAND = register("soul_sand", Block.Properties.of().mapColor(MapColor.COLOR_BROWN));
    public static final Block END_STONE = register("end_stone", Block.Properties.of().mapColor(MapColor.SAND));
    public static final Block TERRACOTTA = register("terracotta", Block.Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block WHITE_WOOL = register("white_wool", Block.Properties.of().mapColor(MapColor.SNOW));
    public static final Block QUARTZ_BLOCK = register("quartz_block", Block.Properties.of().mapColor(MapColor.QUARTZ));
    public static final Block IRON_BLOCK = register("iron_block", Block.Properties.of().mapColor(MapColor.METAL));
    public static final Block GOLD_BLOCK = register("gold_block", Block.Properties.of().mapColor(MapColor.GOLD));
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block.Properties.of().mapColor(MapColor.DIAMOND));
    public static final Block EMERALD_BLOCK = register("emerald_block", Block.Properties.of().mapColor(MapColor.EMERALD));
    public static final Block GRASS = register("grass", Block.Properties.of().mapColor(MapColor.PLANT).noCollission().replaceable().survivesOn(Blocks::isSoil));
    /**
     * Tall grass here is one block with no HALF property, unlike Minecraft's two-block plant.
     */
    public static final Block TALL_GRASS = register("tall_grass", Block.Properties.of().mapColor(MapColor.PLANT).noCollission().replaceable().survivesOn(Blocks::isSoil));
    public static final Block DANDELION = register("dandelion", Block.Properties.of().mapColor(MapColor.PLANT).noCollission().survivesOn(Blocks::isSoil));
    public static final Block POPPY = register("poppy", Block.Properties.of().mapColor(MapColor.PLANT).noCollission().survivesOn(Blocks::isSoil));
    public static final Block COBWEB = register("cobweb", Block.Properties.of().mapColor(MapColor.WOOL).noCollission());
    public static final Block TORCH = register("torch", Block.Properties.of().mapColor(MapColor.NONE).noCollission().survivesOn(BlockState::blocksMotion));
    public static final Block FIRE = register("fire", Block.Properties.of().mapColor(MapColor.FIRE).noCollission().replaceable());
    /**
     * Only the block below is checked. Minecraft's cactus also breaks when a solid block or lava
     * is beside it.
     */
    public static final Block CACTUS = register("cactus", Block.Properties.of().mapColor(MapColor.PLANT).noOcclusion().property(BlockStateProperties.AGE_15).survivesOn(s -> s.is(SAND) || s.is(RED_SAND) || s.is(Blocks.CACTUS)));
    public static final Block MAGMA_BLOCK = register("magma_block", Block.Properties.of().mapColor(MapColor.NETHER));
    public static final Block CAMPFIRE = register("campfire", Block.Properties.of().mapColor(MapColor.PODZOL).noOcclusion().property(BlockStateProperties.LIT, true));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", Block.Properties.of().mapColor(MapColor.PODZOL).noOcclusion().property(BlockStateProperties.LIT, true));
    public static final Block PUMPKIN = register("pumpkin", Block.Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", Block.Properties.of().mapColor(MapColor.COLOR_ORANGE));
    public static final Block BARRIER = register("barrier", Block.Properties.of().mapColor(MapColor.NONE).noOcclusion());
    public static final Block CRAFTING_TABLE = register("crafting_table", Block.Properties.of().mapColor(MapColor.WOOD).menu());
    public static final Block FURNACE = register("furnace", Block.Properties.of().mapColor(MapColor.STONE).menu().property(BlockStateProperties.LIT, false));
    public static final Block CHEST = register("chest", Block.Properties.of().mapColor(MapColor.WOOD).noOcclusion().menu());
    public static final Block BARREL = register("barrel", Block.Properties.of().mapColor(MapColor.WOOD).menu());
    public static final Block ENDER_CHEST = register("ender_chest", Block.Properties.of().mapColor(MapColor.STONE).noOcclusion().menu());
    public static final Block ANVIL = register("anvil", Block.Properties.of().mapColor(MapColor.METAL).noOcclusion().menu());

    /** AIR */
    public static final Block f_50016_ = AIR;
    /** COBWEB */
    public static final Block f_50033_ = COBWEB;
    /** TORCH */
    public static final Block f_50081_ = TORCH;
    /** CACTUS */
    public static final Block f_50128_ = CACTUS;
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = MAGMA_BLOCK;
    /** CAMPFIRE */
    public static final Block f_50683_ = CAMPFIRE;
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = SOUL_CAMPFIRE;
    /** ANVIL */
    public static final Block f_50322_ = ANVIL;

    private static Block register(String name, Block.Properties properties) {
        Block block = new Block(properties);
        ALL.add(block);
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", name), block);
    }

    /** Every block above, in registration order. */
    public static List<Block> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** Forces the constants to be made and registered. */
    public static void init() {
    }

    static boolean isSoil(BlockState state) {
        return state.is(GRASS_BLOCK) || state.is(DIRT) || state.is(COARSE_DIRT) || state.is(PODZOL) || state.is(MOSS_BLOCK);
    }
}
