// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.renderer.texture;

/** A texture known to the texture manager. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
