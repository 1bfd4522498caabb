// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Registered textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    /** register(ResourceLocation, AbstractTexture): a texture already there is closed. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** register(String, DynamicTexture): "minecraft:dynamic/PREFIX_N", N counting from 1 per prefix. */
    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int n = prefixRegister.merge(prefix, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + prefix + "_" + n);
        m_118495_(location, texture);
        return location;
    }

    /** getTexture, or null when none is registered there. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        // A location with nothing registered gives null in this stub, while Minecraft creates and
        // registers a texture loaded from resources for it.
        return byPath.get(location);
    }

    /** release: removes and closes the texture. */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
