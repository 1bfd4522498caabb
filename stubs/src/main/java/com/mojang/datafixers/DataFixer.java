// Stand-in for Mojang's datafixerupper: only what the mod calls, under the names it calls them.
package com.mojang.datafixers;

/** The game's data fixer; chunk data in the stand-in is always current, so it fixes nothing. */
public interface DataFixer {
}
