// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/** The game rules of a server, each a boolean or an int by key. */
public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();

    /** keepInventory */
    public static final Key<BooleanValue> f_46133_ = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = f_46133_;
    /** doDaylightCycle */
    public static final Key<BooleanValue> f_46140_ = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = f_46140_;
    /** showDeathMessages */
    public static final Key<BooleanValue> f_46142_ = bool("showDeathMessages", true);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = f_46142_;

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) {
            rules.put(key, key.create());
        }
    }

    private static Key<BooleanValue> bool(String id, boolean value) {
        Key<BooleanValue> key = new Key<>(id, () -> new BooleanValue(value));
        KEYS.put(id, key);
        return key;
    }

    /** getRule(Key) */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.get(key);
    }

    public <T extends Value<T>> T getRule(Key<T> key) {
        return m_46170_(key);
    }

    /** getBoolean(Key) */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return m_46207_(key);
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final java.util.function.Supplier<T> factory;

        Key(String id, java.util.function.Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        T create() {
            return factory.get();
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        /** serialize() */
        public abstract String m_5831_();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        /** get() */
        public boolean m_46223_() {
            return value;
        }

        public boolean get() {
            return value;
        }

        /** set(boolean, MinecraftServer) */
        public void m_46246_(boolean value, MinecraftServer server) {
            // The server argument is ignored here, whereas vanilla passes it to onChanged, which
            // runs the rule's change callback.
            this.value = value;
        }

        public void set(boolean value, MinecraftServer server) {
            m_46246_(value, server);
        }

        @Override
        public String m_5831_() {
            return Boolean.toString(value);
        }
    }
}
