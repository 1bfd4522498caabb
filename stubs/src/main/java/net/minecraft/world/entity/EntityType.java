// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: its id, name, size and how to make one. */
public class EntityType<T extends Entity> {
    /** BEE */
    public static final EntityType<Bee> f_20550_ = new EntityType<>(Bee::new, "minecraft:bee", "Bee", 0.7F, 0.6F);
    /** CHICKEN */
    public static final EntityType<Chicken> f_20555_ = new EntityType<>(Chicken::new, "minecraft:chicken", "Chicken", 0.4F, 0.7F);
    /** COW */
    public static final EntityType<Cow> f_20557_ = new EntityType<>(Cow::new, "minecraft:cow", "Cow", 0.9F, 1.4F);
    /** SHEEP */
    public static final EntityType<Sheep> f_20520_ = new EntityType<>(Sheep::new, "minecraft:sheep", "Sheep", 0.9F, 1.3F);
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = new EntityType<>(Villager::new, "minecraft:villager", "Villager", 0.6F, 1.95F);
    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new, "minecraft:lightning_bolt", "Lightning Bolt", 0.0F, 0.0F);
    /** ITEM */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, "minecraft:item", "Item", 0.25F, 0.25F);
    /** FALLING_BLOCK */
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = new EntityType<>(FallingBlockEntity::new, "minecraft:falling_block", "Falling Block", 0.98F, 0.98F);
    /** PLAYER: players are made by the player list (or the client), never by the type. */
    public static final EntityType<Player> PLAYER = new EntityType<>(null, "minecraft:player", "Player", 0.6F, 1.8F);

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final String id;
    private final String name;
    /**
     * Fixed per type; in the game an entity's size can change with pose or scale, as for a
     * crouching player or a baby animal.
     */
    private final float width;
    private final float height;
    private Holder.Reference<EntityType<?>> holder;

    public EntityType(EntityFactory<T> factory, String id, String name, float width, float height) {
        this.factory = factory;
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /** create: a new entity of this type in the level (not yet added to it). */
    public T m_20615_(Level level) {
        // The game also returns null when the type's feature flags are not enabled in the level;
        // no such check here.
        return factory == null ? null : factory.create(this, level);
    }

    /** builtInRegistryHolder: this type with its registry key. */
    public Holder.Reference<EntityType<?>> m_204041_() {
        // Built on first call from the id, not the holder the game's built-in registry binds.
        if (holder == null) {
            holder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, new ResourceLocation(id)), this);
        }
        return holder;
    }

    /** The registry id, e.g. "minecraft:cow". */
    public String standinId() {
        return id;
    }

    public String standinName() {
        return name;
    }

    public float standinWidth() {
        return width;
    }

    public float standinHeight() {
        return height;
    }

    @Override
    public String toString() {
        return id;
    }
}
