// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The plain registry: values in registration order by id. When built with a default id, lookups of
 * an unknown id give the default value and unknown values give the default id (a defaulted registry).
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /**
     * The real MappedRegistry takes a Lifecycle here and has no default id; the defaulted
     * behaviour belongs to its DefaultedMappedRegistry subclass.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** register(ResourceKey, T, Lifecycle) in the real game; here just the key and the value. */
    public synchronized Holder.Reference<T> m_255290_(ResourceKey<T> valueKey, T value) {
        // There is no frozen check here, so registering works at any time; the real registry
        // throws once it is frozen.
        byId.put(valueKey.m_135782_(), value);
        byValue.put(value, valueKey.m_135782_());
        Holder.Reference<T> holder = new Holder.Reference<>(valueKey, value);
        holders.put(value, holder);
        return holder;
    }

    public Holder.Reference<T> register(ResourceKey<T> valueKey, T value) {
        return m_255290_(valueKey, value);
    }

    /** The holder of a registered value (what builtInRegistryHolder() gives). */
    public synchronized Holder.Reference<T> standinHolder(T value) {
        return holders.get(value);
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public synchronized Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new java.util.ArrayList<>(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
