/*
 * Appends one text line per command event, and per item-blacklist GUI unban, to a log file under
 * the game directory's logs folder, and registers a command that shows the end of that file.
 * onCommand runs at lowest priority and also receives canceled events, so it can record
 * cancellations made by earlier handlers. resolveActor decides who issued the command and whether
 * config filters drop it, commandCategory tags the line, and writeLine appends it. Every setting
 * is read from AirosCommandsConfig static fields at call time, so a config change applies on the
 * next event, and showRecent resolves the same path that writeLine writes.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.ParseResults;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosAdminAuditLogEvents {
    /**
     * Timestamps use server local time with no zone offset, so entries from servers in different
     * zones can't be ordered by their text alone.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private AirosAdminAuditLogEvents() {
    }

    /**
     * LOWEST priority with receiveCanceled means higher-priority subscribers have already run, so
     * the canceled flag logged below shows their outcome; this handler never cancels anything
     * itself.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onCommand(CommandEvent event) {
        if (!AirosCommandsConfig.adminAuditLogEnabled) return;

        ParseResults<CommandSourceStack> parseResults = event.getParseResults();
        // Without a parsed context there is no source to attribute, so the event is skipped
        // without logging.
        if (parseResults == null || parseResults.getContext() == null) return;

        CommandSourceStack source = parseResults.getContext().getSource();
        if (source == null) return;

        // The raw input string is logged, not the parsed node tree, so arguments appear exactly as
        // typed.
        String command = parseResults.getReader() == null ? "" : parseResults.getReader().getString();
        if (command == null || command.isBlank()) return;
        command = command.trim();
        // Only one leading slash is removed and exactly one is re-added when the line is built, so
        // "/give" and "give" log the same.
        if (command.startsWith("/")) command = command.substring(1);

        AuditActor actor = resolveActor(source);
        // A skip actor means a config filter (ops-only, console or command block) excluded this
        // source.
        if (!actor.shouldLog()) return;

        String category = commandCategory(command);
        // Appended only for canceled events, so ordinary lines carry no extra field.
        String canceledText = event.isCanceled() ? " canceled=true" : "";
        // Produces a line such as "[<time>] [ITEM_GIVE_OR_MOVE] user=<name> uuid=<uuid>
        // permissionLevel=2 command=/give @p dirt".
        String line = "[" + LocalDateTime.now().format(FORMATTER) + "]"
                + " [" + category + "]"
                + " user=" + actor.name()
                + " uuid=" + actor.uuid()
                + " permissionLevel=" + actor.permissionLevel()
                + canceledText
                + " command=/" + command;

        writeLine(line);
    }


    /**
     * Applies only the enabled and ops-only settings, not the console or command-block filters;
     * player and id must be non-null. CR and LF are stripped from id so one unban always stays on
     * one log line.
     */
    public static void logBlacklistGuiUnban(ServerPlayer player, String id) {
        if (!AirosCommandsConfig.adminAuditLogEnabled) return;
        if (AirosCommandsConfig.adminAuditLogOnlyOps && !player.m_20310_(AirosCommandsConfig.adminPermissionLevel)) return;
        String safeId = id.replace("\n", "").replace("\r", "");
        writeLine("[" + LocalDateTime.now().format(FORMATTER) + "] [ITEM_BLACKLIST] user=" + player.m_36316_().getName()
                + " uuid=" + player.m_20148_()
                + " action=gui_unban item=" + safeId);
    }

    /**
     * Any exception from m_81375_ is swallowed, and the source is then handled as a non-player.
     * Players are checked against the ops-only filter, and non-players against the console and
     * command-block filters.
     */
    private static AuditActor resolveActor(CommandSourceStack source) {
        ServerPlayer player = null;
        try {
            player = source.m_81375_();
        } catch (Exception ignored) {
        }

        if (player != null) {
            // Passing either the source check or the player check at adminPermissionLevel is
            // enough to count as an operator.
            boolean operator = source.m_6761_(AirosCommandsConfig.adminPermissionLevel)
                    || player.m_20310_(AirosCommandsConfig.adminPermissionLevel);
            if (AirosCommandsConfig.adminAuditLogOnlyOps && !operator) return AuditActor.skip();
            return new AuditActor(
                    player.m_36316_().getName(),
                    player.m_20148_().toString(),
                    player.f_8924_.m_129944_(player.m_36316_()),
                    true
            );
        }

        // Non-player sources are split by a text test on the name: any name containing
        // "commandblock", "command block", "@" or "[" counts as a command block, so "Server" goes
        // through the console filter and "@" through the command-block filter.
        String sourceName = source.m_81368_();
        String lower = sourceName == null ? "" : sourceName.toLowerCase(Locale.ROOT);
        boolean commandBlock = lower.contains("commandblock")
                || lower.contains("command block")
                || lower.contains("@")
                || lower.contains("[");

        if (commandBlock && !AirosCommandsConfig.adminAuditLogCommandBlockCommands) return AuditActor.skip();
        if (!commandBlock && !AirosCommandsConfig.adminAuditLogConsoleCommands) return AuditActor.skip();

        // Non-player actors that pass their filter are logged with fixed level 4 and uuid
        // "non-player"; a null or blank name becomes CONSOLE.
        return new AuditActor(
                sourceName == null || sourceName.isBlank() ? "CONSOLE" : sourceName,
                "non-player",
                4,
                true
        );
    }

    private static String commandCategory(String command) {
        if (!AirosCommandsConfig.adminAuditLogHighlightGiveSummonItemCommands) return "ADMIN_COMMAND";

        String root = root(command);

        if (root.equals("give") || root.equals("item") || root.equals("loot")) {
            return "ITEM_GIVE_OR_MOVE";
        }

        if (root.equals("summon") || root.equals("setblock") || root.equals("fill") || root.equals("place")) {
            return "SPAWN_OR_WORLD_CREATE";
        }

        if (root.equals("execute")) {
            // Lowercased so "RUN GIVE" matches too; root() already lowercases the first word.
            String loweredCommand = command.toLowerCase(Locale.ROOT);
            if (loweredCommand.contains(" run give ")
                    || loweredCommand.contains(" run item ")
                    || loweredCommand.contains(" run loot ")) {
                return "ITEM_GIVE_OR_MOVE";
            }
            if (loweredCommand.contains(" run summon ")
                    || loweredCommand.contains(" run setblock ")
                    || loweredCommand.contains(" run fill ")
                    || loweredCommand.contains(" run place ")) {
                return "SPAWN_OR_WORLD_CREATE";
            }
        }

        return "ADMIN_COMMAND";
    }

    private static String root(String command) {
        String trimmed = command.trim();
        int space = trimmed.indexOf(' ');
        String root = space >= 0 ? trimmed.substring(0, space) : trimmed;
        return root.toLowerCase(Locale.ROOT).replace("/", "");
    }

    /**
     * Synchronized on the class, so appends from concurrent callers don't interleave. The path is
     * resolved on every call, so a changed file name takes effect on the next write. IO errors are
     * dropped: the entry is lost but the caller is unaffected.
     */
    private static synchronized void writeLine(String line) {
        Path logPath = FMLPaths.GAMEDIR.get().resolve("logs").resolve(AirosCommandsConfig.adminAuditLogFileName);
        try {
            Files.createDirectories(logPath.getParent());
            Files.writeString(
                    logPath,
                    line + System.lineSeparator(),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
        } catch (IOException ignored) {
        }
    }


    /**
     * The literal chain has no requires clause; the permission check happens inside showRecent.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("airosaudit").then(Commands.m_82127_("recent").executes(c -> showRecent(c.getSource()))));
    }

    /**
     * Requires m_6761_(3), independent of adminPermissionLevel. Returns 1 when lines are shown or
     * the file is missing, and 0 on refusal or a read error.
     */
    public static int showRecent(CommandSourceStack source) {
        if (!source.m_6761_(3)) {
            source.m_81352_(Component.m_237113_("Insufficient permission to read audit logs."));
            return 0;
        }
        Path path = FMLPaths.GAMEDIR.get().resolve("logs").resolve(AirosCommandsConfig.adminAuditLogFileName);
        if (!Files.isRegularFile(path)) {
            source.m_288197_(() -> Component.m_237113_("No administration log entries yet."), false);
            return 1;
        }
        try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "r")) {
            long length = file.length();
            // Reads at most the last 32768 bytes; a 100000-byte file starts at 67232, and smaller
            // files are read from 0. This bound also keeps the int cast below in range.
            long start = Math.max(0, length - 32768L);
            file.seek(start);
            byte[] buffer = new byte[(int) (length - start)];
            file.readFully(buffer);
            String text = new String(buffer, StandardCharsets.UTF_8);
            // A mid-file start usually lands inside a line, possibly inside a multi-byte UTF-8
            // character, so everything up to the first LF is dropped; if there is no LF, no
            // complete line is shown.
            if (start > 0) {
                int firstBreak = text.indexOf('\n');
                text = firstBreak < 0 ? "" : text.substring(firstBreak + 1);
            }
            // Splitting on LF or CRLF handles either platform separator. The last 10 entries are
            // kept, so 25 lines give first = 15. The header count includes blank lines, which the
            // loop then skips.
            String[] lines = text.split("\r?\n");
            int first = Math.max(0, lines.length - 10);
            source.m_288197_(() -> Component.m_237113_("Last " + (lines.length - first) + " admin audit entries:"), false);
            for (int index = first; index < lines.length; index++) {
                String line = lines[index];
                // Lines longer than 450 characters are cut to 450 and followed by "...".
                if (!line.isBlank()) source.m_288197_(() -> Component.m_237113_(line.length() > 450 ? line.substring(0, 450) + "..." : line), false);
            }
            return 1;
        } catch (IOException exception) {
            source.m_81352_(Component.m_237113_("Unable to read the admin audit log."));
            return 0;
        }
    }

    /**
     * Immutable result of resolveActor; skip() builds the filtered-out value with an empty name
     * and uuid, level 0 and shouldLog false.
     */
    private static final class AuditActor {
        private final String name;
        private final String uuid;
        private final int permissionLevel;
        private final boolean shouldLog;

        private AuditActor(String name, String uuid, int permissionLevel, boolean shouldLog) {
            this.name = name;
            this.uuid = uuid;
            this.permissionLevel = permissionLevel;
            this.shouldLog = shouldLog;
        }

        private static AuditActor skip() {
            return new AuditActor("", "", 0, false);
        }

        private String name() {
            return name;
        }

        private String uuid() {
            return uuid;
        }

        private int permissionLevel() {
            return permissionLevel;
        }

        private boolean shouldLog() {
            return shouldLog;
        }
    }
}
