// Stand-in for Mojang's brigadier: only what the mod calls, under the names it calls them.
package com.mojang.brigadier.exceptions;

/** Marks the kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}
