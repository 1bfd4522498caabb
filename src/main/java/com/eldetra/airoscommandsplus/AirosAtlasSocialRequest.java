/*
 * Serves the atlas social view: a client sends a chunk centre and radius, and the server answers
 * that player with an AirosAtlasSocialPacket listing online players, faction claims, the team
 * roster and the viewer's primary home. handle runs on the server thread, rate-limits per player
 * UUID by tick, clamps the radius and calls send, which first refreshes the HOME_HIDDEN snapshot
 * through refreshPrivacy. LAST_REQUEST, ADMIN_VIEWERS and CLAIM_CACHE are static maps keyed by
 * player UUID and are cleared on both login and logout. setAdminMode also drops the claim cache,
 * so the next send rebuilds claims for the new mode.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public record AirosAtlasSocialRequest(int chunkX, int chunkZ, int radius) {
    /**
     * Tick of each player's last accepted request; rejected requests do not update it.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();
    /**
     * UUIDs that turned admin view on; being in this set is not enough by itself, see isAdminMode.
     */
    private static final Set<UUID> ADMIN_VIEWERS = new HashSet<>();

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ADMIN_VIEWERS.remove(player.m_20148_());
            CLAIM_CACHE.remove(player.m_20148_());
            LAST_REQUEST.remove(player.m_20148_());
        }
    }

    /**
     * Login clears the same three maps as logout, so a session starts with no rate limit, no admin
     * view and no cached claims.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ADMIN_VIEWERS.remove(player.m_20148_());
            CLAIM_CACHE.remove(player.m_20148_());
            LAST_REQUEST.remove(player.m_20148_());
        }
    }

    /**
     * Both conditions are checked on every call, so a player who later fails m_20310_(2) loses
     * admin view even while still in ADMIN_VIEWERS.
     */
    public static boolean isAdminMode(ServerPlayer player) {
        return player.m_20310_(2) && ADMIN_VIEWERS.contains(player.m_20148_());
    }

    public static void setAdminMode(ServerPlayer player, boolean enabled) {
        // Enabling is ignored unless m_20310_(2) passes, and any other case removes the player.
        // The claim cache is dropped afterwards because cached claims were built for the old mode.
        if (enabled && player.m_20310_(2)) {
            ADMIN_VIEWERS.add(player.m_20148_());
        } else {
            ADMIN_VIEWERS.remove(player.m_20148_());
        }
        CLAIM_CACHE.remove(player.m_20148_());
    }
    /**
     * Snapshot from refreshPrivacy of whether each online player is near their primary home;
     * players missing from it count as not hidden.
     */
    private static final Map<UUID, Boolean> HOME_HIDDEN = new HashMap<>();

    /**
     * Long.MIN_VALUE marks that no refresh has run yet.
     */
    private static long lastPrivacyTick = Long.MIN_VALUE;
    /**
     * Claims last sent to a viewer, with the dimension, centre, radius and tick they were built for.
     */
    private record ClaimCache(String dimension, int x, int z, int radius, long tick,
                                List<AirosAtlasSocialPacket.ClaimEntry> entries) {}
    private static final Map<UUID, ClaimCache> CLAIM_CACHE = new HashMap<>();


    /**
     * Field order must match decode: two ints, then the radius, written by m_130130_ and read back
     * by m_130242_.
     */
    public static void encode(AirosAtlasSocialRequest packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.chunkX);
        buf.writeInt(packet.chunkZ);
        buf.m_130130_(packet.radius);
    }

    public static AirosAtlasSocialRequest decode(FriendlyByteBuf buf) {
        return new AirosAtlasSocialRequest(buf.readInt(), buf.readInt(), buf.m_130242_());
    }

    public static void handle(AirosAtlasSocialRequest packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) {
                return;
            }
            long tick = sender.f_8924_.m_129921_();
            // With no earlier request, tick minus Long.MIN_VALUE overflows to a negative number,
            // so the first request passes. A second request in the same tick has a difference of 0
            // and is dropped.
            long prior = LAST_REQUEST.getOrDefault(sender.m_20148_(), Long.MIN_VALUE);
            // Drop requests that arrive within 30 ticks of the previous one.
            if (tick - prior >= 0 && tick - prior < 30) {
                return;
            }
            LAST_REQUEST.put(sender.m_20148_(), tick);
            // Radius is clamped to 1..160 before use, so 0 becomes 1 and 500 becomes 160.
            send(sender, packet.chunkX, packet.chunkZ, Math.max(1, Math.min(160, packet.radius)));
        });
        // Marked handled at once; the queued work runs later on the server thread.
        ctx.setPacketHandled(true);
    }

    public static void refreshPrivacy(MinecraftServer server) {
        long tick = server.m_129921_();
        // Recomputes at most once per 6000 ticks. It also recomputes when the tick count is below
        // the last refresh, so a lower tick never leaves the snapshot stale.
        if (lastPrivacyTick != Long.MIN_VALUE && tick >= lastPrivacyTick && tick - lastPrivacyTick < 6000L) {
            return;
        }
        AirosCommandsData data = AirosCommandsData.get(server);
        // Cleared first, so players who went offline drop out and default to visible.
        HOME_HIDDEN.clear();
        // Players within 500 blocks of their primary home are hidden from others.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Optional<AirosCommandsData.SavedLocation> home = findPrimaryHome(data, player.m_20148_());
            // Near means the same dimension string and a horizontal squared distance of at most
            // 250000 from the home's x and z. For example, 300 and 400 blocks away gives 90000 +
            // 160000 = 250000, which is still hidden.
            boolean near = home.isPresent()
                && home.get().dimension().equals(player.m_284548_().m_46472_().m_135782_().toString())
                && Math.pow(player.m_20185_() - home.get().x(), 2) + Math.pow(player.m_20189_() - home.get().z(), 2) <= 250_000.0;
            HOME_HIDDEN.put(player.m_20148_(), near);
        }
        lastPrivacyTick = tick;
    }

    /**
     * Prefers the home named "home", otherwise the first name from getHomeNames that resolves, and
     * is empty when none does.
     */
    static Optional<AirosCommandsData.SavedLocation> findPrimaryHome(AirosCommandsData data, UUID playerId) {
        Optional<AirosCommandsData.SavedLocation> home = data.getHome(playerId, "home");
        if (home.isPresent()) return home;
        for (String name : data.getHomeNames(playerId)) {
            home = data.getHome(playerId, name);
            if (home.isPresent()) return home;
        }
        return Optional.empty();
    }

    /**
     * Builds the full packet and sends it to viewer only; cx, cz and radius affect only the claim
     * list.
     */
    public static void send(ServerPlayer viewer, int cx, int cz, int radius) {
        MinecraftServer server = viewer.f_8924_;
        AirosCommandsData data = AirosCommandsData.get(server);
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        long tick = server.m_129921_();
        refreshPrivacy(server);
        String viewerTeam = data.getTeamName(viewer.m_20148_()).orElse("");
        boolean admin = isAdminMode(viewer);
        List<AirosAtlasSocialPacket.PlayerEntry> entries = new ArrayList<>();
        for (ServerPlayer other : players) {
            // At most 250 player entries; players past that are left out in list order.
            if (entries.size() >= 250) {
                break;
            }

            String team = data.getTeamName(other.m_20148_()).orElse("");
            boolean mate = !viewerTeam.isBlank() && viewerTeam.equals(team);
            // A vanished player is left out unless they are the viewer, canSeeVanished(other,
            // viewer) holds, the viewer passes m_20310_(2), or the viewer is in admin mode.
            boolean vanished = data.isVanished(other.m_20148_()) && !other.m_20148_().equals(viewer.m_20148_())
                    && !data.canSeeVanished(other.m_20148_(), viewer.m_20148_()) && !viewer.m_20310_(2);
            if (vanished && !admin) {
                continue;
            }
            // Visibility controls only whether coordinates and dimension are filled. Hidden
            // players are still listed with zeros and an empty dimension, while the viewer,
            // teammates and admins always get positions.
            boolean visible = admin || other.m_20148_().equals(viewer.m_20148_()) || mate
                    || !HOME_HIDDEN.getOrDefault(other.m_20148_(), false);
            // Flags a visible non-teammate standing in a chunk claimed by the viewer's team, with
            // team names compared ignoring case.
            boolean insideViewerClaim = visible && !mate && !viewerTeam.isBlank()
                    && viewerTeam.equalsIgnoreCase(AirosFactionData.get(server)
                    .claimedBy(other.m_284548_(), other.m_20183_()).orElse(""));
            entries.add(new AirosAtlasSocialPacket.PlayerEntry(
                    other.m_20148_(),
                    other.m_36316_().getName(),
                    team,
                    team.isBlank() ? "" : data.getTeamColor(team),
                    other.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_)),
                    visible,
                    insideViewerClaim,
                    visible ? (int) other.m_20185_() : 0,
                    visible ? (int) other.m_20186_() : 0,
                    visible ? (int) other.m_20189_() : 0,
                    visible ? other.m_284548_().m_46472_().m_135782_().toString() : ""));
        }

        // Claims go only to viewers with a team or in admin mode; everyone else gets an empty list
        // and has their cache removed.
        List<AirosAtlasSocialPacket.ClaimEntry> claims = new ArrayList<>();
        ClaimCache prior = CLAIM_CACHE.get(viewer.m_20148_());
        String dimension = viewer.m_9236_().m_46472_().m_135782_().toString();
        // Cached claims are reused within 300 ticks, in the same dimension, if the centre moved
        // under 8 chunks on each axis and the radius did not grow. Cached at (100, 100, 64): (107,
        // 93, 48) reuses, (108, 100, 64) rebuilds. The long casts keep the subtraction from
        // overflowing.
        boolean reuse = (!viewerTeam.isBlank() || admin) && prior != null && tick - prior.tick < 300
                && prior.dimension.equals(dimension)
                && Math.abs((long) cx - prior.x) < 8 && Math.abs((long) cz - prior.z) < 8 && radius <= prior.radius;
        if (reuse) {
            claims.addAll(prior.entries);
        } else if (!viewerTeam.isBlank() || admin) {
            for (AirosAtlasSocialPacket.ClaimEntry c : AirosFactionData.get(server)
                    .atlasClaims(viewer.m_9236_(), cx, cz, radius, 2000)) {
                claims.add(new AirosAtlasSocialPacket.ClaimEntry(c.chunkX(), c.chunkZ(), c.team(), data.getTeamColor(c.team())));
            }
            // The cache keeps the centre it was built at, so reuse is always measured from that
            // centre and not from later reused requests. An immutable copy is stored, so the list
            // sent now cannot change the cache.
            CLAIM_CACHE.put(viewer.m_20148_(), new ClaimCache(dimension, cx, cz, radius, tick, List.copyOf(claims)));
        }
        if (viewerTeam.isBlank() && !admin) {
            CLAIM_CACHE.remove(viewer.m_20148_());
        }

        // Team viewers get up to 128 members, online or not; viewers without a team get a single
        // entry for themselves.
        List<AirosAtlasSocialPacket.RosterEntry> roster = new ArrayList<>();
        if (!viewerTeam.isBlank()) {
            for (UUID member : data.getTeamMemberIds(viewerTeam)) {
                ServerPlayer online = server.m_6846_().m_11259_(member);
                // Offline names come from the lookup through m_129927_, or else the first 8
                // characters of the UUID string, e.g. "123e4567" for "123e4567-e89b-...".
                String name = online == null
                        ? server.m_129927_().m_11002_(member).map(profile -> profile.getName())
                        .orElse(member.toString().substring(0, 8)) : online.m_36316_().getName();
                roster.add(new AirosAtlasSocialPacket.RosterEntry(member, name, online != null));
                if (roster.size() >= 128) {
                    break;
                }
            }
        } else {

            roster.add(new AirosAtlasSocialPacket.RosterEntry(viewer.m_20148_(), viewer.m_36316_().getName(), true));
        }
        // The viewer's own row sorts first, then the rest by name ignoring case.
        roster.sort(Comparator
                .comparingInt((AirosAtlasSocialPacket.RosterEntry r) -> r.uuid().equals(viewer.m_20148_()) ? 0 : 1)
                .thenComparing(AirosAtlasSocialPacket.RosterEntry::name, String.CASE_INSENSITIVE_ORDER));

        AirosAtlasSocialPacket.HomeEntry homeEntry = null;
        // Same choice as findPrimaryHome; the loop below repeats it only to learn which name was
        // chosen.
        Optional<AirosCommandsData.SavedLocation> home = findPrimaryHome(data, viewer.m_20148_());
        if (home.isPresent()) {
            AirosCommandsData.SavedLocation h = home.get();
            String name = "home";
            if (data.getHome(viewer.m_20148_(), name).isEmpty()) {
                for (String candidate : data.getHomeNames(viewer.m_20148_())) {
                    if (data.getHome(viewer.m_20148_(), candidate).isPresent()) {
                        name = candidate;
                        break;
                    }
                }
            }
            // Coordinates are truncated toward zero to int.
            homeEntry = new AirosAtlasSocialPacket.HomeEntry(name, (int) h.x(), (int) h.z(), h.dimension());
        }
        AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new AirosAtlasSocialPacket(entries, claims, roster, homeEntry, admin));
    }
}
