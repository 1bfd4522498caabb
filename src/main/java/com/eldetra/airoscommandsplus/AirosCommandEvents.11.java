package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    /**
     * These maps are static and in memory only, so pending teleports, TPA requests and cooldowns
     * are lost when the server stops. Each player has at most one pending teleport, and scheduling
     * again replaces the previous one.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();
    /**
     * Maps each player to command name and then to the absolute server tick at which that
     * command's cooldown ends.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();

    private static int warAccept(CommandSourceStack source, String requestingTeamName) throws CommandSyntaxException {
        // The enabled check runs before any player lookup or data access. A disabled command
        // returns 0 and reports to the command source.
        if (!checkEnabled(source, "waraccept")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can accept wars.");
            return 0;
        }
        // The name is normalized before lookup so that it matches the stored team keys. Messages
        // show the normalized form.
        String requestingTeam = AirosCommandsData.normalizeTeamName(requestingTeamName);
        if (!data.acceptWar(ownTeam.get(), requestingTeam)) {
            fail(player, "No incoming war request from '" + requestingTeam + "'.");
            return 0;
        }
        Component message = Component.m_237113_(
                "WAR STARTED: " + ownTeam.get() + " accepted " + requestingTeam + "'s war request!"
        ).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
        // Both sides get the same message. Only members online right now receive it, and nothing
        // is queued for the others.
        broadcastToTeam(source.m_81377_(), data, ownTeam.get(), message);
        broadcastToTeam(source.m_81377_(), data, requestingTeam, message);
        return 1;
    }

    private static int warDeny(CommandSourceStack source, String requestingTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "wardeny")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can deny wars.");
            return 0;
        }
        String requestingTeam = AirosCommandsData.normalizeTeamName(requestingTeamName);
        if (!data.denyWar(ownTeam.get(), requestingTeam)) {
            fail(player, "No incoming war request from '" + requestingTeam + "'.");
            return 0;
        }
        success(player, "Denied war request from '" + requestingTeam + "'.");
        broadcastToTeam(source.m_81377_(), data, requestingTeam,
                Component.m_237113_("Team '" + ownTeam.get() + "' denied your war request.")
                        .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    private static int warCancel(CommandSourceStack source, String targetTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warcancel")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can cancel war requests.");
            return 0;
        }
        String targetTeam = AirosCommandsData.normalizeTeamName(targetTeamName);
        if (!data.cancelWarRequest(ownTeam.get(), targetTeam)) {
            fail(player, "No outgoing war request to '" + targetTeam + "'.");
            return 0;
        }
        success(player, "Cancelled war request to '" + targetTeam + "'.");
        return 1;
    }

    private static int warList(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "warlist")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        List<AirosCommandsData.WarRequestInfo> incoming = data.getIncomingWarRequests(ownTeam.get());
        List<AirosCommandsData.WarRequestInfo> outgoing = data.getOutgoingWarRequests(ownTeam.get());
        player.m_213846_(Component.m_237113_("War requests for team '" + ownTeam.get() + "':").m_130940_(ChatFormatting.RED));
        if (incoming.isEmpty()) player.m_213846_(Component.m_237113_("Incoming: none").m_130940_(ChatFormatting.GRAY));
        for (AirosCommandsData.WarRequestInfo request : incoming) {
            MutableComponent accept = Component.m_237113_("[ACCEPT]").m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war accept " + request.fromTeam())));
            MutableComponent deny = Component.m_237113_("[DENY]").m_130938_(style -> style.m_131140_(ChatFormatting.RED).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war deny " + request.fromTeam())));
            player.m_213846_(Component.m_237113_("Incoming from " + request.fromTeam() + " by " + request.requesterName() + " (" + request.ageSeconds() + "s ago) ").m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(deny));
        }
        if (outgoing.isEmpty()) player.m_213846_(Component.m_237113_("Outgoing: none").m_130940_(ChatFormatting.GRAY));
        for (AirosCommandsData.WarRequestInfo request : outgoing) {
            player.m_213846_(Component.m_237113_("Outgoing to " + request.toTeam() + " (" + request.ageSeconds() + "s ago)").m_130940_(ChatFormatting.YELLOW));
        }
        // The result is the total number of listed requests, 0 when there are none.
        return incoming.size() + outgoing.size();
    }

    private static int warStatus(CommandSourceStack source, String otherTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (otherTeamName != null) {
            String other = AirosCommandsData.normalizeTeamName(otherTeamName);
            player.m_213846_(Component.m_237113_("War status with " + other + ": " + (data.isAtWar(ownTeam.get(), other) ? "ACTIVE WAR" : "not at war")).m_130940_(data.isAtWar(ownTeam.get(), other) ? ChatFormatting.RED : ChatFormatting.GREEN));
            return 1;
        }
        Set<String> wars = data.getActiveWars(ownTeam.get());
        player.m_213846_(Component.m_237113_(wars.isEmpty() ? "Your team has no active wars." : "Active wars: " + String.join(", ", wars)).m_130940_(wars.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED));
        // The result is the number of active wars, 0 when there are none.
        return wars.size();
    }

    private static void notifyWarDecisionMakers(MinecraftServer server, AirosCommandsData data, String fromTeam, String toTeam, String requesterName) {
        MutableComponent accept = Component.m_237113_("[ACCEPT]").m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war accept " + fromTeam)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Accept war from " + fromTeam))));
        MutableComponent deny = Component.m_237113_("[DENY]").m_130938_(style -> style.m_131140_(ChatFormatting.RED).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war deny " + fromTeam)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Deny war from " + fromTeam))));
        // Only war decision makers of the target team who are currently online are notified.
        // Offline ones get no message later from this call.
        for (UUID id : data.getTeamWarDecisionMakers(toTeam)) {
            ServerPlayer online = server.m_6846_().m_11259_(id);
            if (online != null) {
                online.m_213846_(Component.m_237113_("Team '" + fromTeam + "' requested war with your team. Requested by " + requesterName + ". ").m_130940_(ChatFormatting.RED).m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(deny));
                online.m_213846_(Component.m_237113_("Open the Airo Team GUI with '-' and use the War Requests button to review requests.").m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    private static void broadcastToTeam(MinecraftServer server, AirosCommandsData data, String team, Component message) {
        for (UUID id : data.getTeamMemberIds(team)) {
            ServerPlayer online = server.m_6846_().m_11259_(id);
            if (online != null) online.m_213846_(message);
        }
    }

    private static void sendTpaMessage(ServerPlayer target, ServerPlayer requester, TpaMode mode, String command) {
        String message;
        // The "rescue" command uses its own wording regardless of mode.
        if ("rescue".equals(command)) {
            message = requester.m_36316_().getName() + " is asking you to rescue/teleport to them. ";
        } else {
            message = mode == TpaMode.REQUESTER_TO_TARGET
                    ? requester.m_36316_().getName() + " wants to teleport to you. "
                    : requester.m_36316_().getName() + " wants you to teleport to them. ";
        }
        MutableComponent accept = Component.m_237113_("[ACCEPT]")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Accept the teleport request"))));

        MutableComponent deny = Component.m_237113_("[DENY]")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Deny the teleport request"))));

        target.m_213846_(
                Component.m_237113_(message)
                        .m_7220_(accept)
                        .m_7220_(Component.m_237113_(" "))
                        .m_7220_(deny)
        );

        // The seconds shown come from the config at send time. The actual expiry is the ticksLeft
        // stored in the pending request.
        target.m_213846_(Component.m_237113_(
                "This request expires in " + AirosCommandsConfig.tpaExpireSeconds + " seconds. Use /tpatoggle to block requests."
        ).m_130940_(ChatFormatting.YELLOW));
    }

    private static void scheduleTeleport(
            ServerPlayer player,
            TeleportDestination destination,
            String command,
            String messageFormat
    ) {
        int delayTicks = secondsToTicks(AirosCommandsConfig.delaySeconds(command));
        PENDING_TELEPORTS.put(player.m_20148_(), new PendingTeleport(destination, delayTicks, command));
        // delayTicks is always a multiple of 20, so this division gives back the configured whole
        // seconds. messageFormat must contain exactly one %s for timeText.
        String timeText = delayTicks == 0 ? "now" : (delayTicks / 20) + " seconds";
        player.m_213846_(Component.m_237113_(String.format(messageFormat, timeText)).m_130940_(ChatFormatting.YELLOW));
    }

    private static void tickTeleportTimers(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingTeleport>> iterator = PENDING_TELEPORTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = iterator.next();
            PendingTeleport pending = entry.getValue();
            // The counter is decremented before it is tested, so a teleport scheduled with N ticks
            // fires on the Nth call. A delay of 0 (or less) fires on the very next call, never
            // within the same tick it was scheduled.
            pending.ticksLeft--;
            if (pending.ticksLeft > 0) continue;
            // The entry is removed before the player and destination are looked up. A teleport
            // whose player is offline, or whose destination cannot be resolved, is dropped for
            // good and is not retried.
            iterator.remove();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) continue;
            ResolvedTeleport resolved = pending.destination().resolve(server);
            if (resolved == null) {
                fail(player, "Teleport failed because the destination is no longer available.");
                continue;
            }
            // The back location is recorded only when the teleport really happens, and it is taken
            // from the player's position just before the move.
            AirosCommandsData.get(server).setLastBackLocation(player.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(player));
            player.m_8999_(resolved.level(), resolved.x(), resolved.y(), resolved.z(), resolved.yRot(), resolved.xRot());
            success(player, "Teleported.");
        }
    }

    private static void tickTpaRequests(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingTpaRequest>> iterator = PENDING_TPA_REQUESTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTpaRequest> entry = iterator.next();
            PendingTpaRequest request = entry.getValue();
            request.ticksLeft--;
            if (request.ticksLeft > 0) continue;
            iterator.remove();
            ServerPlayer requester = server.m_6846_().m_11259_(request.requesterId());
            if (requester != null) fail(requester, "Your teleport request expired.");
            // This map is keyed by the target, not the requester, so each target holds at most one
            // pending request and a new put replaces it. Either side may be offline; each one that
            // is online is told.
            ServerPlayer target = server.m_6846_().m_11259_(entry.getKey());
            if (target != null) fail(target, "The teleport request from " + request.requesterName() + " expired.");
        }
    }

    private static boolean checkEnabled(CommandSourceStack source, String command) {
        if (AirosCommandsConfig.isEnabled(command)) {
            return true;
        }
        source.m_81352_(Component.m_237113_("/" + command + " is disabled in the Airo's Commands+ config."));
        return false;
    }

    private static boolean checkCooldown(MinecraftServer server, ServerPlayer player, String command) {
        long now = server.m_129921_();
        // An immutable empty map stands in for players with no cooldowns. It is only read here, so
        // nothing is allocated until applyCooldown.
        Map<String, Long> cooldowns = COOLDOWN_UNTIL_TICK.getOrDefault(player.m_20148_(), Map.of());
        long until = cooldowns.getOrDefault(command, 0L);
        // A missing command entry defaults to tick 0, so the check passes.
        if (until <= now) {
            return true;
        }
        // Round the remaining ticks up to whole seconds.
        long secondsLeft = Math.max(1L, (until - now + 19L) / 20L);
        fail(player, "You must wait " + secondsLeft + " seconds before using /" + command + " again.");
        return false;
    }

    private static void applyCooldown(MinecraftServer server, ServerPlayer player, String command) {
        int seconds = AirosCommandsConfig.cooldownSeconds(command);
        // A zero or negative cooldown stores nothing, so checkCooldown keeps passing for that
        // command.
        if (seconds <= 0) {
            return;
        }
        // The stored value is an absolute tick. For example, now = 1000 with 5 seconds gives 1100.
        // A new call overwrites the previous end tick.
        COOLDOWN_UNTIL_TICK
                .computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                .put(command, (long) server.m_129921_() + secondsToTicks(seconds));
    }

    private static int secondsToTicks(int seconds) {
        // Uses 20 ticks per second, and negatives clamp to 0. For example, 3 gives 60 and -2 gives
        // 0.
        return Math.max(0, seconds) * 20;
    }

    private static BlockPos findSafeSurface(ServerLevel level, int x, int z) {
        // A column that fails the bound check at the level's lowest y gets no candidate at all.
        if (!level.m_6857_().m_61937_(new BlockPos(x, level.m_141937_(), z))) {
            return null;
        }

        // >> 4 turns block coordinates into chunk coordinates and rounds toward negative infinity,
        // so x = -17 gives chunk -2. The chunk is requested before the heightmap is read.
        level.m_6325_(x >> 4, z >> 4);

        // Only the single heightmap top in this column is tested. When it fails, null is returned
        // with no search above or below.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos candidate = new BlockPos(x, y, z);
        return isSafeStandingSpot(level, candidate) ? candidate : null;
    }

    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockState belowState = level.m_8055_(below);

        // Every check must pass: two on the block below the feet, then checks on the feet block
        // and the block above it. The first one that fails rejects the spot.
        if (!belowState.m_280555_()) return false;
        if (!level.m_6425_(below).m_76178_()) return false;
        if (!level.m_46859_(feet)) return false;
        if (!level.m_46859_(feet.m_7494_())) return false;
        return level.m_6425_(feet).m_76178_();
    }

    private static void teleportToSaved(ServerPlayer player, AirosCommandsData.SavedLocation location) {
        MinecraftServer server = player.m_20194_();
        // With no server the call does nothing and sends no message.
        if (server == null) return;

        // An unknown dimension falls back to the server's default level instead of aborting. The
        // saved coordinates are still used there.
        ServerLevel level = server.m_129880_(location.dimensionKey());
        if (level == null) {
            level = server.m_129783_();
        }

        player.m_8999_(level, location.x(), location.y(), location.z(), location.yRot(), location.xRot());
    }

    private static void sendTextLines(ServerPlayer player, String title, String text, ChatFormatting color) {
        player.m_213846_(Component.m_237113_(title).m_130940_(color));
        // Text is split on ';'. Blank pieces are skipped and the rest are trimmed, so "a; ;b "
        // sends two lines.
        for (String line : text.split(";")) {
            if (!line.isBlank()) {
                player.m_213846_(Component.m_237113_(line.trim()).m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    private static void success(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GREEN));
    }

    private static void fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
    }

    @FunctionalInterface
    private interface PlayerPrankTick {
        void accept(ServerPlayer player, long tick);
    }

    private record PumpkinPrankState(long endTick, ItemStack oldHelmet) {}

    private record TemporaryBlockPrank(ResourceKey<Level> dimension, BlockPos pos, BlockState oldState, BlockState placedState, long removeTick) {}

    private static final class IntimidationState {
        private final long endTick;
        private long nextSoundTick;
        private boolean angerSoundNext;

        private IntimidationState(long endTick, long nextSoundTick, boolean angerSoundNext) {
            this.endTick = endTick;
            this.nextSoundTick = nextSoundTick;
            this.angerSoundNext = angerSoundNext;
        }
    }

    private enum TpaMode {
        REQUESTER_TO_TARGET,
        TARGET_TO_REQUESTER
    }

    /**
     * ticksLeft is mutable and is decremented in place by the tick loop, while the destination and
     * command are fixed.
     */
    private static final class PendingTeleport {
        private final TeleportDestination destination;
        private final String command;
        private int ticksLeft;

        private PendingTeleport(TeleportDestination destination, int ticksLeft, String command) {
            this.destination = destination;
            this.ticksLeft = ticksLeft;
            this.command = command;
        }

        private TeleportDestination destination() {
            return destination;
        }

        private String command() {
            return command;
        }

        private int ticksLeft() {
            return ticksLeft;
        }
    }

    private static final class PendingTpaRequest {
        private final UUID requesterId;
        private final String requesterName;
        private final TpaMode mode;
        private final String command;
        private int ticksLeft;

        private PendingTpaRequest(UUID requesterId, String requesterName, TpaMode mode, int ticksLeft, String command) {
            this.requesterId = requesterId;
            this.requesterName = requesterName;
            this.mode = mode;
            this.ticksLeft = ticksLeft;
            this.command = command;
        }

        private UUID requesterId() {
            return requesterId;
        }

        private String requesterName() {
            return requesterName;
        }

        private TpaMode mode() {
            return mode;
        }

        private String command() {
            return command;
        }

        private int ticksLeft() {
            return ticksLeft;
        }
    }

    private record TeleportDestination(
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            float yRot,
            float xRot,
            UUID followPlayerId
    ) {
        private static TeleportDestination fixed(AirosCommandsData.SavedLocation location) {
            return new TeleportDestination(location.dimensionKey(), location.x(), location.y(), location.z(), location.yRot(), location.xRot(), null);
        }

        private static TeleportDestination followPlayer(UUID playerId) {
            // With a followPlayerId set, resolve never reads these dimension, coordinate and
            // rotation values.
            return new TeleportDestination(Level.f_46428_, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F, playerId);
        }

        private ResolvedTeleport resolve(MinecraftServer server) {
            // A followed player's position is read when the timer fires, not when it was
            // scheduled. If that player has gone offline by then, the teleport fails.
            if (followPlayerId != null) {
                ServerPlayer target = server.m_6846_().m_11259_(followPlayerId);
                if (target == null) return null;
                return new ResolvedTeleport(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
            }
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return null;
            return new ResolvedTeleport(level, x, y, z, yRot, xRot);
        }
    }

    private record ResolvedTeleport(
            ServerLevel level,
            double x,
            double y,
            double z,
            float yRot,
            float xRot
    ) {
    }
}
