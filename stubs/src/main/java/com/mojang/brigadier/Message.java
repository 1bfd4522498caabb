// Stand-in for Mojang's brigadier: only what the mod calls, under the names it calls them.
package com.mojang.brigadier;

/** A text carried by a command exception; Minecraft's Component is one. */
public interface Message {
    String getString();
}
