// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Key codes as GLFW numbers them; one shared {@link Key} object per (type, code). */
public class InputConstants {
    /** UNKNOWN: the key of an unbound mapping. */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate */
        public synchronized Key m_84895_(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_() {
            return type;
        }

        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** getName */
        public String m_84874_() {
            // Keyboard names here use the key number, such as key.keyboard.65, while Minecraft
            // names them by the key, such as key.keyboard.a.
            return value == -1 ? "key.keyboard.unknown" : type.prefix + "." + value;
        }

        @Override
        public String toString() {
            return m_84874_();
        }
    }
}
