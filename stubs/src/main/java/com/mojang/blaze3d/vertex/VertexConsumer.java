// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.vertex;

/** Receiver of vertices; the mod only passes it along. */
public interface VertexConsumer {
}
