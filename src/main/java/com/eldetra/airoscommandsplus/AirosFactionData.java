/*
 * Keeps the per-server faction state and saves it as one SavedData tag tree. That state covers
 * team stats and bank balances, chunk claims and circular claims, war cooldowns and scores, and
 * pending peace and ally requests. get loads the config and then fetches or creates the instance
 * through load and the no-argument constructor, and load and m_7176_ mirror each other section by
 * section. Team names go through norm before they are stored or looked up. Pairs of teams are
 * keyed either by warKey, where order does not matter, or by requestKey, where it does. Methods
 * that change state end with a call to m_77762_.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class AirosFactionData extends SavedData {
    private static final String DATA_NAME = "airoscommandsplus_faction_data";

    /**
     * Keyed by normalized team name. LinkedHashMap keeps insertion order, so m_7176_ writes teams
     * in the order they were first seen.
     */
    private final Map<String, TeamExtra> teams = new LinkedHashMap<>();
    /**
     * Key is the dimension id, then chunk x and chunk z, joined by ":"; the value is the
     * normalized owner. The dimension id itself contains a colon, which is why atlasClaims strips
     * a prefix instead of splitting the whole key.
     */
    private final Map<String, String> claims = new HashMap<>();
    /**
     * Keyed by radiusClaimKey, which embeds the team. A second claim by the same team at the same
     * center therefore replaces the first instead of adding one.
     */
    private final Map<String, RadiusClaim> radiusClaims = new HashMap<>();
    /**
     * warKey to the epoch millisecond before which the pair counts as cooling down.
     */
    private final Map<String, Long> warCooldownUntil = new HashMap<>();
    private final Map<String, WarScore> warScores = new HashMap<>();
    /**
     * requestKey is directional, so a request A->B and a request B->A can coexist, but only one
     * request per direction is kept.
     */
    private final Map<String, TimedRequest> peaceRequests = new HashMap<>();
    private final Map<String, TimedRequest> allyRequests = new HashMap<>();

    /**
     * Reloads AirosFactionConfig on every call before returning the stored instance.
     */
    public static AirosFactionData get(MinecraftServer server) {
        AirosFactionConfig.load();
        return server.m_129783_().m_8895_().m_164861_(AirosFactionData::load, AirosFactionData::new, DATA_NAME);
    }

    /**
     * Names are normalized while reading. If two stored names normalize to the same value, the one
     * read later overwrites the earlier one.
     */
    public static AirosFactionData load(CompoundTag root) {
        AirosFactionData data = new AirosFactionData();
        CompoundTag teamRoot = root.m_128469_("Teams");
        for (String name : teamRoot.m_128431_()) data.teams.put(norm(name), TeamExtra.fromTag(teamRoot.m_128469_(name)));
        CompoundTag claimRoot = root.m_128469_("Claims");
        // Claim keys are kept as stored; only the owner names are normalized.
        for (String key : claimRoot.m_128431_()) data.claims.put(key, norm(claimRoot.m_128461_(key)));
        CompoundTag radiusClaimRoot = root.m_128469_("RadiusClaims");
        for (String key : radiusClaimRoot.m_128431_()) {
            RadiusClaim claim = RadiusClaim.fromTag(radiusClaimRoot.m_128469_(key));
            // Entries that fromTag rejects (blank fields or a radius of 0 or less) are silently
            // dropped.
            if (claim != null) data.radiusClaims.put(key, claim);
        }
        CompoundTag cooldowns = root.m_128469_("WarCooldownUntil");
        for (String key : cooldowns.m_128431_()) data.warCooldownUntil.put(key, cooldowns.m_128454_(key));
        CompoundTag scores = root.m_128469_("WarScores");
        for (String key : scores.m_128431_()) data.warScores.put(key, WarScore.fromTag(scores.m_128469_(key)));
        // Requests are re-keyed from their own fields rather than from the saved key, so keys
        // always match requestKey.
        data.loadRequests(root.m_128469_("PeaceRequests"), data.peaceRequests);
        data.loadRequests(root.m_128469_("AllyRequests"), data.allyRequests);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        CompoundTag teamRoot = new CompoundTag();
        teams.forEach((name, extra) -> teamRoot.m_128365_(name, extra.toTag()));
        root.m_128365_("Teams", teamRoot);

        CompoundTag claimRoot = new CompoundTag();
        claims.forEach(claimRoot::m_128359_);
        root.m_128365_("Claims", claimRoot);

        CompoundTag radiusClaimRoot = new CompoundTag();
        radiusClaims.forEach((key, claim) -> radiusClaimRoot.m_128365_(key, claim.toTag()));
        root.m_128365_("RadiusClaims", radiusClaimRoot);

        CompoundTag cooldowns = new CompoundTag();
        warCooldownUntil.forEach(cooldowns::m_128356_);
        root.m_128365_("WarCooldownUntil", cooldowns);

        CompoundTag scores = new CompoundTag();
        warScores.forEach((key, value) -> scores.m_128365_(key, value.toTag()));
        root.m_128365_("WarScores", scores);

        root.m_128365_("PeaceRequests", saveRequests(peaceRequests));
        root.m_128365_("AllyRequests", saveRequests(allyRequests));
        return root;
    }

    /**
     * Rewrites every reference to oldTeam across all maps. If newTeam already had a TeamExtra, it
     * is replaced by the old team's entry. Nothing happens when both names normalize to the same
     * value.
     */
    public void renameTeamReferences(String oldTeam, String newTeam) {
        String from = norm(oldTeam); String to = norm(newTeam); if (from.equals(to)) return;
        TeamExtra extra = teams.remove(from); if (extra != null) teams.put(to, extra);
        for (TeamExtra value : teams.values()) { if (value.allies.remove(from)) value.allies.add(to); if (value.enemies.remove(from)) value.enemies.add(to); }
        claims.replaceAll((chunk, team) -> team.equals(from) ? to : team);
        // Radius claims are rebuilt because their key embeds the team. For example, a key ending
        // ":0:64:0:red" becomes ":0:64:0:blue" after renaming red to blue.
        Map<String, RadiusClaim> radiusRemapped = new HashMap<>();
        for (RadiusClaim claim : radiusClaims.values()) {
            RadiusClaim next = claim.team.equals(from) ? new RadiusClaim(claim.dimension, claim.x, claim.y, claim.z, claim.radius, to) : claim;
            radiusRemapped.put(radiusClaimKey(next.dimension, new BlockPos(next.x, next.y, next.z), next.team), next);
        }
        radiusClaims.clear(); radiusClaims.putAll(radiusRemapped);
        // Each cooldown key is split on "|" and rebuilt with warKey, so the sorted order still
        // holds after the rename. For example, "alpha|zed" becomes "alpha|beta" when zed is
        // renamed beta, but "zed|zz" when alpha is renamed zz. Keys without "|" are dropped.
        Map<String, Long> cooldowns = new HashMap<>(); for (var e : warCooldownUntil.entrySet()) { String[] p = e.getKey().split("\\|", 2); if (p.length == 2) cooldowns.put(warKey(p[0].equals(from)?to:p[0], p[1].equals(from)?to:p[1]), e.getValue()); }
        warCooldownUntil.clear(); warCooldownUntil.putAll(cooldowns);
        // Scores and the start time are copied onto a new WarScore, which is then re-keyed under
        // the renamed pair.
        Map<String, WarScore> scores = new HashMap<>(); for (WarScore s : warScores.values()) { WarScore n = new WarScore(s.first.equals(from)?to:s.first, s.second.equals(from)?to:s.second, s.startedAtMillis); n.firstScore=s.firstScore; n.secondScore=s.secondScore; scores.put(warKey(n.first,n.second), n);} warScores.clear(); warScores.putAll(scores);
        remapRequests(peaceRequests, from, to); remapRequests(allyRequests, from, to);
        m_77762_();
    }

    /**
     * If two requests end up with the same key after the rename, the one iterated later wins.
     */
    private static void remapRequests(Map<String, TimedRequest> map, String from, String to) {
        Map<String, TimedRequest> next = new HashMap<>();
        for (TimedRequest r : map.values()) {
            TimedRequest n = new TimedRequest(r.fromTeam.equals(from)?to:r.fromTeam, r.toTeam.equals(from)?to:r.toTeam, r.requester, r.createdAtMillis);
            next.put(requestKey(n.fromTeam, n.toTeam), n);
        }
        map.clear(); map.putAll(next);
    }

    /**
     * Lazily creates a default TeamExtra with power 100. Read-only callers such as getPower,
     * areAllies and bank insert entries too, and those entries are saved later; this method does
     * not call m_77762_.
     */
    public TeamExtra extra(String team) { return teams.computeIfAbsent(norm(team), unused -> new TeamExtra()); }
    public int getPower(String team) { return extra(team).power; }
    /**
     * Clamps the result to 0..maxTeamPower. For example, power 95 plus 10 with a cap of 100 gives
     * 100, and 95 minus 200 gives 0.
     */
    public void addPower(String team, int amount) { TeamExtra e = extra(team); e.power = Math.max(0, Math.min(AirosFactionConfig.maxTeamPower, e.power + amount)); m_77762_(); }

    public void addKillDeath(String killer, String victim) {
        // Null names and kills inside the same team change nothing.
        if (killer == null || victim == null || norm(killer).equals(norm(victim))) return;
        TeamExtra killerExtra = extra(killer); TeamExtra victimExtra = extra(victim);
        // The victim's power loss is floored at 0, and the killer gains no power here.
        killerExtra.kills++; victimExtra.deaths++; victimExtra.power = Math.max(0, victimExtra.power - AirosFactionConfig.powerLostPerDeath);
        // The score entry is created on the first kill even if startWar was never called. The
        // killer of that first kill becomes "first" in the WarScore, while the key stays sorted.
        WarScore score = warScores.computeIfAbsent(warKey(killer, victim), key -> new WarScore(norm(killer), norm(victim), System.currentTimeMillis()));
        score.addKill(norm(killer), AirosFactionConfig.warScoreKillPoints);
        m_77762_();
    }

    /**
     * putIfAbsent keeps the existing score and start time if the pair already has an entry. Each
     * team is added to the other's enemies.
     */
    public void startWar(String a, String b) { warScores.putIfAbsent(warKey(a,b), new WarScore(norm(a), norm(b), System.currentTimeMillis())); extra(a).enemies.add(norm(b)); extra(b).enemies.add(norm(a)); m_77762_(); }
    /**
     * Negative minutes count as 0. A setting of 30 gives now plus 1,800,000 ms. The war score
     * entry is left in place.
     */
    public void endWar(String a, String b) { long until = System.currentTimeMillis() + Math.max(0, AirosFactionConfig.warCooldownMinutes) * 60_000L; warCooldownUntil.put(warKey(a,b), until); extra(a).enemies.remove(norm(b)); extra(b).enemies.remove(norm(a)); m_77762_(); }
    public boolean isWarCoolingDown(String a, String b) { long until = warCooldownUntil.getOrDefault(warKey(a,b), 0L); return until > System.currentTimeMillis(); }
    /**
     * Rounds up to whole seconds: 1,500 ms left gives (1500+999)/1000 = 2. A past or missing
     * deadline gives 0.
     */
    public long cooldownSecondsLeft(String a, String b) { long until = warCooldownUntil.getOrDefault(warKey(a,b), 0L); return Math.max(0, (until - System.currentTimeMillis() + 999) / 1000); }
    public Optional<WarScoreInfo> getWarScore(String a, String b) { WarScore s = warScores.get(warKey(a,b)); return s == null ? Optional.empty() : Optional.of(s.info()); }

    /**
     * Sending a request again replaces the pending one and resets its timestamp.
     */
    public void requestPeace(String from, String to, String requester) { peaceRequests.put(requestKey(from,to), new TimedRequest(norm(from), norm(to), requester, System.currentTimeMillis())); m_77762_(); }
    public boolean hasPeaceRequest(String from, String to) { return peaceRequests.containsKey(requestKey(from,to)); }
    public boolean removePeaceRequest(String from, String to) { boolean removed = peaceRequests.remove(requestKey(from,to)) != null; if (removed) m_77762_(); return removed; }
    public void requestAlly(String from, String to, String requester) { allyRequests.put(requestKey(from,to), new TimedRequest(norm(from), norm(to), requester, System.currentTimeMillis())); m_77762_(); }
    /**
     * Looks up the request sent by requesterTeam to accepterTeam and removes it. Only if it
     * existed is the alliance added on both sides.
     */
    public boolean acceptAlly(String accepterTeam, String requesterTeam) { TimedRequest req = allyRequests.remove(requestKey(requesterTeam, accepterTeam)); if (req == null) return false; extra(accepterTeam).allies.add(norm(requesterTeam)); extra(requesterTeam).allies.add(norm(accepterTeam)); m_77762_(); return true; }
    public boolean denyAlly(String accepterTeam, String requesterTeam) { boolean removed = allyRequests.remove(requestKey(requesterTeam, accepterTeam)) != null; if (removed) m_77762_(); return removed; }
    /**
     * The non-short-circuit | makes sure both sides are cleared even when the first removal finds
     * nothing.
     */
    public boolean removeAlly(String a, String b) { boolean changed = extra(a).allies.remove(norm(b)) | extra(b).allies.remove(norm(a)); if (changed) m_77762_(); return changed; }
    /**
     * Checks only a's ally set. The sets are kept symmetric by acceptAlly and removeAlly.
     */
    public boolean areAllies(String a, String b) { return extra(a).allies.contains(norm(b)); }
    /**
     * Returns copies, so callers cannot change the stored sets.
     */
    public Set<String> allies(String team) { return Set.copyOf(extra(team).allies); }
    public Set<String> enemies(String team) { return Set.copyOf(extra(team).enemies); }
    public List<TimedRequestInfo> incomingAllyRequests(String team) { return requestsTo(allyRequests, team); }
    public List<TimedRequestInfo> outgoingAllyRequests(String team) { return requestsFrom(allyRequests, team); }
    public List<TimedRequestInfo> incomingPeaceRequests(String team) { return requestsTo(peaceRequests, team); }

    /**
     * Fails if anyone already holds the chunk, including the same team, or if the team is at its
     * cap. The cap counts chunk and radius claims together, and a cap of 0 or less disables it.
     * Radius claims covering this chunk are not checked.
     */
    public boolean claim(Level level, ChunkPos pos, String team) {
        String key = claimKey(level, pos); String t = norm(team);
        if (claims.containsKey(key)) return false;
        if (AirosFactionConfig.maxClaimsPerTeam > 0 && claimCount(t) >= AirosFactionConfig.maxClaimsPerTeam) return false;
        claims.put(key, t); m_77762_(); return true;
    }

    public boolean claimRadius(Level level, BlockPos center, int radius, String team) {
        String t = norm(team);
        // Clamps to at least 1 and at most the smaller of the config limit and 50. For example, 80
        // with a config limit of 64 gives 50, and 0 gives 1.
        int safeRadius = Math.max(1, Math.min(AirosFactionConfig.maxRadiusClaimBlocks, Math.min(50, radius)));
        String dimension = level.m_46472_().m_135782_().toString();
        if (AirosFactionConfig.maxClaimsPerTeam > 0 && claimCount(t) >= AirosFactionConfig.maxClaimsPerTeam) return false;
        // Rejects any circle of another team in this dimension that touches or overlaps the new
        // one.
        if (overlapsOtherRadiusClaim(dimension, center, safeRadius, t)) return false;

        // Bounding square of chunks around the circle, using floorDiv so negative coordinates
        // round down. For example, center x=20 with radius 10 spans floorDiv(10,16)=0 to
        // floorDiv(30,16)=1, and x=-5 maps to chunk -1.
        int minChunkX = Math.floorDiv(center.m_123341_() - safeRadius, 16);
        int maxChunkX = Math.floorDiv(center.m_123341_() + safeRadius, 16);
        int minChunkZ = Math.floorDiv(center.m_123343_() - safeRadius, 16);
        int maxChunkZ = Math.floorDiv(center.m_123343_() + safeRadius, 16);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                // This overload sees only chunk claims, so any chunk in the square owned by
                // another team rejects the claim.
                Optional<String> owner = claimedBy(level, new ChunkPos(cx, cz));
                if (owner.isPresent() && !owner.get().equals(t)) return false;
            }
        }

        // The same team at the same center overwrites its earlier circle, which is still counted
        // once.
        String key = radiusClaimKey(dimension, center, t);
        radiusClaims.put(key, new RadiusClaim(dimension, center.m_123341_(), center.m_123342_(), center.m_123343_(), safeRadius, t));
        m_77762_();
        return true;
    }
    /**
     * Removes the claim only when it belongs to team; the && short-circuits before removal
     * otherwise.
     */
    public boolean unclaim(Level level, ChunkPos pos, String team) { String key = claimKey(level, pos); boolean removed = norm(team).equals(claims.get(key)) && claims.remove(key) != null; if (removed) m_77762_(); return removed; }
    /**
     * Lists only chunk claims in this level's dimension, within a square of r chunks around the
     * center, up to max entries. Radius claims are not included. When the cap is hit, which
     * entries come back follows HashMap iteration order.
     */
    public List<AirosAtlasSocialPacket.ClaimEntry> atlasClaims(Level level, int centerChunkX, int centerChunkZ, int radiusChunks, int limit) {
        List<AirosAtlasSocialPacket.ClaimEntry> out = new ArrayList<>();
        String dimensionPrefix = level.m_46472_().m_135782_().toString() + ":";
        int r = Math.max(1, Math.min(160, radiusChunks));
        int max = Math.max(1, Math.min(2000, limit));
        for (var e : claims.entrySet()) {
            if (!e.getKey().startsWith(dimensionPrefix)) continue;
            String coords = e.getKey().substring(dimensionPrefix.length());
            String[] p = coords.split(":", 2);
            if (p.length != 2) continue;
            try {
                int x = Integer.parseInt(p[0]);
                int z = Integer.parseInt(p[1]);
                // Widening to long keeps the subtraction from overflowing for extreme coordinates.
                if (Math.abs((long) x - centerChunkX) > r || Math.abs((long) z - centerChunkZ) > r) continue;
                out.add(new AirosAtlasSocialPacket.ClaimEntry(x, z, e.getValue(), ""));
                if (out.size() >= max) break;
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }
    public Optional<String> claimedBy(Level level, ChunkPos pos) { return Optional.ofNullable(claims.get(claimKey(level, pos))); }
    /**
     * Radius claims take precedence over chunk claims; when several circles contain the point, the
     * first one found in HashMap order wins.
     */
    public Optional<String> claimedBy(Level level, BlockPos pos) {
        String dimension = level.m_46472_().m_135782_().toString();
        for (RadiusClaim claim : radiusClaims.values()) if (claim.contains(dimension, pos)) return Optional.of(claim.team);
        return claimedBy(level, new ChunkPos(pos));
    }
    /**
     * Every chunk claim and every radius claim counts as 1, whatever its size.
     */
    public int claimCount(String team) {
        String t = norm(team);
        int count = 0;
        for (String owner : claims.values()) if (t.equals(owner)) count++;
        for (RadiusClaim claim : radiusClaims.values()) if (t.equals(claim.team)) count++;
        return count;
    }

    /**
     * Any currency other than "emerald" is credited to diamonds. The amount is added as given.
     */
    public void deposit(String team, String currency, int amount) { TeamExtra e = extra(team); if ("emerald".equals(currency)) e.emeralds += amount; else e.diamonds += amount; m_77762_(); }
    /**
     * Leaves the balance unchanged and returns false when funds are short. For example,
     * withdrawing 8 emeralds from 5 fails.
     */
    public boolean withdraw(String team, String currency, int amount) { TeamExtra e = extra(team); if ("emerald".equals(currency)) { if (e.emeralds < amount) return false; e.emeralds -= amount; } else { if (e.diamonds < amount) return false; e.diamonds -= amount; } m_77762_(); return true; }
    public BankInfo bank(String team) { TeamExtra e = extra(team); return new BankInfo(e.diamonds, e.emeralds); }

    public String prefix(String team) { return extra(team).prefix; }
    /**
     * Null becomes "", and longer prefixes are cut to their first 16 characters.
     */
    public void setPrefix(String team, String prefix) { extra(team).prefix = prefix == null ? "" : prefix.substring(0, Math.min(16, prefix.length())); m_77762_(); }

    /**
     * Requests expire only when this runs. One is removed once its age is strictly greater than
     * the configured seconds for its kind.
     */
    public void expireRequests() { long now = System.currentTimeMillis(); boolean changed = peaceRequests.values().removeIf(r -> now - r.createdAtMillis > AirosFactionConfig.peaceRequestExpireSeconds * 1000L); changed |= allyRequests.values().removeIf(r -> now - r.createdAtMillis > AirosFactionConfig.allyRequestExpireSeconds * 1000L); if (changed) m_77762_(); }

    /**
     * ageSeconds is measured at call time.
     */
    private List<TimedRequestInfo> requestsTo(Map<String, TimedRequest> map, String team) { long now = System.currentTimeMillis(); String t = norm(team); return map.values().stream().filter(r -> r.toTeam.equals(t)).map(r -> r.info(now)).toList(); }
    private List<TimedRequestInfo> requestsFrom(Map<String, TimedRequest> map, String team) { long now = System.currentTimeMillis(); String t = norm(team); return map.values().stream().filter(r -> r.fromTeam.equals(t)).map(r -> r.info(now)).toList(); }
    private void loadRequests(CompoundTag root, Map<String, TimedRequest> target) { for (String key : root.m_128431_()) { TimedRequest r = TimedRequest.fromTag(root.m_128469_(key)); if (r != null) target.put(requestKey(r.fromTeam, r.toTeam), r); } }
    private CompoundTag saveRequests(Map<String, TimedRequest> source) { CompoundTag root = new CompoundTag(); source.forEach((key, value) -> root.m_128365_(key, value.toTag())); return root; }

    /**
     * Null is mapped to "" before AirosCommandsData.normalizeTeamName.
     */
    public static String norm(String team) { return AirosCommandsData.normalizeTeamName(team == null ? "" : team); }
    /**
     * Orders the two normalized names so both argument orders give the same key. For example,
     * ("red","blue") and ("blue","red") both give "blue|red".
     */
    public static String warKey(String a, String b) { String x = norm(a); String y = norm(b); return x.compareTo(y) <= 0 ? x + "|" + y : y + "|" + x; }
    /**
     * Directional key in the form "from->to".
     */
    public static String requestKey(String from, String to) { return norm(from) + "->" + norm(to); }
    private static String claimKey(Level level, ChunkPos pos) { return level.m_46472_().m_135782_().toString() + ":" + pos.f_45578_ + ":" + pos.f_45579_; }
    private static String radiusClaimKey(String dimension, BlockPos center, String team) { return dimension + ":" + center.m_123341_() + ":" + center.m_123342_() + ":" + center.m_123343_() + ":" + norm(team); }
    /**
     * Two circles touch or overlap when the distance between centers is at most the sum of the
     * radii; squares are compared to avoid a root. Y is ignored, and the team's own circles are
     * skipped. For example, radii 10 and 5 with centers 15 apart give 225 <= 225, which counts as
     * overlap.
     */
    private boolean overlapsOtherRadiusClaim(String dimension, BlockPos center, int radius, String team) {
        String t = norm(team);
        for (RadiusClaim claim : radiusClaims.values()) {
            if (!claim.dimension.equals(dimension) || claim.team.equals(t)) continue;
            long dx = (long) claim.x - center.m_123341_();
            long dz = (long) claim.z - center.m_123343_();
            long allowed = (long) claim.radius + radius;
            if (dx * dx + dz * dz <= allowed * allowed) return true;
        }
        return false;
    }

    /**
     * A circle on the X/Z plane that covers every height. The team is normalized and the radius is
     * at least 1.
     */
    private static final class RadiusClaim {
        private final String dimension; private final int x; private final int y; private final int z; private final int radius; private final String team;
        private RadiusClaim(String dimension, int x, int y, int z, int radius, String team) { this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.radius = Math.max(1, radius); this.team = norm(team); }
        /**
         * The boundary counts as inside. With radius 3, an offset of (3,0) is inside, but (2,3)
         * gives 13 > 9 and is outside.
         */
        private boolean contains(String dimension, BlockPos pos) {
            if (!this.dimension.equals(dimension)) return false;
            long dx = (long) pos.m_123341_() - x;
            long dz = (long) pos.m_123343_() - z;
            long r = radius;
            return dx * dx + dz * dz <= r * r;
        }
        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Dimension", dimension);
            tag.m_128405_("X", x); tag.m_128405_("Y", y); tag.m_128405_("Z", z);
            tag.m_128405_("Radius", radius);
            tag.m_128359_("Team", team);
            return tag;
        }
        /**
         * Returns null for a blank dimension, a blank team, or a radius of 0 or less, which load
         * then skips.
         */
        private static RadiusClaim fromTag(CompoundTag tag) {
            String dimension = tag.m_128461_("Dimension");
            String team = norm(tag.m_128461_("Team"));
            int radius = tag.m_128451_("Radius");
            if (dimension.isBlank() || team.isBlank() || radius <= 0) return null;
            return new RadiusClaim(dimension, tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"), radius, team);
        }
    }

    /**
     * Mutable per-team record. A new team starts with 100 power and zero counts and balances.
     */
    public static final class TeamExtra {
        public int power = 100; public int kills = 0; public int deaths = 0; public int diamonds = 0; public int emeralds = 0; public String prefix = "";
        public final Set<String> allies = new HashSet<>(); public final Set<String> enemies = new HashSet<>();
        private CompoundTag toTag() { CompoundTag t = new CompoundTag(); t.m_128405_("Power", power); t.m_128405_("Kills", kills); t.m_128405_("Deaths", deaths); t.m_128405_("Diamonds", diamonds); t.m_128405_("Emeralds", emeralds); t.m_128359_("Prefix", prefix); t.m_128365_("Allies", stringSet(allies)); t.m_128365_("Enemies", stringSet(enemies)); return t; }
        private static TeamExtra fromTag(CompoundTag tag) { TeamExtra e = new TeamExtra(); e.power = tag.m_128451_("Power"); e.kills = tag.m_128451_("Kills"); e.deaths = tag.m_128451_("Deaths"); e.diamonds = tag.m_128451_("Diamonds"); e.emeralds = tag.m_128451_("Emeralds"); e.prefix = tag.m_128461_("Prefix"); readStringSet(tag.m_128437_("Allies", 8), e.allies); readStringSet(tag.m_128437_("Enemies", 8), e.enemies); return e; }
    }

    /**
     * first and second keep the order from creation. addKill ignores a team that is not one of the
     * two.
     */
    private static final class WarScore {
        private final String first; private final String second; private int firstScore; private int secondScore; private long startedAtMillis;
        private WarScore(String first, String second, long startedAtMillis) { this.first = norm(first); this.second = norm(second); this.startedAtMillis = startedAtMillis; }
        private void addKill(String team, int points) { if (first.equals(norm(team))) firstScore += points; else if (second.equals(norm(team))) secondScore += points; }
        private WarScoreInfo info() { return new WarScoreInfo(first, second, firstScore, secondScore, startedAtMillis); }
        private CompoundTag toTag() { CompoundTag t = new CompoundTag(); t.m_128359_("First", first); t.m_128359_("Second", second); t.m_128405_("FirstScore", firstScore); t.m_128405_("SecondScore", secondScore); t.m_128356_("StartedAtMillis", startedAtMillis); return t; }
        private static WarScore fromTag(CompoundTag tag) { WarScore s = new WarScore(tag.m_128461_("First"), tag.m_128461_("Second"), tag.m_128454_("StartedAtMillis")); s.firstScore = tag.m_128451_("FirstScore"); s.secondScore = tag.m_128451_("SecondScore"); return s; }
    }

    private static final class TimedRequest {
        private final String fromTeam; private final String toTeam; private final String requester; private final long createdAtMillis;
        /**
         * A null requester is stored as "Unknown".
         */
        private TimedRequest(String fromTeam, String toTeam, String requester, long createdAtMillis) { this.fromTeam = norm(fromTeam); this.toTeam = norm(toTeam); this.requester = requester == null ? "Unknown" : requester; this.createdAtMillis = createdAtMillis; }
        /**
         * Age is floored at 0 in case the clock goes backwards.
         */
        private TimedRequestInfo info(long now) { return new TimedRequestInfo(fromTeam, toTeam, requester, Math.max(0, (now - createdAtMillis) / 1000)); }
        private CompoundTag toTag() { CompoundTag t = new CompoundTag(); t.m_128359_("FromTeam", fromTeam); t.m_128359_("ToTeam", toTeam); t.m_128359_("Requester", requester); t.m_128356_("CreatedAtMillis", createdAtMillis); return t; }
        /**
         * Requests with a blank team on either side are dropped.
         */
        private static TimedRequest fromTag(CompoundTag tag) { String from = norm(tag.m_128461_("FromTeam")); String to = norm(tag.m_128461_("ToTeam")); if (from.isBlank() || to.isBlank()) return null; return new TimedRequest(from, to, tag.m_128461_("Requester"), tag.m_128454_("CreatedAtMillis")); }
    }

    public record BankInfo(int diamonds, int emeralds) {}
    public record WarScoreInfo(String firstTeam, String secondTeam, int firstScore, int secondScore, long startedAtMillis) {}
    public record TimedRequestInfo(String fromTeam, String toTeam, String requester, long ageSeconds) {}

    /**
     * Names are normalized on write and again on read in readStringSet.
     */
    private static ListTag stringSet(Set<String> set) { ListTag list = new ListTag(); for (String s : set) list.add(StringTag.m_129297_(norm(s))); return list; }
    private static void readStringSet(ListTag list, Set<String> target) { for (int i = 0; i < list.size(); i++) target.add(norm(list.m_128778_(i))); }
}
