// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One state of a block: the block plus a value for each of its properties. States are made once
 * per block (see StateDefinition), so two equal states are the same object.
 */
public class BlockState {
    private static final List<BlockState> BY_ID = new ArrayList<>();

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final int id;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
        synchronized (BY_ID) {
            this.id = BY_ID.size();
            BY_ID.add(this);
        }
    }

    /** The numeric id of this state (what Block.getId answers). */
    public int id() {
        return id;
    }

    public static BlockState byId(int id) {
        synchronized (BY_ID) {
            return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null;
        }
    }

    public Block getBlock() {
        return block;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean m_60713_(Block other) {
        return is(other);
    }

    public boolean isAir() {
        return block.isAirBlock();
    }

    public boolean m_60795_() {
        return isAir();
    }

    // ---- properties ----

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.getStateDefinition().find(changed);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        return setValue(property, value);
    }

    // ---- world queries ----

    /** getMapColor(level, pos): the colour this block shows on maps. */
    public MapColor getMapColor(Level level, BlockPos pos) {
        return block.mapColor();
    }

    public MapColor m_284242_(Level level, BlockPos pos) {
        return getMapColor(level, pos);
    }

    /** blocksMotion(): a solid block that stops movement (what a player can stand on). */
    public boolean blocksMotion() {
        return block.hasCollision();
    }

    public boolean m_280555_() {
        return blocksMotion();
    }

    public FluidState getFluidState() {
        return block.fluidState(this);
    }

    public FluidState m_60819_() {
        return getFluidState();
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return getCollisionShape(level, pos);
    }

    /** canSurvive(level, pos): whether the block can stay at pos (plants and torches need support below). */
    public boolean canSurvive(Level level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public boolean m_60710_(Level level, BlockPos pos) {
        return canSurvive(level, pos);
    }

    /** getMenuProvider(level, pos): the menu this block opens when used, or null. */
    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return block.menuProvider(this, level, pos);
    }

    public MenuProvider m_60750_(Level level, BlockPos pos) {
        return getMenuProvider(level, pos);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("Block{").append(block.idString()).append('}');
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                b.append(first ? "" : ",").append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
                first = false;
            }
            b.append(']');
        }
        return b.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String nameOf(Property property, Comparable value) {
        return property.getName(value);
    }
}
