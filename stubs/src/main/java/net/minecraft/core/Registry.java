// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Values by id. MappedRegistry is the implementation; BuiltInRegistries holds the game's. */
public interface Registry<T> extends Iterable<T> {
    /** key() */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey(T): the id of a value, or null (the default id in a defaulted registry). */
    ResourceLocation m_7981_(T value);

    /** get(ResourceLocation): the value, or null (the default value in a defaulted registry). */
    T m_7745_(ResourceLocation id);

    /** getOptional(ResourceLocation): the value registered under exactly that id. */
    Optional<T> m_6612_(ResourceLocation id);

    /** keySet() */
    Set<ResourceLocation> m_6566_();

    default ResourceKey<? extends Registry<T>> key() {
        return m_123023_();
    }

    default ResourceLocation getKey(T value) {
        return m_7981_(value);
    }

    default T get(ResourceLocation id) {
        return m_7745_(id);
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return m_6612_(id);
    }

    default Set<ResourceLocation> keySet() {
        return m_6566_();
    }

    /** containsKey(ResourceLocation) */
    default boolean m_7804_(ResourceLocation id) {
        return m_6612_(id).isPresent();
    }

    default boolean containsKey(ResourceLocation id) {
        return m_7804_(id);
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}
