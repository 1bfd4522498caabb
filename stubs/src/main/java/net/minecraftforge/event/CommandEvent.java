// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;

/**
 * Posted after a command line is parsed and before it runs. Cancelled → it does not run; if an
 * exception is set, the poster reports it to the source instead.
 */
@net.minecraftforge.eventbus.api.Cancelable
public class CommandEvent extends net.minecraftforge.eventbus.api.Event {
    private ParseResults<CommandSourceStack> parse;
    /**
     * Without a setter, the exception is always null here; Forge's event has setException.
     */
    private Throwable exception;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    public ParseResults<CommandSourceStack> getParseResults() {
        return parse;
    }

    public Throwable getException() {
        return exception;
    }
}
