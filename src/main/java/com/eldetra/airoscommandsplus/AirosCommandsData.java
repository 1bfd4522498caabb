/*
 * Keeps one server-wide, persistent store for player homes, teleport-request settings, back and
 * death points, shared and saved coordinates, warps, random spawns, teams with ranks and wars,
 * titles, staff toggles and an item blacklist, all as per-player maps and sets inside a single
 * SavedData. get fetches that one instance, load rebuilds every collection from a CompoundTag, and
 * m_7176_ writes each collection back under the same key. Mutators change the maps in place and
 * call m_77762_ after a change, while getters mostly hand out immutable copies or Optionals. Home,
 * warp, spawn, coordinate and team names all pass through normalizeName on both write and lookup,
 * so keys stay lowercase and are made only of letters, digits, underscore and hyphen.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class AirosCommandsData extends SavedData {
    /**
     * The key get passes along with load and the constructor, so there is one instance of this
     * data per server under this name.
     */
    private static final String DATA_NAME = "airoscommandsplus_data";
    /**
     * normalizeName returns this for any name that is empty after stripping, so a home set with a
     * name like "!!!" is stored, and looked up, as "home".
     */
    public static final String DEFAULT_HOME = "home";
    /**
     * One-word team colours the team screens cycle through, "aqua" (a new team's colour) first.
     * Each is a name the atlas and claim map know how to draw.
     */
    public static final String[] TEAM_COLOR_PRESETS = {"aqua", "red", "green", "blue", "yellow", "gold", "gray", "black", "white"};

    /**
     * Player UUID, then normalized home name, then location; a player's inner map is created the
     * first time setHome runs for them.
     */
    private final Map<UUID, Map<String, SavedLocation>> homes = new HashMap<>();
    /**
     * Per-player overrides of the home cap; players missing here get
     * AirosCommandsConfig.defaultHomeLimit from getHomeLimit.
     */
    private final Map<UUID, Integer> homeLimits = new HashMap<>();
    /**
     * Owner UUID to the normalized names of that owner's homes that anyone may visit.
     */
    private final Map<UUID, Set<String>> publicHomes = new HashMap<>();
    /**
     * Nested visitor first, then owner: homeInvites.get(visitor).get(owner) holds the home names
     * that visitor may use, which is the order inviteToHome writes and canVisitHome reads.
     */
    private final Map<UUID, Map<UUID, Set<String>>> homeInvites = new HashMap<>();

    /**
     * Players who switched teleport requests off; being in the set means disabled.
     */
    private final Set<UUID> tpaDisabled = new HashSet<>();
    /**
     * Owner to the requesters that owner trusts; the blocked map below has the same shape, and
     * resetPlayer removes a player from both sides of each.
     */
    private final Map<UUID, Set<UUID>> trustedTpaPlayers = new HashMap<>();
    private final Map<UUID, Set<UUID>> blockedTpaPlayers = new HashMap<>();

    /**
     * The single most recent back point per player, replaced on each set.
     */
    private final Map<UUID, SavedLocation> lastBackLocations = new HashMap<>();
    /**
     * Only the newest death point; deathHistory beside it keeps the recent ones too.
     */
    private final Map<UUID, SavedLocation> lastDeathLocations = new HashMap<>();
    /**
     * Newest-first death points per player, trimmed to AirosCommandsConfig.maxDeathHistory by
     * setLastDeathLocation.
     */
    private final Map<UUID, List<SavedLocation>> deathHistory = new HashMap<>();
    /**
     * Opt-in set: players start outside it, so back confirmation is off until toggled on.
     */
    private final Set<UUID> backConfirmEnabled = new HashSet<>();
    /**
     * Opt-out set: presence turns safe teleport off, so usesSafeTeleport is true for every player
     * not listed.
     */
    private final Set<UUID> safeTeleportDisabled = new HashSet<>();

    /**
     * Newest coordinate message per recipient; coordHistory keeps the same messages newest first,
     * capped at AirosCommandsConfig.coordHistoryLimit.
     */
    private final Map<UUID, CoordMessage> lastCoordMessages = new HashMap<>();
    private final Map<UUID, List<CoordMessage>> coordHistory = new HashMap<>();
    /**
     * Inner maps are LinkedHashMaps both when saveCoords creates them and when loadSavedCoords
     * rebuilds them, so each player's names keep insertion order.
     */
    private final Map<UUID, Map<String, SavedLocation>> savedCoords = new HashMap<>();

    /**
     * Insertion-ordered map of server warps keyed by normalized name.
     */
    private final Map<String, SavedLocation> warps = new LinkedHashMap<>();
    /**
     * Insertion-ordered, so getRandomSpawns lists the spawns in the order they were added.
     */
    private final Map<String, SavedLocation> randomSpawns = new LinkedHashMap<>();

    /**
     * Team key to team; the key always equals TeamData.name, which renameTeam and loadTeams both
     * keep in step.
     */
    private final Map<String, TeamData> teams = new LinkedHashMap<>();
    /**
     * Reverse index from player to team key; the join, leave, rename and delete methods update it
     * together with TeamData.members, and loadPlayerTeams rebuilds missing entries from the
     * members.
     */
    private final Map<UUID, String> playerTeams = new HashMap<>();
    /**
     * Player to the team keys they have been invited to; acceptTeamInvite consumes an entry.
     */
    private final Map<UUID, Set<String>> teamInvites = new HashMap<>();
    /**
     * Pending war requests keyed "from->to" by warRequestKey, so each direction between two teams
     * can hold one request.
     */
    private final Map<String, WarRequestData> warRequests = new LinkedHashMap<>();
    /**
     * Ongoing wars stored as warPairKey strings, in which the two team names are sorted, so each
     * pair appears once whatever order it is given in.
     */
    private final Set<String> activeWars = new HashSet<>();

    // Utility / seen / staff state.
    private final Map<String, SeenEntry> seenByName = new HashMap<>();
    /**
     * Every player markSeen has recorded, read by hasSeenPlayer and cleared by resetPlayer.
     */
    private final Set<UUID> seenPlayerIds = new HashSet<>();
    private final Set<UUID> frozenPlayers = new HashSet<>();
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    /**
     * Vanished player to the players explicitly allowed to still see them.
     */
    private final Map<UUID, Set<UUID>> vanishedViewers = new HashMap<>();
    /**
     * Last known name for each UUID, written by markSeen and by allowVanishedViewer when it is
     * given a name.
     */
    private final Map<UUID, String> knownNamesByUuid = new HashMap<>();
    private final Map<UUID, String> playerTitles = new HashMap<>();
    /**
     * Item ids stored in normalizeItemId form, so membership checks must normalize their input the
     * same way.
     */
    private final Set<String> itemBlacklist = new HashSet<>();

    /**
     * Single server-wide points; null means unset, the getters wrap them in Optional and m_7176_
     * writes only those that are set.
     */
    private SavedLocation customSpawn;
    private SavedLocation hub;
    private SavedLocation serverMobFarm;
    private SavedLocation tutorial;
    private SavedLocation firstJoinSpawn;

    /**
     * Reaches storage through server.m_129783_().m_8895_() and asks m_164861_ for the entry named
     * DATA_NAME, supplying load to rebuild it from a tag and the no-argument constructor to make
     * an empty one.
     */
    public static AirosCommandsData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(AirosCommandsData::load, AirosCommandsData::new, DATA_NAME);
    }

    /**
     * Builds a fresh instance and fills every collection from the tag. Map keys that are not valid
     * UUIDs make UUID.fromString throw IllegalArgumentException, which is caught per entry, so one
     * bad key loses only that entry and the rest still load.
     */
    public static AirosCommandsData load(CompoundTag tag) {
        AirosCommandsData data = new AirosCommandsData();

        CompoundTag homesRoot = tag.m_128469_("Homes");
        for (String uuidString : homesRoot.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                CompoundTag playerHomes = homesRoot.m_128469_(uuidString);
                Map<String, SavedLocation> map = new HashMap<>();
                for (String homeName : playerHomes.m_128431_()) {
                    // Names are normalized again on load, so two stored keys that normalize alike
                    // collapse into one home and the one read later wins; for example "Base" and
                    // "base" end up as the single home "base".
                    map.put(normalizeName(homeName), SavedLocation.fromTag(playerHomes.m_128469_(homeName)));
                }
                data.homes.put(uuid, map);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Limits come back exactly as stored, without the clamp that setHomeLimit applies.
        CompoundTag limitsRoot = tag.m_128469_("HomeLimits");
        for (String uuidString : limitsRoot.m_128431_()) {
            try {
                data.homeLimits.put(UUID.fromString(uuidString), limitsRoot.m_128451_(uuidString));
            } catch (IllegalArgumentException ignored) {
            }
        }

        data.loadStringSetByUuid(tag.m_128469_("PublicHomes"), data.publicHomes);
        data.loadHomeInvites(tag.m_128469_("HomeInvites"));
        data.loadUuidSet(tag.m_128437_("TpaDisabled", 8), data.tpaDisabled);
        data.loadUuidSetMap(tag.m_128469_("TrustedTpaPlayers"), data.trustedTpaPlayers);
        data.loadUuidSetMap(tag.m_128469_("BlockedTpaPlayers"), data.blockedTpaPlayers);
        data.loadLocationMap(tag.m_128469_("LastBackLocations"), data.lastBackLocations);
        data.loadLocationMap(tag.m_128469_("LastDeathLocations"), data.lastDeathLocations);
        data.loadDeathHistory(tag.m_128469_("DeathHistory"));
        data.loadUuidSet(tag.m_128437_("BackConfirmEnabled", 8), data.backConfirmEnabled);
        data.loadUuidSet(tag.m_128437_("SafeTeleportDisabled", 8), data.safeTeleportDisabled);
        data.loadCoordMessages(tag.m_128469_("LastCoordMessages"), data.lastCoordMessages);
        data.loadCoordHistory(tag.m_128469_("CoordHistory"));
        data.loadSavedCoords(tag.m_128469_("SavedCoords"));
        data.loadNamedLocations(tag.m_128469_("Warps"), data.warps);
        data.loadNamedLocations(tag.m_128469_("RandomSpawns"), data.randomSpawns);

        // Teams must load before the player index, team invites, war requests and active wars
        // below, because each of those loaders drops entries whose team is not already in teams.
        data.loadTeams(tag.m_128469_("Teams"));
        data.loadPlayerTeams(tag.m_128469_("PlayerTeams"));
        data.loadTeamInvites(tag.m_128469_("TeamInvites"));
        data.loadWarRequests(tag.m_128469_("WarRequests"));
        data.loadActiveWars(tag.m_128437_("ActiveWars", 8));

        data.loadSeen(tag.m_128469_("SeenByName"));
        data.loadUuidSet(tag.m_128437_("SeenPlayerIds", 8), data.seenPlayerIds);
        data.loadUuidSet(tag.m_128437_("FrozenPlayers", 8), data.frozenPlayers);
        data.loadUuidSet(tag.m_128437_("VanishedPlayers", 8), data.vanishedPlayers);
        data.loadUuidSetMap(tag.m_128469_("VanishedViewers"), data.vanishedViewers);
        data.loadKnownNamesByUuid(tag.m_128469_("KnownNamesByUuid"));
        // Titles are read as plain strings under UUID keys, skipping keys that do not parse.
        CompoundTag playerTitlesTag = tag.m_128469_("PlayerTitles");
        for (String key : playerTitlesTag.m_128431_()) {
            try {
                data.playerTitles.put(UUID.fromString(key), playerTitlesTag.m_128461_(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Blacklisted ids pass through normalizeItemId on load and blank results are dropped.
        data.loadPlainStringSet(tag.m_128437_("ItemBlacklist", 8), data.itemBlacklist);

        // Each single location is read only when the tag has that key with the expected type;
        // otherwise the field stays null and its getter returns an empty Optional.
        if (tag.m_128425_("CustomSpawn", 10)) {
            data.customSpawn = SavedLocation.fromTag(tag.m_128469_("CustomSpawn"));
        }
        if (tag.m_128425_("Hub", 10)) {
            data.hub = SavedLocation.fromTag(tag.m_128469_("Hub"));
        }
        if (tag.m_128425_("ServerMobFarm", 10)) {
            data.serverMobFarm = SavedLocation.fromTag(tag.m_128469_("ServerMobFarm"));
        }
        if (tag.m_128425_("Tutorial", 10)) {
            data.tutorial = SavedLocation.fromTag(tag.m_128469_("Tutorial"));
        }
        if (tag.m_128425_("FirstJoinSpawn", 10)) {
            data.firstJoinSpawn = SavedLocation.fromTag(tag.m_128469_("FirstJoinSpawn"));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag homesRoot = new CompoundTag();
        for (Map.Entry<UUID, Map<String, SavedLocation>> playerEntry : homes.entrySet()) {
            CompoundTag playerHomes = new CompoundTag();
            for (Map.Entry<String, SavedLocation> homeEntry : playerEntry.getValue().entrySet()) {
                // Home keys are already normalized when written, so load's second normalization
                // leaves them unchanged.
                playerHomes.m_128365_(homeEntry.getKey(), homeEntry.getValue().toTag());
            }
            homesRoot.m_128365_(playerEntry.getKey().toString(), playerHomes);
        }
        tag.m_128365_("Homes", homesRoot);

        CompoundTag limitsRoot = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : homeLimits.entrySet()) {
            // Stored limits are written as plain ints, one per player UUID string.
            limitsRoot.m_128405_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("HomeLimits", limitsRoot);

        tag.m_128365_("PublicHomes", saveStringSetByUuid(publicHomes));
        tag.m_128365_("HomeInvites", saveHomeInvites());
        tag.m_128365_("TpaDisabled", saveUuidSet(tpaDisabled));
        tag.m_128365_("TrustedTpaPlayers", saveUuidSetMap(trustedTpaPlayers));
        tag.m_128365_("BlockedTpaPlayers", saveUuidSetMap(blockedTpaPlayers));
        tag.m_128365_("LastBackLocations", saveLocationMap(lastBackLocations));
        tag.m_128365_("LastDeathLocations", saveLocationMap(lastDeathLocations));
        tag.m_128365_("DeathHistory", saveDeathHistory());
        tag.m_128365_("BackConfirmEnabled", saveUuidSet(backConfirmEnabled));
        tag.m_128365_("SafeTeleportDisabled", saveUuidSet(safeTeleportDisabled));
        tag.m_128365_("LastCoordMessages", saveCoordMessages(lastCoordMessages));
        tag.m_128365_("CoordHistory", saveCoordHistory());
        tag.m_128365_("SavedCoords", saveSavedCoords());
        tag.m_128365_("Warps", saveNamedLocations(warps));
        tag.m_128365_("RandomSpawns", saveNamedLocations(randomSpawns));

        tag.m_128365_("Teams", saveTeams());
        tag.m_128365_("PlayerTeams", savePlayerTeams());
        tag.m_128365_("TeamInvites", saveTeamInvites());
        tag.m_128365_("WarRequests", saveWarRequests());
        tag.m_128365_("ActiveWars", saveStringSet(activeWars));

        tag.m_128365_("SeenByName", saveSeen());
        tag.m_128365_("SeenPlayerIds", saveUuidSet(seenPlayerIds));
        tag.m_128365_("FrozenPlayers", saveUuidSet(frozenPlayers));
        tag.m_128365_("VanishedPlayers", saveUuidSet(vanishedPlayers));
        tag.m_128365_("VanishedViewers", saveUuidSetMap(vanishedViewers));
        tag.m_128365_("KnownNamesByUuid", saveKnownNamesByUuid());
        CompoundTag playerTitlesTag = new CompoundTag();
        // Titles are written as given by setPlayerTitle, without normalization.
        playerTitles.forEach((id, title) -> playerTitlesTag.m_128359_(id.toString(), title));
        tag.m_128365_("PlayerTitles", playerTitlesTag);
        tag.m_128365_("ItemBlacklist", saveStringSet(itemBlacklist));

        if (customSpawn != null) tag.m_128365_("CustomSpawn", customSpawn.toTag());
        if (hub != null) tag.m_128365_("Hub", hub.toTag());
        if (serverMobFarm != null) tag.m_128365_("ServerMobFarm", serverMobFarm.toTag());
        if (tutorial != null) tag.m_128365_("Tutorial", tutorial.toTag());
        if (firstJoinSpawn != null) tag.m_128365_("FirstJoinSpawn", firstJoinSpawn.toTag());
        return tag;
    }

    /**
     * Returns null, not an Optional, when the player has no title.
     */
    public String getPlayerTitle(UUID id) { return playerTitles.get(id); }

    /**
     * Stores the title text as given; any earlier title is replaced.
     */
    public void setPlayerTitle(UUID id, String title) {
        playerTitles.put(id, title);
        m_77762_();
    }

    /**
     * Marks a change only when a title was actually present and removed.
     */
    public boolean removePlayerTitle(UUID id) {
        boolean removed = playerTitles.remove(id) != null;
        if (removed) m_77762_();
        return removed;
    }


    /**
     * Returns false only when the name is new and the player already holds getHomeLimit homes;
     * overwriting an existing name is allowed at the cap. Example with limit 3 and homes a, b and
     * c: setHome "a" moves home a and returns true, while setHome "d" returns false.
     */
    public boolean setHome(ServerPlayer player, String name) {
        String normalized = normalizeName(name);
        Map<String, SavedLocation> playerHomes = homes.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
        if (!playerHomes.containsKey(normalized) && playerHomes.size() >= getHomeLimit(player.m_20148_())) {
            return false;
        }
        playerHomes.put(normalized, SavedLocation.fromPlayer(player));
        m_77762_();
        return true;
    }

    /**
     * Besides removing the home, strips its name from the owner's public set and from every
     * visitor's invite list for this owner, so a later home with the same name does not inherit
     * the old access.
     */
    public boolean deleteHome(UUID playerId, String name) {
        Map<String, SavedLocation> playerHomes = homes.get(playerId);
        if (playerHomes == null) return false;
        String key = normalizeName(name);
        boolean removed = playerHomes.remove(key) != null;
        if (removed) {
            Set<String> publicSet = publicHomes.get(playerId);
            if (publicSet != null) publicSet.remove(key);
            // homeInvites is keyed by visitor, so each visitor's map is checked for invites to
            // this owner's homes.
            for (Map<UUID, Set<String>> byOwner : homeInvites.values()) {
                Set<String> invitedSet = byOwner.get(playerId);
                if (invitedSet != null) invitedSet.remove(key);
            }
            m_77762_();
        }
        return removed;
    }

    /**
     * Moves the location from the old key to the new one and carries public status and invites
     * across with it; put replaces any home already stored under the new key.
     */
    public boolean renameHome(UUID playerId, String oldName, String newName) {
        Map<String, SavedLocation> playerHomes = homes.get(playerId);
        if (playerHomes == null) return false;
        String oldKey = normalizeName(oldName);
        String newKey = normalizeName(newName);
        // Removing first means a missing old name returns false before anything else is touched.
        SavedLocation location = playerHomes.remove(oldKey);
        if (location == null) return false;
        playerHomes.put(newKey, location);
        Set<String> publicSet = publicHomes.get(playerId);
        // Set.remove returns true only when the old name was public, so a private home does not
        // become public by being renamed.
        if (publicSet != null && publicSet.remove(oldKey)) publicSet.add(newKey);
        for (Map<UUID, Set<String>> byOwner : homeInvites.values()) {
            Set<String> names = byOwner.get(playerId);
            if (names != null && names.remove(oldKey)) names.add(newKey);
        }
        m_77762_();
        return true;
    }

    public Optional<SavedLocation> getHome(UUID playerId, String name) {
        Map<String, SavedLocation> playerHomes = homes.get(playerId);
        // Looks the name up in its normalized form, so "Base " and "base" find the same home.
        return playerHomes == null ? Optional.empty() : Optional.ofNullable(playerHomes.get(normalizeName(name)));
    }

    public Set<String> getHomeNames(UUID playerId) {
        Map<String, SavedLocation> playerHomes = homes.get(playerId);
        // Returns a copy, so callers cannot change the stored names through it.
        return playerHomes == null ? Set.of() : Set.copyOf(playerHomes.keySet());
    }

    /**
     * Falls back to the configured default only while no override has been stored for the player.
     */
    public int getHomeLimit(UUID playerId) { return homeLimits.getOrDefault(playerId, AirosCommandsConfig.defaultHomeLimit); }

    public void setHomeLimit(UUID playerId, int amount) {
        // Clamps to between 1 and maxHomeLimit: with a max of 10, 50 becomes 10 and 0 becomes 1;
        // the outer max wins, so the result is 1 even if maxHomeLimit is below 1.
        homeLimits.put(playerId, Math.max(1, Math.min(amount, AirosCommandsConfig.maxHomeLimit)));
        m_77762_();
    }

    /**
     * Works on the name alone and does not check that the owner has such a home; the flag takes
     * effect if a home with that name is set later.
     */
    public void setHomePublic(UUID owner, String name, boolean isPublic) {
        String key = normalizeName(name);
        Set<String> set = publicHomes.computeIfAbsent(owner, ignored -> new HashSet<>());
        if (isPublic) set.add(key);
        else set.remove(key);
        m_77762_();
    }

    /**
     * Reads the public set without creating an entry for owners who have none.
     */
    public boolean isHomePublic(UUID owner, String name) { return publicHomes.getOrDefault(owner, Set.of()).contains(normalizeName(name)); }

    public Set<String> getPublicHomeNames(UUID owner) { return Set.copyOf(publicHomes.getOrDefault(owner, Set.of())); }

    public void inviteToHome(UUID owner, UUID target, String homeName) {
        // Adds the normalized home name under target then owner, creating both levels as needed;
        // repeated invites for the same home change nothing in the set.
        homeInvites.computeIfAbsent(target, ignored -> new HashMap<>()).computeIfAbsent(owner, ignored -> new HashSet<>()).add(normalizeName(homeName));
        m_77762_();
    }

    /**
     * Grants access to the owner, to anyone when the home is public, and otherwise only when the
     * visitor holds an invite from this owner for this name. Example: a private home "base" is
     * visible to visitor V only if homeInvites has V, then owner, then "base".
     */
    public boolean canVisitHome(UUID owner, UUID visitor, String homeName) {
        String key = normalizeName(homeName);
        if (owner.equals(visitor) || isHomePublic(owner, key)) return true;
        return homeInvites.getOrDefault(visitor, Map.of()).getOrDefault(owner, Set.of()).contains(key);
    }

    /**
     * Wipes a player's stored state across homes, teleport settings, locations, coordinates,
     * toggles, team membership and seen status; titles, known names, seen-by-name entries and
     * vanish viewer lists are left in place.
     */
    public void resetPlayer(UUID playerId) {
        homes.remove(playerId);
        homeLimits.remove(playerId);
        publicHomes.remove(playerId);
        // This drops invites the player received, because the outer key is the visitor; the next
        // line drops invites the player handed out.
        homeInvites.remove(playerId);
        for (Map<UUID, Set<String>> byOwner : homeInvites.values()) byOwner.remove(playerId);
        tpaDisabled.remove(playerId);
        trustedTpaPlayers.remove(playerId);
        blockedTpaPlayers.remove(playerId);
        // Removes the player from other owners' trust and block lists as well as clearing their
        // own lists.
        for (Set<UUID> set : trustedTpaPlayers.values()) set.remove(playerId);
        for (Set<UUID> set : blockedTpaPlayers.values()) set.remove(playerId);
        lastBackLocations.remove(playerId);
        lastDeathLocations.remove(playerId);
        deathHistory.remove(playerId);
        backConfirmEnabled.remove(playerId);
        safeTeleportDisabled.remove(playerId);
        lastCoordMessages.remove(playerId);
        coordHistory.remove(playerId);
        savedCoords.remove(playerId);
        frozenPlayers.remove(playerId);
        vanishedPlayers.remove(playerId);
        // removeFromTeam may delete the team if this was its last member, or pass ownership on if
        // the player owned it.
        removeFromTeam(playerId);
        teamInvites.remove(playerId);
        seenPlayerIds.remove(playerId);
        m_77762_();
    }

    public boolean isTpaDisabled(UUID playerId) { return tpaDisabled.contains(playerId); }
    /**
     * Flips the setting and returns true when requests are now disabled.
     */
    public boolean toggleTpa(UUID playerId) {
        boolean nowDisabled;
        if (tpaDisabled.contains(playerId)) { tpaDisabled.remove(playerId); nowDisabled = false; }
        else { tpaDisabled.add(playerId); nowDisabled = true; }
        m_77762_();
        return nowDisabled;
    }

    /**
     * Adding an already trusted player changes nothing in the set but still marks a change.
     */
    public void trustTpa(UUID owner, UUID trusted) {
        trustedTpaPlayers.computeIfAbsent(owner, ignored -> new HashSet<>()).add(trusted);
        m_77762_();
    }

    /**
     * Returns false when the owner has no list or the player was not trusted, and only then skips
     * marking a change.
     */
    public boolean untrustTpa(UUID owner, UUID trusted) {
        Set<UUID> set = trustedTpaPlayers.get(owner);
        boolean removed = set != null && set.remove(trusted);
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Uses an empty default so owners with no list are not given one.
     */
    public boolean isTrustedForTpa(UUID owner, UUID requester) { return trustedTpaPlayers.getOrDefault(owner, Set.of()).contains(requester); }

    /**
     * Same shape as trustTpa, on the separate block map.
     */
    public void blockTpa(UUID owner, UUID blocked) {
        blockedTpaPlayers.computeIfAbsent(owner, ignored -> new HashSet<>()).add(blocked);
        m_77762_();
    }

    public boolean unblockTpa(UUID owner, UUID blocked) {
        Set<UUID> set = blockedTpaPlayers.get(owner);
        boolean removed = set != null && set.remove(blocked);
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Checked against the owner's own block list only.
     */
    public boolean isBlockedForTpa(UUID owner, UUID requester) { return blockedTpaPlayers.getOrDefault(owner, Set.of()).contains(requester); }

    /**
     * Returns a copy of the owner's blocked players, empty when there are none.
     */
    public Set<UUID> getBlockedTpaPlayers(UUID owner) { return Set.copyOf(blockedTpaPlayers.getOrDefault(owner, Set.of())); }

    /**
     * Passing null clears the point, since the getter wraps it with Optional.ofNullable and
     * m_7176_ skips null fields; the same holds for the four setters below.
     */
    public void setCustomSpawn(SavedLocation location) { customSpawn = location; m_77762_(); }
    public Optional<SavedLocation> getCustomSpawn() { return Optional.ofNullable(customSpawn); }

    public void setHub(SavedLocation location) { hub = location; m_77762_(); }
    public Optional<SavedLocation> getHub() { return Optional.ofNullable(hub); }

    public void setServerMobFarm(SavedLocation location) { serverMobFarm = location; m_77762_(); }
    public Optional<SavedLocation> getServerMobFarm() { return Optional.ofNullable(serverMobFarm); }

    public void setTutorial(SavedLocation location) { tutorial = location; m_77762_(); }
    public Optional<SavedLocation> getTutorial() { return Optional.ofNullable(tutorial); }

    public void setFirstJoinSpawn(SavedLocation location) { firstJoinSpawn = location; m_77762_(); }
    public Optional<SavedLocation> getFirstJoinSpawn() { return Optional.ofNullable(firstJoinSpawn); }

    /**
     * Overwrites any warp that normalizes to the same name.
     */
    public void setWarp(String name, SavedLocation location) { warps.put(normalizeName(name), location); m_77762_(); }
    public boolean deleteWarp(String name) { boolean removed = warps.remove(normalizeName(name)) != null; if (removed) m_77762_(); return removed; }
    /**
     * Removing then re-adding moves the warp to the end of the insertion order, and put replaces
     * any warp already stored under the new name; a missing old name returns false with no change.
     */
    public boolean renameWarp(String oldName, String newName) { SavedLocation loc = warps.remove(normalizeName(oldName)); if (loc == null) return false; warps.put(normalizeName(newName), loc); m_77762_(); return true; }
    public Optional<SavedLocation> getWarp(String name) { return Optional.ofNullable(warps.get(normalizeName(name))); }
    /**
     * Set.copyOf does not keep the map's insertion order.
     */
    public Set<String> getWarpNames() { return Set.copyOf(warps.keySet()); }

    /**
     * Overwrites any random spawn that normalizes to the same name.
     */
    public void setRandomSpawn(String name, SavedLocation location) { randomSpawns.put(normalizeName(name), location); m_77762_(); }
    public boolean deleteRandomSpawn(String name) { boolean removed = randomSpawns.remove(normalizeName(name)) != null; if (removed) m_77762_(); return removed; }
    public Set<String> getRandomSpawnNames() { return Set.copyOf(randomSpawns.keySet()); }
    /**
     * Copies the locations in insertion order, which the LinkedHashMap keeps.
     */
    public List<SavedLocation> getRandomSpawns() { return List.copyOf(randomSpawns.values()); }

    /**
     * Replaces the player's previous back point; only one is kept.
     */
    public void setLastBackLocation(UUID playerId, SavedLocation location) { lastBackLocations.put(playerId, location); m_77762_(); }
    public Optional<SavedLocation> getLastBackLocation(UUID playerId) { return Optional.ofNullable(lastBackLocations.get(playerId)); }

    /**
     * Sets the latest death point and pushes it onto the front of the history, then drops the
     * oldest entries beyond the limit. Example with maxDeathHistory 3 and three entries: the new
     * point goes first, the list grows to four, and the oldest is removed. A limit of zero or less
     * leaves the history empty.
     */
    public void setLastDeathLocation(UUID playerId, SavedLocation location) {
        lastDeathLocations.put(playerId, location);
        List<SavedLocation> history = deathHistory.computeIfAbsent(playerId, ignored -> new ArrayList<>());
        history.add(0, location);
        while (history.size() > AirosCommandsConfig.maxDeathHistory) history.remove(history.size() - 1);
        m_77762_();
    }

    public Optional<SavedLocation> getLastDeathLocation(UUID playerId) { return Optional.ofNullable(lastDeathLocations.get(playerId)); }

    /**
     * Returns a copy, newest first.
     */
    public List<SavedLocation> getDeathHistory(UUID playerId) {
        return List.copyOf(deathHistory.getOrDefault(playerId, List.of()));
    }

    public boolean clearDeath(UUID playerId) {
        // The non-short-circuit | makes both removals run even when the first one already found
        // something.
        boolean changed = lastDeathLocations.remove(playerId) != null | deathHistory.remove(playerId) != null;
        if (changed) m_77762_();
        return changed;
    }

    /**
     * Returns true when confirmation is now on.
     */
    public boolean toggleBackConfirm(UUID playerId) {
        boolean enabled;
        if (backConfirmEnabled.contains(playerId)) { backConfirmEnabled.remove(playerId); enabled = false; }
        else { backConfirmEnabled.add(playerId); enabled = true; }
        m_77762_();
        return enabled;
    }

    public boolean isBackConfirmEnabled(UUID playerId) { return backConfirmEnabled.contains(playerId); }

    /**
     * The set stores the opposite, but the returned value is whether safe teleport is now on,
     * matching usesSafeTeleport.
     */
    public boolean toggleSafeTeleport(UUID playerId) {
        boolean disabled;
        if (safeTeleportDisabled.contains(playerId)) { safeTeleportDisabled.remove(playerId); disabled = false; }
        else { safeTeleportDisabled.add(playerId); disabled = true; }
        m_77762_();
        return !disabled;
    }

    public boolean usesSafeTeleport(UUID playerId) { return !safeTeleportDisabled.contains(playerId); }

    /**
     * Same newest-first push and trim as setLastDeathLocation, bounded by
     * AirosCommandsConfig.coordHistoryLimit.
     */
    public void setLastCoordMessage(UUID recipient, CoordMessage message) {
        lastCoordMessages.put(recipient, message);
        List<CoordMessage> history = coordHistory.computeIfAbsent(recipient, ignored -> new ArrayList<>());
        history.add(0, message);
        while (history.size() > AirosCommandsConfig.coordHistoryLimit) history.remove(history.size() - 1);
        m_77762_();
    }

    public Optional<CoordMessage> getLastCoordMessage(UUID recipient) { return Optional.ofNullable(lastCoordMessages.get(recipient)); }

    public List<CoordMessage> getCoordHistory(UUID recipient) { return List.copyOf(coordHistory.getOrDefault(recipient, List.of())); }

    /**
     * Overwrites any saved coordinate that normalizes to the same name; new players get an
     * insertion-ordered map.
     */
    public void saveCoords(UUID playerId, String name, SavedLocation location) {
        savedCoords.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>()).put(normalizeName(name), location);
        m_77762_();
    }

    /**
     * Returns false both when the player has no saved coordinates and when the name is missing.
     */
    public boolean deleteSavedCoords(UUID playerId, String name) {
        Map<String, SavedLocation> map = savedCoords.get(playerId);
        boolean removed = map != null && map.remove(normalizeName(name)) != null;
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Uses an empty default map, so players with no saved coordinates get an empty Optional.
     */
    public Optional<SavedLocation> getSavedCoords(UUID playerId, String name) { return Optional.ofNullable(savedCoords.getOrDefault(playerId, Map.of()).get(normalizeName(name))); }

    public Set<String> getSavedCoordNames(UUID playerId) { return Set.copyOf(savedCoords.getOrDefault(playerId, Map.of()).keySet()); }


    /**
     * Team ranks, where level is the number hasTeamRankAtLeast compares and displayName is what
     * member lists show. MONARCH belongs to the owner; MAVEN is the rank that the officers set
     * mirrors.
     */
    public enum TeamRank {
        INITIATE(1, "Initiate"),
        ASIM(2, "Asim"),
        SAGE(3, "Sage"),
        MAVEN(4, "Maven"),
        MONARCH(5, "Monarch");

        private final int level;
        private final String displayName;

        TeamRank(int level, String displayName) {
            this.level = level;
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }

        /**
         * MAVEN and MONARCH both give MONARCH; promoteTeamMember caps that back to MAVEN, so the
         * owner's rank cannot be reached by promotion.
         */
        public TeamRank promote() {
            return switch (this) {
                case INITIATE -> ASIM;
                case ASIM -> SAGE;
                case SAGE -> MAVEN;
                case MAVEN, MONARCH -> MONARCH;
            };
        }

        /**
         * MONARCH and MAVEN both drop to SAGE, and INITIATE stays INITIATE.
         */
        public TeamRank demote() {
            return switch (this) {
                case MONARCH -> SAGE;
                case MAVEN -> SAGE;
                case SAGE -> ASIM;
                case ASIM -> INITIATE;
                case INITIATE -> INITIATE;
            };
        }

        /**
         * Matches either the enum name or the display name, ignoring case; anything else, null
         * included since equalsIgnoreCase(null) is false, gives INITIATE, which is how unknown
         * saved ranks load.
         */
        public static TeamRank fromString(String value) {
            for (TeamRank rank : values()) {
                if (rank.name().equalsIgnoreCase(value) || rank.displayName.equalsIgnoreCase(value)) {
                    return rank;
                }
            }
            return INITIATE;
        }
    }

    /**
     * Team names follow the same rules as home names.
     */
    public static String normalizeTeamName(String name) { return normalizeName(name); }

    /**
     * Fails when the key is blank, the name is taken, or the owner already belongs to a team. The
     * owner becomes the first member at MONARCH rank, and the player index is updated along with
     * the team.
     */
    public boolean createTeam(ServerPlayer owner, String name) {
        String key = normalizeTeamName(name);
        if (key.isBlank() || teams.containsKey(key) || playerTeams.containsKey(owner.m_20148_())) return false;
        TeamData team = new TeamData(key, owner.m_20148_(), owner.m_36316_().getName());
        team.members.put(owner.m_20148_(), owner.m_36316_().getName());
        team.ranks.put(owner.m_20148_(), TeamRank.MONARCH);
        teams.put(key, team);
        playerTeams.put(owner.m_20148_(), key);
        m_77762_();
        return true;
    }

    public boolean teamExists(String name) { return teams.containsKey(normalizeTeamName(name)); }

    public Optional<String> getTeamName(UUID playerId) { return Optional.ofNullable(playerTeams.get(playerId)); }

    public Set<String> getTeamNames() { return Set.copyOf(teams.keySet()); }

    /**
     * officerCount counts members whose rank is MAVEN; the owner reads as MONARCH through rankOf
     * and is not included. homeText is "Not set" when the team has no home.
     */
    public Optional<TeamInfo> getTeamInfo(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return Optional.empty();
        return Optional.of(new TeamInfo(team.name, team.ownerId, team.ownerName, team.members.size(), team.countRank(TeamRank.MAVEN), team.friendlyFire, team.color, team.home != null, team.home == null ? "Not set" : team.home.shortText()));
    }

    public Set<UUID> getTeamMemberIds(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        // Returns a copy of the member UUIDs, empty for an unknown team.
        return team == null ? Set.of() : Set.copyOf(team.members.keySet());
    }

    /**
     * Builds each entry as the stored name followed by the rank in brackets, for example "<name>
     * (Sage)"; Set.copyOf does not keep member order.
     */
    public Set<String> getTeamMemberNames(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return Set.of();
        List<String> output = new ArrayList<>();
        for (var entry : team.members.entrySet()) {
            output.add(entry.getValue() + " (" + team.rankOf(entry.getKey()).displayName() + ")");
        }
        return Set.copyOf(output);
    }

    /**
     * False when the first player has no team, so two teamless players are never mates.
     */
    public boolean areTeamMates(UUID first, UUID second) {
        String firstTeam = playerTeams.get(first);
        String secondTeam = playerTeams.get(second);
        return firstTeam != null && firstTeam.equals(secondTeam);
    }

    /**
     * An unknown team reports friendly fire as enabled.
     */
    public boolean isTeamFriendlyFireEnabled(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        return team == null || team.friendlyFire;
    }

    public boolean isTeamOwner(String name, UUID playerId) {
        TeamData team = teams.get(normalizeTeamName(name));
        return team != null && team.ownerId.equals(playerId);
    }

    /**
     * Managing needs MAVEN or above, so officers and the owner qualify.
     */
    public boolean canManageTeam(String name, UUID playerId) {
        return hasTeamRankAtLeast(name, playerId, TeamRank.MAVEN);
    }

    /**
     * Inviting needs only ASIM, one step above a new member.
     */
    public boolean canInviteTeam(String name, UUID playerId) {
        return hasTeamRankAtLeast(name, playerId, TeamRank.ASIM);
    }

    /**
     * Leading a war needs the same MAVEN level as managing.
     */
    public boolean canLeadTeamWar(String name, UUID playerId) {
        return hasTeamRankAtLeast(name, playerId, TeamRank.MAVEN);
    }

    /**
     * Requires real membership first, then compares levels. Example: a SAGE (level 3) checked
     * against MAVEN (level 4) gives false; the owner (level 5) passes every check.
     */
    public boolean hasTeamRankAtLeast(String name, UUID playerId, TeamRank minimum) {
        TeamData team = teams.get(normalizeTeamName(name));
        return team != null && team.members.containsKey(playerId) && team.rankOf(playerId).level >= minimum.level;
    }

    /**
     * An unknown team gives INITIATE; for a non-member rankOf also falls back to INITIATE unless
     * stale rank data remains.
     */
    public TeamRank getTeamRank(String name, UUID playerId) {
        TeamData team = teams.get(normalizeTeamName(name));
        return team == null ? TeamRank.INITIATE : team.rankOf(playerId);
    }

    /**
     * Silently ignores unknown teams and does not check whether the target already belongs to a
     * team; acceptTeamInvite enforces that.
     */
    public void inviteToTeam(String name, UUID target) {
        String key = normalizeTeamName(name);
        if (!teams.containsKey(key)) return;
        teamInvites.computeIfAbsent(target, ignored -> new HashSet<>()).add(key);
        m_77762_();
    }

    /**
     * Returns a copy of the team keys the player is invited to.
     */
    public Set<String> getTeamInvites(UUID playerId) { return Set.copyOf(teamInvites.getOrDefault(playerId, Set.of())); }

    /**
     * Joins only with a pending invite to an existing team and no current team; the player joins
     * as INITIATE and the index is updated along with the members.
     */
    public boolean acceptTeamInvite(ServerPlayer player, String name) {
        String key = normalizeTeamName(name);
        Set<String> invites = teamInvites.get(player.m_20148_());
        TeamData team = teams.get(key);
        if (team == null || invites == null || !invites.remove(key) || playerTeams.containsKey(player.m_20148_())) return false;
        team.members.put(player.m_20148_(), player.m_36316_().getName());
        team.ranks.put(player.m_20148_(), TeamRank.INITIATE);
        playerTeams.put(player.m_20148_(), key);
        m_77762_();
        return true;
    }

    /**
     * Returns false when the player had no such invite.
     */
    public boolean denyTeamInvite(UUID playerId, String name) {
        Set<String> invites = teamInvites.get(playerId);
        boolean removed = invites != null && invites.remove(normalizeTeamName(name));
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Returns false only when the player had no team. Otherwise the player's rank and officer
     * status go too; if nobody is left the team is removed, and if the owner left, ownership
     * passes on.
     */
    public boolean removeFromTeam(UUID playerId) {
        String key = playerTeams.remove(playerId);
        if (key == null) return false;
        TeamData team = teams.get(key);
        if (team != null) {
            team.members.remove(playerId);
            team.officers.remove(playerId);
            team.ranks.remove(playerId);
            if (team.members.isEmpty()) {
                teams.remove(key);
            } else if (team.ownerId.equals(playerId)) {
                // members is a LinkedHashMap, so the new owner is the remaining member that was
                // inserted earliest.
                UUID newOwner = team.members.keySet().iterator().next();
                team.ownerId = newOwner;
                team.ownerName = team.members.getOrDefault(newOwner, "Unknown");
                // The new owner leaves the officers set and is ranked MONARCH, the same state
                // createTeam and fromTag set up for an owner.
                team.officers.remove(newOwner);
                team.ranks.put(newOwner, TeamRank.MONARCH);
            }
        }
        m_77762_();
        return true;
    }

    /**
     * Removes the team and every reference to it: the player index, pending invites, war requests
     * in either direction, and active wars involving it.
     */
    public boolean deleteTeam(String name) {
        String key = normalizeTeamName(name);
        TeamData removed = teams.remove(key);
        if (removed == null) return false;
        for (UUID member : removed.members.keySet()) playerTeams.remove(member);
        for (Set<String> invites : teamInvites.values()) invites.remove(key);
        warRequests.entrySet().removeIf(entry -> entry.getValue().fromTeam.equals(key) || entry.getValue().toTeam.equals(key));
        activeWars.removeIf(pair -> {
            // normalizeName strips "|", so team names cannot contain it and the split at the first
            // "|" gives the two names exactly.
            String[] split = pair.split("\\|", 2);
            return split.length == 2 && (split[0].equals(key) || split[1].equals(key));
        });
        m_77762_();
        return true;
    }

    /**
     * Fails when the old team is missing, the new name is taken, or the new key is blank. The
     * player index, invites, war requests and active wars are all rewritten to the new key.
     */
    public boolean renameTeam(String oldName, String newName) {
        String oldKey = normalizeTeamName(oldName);
        String newKey = normalizeTeamName(newName);
        if (!teams.containsKey(oldKey) || teams.containsKey(newKey) || newKey.isBlank()) return false;
        TeamData team = teams.remove(oldKey);
        team.name = newKey;
        teams.put(newKey, team);
        for (var entry : playerTeams.entrySet()) if (oldKey.equals(entry.getValue())) entry.setValue(newKey);
        for (Set<String> invites : teamInvites.values()) if (invites.remove(oldKey)) invites.add(newKey);
        // War request keys embed both team names, so the map is rebuilt with recomputed keys in
        // its original order rather than edited in place.
        Map<String, WarRequestData> remapped = new LinkedHashMap<>();
        for (WarRequestData request : warRequests.values()) {
            if (request.fromTeam.equals(oldKey)) request.fromTeam = newKey;
            if (request.toTeam.equals(oldKey)) request.toTeam = newKey;
            remapped.put(warRequestKey(request.fromTeam, request.toTeam), request);
        }
        warRequests.clear();
        warRequests.putAll(remapped);
        // Pair keys are recomputed through warPairKey so the names are sorted again. Example:
        // "blue|red" with red renamed to "aqua" becomes "aqua|blue".
        Set<String> remappedWars = new HashSet<>();
        for (String pair : activeWars) {
            String[] split = pair.split("\\|", 2);
            if (split.length != 2) continue;
            String first = split[0].equals(oldKey) ? newKey : split[0];
            String second = split[1].equals(oldKey) ? newKey : split[1];
            remappedWars.add(warPairKey(first, second));
        }
        activeWars.clear();
        activeWars.addAll(remappedWars);
        m_77762_();
        return true;
    }

    /**
     * The player first leaves any other current team through removeFromTeam, then joins this one
     * as INITIATE. A player already in this team keeps their place and rank.
     */
    public boolean adminAddToTeam(ServerPlayer player, String name) {
        String key = normalizeTeamName(name);
        TeamData team = teams.get(key);
        if (team == null) return false;
        // A player already in this team returns true with nothing changed.
        if (key.equals(playerTeams.get(player.m_20148_()))) return true;
        // For a player in another team this may delete that team or hand its ownership on; for a
        // teamless player it just returns false.
        removeFromTeam(player.m_20148_());
        team.members.put(player.m_20148_(), player.m_36316_().getName());
        team.ranks.put(player.m_20148_(), TeamRank.INITIATE);
        playerTeams.put(player.m_20148_(), key);
        m_77762_();
        return true;
    }

    /**
     * The previous owner drops to MAVEN rank. The new owner leaves any other earlier team first,
     * then becomes MONARCH.
     */
    public boolean setTeamOwner(String name, ServerPlayer player) {
        String key = normalizeTeamName(name);
        TeamData team = teams.get(key);
        if (team == null) return false;
        // A player from another team leaves it first, which may dissolve that team or pass its
        // ownership on.
        if (!key.equals(playerTeams.get(player.m_20148_()))) removeFromTeam(player.m_20148_());
        // Only the ranks map is changed for the previous owner; rankOf reads ranks before the
        // officers set, so the MAVEN rank still holds.
        if (!team.ownerId.equals(player.m_20148_())) team.ranks.put(team.ownerId, TeamRank.MAVEN);
        team.members.put(player.m_20148_(), player.m_36316_().getName());
        playerTeams.put(player.m_20148_(), key);
        team.ownerId = player.m_20148_();
        team.ownerName = player.m_36316_().getName();
        // The new owner leaves the officers set, matching the state createTeam and fromTag keep
        // for owners.
        team.officers.remove(player.m_20148_());
        team.ranks.put(player.m_20148_(), TeamRank.MONARCH);
        m_77762_();
        return true;
    }

    /**
     * Refuses the owner and non-members. Granting sets MAVEN, and revoking sets SAGE regardless of
     * the rank the member held before.
     */
    public boolean setTeamOfficer(String name, UUID playerId, boolean officer) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null || !team.members.containsKey(playerId) || team.ownerId.equals(playerId)) return false;
        if (officer) {
            team.officers.add(playerId);
            team.ranks.put(playerId, TeamRank.MAVEN);
        } else {
            team.officers.remove(playerId);
            team.ranks.put(playerId, TeamRank.SAGE);
        }
        m_77762_();
        return true;
    }

    /**
     * Returns false for an unknown team; otherwise stores the flag as given.
     */
    public boolean setTeamFriendlyFire(String name, boolean enabled) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return false;
        team.friendlyFire = enabled;
        m_77762_();
        return true;
    }

    /**
     * The stored team colour, at most 32 characters (the limit the social packet writes it
     * with). An unknown team gives "", which clients draw in their fallback colour.
     */
    public String getTeamColor(String name) {
        // Null is checked first because normalizeName would call trim on it.
        TeamData team = name == null ? null : teams.get(normalizeTeamName(name));
        if (team == null || team.color == null) return "";
        return team.color.length() > 32 ? team.color.substring(0, 32) : team.color;
    }

    /**
     * The colour is normalized like a name, so "Light Blue" is stored as "lightblue" and an
     * all-symbol value such as "!!!" becomes DEFAULT_HOME; it is not checked against
     * TEAM_COLOR_PRESETS.
     */
    public boolean setTeamColor(String name, String color) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return false;
        team.color = normalizeName(color);
        m_77762_();
        return true;
    }

    /**
     * Passing null clears the home, and getTeamInfo then reports "Not set".
     */
    public boolean setTeamHome(String name, SavedLocation location) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return false;
        team.home = location;
        m_77762_();
        return true;
    }

    public Optional<SavedLocation> getTeamHome(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        return team == null ? Optional.empty() : Optional.ofNullable(team.home);
    }


    /**
     * Refuses MONARCH and non-members, and keeps the officers set in step with MAVEN. For the
     * owner the stored rank is shadowed, since rankOf returns MONARCH for ownerId first.
     */
    public boolean setTeamRank(String name, UUID playerId, TeamRank rank) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null || !team.members.containsKey(playerId)) return false;
        if (rank == TeamRank.MONARCH) return false;
        team.ranks.put(playerId, rank);
        if (rank == TeamRank.MAVEN) team.officers.add(playerId);
        else team.officers.remove(playerId);
        m_77762_();
        return true;
    }

    /**
     * Steps the rank up once, capped at MAVEN, and returns the new rank. Example: SAGE becomes
     * MAVEN and joins the officers set; a MAVEN would promote to MONARCH, is capped back, and
     * stays MAVEN.
     */
    public Optional<TeamRank> promoteTeamMember(String name, UUID playerId) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null || !team.members.containsKey(playerId) || team.ownerId.equals(playerId)) return Optional.empty();
        TeamRank next = team.rankOf(playerId).promote();
        if (next == TeamRank.MONARCH) next = TeamRank.MAVEN;
        team.ranks.put(playerId, next);
        if (next == TeamRank.MAVEN) team.officers.add(playerId);
        else team.officers.remove(playerId);
        m_77762_();
        return Optional.of(next);
    }

    /**
     * Steps the rank down once; a MAVEN drops to SAGE and leaves the officers set, while an
     * INITIATE stays put. The owner is refused with an empty result.
     */
    public Optional<TeamRank> demoteTeamMember(String name, UUID playerId) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null || !team.members.containsKey(playerId) || team.ownerId.equals(playerId)) return Optional.empty();
        TeamRank next = team.rankOf(playerId).demote();
        team.ranks.put(playerId, next);
        if (next == TeamRank.MAVEN) team.officers.add(playerId);
        else team.officers.remove(playerId);
        m_77762_();
        return Optional.of(next);
    }

    /**
     * Collects every member at MAVEN or above, the owner included through rankOf; unlike most
     * getters the result is a new mutable HashSet.
     */
    public Set<UUID> getTeamWarDecisionMakers(String name) {
        TeamData team = teams.get(normalizeTeamName(name));
        if (team == null) return Set.of();
        Set<UUID> ids = new HashSet<>();
        for (UUID id : team.members.keySet()) {
            if (team.rankOf(id).level >= TeamRank.MAVEN.level) ids.add(id);
        }
        return ids;
    }

    /**
     * Rejects blank or identical names, unknown teams, teams already at war with each other, and a
     * full request list; the cap counts pending requests across all teams, not per team.
     */
    public boolean requestWar(String fromTeam, String toTeam, String requesterName) {
        String from = normalizeTeamName(fromTeam);
        String to = normalizeTeamName(toTeam);
        if (from.isBlank() || to.isBlank() || from.equals(to) || !teams.containsKey(from) || !teams.containsKey(to) || isAtWar(from, to) || warRequests.size() >= AirosCommandsConfig.maxTeamWarRequests) return false;
        // AirosFactionRuntime.canRequestWar can still refuse after the local checks pass.
        if (!AirosFactionRuntime.canRequestWar(from, to)) return false;
        String key = warRequestKey(from, to);
        // Only one pending request per direction, while the reverse request can exist alongside
        // it.
        if (warRequests.containsKey(key)) return false;
        warRequests.put(key, new WarRequestData(from, to, requesterName, System.currentTimeMillis()));
        m_77762_();
        return true;
    }

    /**
     * The key is directional, so only the request sent from fromTeam to toTeam is removed.
     */
    public boolean cancelWarRequest(String fromTeam, String toTeam) {
        boolean removed = warRequests.remove(warRequestKey(normalizeTeamName(fromTeam), normalizeTeamName(toTeam))) != null;
        if (removed) m_77762_();
        return removed;
    }

    /**
     * The accepting team is the target of the stored request, so the key is built requester to
     * accepter; the request is removed and the war is recorded as an unordered pair.
     */
    public boolean acceptWar(String acceptingTeam, String requestingTeam) {
        String to = normalizeTeamName(acceptingTeam);
        String from = normalizeTeamName(requestingTeam);
        WarRequestData request = warRequests.remove(warRequestKey(from, to));
        if (request == null) return false;
        activeWars.add(warPairKey(from, to));
        // AirosFactionRuntime.onWarAccepted is called only after the request was found and the
        // pair added.
        AirosFactionRuntime.onWarAccepted(from, to);
        m_77762_();
        return true;
    }

    /**
     * Like acceptWar, the key is requester to denier; nothing is added when it is removed.
     */
    public boolean denyWar(String denyingTeam, String requestingTeam) {
        boolean removed = warRequests.remove(warRequestKey(normalizeTeamName(requestingTeam), normalizeTeamName(denyingTeam))) != null;
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Lists requests aimed at the team; one now is taken for the whole list so every age is
     * measured from the same moment.
     */
    public List<WarRequestInfo> getIncomingWarRequests(String teamName) {
        String team = normalizeTeamName(teamName);
        List<WarRequestInfo> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (WarRequestData request : warRequests.values()) if (request.toTeam.equals(team)) out.add(request.toInfo(now));
        return out;
    }

    /**
     * Lists requests the team has sent, computed the same way as the incoming ones.
     */
    public List<WarRequestInfo> getOutgoingWarRequests(String teamName) {
        String team = normalizeTeamName(teamName);
        List<WarRequestInfo> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (WarRequestData request : warRequests.values()) if (request.fromTeam.equals(team)) out.add(request.toInfo(now));
        return out;
    }

    /**
     * Returns the opposing side of every stored pair the team appears in.
     */
    public Set<String> getActiveWars(String teamName) {
        String team = normalizeTeamName(teamName);
        Set<String> out = new HashSet<>();
        for (String pair : activeWars) {
            String[] split = pair.split("\\|", 2);
            if (split.length != 2) continue;
            if (split[0].equals(team)) out.add(split[1]);
            if (split[1].equals(team)) out.add(split[0]);
        }
        return Set.copyOf(out);
    }

    /**
     * Order-independent, because warPairKey sorts the two names.
     */
    public boolean isAtWar(String firstTeam, String secondTeam) { return activeWars.contains(warPairKey(firstTeam, secondTeam)); }

    /**
     * AirosFactionRuntime.onWarEnded runs only when the pair was actually active, and it receives
     * the names as passed rather than their normalized form.
     */
    public boolean endWar(String firstTeam, String secondTeam) { String key = warPairKey(firstTeam, secondTeam); boolean removed = activeWars.remove(key); if (removed) { AirosFactionRuntime.onWarEnded(firstTeam, secondTeam); m_77762_(); } return removed; }

    public Set<String> getActiveWarPairs() { return Set.copyOf(activeWars); }

    /**
     * Drops requests older than the configured expiry, which is never taken as less than 30
     * seconds. Example: a setting of 10 gives 30000 ms, and a request created 31 seconds ago is
     * removed.
     */
    public void expireOldWarRequests() {
        long expireMillis = Math.max(30, AirosCommandsConfig.teamWarRequestExpireSeconds) * 1000L;
        long now = System.currentTimeMillis();
        boolean changed = warRequests.values().removeIf(request -> now - request.createdAtMillis > expireMillis);
        if (changed) m_77762_();
    }

    /**
     * Directional key, for example "red->blue" for red requesting war on blue.
     */
    private static String warRequestKey(String from, String to) { return normalizeTeamName(from) + "->" + normalizeTeamName(to); }

    // Order-independent key so both teams map to the same war entry.
    private static String warPairKey(String first, String second) {
        String firstKey = normalizeTeamName(first);
        String secondKey = normalizeTeamName(second);
        // Example: "red" and "blue" give "blue|red" in either argument order, since the smaller
        // key goes first.
        return firstKey.compareTo(secondKey) <= 0 ? firstKey + "|" + secondKey : secondKey + "|" + firstKey;
    }

    /**
     * Updates three indexes at once: the seen id set, the UUID-to-name map, and seenByName under
     * the lowercased name with the current time, replacing the previous entry for that name.
     */
    public void markSeen(ServerPlayer player) {
        seenPlayerIds.add(player.m_20148_());
        knownNamesByUuid.put(player.m_20148_(), player.m_36316_().getName());
        seenByName.put(player.m_36316_().getName().toLowerCase(Locale.ROOT), new SeenEntry(player.m_20148_(), player.m_36316_().getName(), System.currentTimeMillis()));
        m_77762_();
    }

    public boolean hasSeenPlayer(UUID playerId) { return seenPlayerIds.contains(playerId); }

    /**
     * Lowercases the query the same way markSeen lowercased the key, so lookups ignore case.
     */
    public Optional<SeenEntry> getSeenByName(String name) { return Optional.ofNullable(seenByName.get(name.toLowerCase(Locale.ROOT))); }

    /**
     * Returns true when the player is now frozen.
     */
    public boolean toggleFrozen(UUID playerId) {
        boolean frozen;
        if (frozenPlayers.contains(playerId)) { frozenPlayers.remove(playerId); frozen = false; }
        else { frozenPlayers.add(playerId); frozen = true; }
        m_77762_();
        return frozen;
    }

    public boolean isFrozen(UUID playerId) { return frozenPlayers.contains(playerId); }

    /**
     * Returns true when the player is now vanished.
     */
    public boolean toggleVanished(UUID playerId) {
        boolean vanished;
        if (vanishedPlayers.contains(playerId)) { vanishedPlayers.remove(playerId); vanished = false; }
        else { vanishedPlayers.add(playerId); vanished = true; }
        m_77762_();
        return vanished;
    }

    /**
     * Sets the state directly and marks a change even when it was already in that state.
     */
    public void setVanished(UUID playerId, boolean vanished) {
        if (vanished) vanishedPlayers.add(playerId);
        else vanishedPlayers.remove(playerId);
        m_77762_();
    }

    public boolean isVanished(UUID playerId) { return vanishedPlayers.contains(playerId); }

    public Set<UUID> getVanishedPlayers() { return Set.copyOf(vanishedPlayers); }

    /**
     * Remembers the viewer's name for getSeenName, but only when a non-blank name is given.
     */
    public void allowVanishedViewer(UUID target, UUID viewer, String viewerName) {
        vanishedViewers.computeIfAbsent(target, ignored -> new HashSet<>()).add(viewer);
        if (viewerName != null && !viewerName.isBlank()) knownNamesByUuid.put(viewer, viewerName);
        m_77762_();
    }

    /**
     * Marks a change even when the viewer was not listed.
     */
    public void denyVanishedViewer(UUID target, UUID viewer) {
        Set<UUID> viewers = vanishedViewers.get(target);
        if (viewers != null) viewers.remove(viewer);
        m_77762_();
    }

    public void clearVanishedViewers(UUID target) {
        vanishedViewers.remove(target);
        m_77762_();
    }

    /**
     * Checks only the explicit viewer list; the target is not in their own list unless added.
     */
    public boolean canSeeVanished(UUID target, UUID viewer) {
        return vanishedViewers.getOrDefault(target, Set.of()).contains(viewer);
    }

    public Set<UUID> getVanishedViewers(UUID target) {
        return Set.copyOf(vanishedViewers.getOrDefault(target, Set.of()));
    }

    /**
     * Reads the name stored by markSeen or allowVanishedViewer, if either has run for this UUID.
     */
    public Optional<String> getSeenName(UUID playerId) {
        return Optional.ofNullable(knownNamesByUuid.get(playerId));
    }

    /**
     * Rejects ids that are blank after normalizing and returns false for ids already listed.
     */
    public boolean addBlacklistedItem(String itemId) {
        String normalized = normalizeItemId(itemId);
        if (normalized.isBlank()) return false;
        boolean added = itemBlacklist.add(normalized);
        if (added) m_77762_();
        return added;
    }

    public boolean removeBlacklistedItem(String itemId) {
        boolean removed = itemBlacklist.remove(normalizeItemId(itemId));
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Returns how many ids were removed, and marks a change only when the list was not already
     * empty.
     */
    public int clearItemBlacklist() {
        int size = itemBlacklist.size();
        if (size > 0) {
            itemBlacklist.clear();
            m_77762_();
        }
        return size;
    }

    public boolean isItemBlacklisted(String itemId) {
        return itemBlacklist.contains(normalizeItemId(itemId));
    }

    /** Lets the enforcement skip id lookups while nothing is banned. */
    public boolean hasBlacklistedItems() {
        return !itemBlacklist.isEmpty();
    }

    public Set<String> getItemBlacklist() {
        return Set.copyOf(itemBlacklist);
    }

    /**
     * Only trims and lowercases, so " Minecraft:TNT " becomes "minecraft:tnt"; unlike
     * normalizeName it keeps ":" and other characters, and null gives an empty string instead of a
     * default.
     */
    public static String normalizeItemId(String itemId) {
        return itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
    }

    public static String normalizeHomeName(String name) {
        return normalizeName(name);
    }

    /**
     * Trims, lowercases, then deletes every character other than a-z, 0-9, underscore and hyphen.
     * Example: "  My Base! " becomes "mybase", and "!!!" becomes DEFAULT_HOME. A null name throws
     * NullPointerException from trim.
     */
    public static String normalizeName(String name) {
        String normalized = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "");
        return normalized.isEmpty() ? DEFAULT_HOME : normalized;
    }

    /**
     * Used for the item blacklist, so entries are normalized as item ids and blanks are skipped.
     */
    private void loadPlainStringSet(ListTag list, Set<String> output) {
        for (int i = 0; i < list.size(); i++) {
            String value = normalizeItemId(list.m_128778_(i));
            if (!value.isBlank()) output.add(value);
        }
    }

    /**
     * Strings that are not valid UUIDs are skipped one at a time.
     */
    private void loadUuidSet(ListTag list, Set<UUID> output) {
        for (int i = 0; i < list.size(); i++) {
            try { output.add(UUID.fromString(list.m_128778_(i))); } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each UUID in its string form, the form loadUuidSet parses back.
     */
    private ListTag saveUuidSet(Set<UUID> set) {
        ListTag list = new ListTag();
        for (UUID uuid : set) list.add(StringTag.m_129297_(uuid.toString()));
        return list;
    }

    /**
     * A bad owner key skips that owner's whole entry, while a bad UUID inside the list is caught
     * in loadUuidSet and skips only itself.
     */
    private void loadUuidSetMap(CompoundTag root, Map<UUID, Set<UUID>> output) {
        for (String ownerString : root.m_128431_()) {
            try {
                UUID owner = UUID.fromString(ownerString);
                Set<UUID> set = new HashSet<>();
                loadUuidSet(root.m_128437_(ownerString, 8), set);
                output.put(owner, set);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    private CompoundTag saveUuidSetMap(Map<UUID, Set<UUID>> input) {
        CompoundTag root = new CompoundTag();
        for (var e : input.entrySet()) root.m_128365_(e.getKey().toString(), saveUuidSet(e.getValue()));
        return root;
    }

    /**
     * Names inside each list are normalized on the way in, as the live methods do.
     */
    private void loadStringSetByUuid(CompoundTag root, Map<UUID, Set<String>> output) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                Set<String> set = new HashSet<>();
                ListTag list = root.m_128437_(uuidString, 8);
                for (int i = 0; i < list.size(); i++) set.add(normalizeName(list.m_128778_(i)));
                output.put(uuid, set);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each player's names as a list of strings under the player's UUID string.
     */
    private CompoundTag saveStringSetByUuid(Map<UUID, Set<String>> input) {
        CompoundTag root = new CompoundTag();
        for (var e : input.entrySet()) {
            ListTag list = new ListTag();
            for (String s : e.getValue()) list.add(StringTag.m_129297_(s));
            root.m_128365_(e.getKey().toString(), list);
        }
        return root;
    }

    /**
     * Two nested try blocks: a bad owner key drops only that owner's list, while a bad visitor key
     * drops the visitor's whole map.
     */
    private void loadHomeInvites(CompoundTag root) {
        for (String targetString : root.m_128431_()) {
            try {
                UUID target = UUID.fromString(targetString);
                CompoundTag byOwnerTag = root.m_128469_(targetString);
                Map<UUID, Set<String>> byOwner = new HashMap<>();
                for (String ownerString : byOwnerTag.m_128431_()) {
                    try {
                        UUID owner = UUID.fromString(ownerString);
                        Set<String> homes = new HashSet<>();
                        ListTag list = byOwnerTag.m_128437_(ownerString, 8);
                        for (int i = 0; i < list.size(); i++) homes.add(normalizeName(list.m_128778_(i)));
                        byOwner.put(owner, homes);
                    } catch (IllegalArgumentException ignored) {}
                }
                homeInvites.put(target, byOwner);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Mirrors the visitor, owner, names nesting that loadHomeInvites reads.
     */
    private CompoundTag saveHomeInvites() {
        CompoundTag root = new CompoundTag();
        for (var targetEntry : homeInvites.entrySet()) {
            CompoundTag byOwner = new CompoundTag();
            for (var ownerEntry : targetEntry.getValue().entrySet()) {
                ListTag list = new ListTag();
                for (String home : ownerEntry.getValue()) list.add(StringTag.m_129297_(home));
                byOwner.m_128365_(ownerEntry.getKey().toString(), list);
            }
            root.m_128365_(targetEntry.getKey().toString(), byOwner);
        }
        return root;
    }

    /**
     * Each entry is a location under a player UUID string; bad keys are skipped.
     */
    private void loadLocationMap(CompoundTag root, Map<UUID, SavedLocation> output) {
        for (String uuidString : root.m_128431_()) {
            try { output.put(UUID.fromString(uuidString), SavedLocation.fromTag(root.m_128469_(uuidString))); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each location under its player's UUID string.
     */
    private CompoundTag saveLocationMap(Map<UUID, SavedLocation> input) {
        CompoundTag root = new CompoundTag();
        for (var e : input.entrySet()) root.m_128365_(e.getKey().toString(), e.getValue().toTag());
        return root;
    }

    /**
     * Keys are names, not UUIDs, so there is nothing to parse and no try; names are normalized on
     * load.
     */
    private void loadNamedLocations(CompoundTag root, Map<String, SavedLocation> output) {
        for (String name : root.m_128431_()) output.put(normalizeName(name), SavedLocation.fromTag(root.m_128469_(name)));
    }

    /**
     * Also reused by saveSavedCoords for each player's named coordinates.
     */
    private CompoundTag saveNamedLocations(Map<String, SavedLocation> input) {
        CompoundTag root = new CompoundTag();
        for (var e : input.entrySet()) root.m_128365_(e.getKey(), e.getValue().toTag());
        return root;
    }

    /**
     * Keeps the saved newest-first order and does not trim to the current maxDeathHistory; the
     * trim applies on the next setLastDeathLocation.
     */
    private void loadDeathHistory(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                List<SavedLocation> list = new ArrayList<>();
                ListTag tags = root.m_128437_(uuidString, 10);
                for (int i = 0; i < tags.size(); i++) list.add(SavedLocation.fromTag(tags.m_128728_(i)));
                deathHistory.put(uuid, list);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each player's list in its stored newest-first order.
     */
    private CompoundTag saveDeathHistory() {
        CompoundTag root = new CompoundTag();
        for (var e : deathHistory.entrySet()) {
            ListTag list = new ListTag();
            for (SavedLocation loc : e.getValue()) list.add(loc.toTag());
            root.m_128365_(e.getKey().toString(), list);
        }
        return root;
    }

    /**
     * One message per recipient UUID string; bad keys are skipped.
     */
    private void loadCoordMessages(CompoundTag root, Map<UUID, CoordMessage> output) {
        for (String uuidString : root.m_128431_()) {
            try { output.put(UUID.fromString(uuidString), CoordMessage.fromTag(root.m_128469_(uuidString))); }
            catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each recipient's latest message under their UUID string.
     */
    private CompoundTag saveCoordMessages(Map<UUID, CoordMessage> input) {
        CompoundTag root = new CompoundTag();
        for (var e : input.entrySet()) root.m_128365_(e.getKey().toString(), e.getValue().toTag());
        return root;
    }

    /**
     * Like death history, the list loads in saved order and is trimmed only on the next
     * setLastCoordMessage.
     */
    private void loadCoordHistory(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                List<CoordMessage> list = new ArrayList<>();
                ListTag tags = root.m_128437_(uuidString, 10);
                for (int i = 0; i < tags.size(); i++) list.add(CoordMessage.fromTag(tags.m_128728_(i)));
                coordHistory.put(uuid, list);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each recipient's message list in its stored order.
     */
    private CompoundTag saveCoordHistory() {
        CompoundTag root = new CompoundTag();
        for (var e : coordHistory.entrySet()) {
            ListTag list = new ListTag();
            for (CoordMessage msg : e.getValue()) list.add(msg.toTag());
            root.m_128365_(e.getKey().toString(), list);
        }
        return root;
    }

    /**
     * Rebuilds each player's coordinates as an insertion-ordered map with normalized names.
     */
    private void loadSavedCoords(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(uuidString);
                Map<String, SavedLocation> map = new LinkedHashMap<>();
                CompoundTag coords = root.m_128469_(uuidString);
                for (String name : coords.m_128431_()) map.put(normalizeName(name), SavedLocation.fromTag(coords.m_128469_(name)));
                savedCoords.put(uuid, map);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each player's coordinates in the same shape as warps, under their UUID string.
     */
    private CompoundTag saveSavedCoords() {
        CompoundTag root = new CompoundTag();
        for (var e : savedCoords.entrySet()) root.m_128365_(e.getKey().toString(), saveNamedLocations(e.getValue()));
        return root;
    }

    /**
     * Keys are lowercased on load so getSeenByName's lowercased lookups still match.
     */
    private void loadSeen(CompoundTag root) {
        for (String name : root.m_128431_()) {
            seenByName.put(name.toLowerCase(Locale.ROOT), SeenEntry.fromTag(root.m_128469_(name)));
        }
    }

    /**
     * Writes each seen entry under its lowercased name key.
     */
    private CompoundTag saveSeen() {
        CompoundTag root = new CompoundTag();
        for (var e : seenByName.entrySet()) root.m_128365_(e.getKey(), e.getValue().toTag());
        return root;
    }

    /**
     * Bad UUID keys are skipped; names are stored as read.
     */
    private void loadKnownNamesByUuid(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try { knownNamesByUuid.put(UUID.fromString(uuidString), root.m_128461_(uuidString)); } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each known name under its UUID string.
     */
    private CompoundTag saveKnownNamesByUuid() {
        CompoundTag root = new CompoundTag();
        for (var entry : knownNamesByUuid.entrySet()) root.m_128359_(entry.getKey().toString(), entry.getValue());
        return root;
    }

    /**
     * The outer key is only a fallback; the team is stored under team.name, which comes from the
     * inner Name entry when present, so the map key always matches the team's own name.
     */
    private void loadTeams(CompoundTag root) {
        for (String key : root.m_128431_()) {
            CompoundTag tag = root.m_128469_(key);
            TeamData team = TeamData.fromTag(normalizeTeamName(key), tag);
            teams.put(team.name, team);
        }
    }

    /**
     * Writes each team's tag under its key, which equals its name.
     */
    private CompoundTag saveTeams() {
        CompoundTag root = new CompoundTag();
        for (var entry : teams.entrySet()) root.m_128365_(entry.getKey(), entry.getValue().toTag());
        return root;
    }

    /**
     * Entries pointing at teams that did not load are dropped, then any member missing from the
     * index is added from the team member maps.
     */
    private void loadPlayerTeams(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID playerId = UUID.fromString(uuidString);
                String team = normalizeTeamName(root.m_128461_(uuidString));
                if (teams.containsKey(team)) playerTeams.put(playerId, team);
            } catch (IllegalArgumentException ignored) {}
        }
        // Fill in team members missing from the saved player index.
        for (var entry : teams.entrySet()) for (UUID member : entry.getValue().members.keySet()) playerTeams.putIfAbsent(member, entry.getKey());
    }

    /**
     * Writes each player's team key under their UUID string.
     */
    private CompoundTag savePlayerTeams() {
        CompoundTag root = new CompoundTag();
        for (var entry : playerTeams.entrySet()) root.m_128359_(entry.getKey().toString(), entry.getValue());
        return root;
    }

    /**
     * Invites to teams that did not load are dropped, so a player can end up with an empty invite
     * set.
     */
    private void loadTeamInvites(CompoundTag root) {
        for (String uuidString : root.m_128431_()) {
            try {
                UUID playerId = UUID.fromString(uuidString);
                Set<String> set = new HashSet<>();
                ListTag list = root.m_128437_(uuidString, 8);
                for (int i = 0; i < list.size(); i++) {
                    String team = normalizeTeamName(list.m_128778_(i));
                    if (teams.containsKey(team)) set.add(team);
                }
                teamInvites.put(playerId, set);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Writes each player's invited team keys as a list of strings.
     */
    private CompoundTag saveTeamInvites() {
        CompoundTag root = new CompoundTag();
        for (var entry : teamInvites.entrySet()) {
            ListTag list = new ListTag();
            for (String team : entry.getValue()) list.add(StringTag.m_129297_(team));
            root.m_128365_(entry.getKey().toString(), list);
        }
        return root;
    }

    /**
     * The stored outer key is ignored; each request is re-keyed from its own team fields, and
     * requests naming an unknown team, or that fromTag rejects, are dropped.
     */
    private void loadWarRequests(CompoundTag root) {
        for (String key : root.m_128431_()) {
            WarRequestData request = WarRequestData.fromTag(root.m_128469_(key));
            if (request != null && teams.containsKey(request.fromTeam) && teams.containsKey(request.toTeam)) {
                warRequests.put(warRequestKey(request.fromTeam, request.toTeam), request);
            }
        }
    }

    /**
     * Writes each request under its "from->to" key.
     */
    private CompoundTag saveWarRequests() {
        CompoundTag root = new CompoundTag();
        for (var entry : warRequests.entrySet()) root.m_128365_(entry.getKey(), entry.getValue().toTag());
        return root;
    }

    /**
     * Pairs are rebuilt through warPairKey, so they come back sorted and normalized; pairs with an
     * unknown team or no "|" are dropped.
     */
    private void loadActiveWars(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            String pair = list.m_128778_(i);
            String[] split = pair.split("\\|", 2);
            if (split.length == 2 && teams.containsKey(normalizeTeamName(split[0])) && teams.containsKey(normalizeTeamName(split[1]))) {
                activeWars.add(warPairKey(split[0], split[1]));
            }
        }
    }

    /**
     * Shared by active wars and the item blacklist.
     */
    private ListTag saveStringSet(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) list.add(StringTag.m_129297_(value));
        return list;
    }


    /**
     * Pending war request. fromTeam and toTeam are not final so renameTeam can rewrite them in
     * place.
     */
    private static final class WarRequestData {
        private String fromTeam;
        private String toTeam;
        private String requesterName;
        private long createdAtMillis;

        /**
         * Team names are normalized here as well, and a null requester name becomes "Unknown".
         */
        private WarRequestData(String fromTeam, String toTeam, String requesterName, long createdAtMillis) {
            this.fromTeam = AirosCommandsData.normalizeTeamName(fromTeam);
            this.toTeam = AirosCommandsData.normalizeTeamName(toTeam);
            this.requesterName = requesterName == null ? "Unknown" : requesterName;
            this.createdAtMillis = createdAtMillis;
        }

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("FromTeam", fromTeam);
            tag.m_128359_("ToTeam", toTeam);
            tag.m_128359_("RequesterName", requesterName);
            tag.m_128356_("CreatedAtMillis", createdAtMillis);
            return tag;
        }

        /**
         * Returns null when either name is blank, which loadWarRequests then skips.
         */
        private static WarRequestData fromTag(CompoundTag tag) {
            String from = AirosCommandsData.normalizeTeamName(tag.m_128461_("FromTeam"));
            String to = AirosCommandsData.normalizeTeamName(tag.m_128461_("ToTeam"));
            if (from.isBlank() || to.isBlank()) return null;
            return new WarRequestData(from, to, tag.m_128461_("RequesterName"), tag.m_128454_("CreatedAtMillis"));
        }

        /**
         * Age is floored to whole seconds and clamped at 0 for timestamps ahead of now. Example:
         * created 125400 ms ago gives 125.
         */
        private WarRequestInfo toInfo(long now) {
            return new WarRequestInfo(fromTeam, toTeam, requesterName, createdAtMillis, Math.max(0L, (now - createdAtMillis) / 1000L));
        }
    }

    /**
     * Mutable team record. Officer status lives both in the officers set and as MAVEN in ranks;
     * rankOf resolves the two, and fromTag repairs them so they agree on load.
     */
    private static final class TeamData {
        private String name;
        private UUID ownerId;
        private String ownerName;
        /**
         * Member UUID to the name recorded when they joined; insertion order decides who inherits
         * ownership in removeFromTeam.
         */
        private final Map<UUID, String> members = new LinkedHashMap<>();
        /**
         * Read by rankOf only for members with no stored rank.
         */
        private final Set<UUID> officers = new HashSet<>();
        private final Map<UUID, TeamRank> ranks = new HashMap<>();
        private boolean friendlyFire = false;
        /**
         * New teams start with "aqua", the first entry of TEAM_COLOR_PRESETS.
         */
        private String color = "aqua";
        private SavedLocation home;

        private TeamData(String name, UUID ownerId, String ownerName) {
            this.name = AirosCommandsData.normalizeTeamName(name);
            this.ownerId = ownerId;
            this.ownerName = ownerName;
        }

        /**
         * Ranks are written by enum name, which TeamRank.fromString reads back.
         */
        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", name);
            tag.m_128359_("OwnerId", ownerId.toString());
            tag.m_128359_("OwnerName", ownerName);
            tag.m_128379_("FriendlyFire", friendlyFire);
            tag.m_128359_("Color", color);
            if (home != null) tag.m_128365_("Home", home.toTag());
            CompoundTag membersTag = new CompoundTag();
            for (var member : members.entrySet()) membersTag.m_128359_(member.getKey().toString(), member.getValue());
            tag.m_128365_("Members", membersTag);
            ListTag officerList = new ListTag();
            for (UUID officer : officers) officerList.add(StringTag.m_129297_(officer.toString()));
            tag.m_128365_("Officers", officerList);
            CompoundTag ranksTag = new CompoundTag();
            for (var rank : ranks.entrySet()) ranksTag.m_128359_(rank.getKey().toString(), rank.getValue().name());
            tag.m_128365_("Ranks", ranksTag);
            return tag;
        }

        /**
         * Rebuilds a team and repairs its ranks: the inner Name wins over the fallback key,
         * members and officers with bad UUIDs are skipped, members without a rank get MAVEN if
         * they were officers and INITIATE otherwise, and the owner ends up as MONARCH outside the
         * officers set.
         */
        private static TeamData fromTag(String fallbackName, CompoundTag tag) {
            UUID owner;
            try {
                owner = UUID.fromString(tag.m_128461_("OwnerId"));
            } catch (IllegalArgumentException ignored) {
                // An unparsable OwnerId leaves a fallback id, which the later checks compare
                // against so that it is neither added as a member nor ranked MONARCH.
                owner = new UUID(0L, 0L);
            }
            TeamData team = new TeamData(tag.m_128425_("Name", 8) ? AirosCommandsData.normalizeTeamName(tag.m_128461_("Name")) : fallbackName, owner, tag.m_128461_("OwnerName"));
            team.friendlyFire = tag.m_128471_("FriendlyFire");
            // A blank colour falls back to "aqua"; any other value is normalized like a name.
            team.color = tag.m_128461_("Color").isBlank() ? "aqua" : AirosCommandsData.normalizeName(tag.m_128461_("Color"));
            if (tag.m_128425_("Home", 10)) team.home = SavedLocation.fromTag(tag.m_128469_("Home"));
            CompoundTag membersTag = tag.m_128469_("Members");
            for (String uuidString : membersTag.m_128431_()) {
                try { team.members.put(UUID.fromString(uuidString), membersTag.m_128461_(uuidString)); }
                catch (IllegalArgumentException ignored) {}
            }
            // An owner missing from Members is added back, named "Owner" when no owner name was
            // stored.
            if (!team.members.containsKey(owner) && !owner.equals(new UUID(0L, 0L))) team.members.put(owner, team.ownerName.isBlank() ? "Owner" : team.ownerName);
            ListTag officerList = tag.m_128437_("Officers", 8);
            for (int i = 0; i < officerList.size(); i++) {
                try { team.officers.add(UUID.fromString(officerList.m_128778_(i))); } catch (IllegalArgumentException ignored) {}
            }
            CompoundTag ranksTag = tag.m_128469_("Ranks");
            for (String uuidString : ranksTag.m_128431_()) {
                try { team.ranks.put(UUID.fromString(uuidString), TeamRank.fromString(ranksTag.m_128461_(uuidString))); } catch (IllegalArgumentException ignored) {}
            }
            // putIfAbsent keeps ranks that were loaded and fills only the members who lack one.
            for (UUID member : team.members.keySet()) {
                team.ranks.putIfAbsent(member, team.officers.contains(member) ? TeamRank.MAVEN : TeamRank.INITIATE);
            }
            // Forces MONARCH over any stored rank for the owner.
            if (!team.ownerId.equals(new UUID(0L, 0L))) team.ranks.put(team.ownerId, TeamRank.MONARCH);
            team.officers.remove(team.ownerId);
            return team;
        }

        /**
         * Resolves in order: the owner is always MONARCH, then a stored rank, then MAVEN for an
         * officer, else INITIATE.
         */
        private TeamRank rankOf(UUID playerId) {
            if (ownerId.equals(playerId)) return TeamRank.MONARCH;
            TeamRank rank = ranks.get(playerId);
            if (rank != null) return rank;
            return officers.contains(playerId) ? TeamRank.MAVEN : TeamRank.INITIATE;
        }

        /**
         * Goes through rankOf, so the owner always counts as MONARCH whatever is stored for them.
         */
        private int countRank(TeamRank rank) {
            int count = 0;
            for (UUID member : members.keySet()) if (rankOf(member) == rank) count++;
            return count;
        }
    }

    /**
     * Read-only view of a request for callers, with ageSeconds computed by toInfo.
     */
    public record WarRequestInfo(String fromTeam, String toTeam, String requesterName, long createdAtMillis, long ageSeconds) {}

    /**
     * Read-only team summary built by getTeamInfo, in which officerCount is the number of MAVEN
     * members.
     */
    public record TeamInfo(String name, UUID ownerId, String ownerName, int memberCount, int officerCount, boolean friendlyFire, String color, boolean hasHome, String homeText) {}

    /**
     * A point stored with its dimension as an id string, so it can be saved without a live level
     * and resolved again through dimensionKey.
     */
    public record SavedLocation(String dimension, double x, double y, double z, float yRot, float xRot) {
        public static SavedLocation fromPlayer(ServerPlayer player) {
            return new SavedLocation(player.m_284548_().m_46472_().m_135782_().toString(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        }

        public static SavedLocation fromLevel(ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot) {
            return new SavedLocation(dimension.m_135782_().toString(), x, y, z, yRot, xRot);
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Dimension", dimension);
            tag.m_128347_("X", x);
            tag.m_128347_("Y", y);
            tag.m_128347_("Z", z);
            tag.m_128350_("YRot", yRot);
            tag.m_128350_("XRot", xRot);
            return tag;
        }

        /**
         * Reads back the same keys toTag writes.
         */
        public static SavedLocation fromTag(CompoundTag tag) {
            return new SavedLocation(tag.m_128461_("Dimension"), tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        }

        /**
         * When the stored dimension string does not parse, falls back to the id of Level.f_46428_,
         * so a key is still produced.
         */
        public ResourceKey<Level> dimensionKey() {
            ResourceLocation dimensionId = ResourceLocation.m_135820_(dimension);
            if (dimensionId == null) dimensionId = Level.f_46428_.m_135782_();
            return ResourceKey.m_135785_(Registries.f_256858_, dimensionId);
        }

        /**
         * Coordinates are floored before the int cast, so x = -0.5 shows as -1 rather than 0.
         */
        public String shortText() {
            return dimension + " " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z);
        }
    }

    /**
     * A coordinate share: who sent it and the location sent.
     */
    public record CoordMessage(UUID senderId, String senderName, SavedLocation location) {
        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("SenderId", senderId.toString());
            tag.m_128359_("SenderName", senderName);
            tag.m_128365_("Location", location.toTag());
            return tag;
        }

        /**
         * An unparsable sender id is replaced by a fallback id, so the message still loads with
         * its name and location.
         */
        public static CoordMessage fromTag(CompoundTag tag) {
            UUID senderId;
            try {
                senderId = UUID.fromString(tag.m_128461_("SenderId"));
            } catch (IllegalArgumentException ignored) {
                senderId = new UUID(0L, 0L);
            }
            return new CoordMessage(senderId, tag.m_128461_("SenderName"), SavedLocation.fromTag(tag.m_128469_("Location")));
        }
    }

    /**
     * The last time markSeen saw a player, under the name they had then.
     */
    public record SeenEntry(UUID playerId, String playerName, long lastSeenMillis) {
        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("PlayerId", playerId.toString());
            tag.m_128359_("PlayerName", playerName);
            tag.m_128356_("LastSeenMillis", lastSeenMillis);
            return tag;
        }

        /**
         * An unparsable player id is replaced by a fallback id, keeping the name and time.
         */
        public static SeenEntry fromTag(CompoundTag tag) {
            UUID id;
            try { id = UUID.fromString(tag.m_128461_("PlayerId")); } catch (IllegalArgumentException ignored) { id = new UUID(0L, 0L); }
            return new SeenEntry(id, tag.m_128461_("PlayerName"), tag.m_128454_("LastSeenMillis"));
        }
    }
}
