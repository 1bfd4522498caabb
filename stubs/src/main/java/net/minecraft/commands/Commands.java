// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

/**
 * The server's command dispatcher and the way a typed command line is run: parsed, announced with a
 * CommandEvent (a cancelled event stops it), executed, errors reported to the source as failures.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** literal(name). */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(name, type). */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line as typed, with or without its leading '/'. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(command, source), command);
    }

    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                Throwable problem = event.getException();
                if (problem instanceof Exception exception) {
                    throw exception;
                } else if (problem instanceof Error error) {
                    throw error;
                }
                return 1;
            }
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(failureText(e)));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.m_81352_(contextLine(e, command));
            }
            return 0;
        } catch (Exception e) {
            // Minecraft records this through its logger, while here the line and the stack trace
            // always go to standard error.
            System.err.println("[standin] Command exception: /" + command);
            e.printStackTrace();
            String detail = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            MutableComponent failed = Component.m_237113_("An unexpected error occurred trying to execute that command");
            source.m_81352_(failed.m_130938_(style -> style.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(detail)))));
            return 0;
        }
    }

    /** The game's wording of the dispatcher's "Unknown command"; every other message is used as is. */
    private static String failureText(CommandSyntaxException e) {
        if (e.getType() == CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()) {
            return "Unknown or incomplete command, see below for error";
        }
        return e.getRawMessage().getString();
    }

    /** Up to ten characters before the error, the rest of the line, then "<--[HERE]". */
    private static Component contextLine(CommandSyntaxException e, String command) {
        String input = e.getInput();
        int cursor = Math.min(input.length(), e.getCursor());
        MutableComponent line = Component.m_237119_().m_130940_(ChatFormatting.GRAY)
                .m_130938_(style -> style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + command)));
        if (cursor > 10) {
            line.m_7220_(Component.m_237113_("..."));
        }
        line.m_7220_(Component.m_237113_(input.substring(Math.max(0, cursor - 10), cursor)));
        if (cursor < input.length()) {
            line.m_7220_(Component.m_237113_(input.substring(cursor)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE));
        }
        // Minecraft uses a translated "here" marker, while here the English text is fixed.
        line.m_7220_(Component.m_237113_("<--[HERE]").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
        return line;
    }
}
