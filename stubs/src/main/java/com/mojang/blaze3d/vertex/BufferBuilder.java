// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.vertex;

/** A vertex buffer of a given capacity; nothing is drawn. */
public class BufferBuilder implements VertexConsumer {
    private final int capacity;

    public BufferBuilder(int capacity) {
        // The capacity is only stored, and no buffer is allocated.
        this.capacity = capacity;
    }
}
