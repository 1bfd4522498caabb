// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The items of the stand-in, registered under minecraft:<lower-case name>. Every block of Blocks
 * (except air, fluids and fire) also gets its block item. Intermediate names are the ones the mod uses.
 */
public class Items {
    /**
     * AIR is a plain Item registered by name in this stub, whereas vanilla makes it an AirItem
     * tied to Blocks.AIR.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item CARVED_PUMPKIN = block(Blocks.CARVED_PUMPKIN);
    public static final Item BARRIER = block(Blocks.BARRIER);
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    /**
     * Map, filled map and enchanted book are plain Items here. In vanilla they are EmptyMapItem,
     * MapItem and EnchantedBookItem, and none of their behaviour exists in this stub.
     */
    public static final Item MAP = item("map");
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item BUNDLE = register("bundle", new BundleItem(new Item.Properties().stacksTo(1)));
    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item ARROW = item("arrow");
    /**
     * Apple, bread, cooked beef and golden apple carry no food properties in this stub, unlike
     * vanilla, where each one is given food values.
     */
    public static final Item APPLE = item("apple");
    public static final Item BREAD = item("bread");
    public static final Item COOKED_BEEF = item("cooked_beef");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    /**
     * Ender pearl, snowball, egg and the buckets set only a stack size here, and the elytra sets
     * only a durability. Vanilla gives them EnderpearlItem, SnowballItem, EggItem, BucketItem and
     * ElytraItem with their use behaviour.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item EGG = register("egg", new Item(new Item.Properties().stacksTo(16)));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NAME_TAG = item("name_tag");
    public static final Item COMPASS = item("compass");
    public static final Item CLOCK = item("clock");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item WOODEN_SWORD = sword("wooden_sword", 59);
    public static final Item STONE_SWORD = sword("stone_sword", 131);
    public static final Item IRON_SWORD = sword("iron_sword", 250);
    public static final Item GOLDEN_SWORD = sword("golden_sword", 32);
    public static final Item DIAMOND_SWORD = sword("diamond_sword", 1561);
    public static final Item NETHERITE_SWORD = sword("netherite_sword", 2031);
    /**
     * Pickaxes, bow and shield are plain Items with only a durability in this stub. Vanilla makes
     * them PickaxeItem, BowItem and ShieldItem, so digging speed, shooting and blocking are absent
     * here.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().durability(250)));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(new Item.Properties().durability(2031)));
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item TURTLE_HELMET = armor("turtle_helmet", ArmorMaterials.TURTLE, ArmorItem.Type.HELMET);
    public static final Item LEATHER_HELMET = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS);
    public static final Item LEATHER_BOOTS = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS);
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE);
    public static final Item GOLDEN_LEGGINGS = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS);
    public static final Item GOLDEN_BOOTS = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS);

    /** AIR */
    public static final Item f_41852_ = AIR;
    /** CARVED_PUMPKIN */
    public static final Item f_42047_ = CARVED_PUMPKIN;
    /** BARRIER */
    public static final Item f_42127_ = BARRIER;
    /** DIAMOND */
    public static final Item f_42415_ = DIAMOND;
    /** EMERALD */
    public static final Item f_42616_ = EMERALD;
    /** MAP */
    public static final Item f_42676_ = MAP;
    /** ELYTRA */
    public static final Item f_42741_ = ELYTRA;

    static {
        List<Block> missing = new ArrayList<>();
        for (Block block : Blocks.all()) {
            if (block != Blocks.AIR && block != Blocks.WATER && block != Blocks.LAVA && block != Blocks.FIRE
                    && !BuiltInRegistries.ITEM.containsKey(block.registryId())) {
                missing.add(block);
            }
        }
        for (Block block : missing) {
            register(block.registryId().getPath(), new BlockItem(block, new Item.Properties()));
        }
    }

    private static <T extends Item> T register(String name, T item) {
        return BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", name), item);
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item block(Block block) {
        return register(block.registryId().getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item sword(String name, int durability) {
        return register(name, new SwordItem(new Item.Properties().durability(durability)));
    }

    private static Item armor(String name, ArmorMaterial material, ArmorItem.Type type) {
        return register(name, new ArmorItem(material, type, new Item.Properties()));
    }

    /** Forces the constants to be made and registered. */
    public static void init() {
    }
}
