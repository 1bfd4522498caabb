// Stand-in for Mojang's brigadier: only what the mod calls, under the names it calls them.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
