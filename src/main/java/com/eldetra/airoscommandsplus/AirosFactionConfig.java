/*
 * Keeps faction and team-map settings in public static fields and in two lookup tables, one of
 * feature switches and one of minimum ranks per action. It refreshes them from a properties file
 * whenever the file's modification time changes. The static block fills the tables, copies them as
 * immutable defaults and renders all defaults into a Properties object. That object supplies the
 * fallback for every field during load and is what gets written when the file is missing.
 * isEnabled and minTeamRank call load themselves, and load, being synchronized, re-reads the file
 * at most once per change of its time.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Faction settings (claims, power, wars, ranks per action, team-only map visibility), kept in
 * their own properties file in the config folder.
 *
 * {@link #load()} is called every tick: it reads the file only when its modification time has
 * changed since the last read, so edits take effect without a restart. Defaults are written only
 * when no file exists, never over an existing one.
 */
public final class AirosFactionConfig {
    /**
     * Final and never stored, so it cannot be changed from the file; file() resolves it inside the
     * Forge config folder.
     */
    public static final String FILE_NAME = "airoscommandsplus-factions.properties";

    // ---- Claims ----
    public static boolean claimsEnabled = true;
    /** Stops players outside the owning team from breaking, placing and opening containers. */
    public static boolean protectClaims = true;
    public static boolean alliesCanBuildInClaims = false;
    public static boolean enemiesCanBuildInClaimsDuringWar = false;
    /** Chunk and radius claims per team; 0 or less means no limit. */
    public static int maxClaimsPerTeam = 64;
    /** Largest radius, in blocks, for a radius claim (the command also caps it at 50). */
    public static int maxRadiusClaimBlocks = 64;
    /** Shows the team prefix before member names. */
    public static boolean teamPrefixesEnabled = true;

    // ---- Power ----
    public static int maxTeamPower = 100;
    /** Power gained each minute per online member. */
    public static int powerPerOnlineMemberMinute = 1;
    public static int powerLostPerDeath = 5;

    // ---- Wars, peace and alliances ----
    public static int warScoreKillPoints = 1;
    /** Wars end on their own after this many minutes; 0 or less keeps them until peace. */
    public static int warDurationMinutes = 30;
    /** Minutes after a war before the same two teams may start another. */
    public static int warCooldownMinutes = 30;
    public static int peaceRequestExpireSeconds = 300;
    public static int allyRequestExpireSeconds = 300;

    // ---- Team-only map visibility ----
    public static boolean teamMapVisibilityEnabled = true;
    /** Filters only while a Xaero map mod is loaded. */
    public static boolean teamMapOnlyWhenXaeroLoaded = true;
    /** Ticks between visibility refreshes (never under 20). */
    public static int teamMapRefreshTicks = 100;
    public static boolean teamMapAdminsBypass = true;
    /** Removes non-team player entities from each player's client. */
    public static boolean teamMapHideNonTeamEntities = false;
    /** Also removes non-team players from the tab list; needs teamMapAllowUnsafePlayerInfoHiding. */
    public static boolean teamMapHideNonTeamFromPlayerList = false;
    public static boolean teamMapAllowUnsafePlayerInfoHiding = false;
    /** Turns off the Symbiotes Unleashed global Xaero player-hide flag on clients. */
    public static boolean teamMapDisableSymbiotesGlobalXaeroHide = true;
    /** Registers team-only trackers with Xaero's maps and keeps their player options in line. */
    public static boolean forceXaeroTeamOnlyMapVisibility = true;
    /** Re-applies Xaero's tracked-player options on clients when changed there. */
    public static boolean lockXaeroPlayerVisibilityOption = true;
    /** Turns off Xaero's "everyone tracks everyone" server option. */
    public static boolean forceXaeroPlayerVisibilityOff = true;
    public static boolean disableXaeroEntityRadar = false;
    public static boolean forceXaeroServerRadarConfigOff = false;
    public static boolean applyXaeroNoRadarEffect = false;
    /** Allies show on the team map as well. */
    public static boolean xaeroTeamMapShowAllies = true;

    /** Feature switches for isEnabled, with their defaults. */
    private static final Map<String, Boolean> FEATURES = new LinkedHashMap<>();
    /** Lowest team rank per team action, with their defaults. */
    private static final Map<String, AirosCommandsData.TeamRank> RANKS = new LinkedHashMap<>();
    /**
     * Immutable copies taken before any file is read, so they keep the defaults while FEATURES and
     * RANKS are overwritten; they also fix which keys load looks for.
     */
    private static final Map<String, Boolean> DEFAULT_FEATURES;
    private static final Map<String, AirosCommandsData.TeamRank> DEFAULT_RANKS;
    /**
     * Text form of every default, filled by store in the static block. bool and integer read their
     * fallbacks from it, and writeDefaults writes it out.
     */
    private static final Properties DEFAULTS = new Properties();
    /** Modification time of the file when it was last read; null before the first read. */
    private static FileTime lastRead;

    static {
        // This insertion order lasts: load only replaces the values of these same keys, and a
        // LinkedHashMap does not reorder an entry whose value is replaced.
        FEATURES.put("claims", true);
        FEATURES.put("radius_claims", true);
        FEATURES.put("power", true);
        FEATURES.put("war_duration", true);
        FEATURES.put("war_cooldowns", true);
        FEATURES.put("rank_permissions", true);
        FEATURES.put("team_map_visibility", true);
        // Claiming and unclaiming need SAGE by default and bank deposits need INITIATE; the other
        // listed actions need MAVEN.
        RANKS.put("claim", AirosCommandsData.TeamRank.SAGE);
        RANKS.put("unclaim", AirosCommandsData.TeamRank.SAGE);
        RANKS.put("claim_radius", AirosCommandsData.TeamRank.MAVEN);
        RANKS.put("ally_request", AirosCommandsData.TeamRank.MAVEN);
        RANKS.put("war_peace", AirosCommandsData.TeamRank.MAVEN);
        RANKS.put("bank_deposit", AirosCommandsData.TeamRank.INITIATE);
        RANKS.put("bank_withdraw", AirosCommandsData.TeamRank.MAVEN);
        RANKS.put("prefix", AirosCommandsData.TeamRank.MAVEN);
        // Map.copyOf has no defined iteration order, so load uses these copies only for their keys
        // and values, while the LinkedHashMaps keep their order.
        DEFAULT_FEATURES = Map.copyOf(FEATURES);
        DEFAULT_RANKS = Map.copyOf(RANKS);
        // Runs after the field initializers above and after the tables are filled, so DEFAULTS
        // captures the true defaults; it must come before any load.
        store(DEFAULTS);
    }

    private AirosFactionConfig() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /**
     * Re-reads the file only when its modification time changed since the last read. A missing
     * file gets the defaults written and read once.
     */
    public static synchronized void load() {
        Path file = file();
        FileTime modified;
        try {
            // A missing file gets the defaults written, then falls through and is read like any
            // other file.
            if (!Files.isRegularFile(file)) {
                writeDefaults(file);
            }
            modified = Files.getLastModifiedTime(file);
        } catch (IOException ex) {
            // Unreadable or unwritable: keep the values in memory (the defaults at first).
            return;
        }
        // On the first call lastRead is null, so equals is false and the file is read. After that
        // an unchanged time returns at once, so the per-tick call costs only one file-time check.
        if (modified.equals(lastRead)) {
            return;
        }
        // Recorded before reading, so if the read below fails it is not retried until the time
        // changes again. Whatever props lacks then falls back to its default.
        lastRead = modified;

        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException ex) {
            System.err.println("[Airo's Commands+] Could not read faction config: " + ex);
        }

        // Every field is assigned from the file or from its default, never from its previous
        // value, so deleting a line restores the default on the next read.
        claimsEnabled = bool(props, "claimsEnabled");
        protectClaims = bool(props, "protectClaims");
        alliesCanBuildInClaims = bool(props, "alliesCanBuildInClaims");
        enemiesCanBuildInClaimsDuringWar = bool(props, "enemiesCanBuildInClaimsDuringWar");
        maxClaimsPerTeam = integer(props, "maxClaimsPerTeam");
        maxRadiusClaimBlocks = integer(props, "maxRadiusClaimBlocks");
        teamPrefixesEnabled = bool(props, "teamPrefixesEnabled");
        maxTeamPower = integer(props, "maxTeamPower");
        powerPerOnlineMemberMinute = integer(props, "powerPerOnlineMemberMinute");
        powerLostPerDeath = integer(props, "powerLostPerDeath");
        warScoreKillPoints = integer(props, "warScoreKillPoints");
        warDurationMinutes = integer(props, "warDurationMinutes");
        warCooldownMinutes = integer(props, "warCooldownMinutes");
        peaceRequestExpireSeconds = integer(props, "peaceRequestExpireSeconds");
        allyRequestExpireSeconds = integer(props, "allyRequestExpireSeconds");
        teamMapVisibilityEnabled = bool(props, "teamMapVisibilityEnabled");
        teamMapOnlyWhenXaeroLoaded = bool(props, "teamMapOnlyWhenXaeroLoaded");
        teamMapRefreshTicks = integer(props, "teamMapRefreshTicks");
        teamMapAdminsBypass = bool(props, "teamMapAdminsBypass");
        teamMapHideNonTeamEntities = bool(props, "teamMapHideNonTeamEntities");
        teamMapHideNonTeamFromPlayerList = bool(props, "teamMapHideNonTeamFromPlayerList");
        teamMapAllowUnsafePlayerInfoHiding = bool(props, "teamMapAllowUnsafePlayerInfoHiding");
        teamMapDisableSymbiotesGlobalXaeroHide = bool(props, "teamMapDisableSymbiotesGlobalXaeroHide");
        forceXaeroTeamOnlyMapVisibility = bool(props, "forceXaeroTeamOnlyMapVisibility");
        lockXaeroPlayerVisibilityOption = bool(props, "lockXaeroPlayerVisibilityOption");
        forceXaeroPlayerVisibilityOff = bool(props, "forceXaeroPlayerVisibilityOff");
        disableXaeroEntityRadar = bool(props, "disableXaeroEntityRadar");
        forceXaeroServerRadarConfigOff = bool(props, "forceXaeroServerRadarConfigOff");
        applyXaeroNoRadarEffect = bool(props, "applyXaeroNoRadarEffect");
        xaeroTeamMapShowAllies = bool(props, "xaeroTeamMapShowAllies");
        // Only known features are read, so an unknown feature.<name> line is ignored. The fallback
        // comes from DEFAULTS, which holds the feature.<name> entries written by store.
        for (String feature : DEFAULT_FEATURES.keySet()) {
            FEATURES.put(feature, bool(props, "feature." + feature));
        }
        for (Map.Entry<String, AirosCommandsData.TeamRank> entry : DEFAULT_RANKS.entrySet()) {
            // Rank fallbacks come from DEFAULT_RANKS. rank.<action>=Sage and rank.<action>=SAGE
            // both give SAGE, and an unknown rank name keeps the default.
            RANKS.put(entry.getKey(), rank(props.getProperty("rank." + entry.getKey()), entry.getValue()));
        }
    }

    /** A feature this config does not know counts as off. */
    public static boolean isEnabled(String feature) {
        load();
        // The file time is checked first. " Claims " finds "claims", and a null name gives false.
        return feature != null && Boolean.TRUE.equals(FEATURES.get(feature.trim().toLowerCase(Locale.ROOT)));
    }

    /** The lowest rank allowed to do a team action; an action this config does not know needs MONARCH. */
    public static AirosCommandsData.TeamRank minTeamRank(String action) {
        load();
        // A null action is treated like an unknown one and gets MONARCH; otherwise the name is
        // trimmed and lowercased before the lookup.
        AirosCommandsData.TeamRank rank = action == null ? null : RANKS.get(action.trim().toLowerCase(Locale.ROOT));
        return rank == null ? AirosCommandsData.TeamRank.MONARCH : rank;
    }

    /** Writes the current (default) values; only called when no file exists. */
    private static void writeDefaults(Path file) throws IOException {
        // Creates the config folder on a first run.
        Files.createDirectories(file.getParent());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // Writes the DEFAULTS taken at startup, not the current fields. Properties.store
            // writes the comment text as # lines, starting a new one at its line break, and
            // escapes each value, so load reads back exactly DEFAULTS.
            DEFAULTS.store(writer, "Airo's Commands+ factions: claims, power, wars, team ranks per action (rank.<action>=INITIATE|ASIM|SAGE|MAVEN|MONARCH),\n"
                    + "feature.<name> switches and team-only map visibility. Changes are read on the next tick.");
        }
    }

    /** Fills props with the field and table values as they are when called. */
    private static void store(Properties props) {
        // Called only from the static block to build DEFAULTS; its keys match the names load
        // reads.
        props.setProperty("claimsEnabled", Boolean.toString(claimsEnabled));
        props.setProperty("protectClaims", Boolean.toString(protectClaims));
        props.setProperty("alliesCanBuildInClaims", Boolean.toString(alliesCanBuildInClaims));
        props.setProperty("enemiesCanBuildInClaimsDuringWar", Boolean.toString(enemiesCanBuildInClaimsDuringWar));
        props.setProperty("maxClaimsPerTeam", Integer.toString(maxClaimsPerTeam));
        props.setProperty("maxRadiusClaimBlocks", Integer.toString(maxRadiusClaimBlocks));
        props.setProperty("teamPrefixesEnabled", Boolean.toString(teamPrefixesEnabled));
        props.setProperty("maxTeamPower", Integer.toString(maxTeamPower));
        props.setProperty("powerPerOnlineMemberMinute", Integer.toString(powerPerOnlineMemberMinute));
        props.setProperty("powerLostPerDeath", Integer.toString(powerLostPerDeath));
        props.setProperty("warScoreKillPoints", Integer.toString(warScoreKillPoints));
        props.setProperty("warDurationMinutes", Integer.toString(warDurationMinutes));
        props.setProperty("warCooldownMinutes", Integer.toString(warCooldownMinutes));
        props.setProperty("peaceRequestExpireSeconds", Integer.toString(peaceRequestExpireSeconds));
        props.setProperty("allyRequestExpireSeconds", Integer.toString(allyRequestExpireSeconds));
        props.setProperty("teamMapVisibilityEnabled", Boolean.toString(teamMapVisibilityEnabled));
        props.setProperty("teamMapOnlyWhenXaeroLoaded", Boolean.toString(teamMapOnlyWhenXaeroLoaded));
        props.setProperty("teamMapRefreshTicks", Integer.toString(teamMapRefreshTicks));
        props.setProperty("teamMapAdminsBypass", Boolean.toString(teamMapAdminsBypass));
        props.setProperty("teamMapHideNonTeamEntities", Boolean.toString(teamMapHideNonTeamEntities));
        props.setProperty("teamMapHideNonTeamFromPlayerList", Boolean.toString(teamMapHideNonTeamFromPlayerList));
        props.setProperty("teamMapAllowUnsafePlayerInfoHiding", Boolean.toString(teamMapAllowUnsafePlayerInfoHiding));
        props.setProperty("teamMapDisableSymbiotesGlobalXaeroHide", Boolean.toString(teamMapDisableSymbiotesGlobalXaeroHide));
        props.setProperty("forceXaeroTeamOnlyMapVisibility", Boolean.toString(forceXaeroTeamOnlyMapVisibility));
        props.setProperty("lockXaeroPlayerVisibilityOption", Boolean.toString(lockXaeroPlayerVisibilityOption));
        props.setProperty("forceXaeroPlayerVisibilityOff", Boolean.toString(forceXaeroPlayerVisibilityOff));
        props.setProperty("disableXaeroEntityRadar", Boolean.toString(disableXaeroEntityRadar));
        props.setProperty("forceXaeroServerRadarConfigOff", Boolean.toString(forceXaeroServerRadarConfigOff));
        props.setProperty("applyXaeroNoRadarEffect", Boolean.toString(applyXaeroNoRadarEffect));
        props.setProperty("xaeroTeamMapShowAllies", Boolean.toString(xaeroTeamMapShowAllies));
        // Table entries use the feature.<name> and rank.<action> prefixes that load looks up;
        // ranks are written by enum name.
        for (Map.Entry<String, Boolean> entry : FEATURES.entrySet()) {
            props.setProperty("feature." + entry.getKey(), entry.getValue().toString());
        }
        for (Map.Entry<String, AirosCommandsData.TeamRank> entry : RANKS.entrySet()) {
            props.setProperty("rank." + entry.getKey(), entry.getValue().name());
        }
    }

    /** Only "true" or "false" (any case) count; anything else gives the default. */
    private static boolean bool(Properties props, String key) {
        String value = props.getProperty(key);
        // For a key that store wrote, the default is that key's text. An unknown key has none, and
        // parseBoolean then gives false.
        boolean def = Boolean.parseBoolean(DEFAULTS.getProperty(key));
        return value == null ? def
                : "true".equalsIgnoreCase(value.trim()) ? true : "false".equalsIgnoreCase(value.trim()) ? false : def;
    }

    private static int integer(Properties props, String key) {
        // The key must be one that store wrote, since a missing default makes parseInt throw here,
        // outside the try.
        int def = Integer.parseInt(DEFAULTS.getProperty(key));
        try {
            // A missing key yields the default's own text. " 12 " gives 12, while "12.5" or a
            // number beyond the int range gives the default.
            return Integer.parseInt(props.getProperty(key, Integer.toString(def)).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Matches the enum name or the display name, ignoring case; anything else gives the default. */
    private static AirosCommandsData.TeamRank rank(String value, AirosCommandsData.TeamRank def) {
        if (value == null) {
            return def;
        }
        for (AirosCommandsData.TeamRank rank : AirosCommandsData.TeamRank.values()) {
            // Constants are checked in TeamRank declaration order; the first whose name or display
            // name matches is returned.
            if (rank.name().equalsIgnoreCase(value.trim()) || rank.displayName().equalsIgnoreCase(value.trim())) {
                return rank;
            }
        }
        return def;
    }
}
