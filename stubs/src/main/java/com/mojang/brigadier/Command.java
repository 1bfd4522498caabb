// Stand-in for Mojang's brigadier: only what the mod calls, under the names it calls them.
package com.mojang.brigadier;

public interface Command<S> {
    int SINGLE_SUCCESS = 1;
    int run(com.mojang.brigadier.context.CommandContext<S> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
