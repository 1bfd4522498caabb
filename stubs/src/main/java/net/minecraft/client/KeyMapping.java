// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named binding of a key: counts clicks and holds the down state. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        synchronized (KeyMapping.class) {
            ALL.put(name, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** click: one more click on every mapping bound to that key. */
    public static synchronized void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            // Every mapping bound to the key gets a click here, while the game passes a click to
            // only one mapping per key.
            mapping.clickCount++;
        }
    }

    /** set: the down state of every mapping bound to that key. */
    public static synchronized void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            mapping.m_7249_(down);
        }
    }

    /** resetMapping: rebuilds the key lookup after keys were changed. */
    public static synchronized void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    /** releaseAll: every mapping up. */
    public static synchronized void m_90829_() {
        for (KeyMapping mapping : ALL.values()) {
            // Only the down state is cleared, while the game's release also sets the click count
            // back to zero, so clicks pending before a screen opens stay pending here.
            mapping.isDown = false;
        }
    }

    /** Host lookup: the mapping constructed with that name, or null. */
    public static synchronized KeyMapping standinByName(String name) {
        return ALL.get(name);
    }

    /** consumeClick: true (and one click fewer) while clicks are pending. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() {
        return isDown;
    }

    /** setDown */
    public void m_7249_(boolean down) {
        isDown = down;
    }

    /** matches(keysym, scancode) */
    public boolean m_90832_(int keysym, int scancode) {
        if (keysym == InputConstants.f_84822_.m_84873_()) {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scancode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
    }

    /** Forge: the bound key. */
    public InputConstants.Key getKey() {
        return key;
    }

    /** setKey (call resetMapping afterwards, as the game does) */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }

    @Override
    public String toString() {
        return name + "=" + key.m_84874_();
    }
}
