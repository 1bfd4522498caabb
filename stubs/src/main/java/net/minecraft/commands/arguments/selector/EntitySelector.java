// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** What an entity argument read: a player name, or "@s" for the one running the command. */
public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.m_237113_("No player was found"));

    private final String playerName;

    public EntitySelector(String playerName) {
        this.playerName = playerName;
    }

    /** findSinglePlayer: the online player with that name (any case), else "No player was found". */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        // No permission check is made for "@s" here; vanilla rejects "@" selectors from a source
        // below permission level 2.
        if (playerName.equals("@s")) {
            if (source.m_81373_() instanceof ServerPlayer self) {
                return self;
            }
            throw NO_PLAYERS_FOUND.create();
        }
        ServerPlayer player = source.m_81377_().m_6846_().m_11255_(playerName);
        if (player == null) {
            throw NO_PLAYERS_FOUND.create();
        }
        return player;
    }

    @Override
    public String toString() {
        return "EntitySelector{" + playerName + "}";
    }
}
