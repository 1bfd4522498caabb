// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The built-in registries. Each one fills itself on its first lookup by loading the class that
 * holds its constants (Blocks, Items, Enchantments), so lookups by id work from the start.
 */
public class BuiltInRegistries {
    /** The sound ids the mod plays by name; each becomes a registered SoundEvent. */
    private static final String[] SOUND_IDS = {
        "ambient.cave", "block.bell.use", "block.fire.ambient", "block.powder_snow.step", "block.slime_block.step",
        "block.stone.break", "block.wooden_door.close", "block.wooden_door.open", "entity.bee.loop_aggressive",
        "entity.chicken.ambient", "entity.cod.flop", "entity.cow.ambient", "entity.creeper.primed",
        "entity.experience_orb.pickup", "entity.item.pickup", "entity.phantom.ambient", "entity.phantom.swoop",
        "entity.player.splash", "entity.slime.jump", "entity.villager.no", "entity.warden.agitated",
        "entity.warden.angry", "entity.warden.emerge", "entity.warden.heartbeat", "entity.warden.listening",
        "entity.warden.listening_angry", "entity.warden.roar", "entity.warden.sniff", "ui.button.click",
        "ui.toast.challenge_complete", "weather.rain"
    };

    /** Unknown ids give air, unregistered blocks give minecraft:air (a defaulted registry). */
    public static final Builtin<Block> BLOCK = new Builtin<>(Registries.BLOCK, mc("air"), BuiltInRegistries::loadBlocksAndItems);
    public static final Builtin<Item> ITEM = new Builtin<>(Registries.ITEM, mc("air"), BuiltInRegistries::loadBlocksAndItems);
    /**
     * Only the ids in SOUND_IDS are registered here; the real registry holds every vanilla sound
     * event from SoundEvents.
     */
    public static final Builtin<SoundEvent> SOUND_EVENT = new Builtin<>(Registries.SOUND_EVENT, null, BuiltInRegistries::registerSounds);
    public static final Builtin<Enchantment> ENCHANTMENT = new Builtin<>(Registries.ENCHANTMENT, null, Enchantments::init);

    /** BLOCK */
    public static final Builtin<Block> f_256975_ = BLOCK;
    /** ITEM */
    public static final Builtin<Item> f_257033_ = ITEM;
    /** SOUND_EVENT */
    public static final Builtin<SoundEvent> f_256894_ = SOUND_EVENT;

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }

    private static void loadBlocksAndItems() {
        Blocks.init();
        Items.init();
    }

    /** Registers SOUND_IDS as variable-range sound events. */
    private static void registerSounds() {
        for (String path : SOUND_IDS) {
            ResourceLocation id = mc(path);
            if (SOUND_EVENT.m_6612_(id).isEmpty()) {
                SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
            }
        }
    }

    /**
     * A built-in registry: before its first lookup it runs its bootstrap once (loading the class
     * whose constants register themselves), so a lookup by id finds every built-in value.
     */
    public static final class Builtin<T> extends MappedRegistry<T> {
        private volatile Runnable bootstrap;

        Builtin(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
            super(key, defaultId);
            this.bootstrap = bootstrap;
        }

        /**
         * Each registry fills itself on its first lookup here; in the real game Bootstrap
         * registers everything up front and then freezes the registries, so later register calls
         * throw there but succeed here.
         */
        private void boot() {
            Runnable r = bootstrap;
            if (r != null) {
                bootstrap = null;
                r.run();
            }
        }

        /** Registers value under id and returns it. */
        @SuppressWarnings("unchecked")
        public <V extends T> V register(ResourceLocation id, V value) {
            register(ResourceKey.m_135785_((ResourceKey<Registry<T>>) m_123023_(), id), (T) value);
            return value;
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            boot();
            return super.m_7981_(value);
        }

        @Override
        public T m_7745_(ResourceLocation id) {
            boot();
            return super.m_7745_(id);
        }

        @Override
        public Optional<T> m_6612_(ResourceLocation id) {
            boot();
            return super.m_6612_(id);
        }

        @Override
        public Set<ResourceLocation> m_6566_() {
            boot();
            return super.m_6566_();
        }

        @Override
        public Iterator<T> iterator() {
            boot();
            return super.iterator();
        }

        @Override
        public Holder.Reference<T> standinHolder(T value) {
            boot();
            Holder.Reference<T> holder = super.standinHolder(value);
            if (holder == null) {
                throw new IllegalStateException("Not registered in " + m_123023_().location() + ": " + value);
            }
            return holder;
        }
    }
}
