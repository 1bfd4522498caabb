// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.renderer;

/** A named render state; the mod only passes it along. */
public class RenderType {
}
