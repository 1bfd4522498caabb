/*
 * Holds the mod's global settings as mutable static fields, plus a per-command table of switch,
 * cooldown and delay, and keeps both in step with one properties file. The static block registers
 * every command key with its default timing, finds the setting fields by reflection and records
 * their initial values as defaults. reload fills every field from the file or from those defaults.
 * Every getter calls load first; every setter calls load, changes memory, then rewrites the whole
 * file through save. reload and save are synchronized on the class, so a read and a write never
 * interleave.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The mod's main settings, kept in one properties file in the config folder.
 *
 * Every public static non-final field below is one setting, stored under its own field name
 * (for example {@code tpaExpireSeconds=60}); its initial value is the default. Each command key
 * has three more entries: {@code command.<key>.enabled}, {@code command.<key>.cooldownSeconds}
 * and {@code command.<key>.delaySeconds}.
 *
 * The file is read once ({@link #load()} is cheap after that, so the F3 overlay may call it every
 * frame); {@link #reload()} reads it again. Defaults are written only when no file exists, never
 * over an existing one. The setters change the value in memory and save the whole file.
 */
public final class AirosCommandsConfig {
    /**
     * Final, so the reflection scan skips it and it is never written as a setting; file() resolves
     * it inside the Forge config folder.
     */
    public static final String FILE_NAME = "airoscommandsplus.properties";

    // ---- Permissions and admin ----
    /** Op level that counts as admin for the mod's admin commands and checks. */
    public static int adminPermissionLevel = 2;
    /** Turns on the mod's own permission groups and nodes (/airoperms). Off: op level decides. */
    public static boolean airoPermissionsEnabled = true;
    /** Checks "airos.command.<root>" before every command a player runs. */
    public static boolean airoPermissionsCommandFilterEnabled = true;
    /** With the filter on, commands need an explicit true node instead of merely no false. */
    public static boolean airoPermissionsRequireExplicitCommandPerms = false;
    /** Ops at adminPermissionLevel pass every node check. */
    public static boolean airoPermissionsOpsBypass = true;
    /** Group used for players that belong to no group. */
    public static String airoPermissionsDefaultGroup = "default";
    /** At startup, removes a stale LuckPerms permission handler setting from forge-server.toml. */
    public static boolean airoPermissionsAutoFixMissingLuckPermsHandler = true;

    // ---- Admin audit log ----
    public static boolean adminAuditLogEnabled = true;
    /** File name under logs/ in the game folder. */
    public static String adminAuditLogFileName = "airoscommandsplus-admin-audit.log";
    /** Logs player commands only from players at adminPermissionLevel. */
    public static boolean adminAuditLogOnlyOps = true;
    public static boolean adminAuditLogConsoleCommands = true;
    public static boolean adminAuditLogCommandBlockCommands = false;
    /** Tags give/summon/item commands with their own category instead of ADMIN_COMMAND. */
    public static boolean adminAuditLogHighlightGiveSummonItemCommands = true;

    // ---- Teleports, TPA, random teleport, homes ----
    /** Sends the teleport transition and spawn standby packets to clients. */
    public static boolean teleportLoadingScreenEnabled = true;
    /** Seconds a teleport request stays open. */
    public static int tpaExpireSeconds = 60;
    /** Largest offset from the player, in blocks, for /wild and /rtp on each axis. */
    public static int rtpRadius = 5000;
    /** Offsets smaller than this on both axes are redrawn. */
    public static int rtpMinDistance = 500;
    /** Random spots tried before /rtp gives up. */
    public static int rtpAttempts = 16;
    /** Blocks above the player /unstuck searches for a safe spot. */
    public static int unstuckMaxUp = 64;
    /** Radius in blocks for /near and /nearby. */
    public static int nearRadius = 200;
    /** Homes a player may set unless an admin gives them another limit. */
    public static int defaultHomeLimit = 3;
    /** Upper bound for per-player home limits set by admins. */
    public static int maxHomeLimit = 50;
    /** Death points kept per player for /deathhistory. */
    public static int maxDeathHistory = 10;
    /** Received coordinates kept per player for /coordshistory. */
    public static int coordHistoryLimit = 20;

    // ---- Team wars ----
    /** Open war requests kept server-wide. */
    public static int maxTeamWarRequests = 50;
    /** Seconds before an unanswered war request expires (never under 30). */
    public static int teamWarRequestExpireSeconds = 300;

    // ---- Vanish ----
    /** Leaves vanished players out of the mod's player lists (/near, /online, /seen, TPA...). */
    public static boolean vanishHideFromAiroLists = true;
    /** Also removes vanished players from the tab list of those who cannot see them. */
    public static boolean vanishHideFromPlayerInfo = true;
    public static boolean vanishApplyInvisibilityEffect = true;
    /** Broadcasts a fake leave message on vanish and a fake join message on unvanish. */
    public static boolean vanishFakeJoinLeaveMessages = true;
    public static boolean vanishNotifyAdmins = true;
    /** Ticks between full visibility refreshes (never under 20). */
    public static int vanishRefreshIntervalTicks = 100;
    /** Op level that always sees vanished players. */
    public static int vanishSeePermissionLevel = 2;
    public static boolean vanishedPlayersSeeEachOther = true;
    public static boolean seeVanishedTeamMembers = false;

    // ---- Atlas world map ----
    /** Captures atlas tiles from chunks that players load. */
    public static boolean atlasCapturePlayerLoadedChunks = true;
    /** Builds atlas tiles for saved chunks in the background after the server starts. */
    public static boolean atlasBackgroundPrecacheEnabled = true;
    /** Also precaches in singleplayer while Distant Horizons is loaded. */
    public static boolean atlasBackgroundPrecacheWithDhSingleplayer = false;

    // ---- Client helpers: F3, chat faces, nametags ----
    public static boolean airoF3MenuEnabled = true;
    /** Replaces the vanilla F3 text instead of adding the Airo lines to it. */
    public static boolean airoF3ReplaceVanilla = false;
    public static boolean airoF3ShowTargetInfo = true;
    public static boolean airoF3ShowMemoryInfo = true;
    public static boolean airoF3ShowServerInfo = true;
    public static boolean airoChatFacesEnabled = true;
    public static boolean airoChatFacesDrawHatLayer = true;
    /** Chat lines that get a face at most. */
    public static int airoChatFacesMaxVisibleLines = 10;
    /** Face size in pixels (6 to 9). */
    public static int airoChatFacesSize = 8;
    /** Default of the Airo nametag preset; the server syncs it to clients. */
    public static boolean nametagAiroPresetEnabled = false;
    public static boolean nametagDepthCheckedEnabled = true;
    public static boolean nametagDisableInSpectator = true;
    public static boolean nametagRequireTargetWhileSneaking = true;

    // ---- Item pickup ----
    /** "vanilla" or "custom" (right-click pickup). */
    public static String itemPickupMode = "vanilla";
    /** Reach in blocks for custom pickup (2 to 24). */
    public static double itemPickupCustomRange = 5.0D;
    public static boolean itemPickupOverlayEnabled = true;
    /** In custom mode, cancels walking-over pickups. */
    public static boolean itemPickupCancelVanillaInCustomMode = true;
    /** In custom mode, still lets sneaking players pick items up by walking over them. */
    public static boolean itemPickupAllowSneakPickupInCustomMode = true;

    // ---- Durability tooltip, elytra chestplate, clean combat ----
    public static boolean airoDurabilityTooltipEnabled = true;
    /** "numbers", "bar" or "text". */
    public static String airoDurabilityTooltipStyle = "numbers";
    public static boolean airoDurabilityTooltipShowWhenFull = true;
    public static boolean airoDurabilityTooltipShowWhenBroken = true;
    /** Lets an anvil combine a chestplate and an elytra. */
    public static boolean elytraChestplateAnvilEnabled = true;
    /** Level cost of that anvil combination (at least 1). */
    public static int elytraChestplateAnvilCost = 10;
    public static boolean elytraChestplateKeepArmorStats = true;
    /** Attacks reach entities behind grass and other plants without a collision box. */
    public static boolean airoCleanCombatEnabled = true;

    // ---- Required resource pack ----
    /** Holds joining players until the bundled Airo resource pack is loaded. */
    public static boolean requireAiroResourcePack = false;
    public static int requiredAiroResourceTimeoutSeconds = 120;
    public static boolean requiredAiroResourceForceSurvivalAfterLoad = false;

    // ---- Player reports ----
    /** Address /report posts reports to (http://host:port/path); empty: reports are not delivered. */
    public static String reportServiceUrl = "";

    // ---- Texts ('; ' separates lines) ----
    public static String motdText = "Welcome to the server!;Type /airo help to see the commands.";
    public static String rulesText = "Be respectful to other players.;No griefing or stealing.;No cheating or exploits.";

    /** Every command key with its defaults, sorted. */
    private static final Map<String, CommandSettings> COMMANDS = new TreeMap<>();
    /**
     * Setting fields by field name; a TreeMap, so the file lists settings alphabetically and
     * reload visits them in that order.
     */
    private static final Map<String, Field> SETTINGS = new TreeMap<>();
    /**
     * Text form of each setting's initial value. It is filled once in the static block and used
     * whenever the file lacks a key or holds a value that does not parse.
     */
    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    /**
     * Set only at the end of reload; volatile, so a thread that sees true also sees the field
     * values written before it.
     */
    private static volatile boolean loaded;

    static {
        // Commands that only switch on and off.
        for (String key : List.of(
                "afk", "airo", "airoteam", "airoteamaccept", "airoteamadmin", "airoteamchat", "airoteamcolor",
                "airoteamcreate", "airoteamdelhome", "airoteamdemote", "airoteamdeny", "airoteamdisband",
                "airoteamfriendlyfire", "airoteaminfo", "airoteaminvite", "airoteamkick", "airoteamleave",
                "airoteamlist", "airoteammembers", "airoteampromote", "airoteamrank", "airoteamsethome",
                "airoteamtransfer", "backconfirm", "broadcast", "broadcastcoords", "cancelteleport", "clearchat",
                "cooldowns", "coords", "coordshistory", "deathclear", "deathhistory", "delcoords", "delhome",
                "delrandomspawn", "delwarp", "dimension", "distance", "enderchest", "firstjoin", "freeze", "heal",
                "homeinvite", "homepublic", "homes", "hubinfo", "invsee", "itempickup", "lastdeath", "motd",
                "nametag", "online", "ping", "playtime", "prankrandom", "publichomes", "randomspawns",
                "renamewarp", "replycoords", "requireairoresource", "rules", "safeteleport", "savecoords",
                "savedcoords", "seen", "sendcoords", "sethome", "sethub", "setrandomspawn", "setspawn",
                "settutorial", "setwarp", "sharecoords", "spawninfo", "staffchat", "sudochat", "svallow",
                "svcache", "svclear", "svdeny", "svget", "teleportstatus", "tpacancel", "tpaccept", "tpatoggle",
                "tpauto", "tpblock", "tpdeny", "tphere", "tpignorelist", "tpqueue", "tpstatus", "tpunblock",
                "tpuntrust", "unfreeze", "vanish", "vanishlist", "vanishrefresh", "war", "waraccept",
                "warcancel", "wardeny", "warlist", "warps", "warstatus")) {
            // Zero cooldown and zero delay, so these keys are mostly switched by
            // command.<key>.enabled, though their timings can still be set in the file.
            command(key, 0, 0);
        }
        // Delayed teleports: cooldown and delay in seconds.
        command("home", 5, 3);
        command("visit", 5, 3);
        command("warp", 5, 3);
        command("spawn", 5, 3);
        command("spawnpoint", 5, 3);
        command("hub", 5, 3);
        command("tutorial", 5, 3);
        // Longer cooldowns here. For example, /wild and /rtp make the player wait 60 seconds
        // between uses, then 3 seconds before the jump.
        command("randomspawn", 30, 3);
        command("airoteamhome", 10, 3);
        command("deathpoint", 30, 3);
        command("back", 10, 3);
        command("return", 10, 3);
        command("unstuck", 30, 3);
        command("wild", 60, 3);
        command("rtp", 60, 3);
        command("tpa", 10, 3);
        command("tpahere", 10, 3);
        command("rescue", 10, 3);
        command("tpaall", 30, 3);
        // The key AirosAtlasHomeTravelPacket passes to scheduleAtlasTravel, so atlas home trips
        // are timed separately from /home.
        command("atlashome", 5, 3);
        // No cooldown, but the same 3-second delay.
        command("atlasadmin", 0, 3);
        // Commands with a cooldown and no teleport.
        command("near", 5, 0);
        command("nearby", 5, 0);
        command("map", 60, 0);
        command("smite", 10, 0);
        command("anvil", 5, 0);
        command("bee", 30, 0);
        command("intimidate", 30, 0);
        command("itemblacklist", 0, 0);
        command("warrequest", 60, 0);
        command("prankall", 30, 0);
        // Admin pranks share one small cooldown.
        for (String prank : List.of(
                "bellpanic", "cavebreath", "chickenstorm", "cowcircle", "creeperhiss", "curse", "doorhaunt",
                "fakebreak", "fakeitem", "fakeop", "fishslap", "hotbarshuffle", "jazz", "launchlite", "ominous",
                "phantomwhisper", "prankpeace", "prankundo", "pumpkin", "reverse", "sheepjudge", "slippery",
                "snowglobe", "spin", "stumble", "toast", "torchpanic", "villagercourt", "wardenbehind", "webbed",
                "whisper")) {
            // Every prank key gets a 5-second cooldown and no delay; each can still be tuned on
            // its own in the file.
            command(prank, 5, 0);
        }

        // getDeclaredFields returns only this class's own fields, so the fields of the nested
        // CommandSettings are not scanned.
        for (Field field : AirosCommandsConfig.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            // The filter keeps exactly the settings: FILE_NAME is final, and the tables and the
            // loaded flag are private, so none of them reach the file.
            if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                SETTINGS.put(field.getName(), field);
            }
        }
        // Captured before any file is read, so these are the field initialisers.
        DEFAULTS.putAll(currentValues());
    }

    private AirosCommandsConfig() {
    }

    /**
     * A key registered twice keeps only the last timing given, since put replaces the entry.
     */
    private static void command(String key, int cooldownSeconds, int delaySeconds) {
        COMMANDS.put(key, new CommandSettings(cooldownSeconds, delaySeconds));
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * Reads the file the first time it is called; later calls return at once. Writes the defaults
     * when no file exists.
     */
    public static void load() {
        // Unsynchronized fast path. Two threads can both see false and both call reload; since
        // reload is synchronized, the file is then simply read twice, one after the other.
        if (loaded) {
            return;
        }
        reload();
    }

    /**
     * Reads the file again. Absent or unparsable values fall back to their defaults, and a read
     * error is logged and treated like an empty file.
     */
    public static synchronized void reload() {
        Path file = file();
        Properties props = new Properties();
        // Remembered before reading so that a file that was missing can get defaults written at
        // the end.
        boolean exists = Files.isRegularFile(file);
        if (exists) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException ex) {
                System.err.println("[Airo's Commands+] Could not read config: " + ex);
            }
        }

        for (Map.Entry<String, Field> entry : SETTINGS.entrySet()) {
            // Each setting is resolved in two steps: first the file's text, then the default. For
            // example, tpaExpireSeconds=abc fails to parse, setField returns false, and the field
            // is set from "60".
            String raw = props.getProperty(entry.getKey());
            // Text keeps its spaces; setField trims numbers and switches.
            String value = raw == null ? DEFAULTS.get(entry.getKey()) : raw;
            // For text settings setField only fails on null, so any string from the file, even an
            // odd one, is kept as written.
            if (!setField(entry.getValue(), value)) {
                setField(entry.getValue(), DEFAULTS.get(entry.getKey()));
            }
        }
        for (Map.Entry<String, CommandSettings> entry : COMMANDS.entrySet()) {
            String prefix = "command." + entry.getKey() + ".";
            CommandSettings settings = entry.getValue();
            // Anything other than true or false, in any case, leaves the command enabled; the
            // per-key default is always true.
            settings.enabled = bool(props.getProperty(prefix + "enabled"), true);
            // Negatives are clamped after parsing: "-5" gives 0, while "abc" or "2.5" gives the
            // registered default, such as 3 for a teleport delay.
            settings.cooldownSeconds = Math.max(0, integer(props.getProperty(prefix + "cooldownSeconds"), settings.defaultCooldownSeconds));
            settings.delaySeconds = Math.max(0, integer(props.getProperty(prefix + "delaySeconds"), settings.defaultDelaySeconds));
        }
        // Applied after the loop because the loop stores text fields as written. " Custom "
        // becomes "custom", and any other value becomes "vanilla".
        itemPickupMode = normalizeItemPickupMode(itemPickupMode);
        loaded = true;

        // Defaults are written only if the file was absent at the start and is still absent now. A
        // file that could not be read, or one created in the meantime, is therefore never
        // overwritten. With nothing read, the fields hold their defaults, so save writes exactly
        // those.
        if (!exists && !Files.exists(file)) {
            save();
        }
    }

    // ---- Command keys ----

    private static CommandSettings settings(String key) {
        load();
        // load runs first so the table holds the file's values, not only the registered defaults.
        // Keys are trimmed and lowercased, so " Home " finds "home"; a null key gives null, which
        // callers treat as unknown.
        return key == null ? null : COMMANDS.get(key.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * A key the config does not know counts as enabled, so a command added later is not silently
     * switched off.
     */
    public static boolean isEnabled(String key) {
        CommandSettings settings = settings(key);
        return settings == null || settings.enabled;
    }

    /** Refuses (returns false) a key the config does not know; otherwise saves the file. */
    public static boolean setEnabled(String key, boolean enabled) {
        CommandSettings settings = settings(key);
        if (settings == null) {
            return false;
        }
        // Only the in-memory entry changes here. save then rewrites the whole file from memory, so
        // hand edits made since the last reload are replaced.
        settings.enabled = enabled;
        save();
        return true;
    }

    /** Cooldown in seconds; 0 for a key the config does not know. */
    public static int cooldownSeconds(String key) {
        CommandSettings settings = settings(key);
        return settings == null ? 0 : settings.cooldownSeconds;
    }

    /** Negative values are stored as 0. Refuses (returns false) an unknown key. */
    public static boolean setCooldownSeconds(String key, int seconds) {
        CommandSettings settings = settings(key);
        if (settings == null) {
            return false;
        }
        // For example, -3 is stored as 0.
        settings.cooldownSeconds = Math.max(0, seconds);
        save();
        return true;
    }

    /** Teleport delay in seconds; 0 for a key the config does not know. */
    public static int delaySeconds(String key) {
        CommandSettings settings = settings(key);
        return settings == null ? 0 : settings.delaySeconds;
    }

    /** Negative values are stored as 0. Refuses (returns false) an unknown key. */
    public static boolean setDelaySeconds(String key, int seconds) {
        CommandSettings settings = settings(key);
        if (settings == null) {
            return false;
        }
        settings.delaySeconds = Math.max(0, seconds);
        save();
        return true;
    }

    /** The known command keys, sorted and comma-separated. */
    public static String knownCommandsText() {
        // Keys come straight from the TreeMap, so the text is alphabetical and includes every
        // prank key, beginning "afk, airo, airoteam".
        return String.join(", ", COMMANDS.keySet());
    }

    // ---- Item pickup, resource pack, nametag ----

    /** "custom" (any case, surrounding spaces ignored) stays custom; anything else is "vanilla". */
    public static String normalizeItemPickupMode(String mode) {
        // Examples: " CUSTOM " gives "custom"; "custom-mode" and null give "vanilla".
        return mode != null && "custom".equalsIgnoreCase(mode.trim()) ? "custom" : "vanilla";
    }

    public static boolean isCustomItemPickupMode() {
        load();
        // Normalized again because the public field can be assigned directly, without going
        // through reload or the setter.
        return "custom".equals(normalizeItemPickupMode(itemPickupMode));
    }

    public static void setItemPickupMode(String mode) {
        // load runs first here and in the setters below; otherwise a later first load() would call
        // reload and replace the new value with the file's.
        load();
        itemPickupMode = normalizeItemPickupMode(mode);
        save();
    }

    public static void setRequireAiroResourcePack(boolean required) {
        load();
        requireAiroResourcePack = required;
        save();
    }

    public static void setNametagAiroPresetEnabled(boolean enabled) {
        load();
        nametagAiroPresetEnabled = enabled;
        save();
    }

    // ---- File ----

    /** Writes every setting and command key, sorted, over the file. */
    public static synchronized void save() {
        StringBuilder out = new StringBuilder();
        // Properties.load treats lines starting with # as comments, so these header lines are
        // skipped when the file is read back.
        out.append("# Airo's Commands+ settings. Edit, then run /airo reload (or /commandfeatures reload).\n");
        out.append("# command.<key>.enabled switches a command, cooldownSeconds and delaySeconds time it.\n");
        out.append("# motdText and rulesText: ';' separates lines.\n");
        // Settings come first, in alphabetical field order, each value escaped so that reload
        // reads it back unchanged.
        for (Map.Entry<String, String> entry : currentValues().entrySet()) {
            out.append(entry.getKey()).append('=').append(escape(entry.getValue())).append('\n');
        }
        // Then three lines per command key, also alphabetical; the values are plain booleans and
        // ints, so they need no escaping.
        for (Map.Entry<String, CommandSettings> entry : COMMANDS.entrySet()) {
            String prefix = "command." + entry.getKey() + ".";
            CommandSettings settings = entry.getValue();
            out.append(prefix).append("enabled=").append(settings.enabled).append('\n');
            out.append(prefix).append("cooldownSeconds=").append(settings.cooldownSeconds).append('\n');
            out.append(prefix).append("delaySeconds=").append(settings.delaySeconds).append('\n');
        }
        Path file = file();
        try {
            // Creates the config folder on a first run and does nothing when it already exists.
            Files.createDirectories(file.getParent());
            // newBufferedWriter truncates an existing file, so the output replaces the whole file
            // rather than being merged with it.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(out.toString());
            }
        } catch (IOException ex) {
            // A write failure is only logged; the values in memory stay as set.
            System.err.println("[Airo's Commands+] Could not write config: " + ex);
        }
    }

    private static Map<String, String> currentValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> entry : SETTINGS.entrySet()) {
            try {
                // Static fields are read with a null receiver. String.valueOf gives the text form,
                // such as "5.0" for itemPickupCustomRange or "true" for a switch.
                values.put(entry.getKey(), String.valueOf(entry.getValue().get(null)));
            } catch (IllegalAccessException ex) {
                // The fields are public members of this class, so access is not expected to fail;
                // if it does, the error surfaces unchecked.
                throw new IllegalStateException(ex);
            }
        }
        return values;
    }

    /** Sets a field from its text form; returns false when the text does not fit the type. */
    private static boolean setField(Field field, String value) {
        if (value == null) {
            return false;
        }
        try {
            Class<?> type = field.getType();
            // The trimmed text is used only for booleans and numbers; text settings get the
            // untrimmed value at the field.set below.
            String trimmed = value.trim();
            if (type == boolean.class) {
                // Stricter than Boolean.parseBoolean, which would read "yes" or "1" as false; here
                // such text is refused, so the default applies.
                if (!"true".equalsIgnoreCase(trimmed) && !"false".equalsIgnoreCase(trimmed)) {
                    return false;
                }
                field.setBoolean(null, Boolean.parseBoolean(trimmed));
            } else if (type == int.class) {
                // "2.5", "abc" or a number beyond the int range such as 3000000000 throws
                // NumberFormatException, which is caught below as a refusal.
                field.setInt(null, Integer.parseInt(trimmed));
            } else if (type == double.class) {
                double parsed = Double.parseDouble(trimmed);
                // "NaN" and "Infinity" parse as doubles but are refused, so itemPickupCustomRange
                // always holds a finite value.
                if (!Double.isFinite(parsed)) {
                    return false;
                }
                field.setDouble(null, parsed);
            } else {
                // Every remaining setting is a String, stored exactly as given.
                field.set(null, value);
            }
            return true;
        } catch (NumberFormatException ex) {
            return false;
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Used for command.<key>.enabled: only true or false in any case count, and anything else, or
     * a missing key, gives def.
     */
    private static boolean bool(String value, boolean def) {
        return value == null ? def
                : "true".equalsIgnoreCase(value.trim()) ? true : "false".equalsIgnoreCase(value.trim()) ? false : def;
    }

    /**
     * Used for command timings. Missing, non-numeric or out-of-range text gives def, so the
     * caller's clamp only ever sees a parsed int or the default.
     */
    private static int integer(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Escapes a value so Properties.load reads it back unchanged. */
    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        // Backslashes and control characters become escape sequences, so each value stays on its
        // own line and reads back as written. A space is escaped only at position 0, because
        // Properties.load drops whitespace at the start of a value; a leading space is therefore
        // written as a backslash and a space.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                case '\f' -> out.append("\\f");
                case ' ' -> out.append(i == 0 ? "\\ " : " ");
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * One command's state. The registered defaults stay fixed for reload's fallbacks, while
     * enabled and the two timings are overwritten by reload and the setters.
     */
    private static final class CommandSettings {
        private final int defaultCooldownSeconds;
        private final int defaultDelaySeconds;
        private boolean enabled = true;
        private int cooldownSeconds;
        private int delaySeconds;

        private CommandSettings(int defaultCooldownSeconds, int defaultDelaySeconds) {
            this.defaultCooldownSeconds = defaultCooldownSeconds;
            this.defaultDelaySeconds = defaultDelaySeconds;
            // Starts at the defaults, so the table can be used before the first reload.
            this.cooldownSeconds = defaultCooldownSeconds;
            this.delaySeconds = defaultDelaySeconds;
        }
    }
}
