// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/** A block type: its map colour, whether it collides, its fluid, its properties and states. */
public class Block {
    private final Properties properties;
    private final StateDefinition stateDefinition;
    private final BlockState defaultState;

    /**
     * States come from these Properties here, while in Minecraft a block declares its state
     * properties by overriding createBlockStateDefinition.
     */
    public Block(Properties properties) {
        this.properties = properties;
        this.stateDefinition = new StateDefinition(this, properties.stateProperties);
        BlockState state = stateDefinition.any();
        for (Map.Entry<Property<?>, Comparable<?>> e : properties.defaults.entrySet()) {
            state = with(state, e.getKey(), e.getValue());
        }
        this.defaultState = state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, Property property, Comparable value) {
        return state.setValue(property, value);
    }

    // ---- states ----

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockState m_49966_() {
        return defaultBlockState();
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public StateDefinition m_49965_() {
        return getStateDefinition();
    }

    /** getId(BlockState): the numeric id of a state (0, air, for null). */
    public static int getId(BlockState state) {
        return state == null ? 0 : state.id();
    }

    public static int m_49956_(BlockState state) {
        return getId(state);
    }

    // ---- identity and names ----

    public Holder.Reference<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.standinHolder(this);
    }

    public Holder.Reference<Block> m_204297_() {
        return builtInRegistryHolder();
    }

    /** The registry id, such as minecraft:stone. */
    public ResourceLocation registryId() {
        return BuiltInRegistries.BLOCK.getKey(this);
    }

    public String idString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }

    public String getDescriptionId() {
        ResourceLocation id = registryId();
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** getName(): the English name, derived from the id (stone_bricks gives "Stone Bricks"). */
    public Component getName() {
        // Minecraft's getName returns a translatable component keyed by getDescriptionId, but this
        // stub builds the text from the id path.
        return Component.m_237113_(Item.englishName(registryId().getPath()));
    }

    // ---- behaviour ----

    public MapColor mapColor() {
        return properties.mapColor;
    }

    public boolean hasCollision() {
        return properties.hasCollision;
    }

    public boolean isAirBlock() {
        return properties.isAir;
    }

    public FluidState fluidState(BlockState state) {
        if (properties.fluid == null) {
            return FluidState.EMPTY;
        }
        int level = state.hasProperty(BlockStateProperties.LEVEL) ? state.getValue(BlockStateProperties.LEVEL) : 0;
        int amount = level == 0 || level >= 8 ? 8 : 8 - level;
        return new FluidState(properties.fluid, amount);
    }

    /**
     * Tests only the block below when a support predicate is set, while in Minecraft each block
     * overrides canSurvive with its own checks.
     */
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        if (properties.support == null || level == null) {
            return true;
        }
        return properties.support.test(level.m_8055_(pos.m_7495_()));
    }

    public MenuProvider menuProvider(BlockState state, Level level, BlockPos pos) {
        if (!properties.hasMenu) {
            return null;
        }
        // The factory always yields a null menu, unlike Minecraft, where a crafting table's
        // provider opens a crafting menu.
        return new SimpleMenuProvider((containerId, inventory, player) -> null, getName());
    }

    @Override
    public String toString() {
        return "Block{" + idString() + "}";
    }

    /** How a block behaves; built with the chained setters. */
    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        boolean isAir;
        boolean transparent;
        boolean replaceable;
        boolean hasMenu;
        String fluid;
        Predicate<BlockState> support;
        final List<Property<?>> stateProperties = new ArrayList<>();
        final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.transparent = true;
            return this;
        }

        public Properties air() {
            // Minecraft's air() only marks the block as air, but here it also makes it replaceable
            // and collision-free.
            this.isAir = true;
            this.replaceable = true;
            return noCollission();
        }

        public Properties noOcclusion() {
            this.transparent = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties liquid(String fluid) {
            // Minecraft's liquid() takes no fluid and only marks the block liquid. Here it also
            // names the fluid, makes the block replaceable and collision-free and adds LEVEL.
            this.fluid = fluid;
            this.replaceable = true;
            this.stateProperties.add(BlockStateProperties.LEVEL);
            return noCollission();
        }

        public Properties menu() {
            this.hasMenu = true;
            return this;
        }

        public Properties survivesOn(Predicate<BlockState> below) {
            this.support = below;
            return this;
        }

        public Properties property(Property<?> property) {
            this.stateProperties.add(property);
            return this;
        }

        /** A property whose value in the default state is defaultValue. */
        public <T extends Comparable<T>> Properties property(Property<T> property, T defaultValue) {
            this.stateProperties.add(property);
            this.defaults.put(property, defaultValue);
            return this;
        }
    }
}
