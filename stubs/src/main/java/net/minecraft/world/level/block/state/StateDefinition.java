// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one block: one per combination of its property values. */
public class StateDefinition {
    private final Block owner;
    private final Map<String, Property<?>> propertiesByName = new LinkedHashMap<>();
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    /**
     * Duplicate names, invalid names and properties with fewer than two values pass without error
     * here, while the game's state definition builder rejects them with IllegalArgumentException.
     */
    public StateDefinition(Block owner, List<Property<?>> properties) {
        this.owner = owner;
        for (Property<?> property : properties) {
            propertiesByName.put(property.getName(), property);
        }
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(property, value);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            BlockState state = new BlockState(owner, values);
            states.add(state);
            byValues.put(values, state);
        }
    }

    public BlockState any() {
        return states.get(0);
    }

    /** getProperty(String): the property with that name, or null. */
    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    public Property<?> m_61081_(String name) {
        return getProperty(name);
    }

    BlockState find(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }
}
