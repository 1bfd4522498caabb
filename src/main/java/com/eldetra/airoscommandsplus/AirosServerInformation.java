/*
 * Keeps public server information in a properties file under the config directory and serves it
 * through the serverinfo command. This includes rules, description, links and announcements.
 * Values are loaded lazily once, with built-in defaults that the file overrides, and every change
 * is written back at once. send combines the stored text with live TPS, MSPT, uptime and the names
 * of players the recipient can see, and sends that packet to this one player. Any caller can
 * request the packet; the editing subcommands are gated by m_6761_(2).
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosServerInformation {
    private static final Path PATH = FMLPaths.CONFIGDIR.get()
            .resolve("airoscommandsplus-server-info.properties");
    /**
     * Shared state, touched only inside synchronized methods of this class.
     */
    private static final Properties props = new Properties();
    private static boolean loaded;

    private static synchronized void load() {
        if (loaded)
            return;
        // Set before reading, so a failed read is not retried and the defaults below stay in
        // effect.
        loaded = true;
        // Defaults are set first so keys present in the file replace them and absent keys keep
        // them.
        props.setProperty("rules", "Respect other players; No griefing; Follow staff instructions");
        props.setProperty("description", "Welcome to the server");
        props.setProperty("discord", "");
        props.setProperty("website", "");
        props.setProperty("announcements", "");
        try {
            if (Files.isRegularFile(PATH)) {
                try (InputStream in = Files.newInputStream(PATH)) {
                    props.load(in);
                }
            }
        } catch (Exception e) {
            // An unreadable file leaves the defaults in place; the next save writes them over it.
            System.err.println("[Commands+] Could not read server info, using defaults: " + e.getMessage());
        }
    }

    private static synchronized void save() {
        try {
            Files.createDirectories(PATH.getParent());
            // The whole file is rewritten each time, including defaults that were never changed.
            try (OutputStream out = Files.newOutputStream(PATH)) {
                props.store(out, "Commands+ public server information");
            }
        } catch (Exception e) {
            // A failed save is only logged; the in-memory value keeps the change.
            System.err.println("[Commands+] Could not save server info: " + e.getMessage());
        }
    }

    private static String bounded(String s, int max) {
        // Line breaks become spaces and the ends are trimmed, so a value stays on one line; for
        // example "a\nb " becomes "a b".
        s = s.replace('\n', ' ').replace('\r', ' ').trim();
        return s.length() > max ? s.substring(0, max) : s;
    }

    static synchronized String get(String key) {
        load();
        // Unknown keys read as an empty string.
        return props.getProperty(key, "");
    }

    private static synchronized void set(String key, String value) {
        load();
        // Every stored value is capped at 1000 characters after bounding.
        props.setProperty(key, bounded(value, 1000));
        save();
    }

    private static int update(CommandSourceStack source, String key, String text) {
        set(key, text);
        source.m_288197_(() -> Component.m_237113_("Server information updated: " + key), true);
        return 1;
    }

    private static int announce(CommandSourceStack source, String message) {
        load();
        // Each announcement is capped at 180 characters; a blank message returns 0 and nothing is
        // stored or broadcast.
        String entry = bounded(message, 180);
        if (entry.isEmpty())
            return 0;
        String old = get("announcements");
        List<String> lines = new ArrayList<>();
        lines.add(entry);
        if (!old.isBlank()) {
            // The newest entry goes first, followed by up to seven older ones, so at most eight
            // are kept; with eight stored, adding one drops the oldest.
            for (String s : old.split("\\|")) {
                if (lines.size() >= 8)
                    break;
                // Empty pieces, such as those left by adjacent separators, are skipped.
                if (!s.isBlank())
                    lines.add(s);
            }
        }
        set("announcements", String.join("|", lines));
        // The chat line uses the bounded text, not the raw message.
        source.m_81377_().m_6846_().m_240416_(Component.m_237113_("[Server] " + entry), false);
        return 1;
    }

    public static void send(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        // Rules are stored as one semicolon-separated string and announcements as a pipe-separated
        // one; both are sent one item per line.
        String[] rules = get("rules").split(";");
        String[] announcements = get("announcements").split("\\|");
        // Uses the same canSee filter as the names list, but counts every visible player, while
        // the names list stops at 100.
        int visible = 0;
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (AirosVanishManager.canSee(player, other))
                visible++;
        }
        double mspt = server.m_129903_();
        // TPS is derived from the MSPT value, with MSPT below 1 treated as 1 and the result capped
        // at 20; for example, 25 ms gives 40, shown as 20.0, and 80 ms gives 12.5.
        double tps = Math.min(20.0, 1000.0 / Math.max(mspt, 1));
        // The uptime argument is m_129921_() divided by 20, and formatUptime reads it as seconds.
        // The names list is "None" when no player is visible.
        AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosServerInfoPacket(
                        String.join("\n", rules), String.join("\n", announcements),
                        get("description"), get("discord"), get("website"),
                        String.format(Locale.ROOT, "TPS %.1f | MSPT %.1f ms | Players %d | Uptime %s",
                                tps, mspt, visible, formatUptime(server.m_129921_() / 20)),
                        server.m_6846_().m_11314_().stream()
                                .filter(p -> AirosVanishManager.canSee(player, p))
                                .map(p -> p.m_36316_().getName())
                                .limit(100)
                                .reduce((a, b) -> a + "\n" + b).orElse("None")));
    }

    private static String formatUptime(long secs) {
        // Whole hours, then minutes within the hour, with seconds dropped; for example, 3725 gives
        // "1h 2m".
        return (secs / 3600) + "h " + ((secs / 60) % 60) + "m";
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent ev) {
        // The bare command and refresh both resend the packet to the caller. Each editing
        // subcommand takes the rest of the line as its text through greedyString.
        ev.getDispatcher().register(Commands.m_82127_("serverinfo")
                .executes(ctx -> {
                    send(ctx.getSource().m_81375_());
                    return 1;
                })
                .then(Commands.m_82127_("refresh").executes(ctx -> {
                    send(ctx.getSource().m_81375_());
                    return 1;
                }))
                .then(Commands.m_82127_("rules").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(c -> update(c.getSource(), "rules", StringArgumentType.getString(c, "text")))))
                .then(Commands.m_82127_("description").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString()).executes(
                                c -> update(c.getSource(), "description", StringArgumentType.getString(c, "text")))))
                .then(Commands.m_82127_("discord").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                                .executes(c -> update(c.getSource(), "discord", StringArgumentType.getString(c, "url")))))
                .then(Commands.m_82127_("website").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("url", StringArgumentType.greedyString())
                                .executes(c -> update(c.getSource(), "website", StringArgumentType.getString(c, "url")))))
                .then(Commands.m_82127_("announce").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(c -> announce(c.getSource(), StringArgumentType.getString(c, "message"))))));
    }
}
