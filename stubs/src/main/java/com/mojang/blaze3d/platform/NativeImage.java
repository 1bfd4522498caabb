// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.platform;

/** An image held in memory: one int per pixel, in the ABGR order the real class uses. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // useCalloc is ignored: a Java array always starts zeroed, while the real class leaves
        // native memory uninitialized unless useCalloc is set.
        this.pixels = new int[width * height];
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getPixelRGBA */
    public int m_84985_(int x, int y) {
        return pixels()[index(x, y)];
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    public void close() {
        pixels = null;
    }
}
