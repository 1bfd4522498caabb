// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol;

/** A vanilla packet; the host's connection reads the data of the packet classes it knows. */
public interface Packet<T> {
}
