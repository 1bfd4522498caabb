// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block state property with a finite set of values. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * With no equals or hashCode, two properties with the same name are different map keys here,
     * while the game compares them by name and value class.
     */
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract Collection<T> getPossibleValues();

    /** The text form of a value, as written in block state NBT. */
    public abstract String getName(T value);

    /** getValue(String): the value whose text form is text, if any. */
    public abstract Optional<T> getValue(String text);

    public Optional<T> m_6215_(String text) {
        return getValue(text);
    }

    @Override
    public String toString() {
        return "Property{" + name + "}";
    }
}
