package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)


public class AirosCommandEvents {
    /**
     * Keyed by the target's UUID, so each player holds at most one incoming request. A new request
     * to the same target silently replaces the earlier one, and the earlier requester is not told.
     * One requester can still have requests pending with several targets at once.
     */
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();
    private static final Random RANDOM = new Random();

    private static int goWarp(CommandSourceStack source, String warpName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warp")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "warp")) {
            return 0;
        }

        // All warp commands normalise the name the same way, so set, go, delete and rename agree
        // on the key. Messages show the normalised key, not what the player typed.
        String key = AirosCommandsData.normalizeName(warpName);
        Optional<AirosCommandsData.SavedLocation> warp = AirosCommandsData.get(source.m_81377_()).getWarp(key);
        if (warp.isEmpty()) {
            fail(player, "Warp '" + key + "' does not exist.");
            return 0;
        }

        // The cooldown is applied only after the teleport has been scheduled. Failures above, such
        // as an unknown warp, therefore never use up the cooldown.
        scheduleTeleport(player, TeleportDestination.fixed(warp.get()), "warp", "Warping to '" + key + "' in %s...");
        applyCooldown(source.m_81377_(), player, "warp");
        return 1;
    }

    private static int listWarps(CommandSourceStack source) {
        if (!checkEnabled(source, "warps")) {
            return 0;
        }

        // Sorting works on a local copy, so the order of the collection held by the data object is
        // left alone. The command result is the number of warps, and 0 when there are none.
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getWarpNames());
        names.sort(String::compareToIgnoreCase);

        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_("No warps are set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Warps: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);

        return names.size();
    }

    private static int setWarp(CommandSourceStack source, String warpName) throws CommandSyntaxException {
        if (!checkEnabled(source, "setwarp")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        String key = AirosCommandsData.normalizeName(warpName);
        AirosCommandsData.get(source.m_81377_()).setWarp(key, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Warp '" + key + "' set.");
        return 1;
    }

    private static int delWarp(CommandSourceStack source, String warpName) {
        if (!checkEnabled(source, "delwarp")) {
            return 0;
        }

        String key = AirosCommandsData.normalizeName(warpName);
        boolean deleted = AirosCommandsData.get(source.m_81377_()).deleteWarp(key);
        if (!deleted) {
            source.m_81352_(Component.m_237113_("Warp '" + key + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Deleted warp '" + key + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    private static int renameWarp(CommandSourceStack source, String oldName, String newName) {
        if (!checkEnabled(source, "renamewarp")) {
            return 0;
        }

        String oldKey = AirosCommandsData.normalizeName(oldName);
        String newKey = AirosCommandsData.normalizeName(newName);
        boolean renamed = AirosCommandsData.get(source.m_81377_()).renameWarp(oldKey, newKey);
        if (!renamed) {
            source.m_81352_(Component.m_237113_("Warp '" + oldKey + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Renamed warp '" + oldKey + "' to '" + newKey + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    private static int randomSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "randomspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "randomspawn")) {
            return 0;
        }

        List<AirosCommandsData.SavedLocation> pool = AirosCommandsData.get(source.m_81377_()).getRandomSpawns();
        if (pool.isEmpty()) {
            fail(player, "No random spawn points are set.");
            return 0;
        }

        // nextInt needs a size above zero, which the isEmpty check above guarantees. Each saved
        // point is picked with equal chance.
        AirosCommandsData.SavedLocation target = pool.get(RANDOM.nextInt(pool.size()));
        scheduleTeleport(player, TeleportDestination.fixed(target), "randomspawn", "Teleporting to a random spawn in %s...");
        applyCooldown(source.m_81377_(), player, "randomspawn");
        return 1;
    }

    private static int setRandomSpawn(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "setrandomspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        String key = AirosCommandsData.normalizeName(name);
        AirosCommandsData.get(source.m_81377_()).setRandomSpawn(key, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Random spawn '" + key + "' set.");
        return 1;
    }

    private static int delRandomSpawn(CommandSourceStack source, String name) {
        if (!checkEnabled(source, "delrandomspawn")) {
            return 0;
        }

        String key = AirosCommandsData.normalizeName(name);
        boolean removed = AirosCommandsData.get(source.m_81377_()).deleteRandomSpawn(key);
        if (!removed) {
            source.m_81352_(Component.m_237113_("Random spawn '" + key + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Deleted random spawn '" + key + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    private static int listRandomSpawns(CommandSourceStack source) {
        if (!checkEnabled(source, "randomspawns")) {
            return 0;
        }

        // Same pattern as listWarps: a local copy is sorted case-insensitively and the count is
        // returned.
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getRandomSpawnNames());
        names.sort(String::compareToIgnoreCase);

        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_("No random spawns are set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Random spawns: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);

        return names.size();
    }

    private static int goSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "spawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "spawn")) {
            return 0;
        }

        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> saved = data.getCustomSpawn();
        TeleportDestination destination;

        if (saved.isPresent()) {
            destination = TeleportDestination.fixed(saved.get());
        } else {
            // With no custom spawn saved, the fallback is the overworld spawn block. X and Z are
            // offset by 0.5 to stand in the block's centre, while Y is left unchanged. For
            // example, a spawn block at 10, 64, -3 becomes 10.5, 64.0, -2.5, with pitch 0.
            ServerLevel overworld = source.m_81377_().m_129783_();
            BlockPos spawnPos = overworld.m_220360_();
            destination = TeleportDestination.fixed(AirosCommandsData.SavedLocation.fromLevel(
                    overworld.m_46472_(),
                    spawnPos.m_123341_() + 0.5D,
                    spawnPos.m_123342_(),
                    spawnPos.m_123343_() + 0.5D,
                    overworld.m_220361_(),
                    0.0F
            ));
        }

        scheduleTeleport(player, destination, "spawn", "Teleporting to spawn in %s...");
        applyCooldown(source.m_81377_(), player, "spawn");
        return 1;
    }

    private static int setSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "setspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setCustomSpawn(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Custom /spawn location set.");
        return 1;
    }

    private static int goSpawnPoint(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "spawnpoint")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "spawnpoint")) {
            return 0;
        }

        // Null means the player has no personal respawn position. The check also stops the
        // dereference below.
        BlockPos respawn = player.m_8961_();
        if (respawn == null) {
            fail(player, "You do not have a personal spawn point set.");
            return 0;
        }

        ResourceKey<Level> dimension = player.m_8963_();
        // Uses the same block-centring as goSpawn: X and Z get +0.5, and the dimension comes from
        // the player.
        AirosCommandsData.SavedLocation target = AirosCommandsData.SavedLocation.fromLevel(
                dimension,
                respawn.m_123341_() + 0.5D,
                respawn.m_123342_(),
                respawn.m_123343_() + 0.5D,
                player.m_8962_(),
                0.0F
        );

        scheduleTeleport(player, TeleportDestination.fixed(target), "spawnpoint", "Teleporting to your spawnpoint in %s...");
        applyCooldown(source.m_81377_(), player, "spawnpoint");
        return 1;
    }

    /**
     * Unlike the other teleports, this one has no enabled check, no cooldown and no countdown.
     * teleportToSaved runs immediately, and the success message is sent right after it.
     */
    private static int goServerMobFarm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.SavedLocation> location = AirosCommandsData.get(source.m_81377_()).getServerMobFarm();
        if (location.isEmpty()) {
            fail(player, "The server mob farm location has not been set by an admin.");
            return 0;
        }

        teleportToSaved(player, location.get());
        success(player, "Teleported to the server mob farm.");
        return 1;
    }

    /**
     * No enabled check here. Any player who reaches this method overwrites the single shared
     * location.
     */
    private static int setServerMobFarm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setServerMobFarm(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Server mob farm location updated. All players will teleport here with /servermobfarm.");
        return 1;
    }

    private static int goHub(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "hub")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "hub")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> hub = AirosCommandsData.get(source.m_81377_()).getHub();
        if (hub.isEmpty()) {
            fail(player, "No hub has been set yet.");
            return 0;
        }

        scheduleTeleport(player, TeleportDestination.fixed(hub.get()), "hub", "Teleporting to hub in %s...");
        applyCooldown(source.m_81377_(), player, "hub");
        return 1;
    }

    private static int setHub(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "sethub")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setHub(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Hub location set.");
        return 1;
    }

    private static int spawnInfo(CommandSourceStack source) {
        if (!checkEnabled(source, "spawninfo")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> custom = AirosCommandsData.get(source.m_81377_()).getCustomSpawn();
        if (custom.isPresent()) {
            source.m_288197_(() -> Component.m_237113_("Custom spawn: " + custom.get().shortText()).m_130940_(ChatFormatting.AQUA), false);
        } else {
            ServerLevel level = source.m_81377_().m_129783_();
            BlockPos pos = level.m_220360_();
            // Shows the raw block coordinates, without the +0.5 centring that goSpawn applies.
            source.m_288197_(() -> Component.m_237113_("World spawn: " + level.m_46472_().m_135782_() + " " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_())
                    .m_130940_(ChatFormatting.AQUA), false);
        }

        return 1;
    }

    private static int hubInfo(CommandSourceStack source) {
        if (!checkEnabled(source, "hubinfo")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> hub = AirosCommandsData.get(source.m_81377_()).getHub();
        if (hub.isEmpty()) {
            source.m_81352_(Component.m_237113_("No hub has been set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Hub: " + hub.get().shortText()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int firstJoinSetSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "firstjoin")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setFirstJoinSpawn(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "First-join spawn location set.");
        return 1;
    }

    private static int setTutorial(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "settutorial")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setTutorial(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Tutorial location set.");
        return 1;
    }

    private static int goTutorial(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tutorial")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "tutorial")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> tutorial = AirosCommandsData.get(source.m_81377_()).getTutorial();
        if (tutorial.isEmpty()) {
            fail(player, "No tutorial location has been set.");
            return 0;
        }

        scheduleTeleport(player, TeleportDestination.fixed(tutorial.get()), "tutorial", "Teleporting to tutorial in %s...");
        applyCooldown(source.m_81377_(), player, "tutorial");
        return 1;
    }

    private static int showRules(CommandSourceStack source) {
        if (!checkEnabled(source, "rules")) {
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Server Rules").m_130940_(ChatFormatting.GOLD), false);
        // Entries are separated by ';'. Blank pieces are skipped and the rest are trimmed. For
        // example, "No griefing; ;Be kind " prints two lines: "- No griefing" and "- Be kind".
        for (String rule : AirosCommandsConfig.rulesText.split(";")) {
            if (!rule.isBlank()) {
                source.m_288197_(() -> Component.m_237113_("- " + rule.trim()).m_130940_(ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    private static int showMotd(CommandSourceStack source) {
        if (!checkEnabled(source, "motd")) {
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("MOTD").m_130940_(ChatFormatting.GOLD), false);
        // Same splitting as the rules text, but the lines are printed without a "- " prefix.
        for (String line : AirosCommandsConfig.motdText.split(";")) {
            if (!line.isBlank()) {
                source.m_288197_(() -> Component.m_237113_(line.trim()).m_130940_(ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    private static int requestTeleport(CommandSourceStack source, ServerPlayer target, TpaMode mode, String commandName) throws CommandSyntaxException {
        if (!checkEnabled(source, commandName)) {
            return 0;
        }

        ServerPlayer requester = source.m_81375_();
        // Compared by UUID rather than by object, so a request to yourself is rejected however the
        // target argument resolved.
        if (requester.m_20148_().equals(target.m_20148_())) {
            fail(requester, "You cannot send a teleport request to yourself.");
            return 0;
        }

        // A hidden target gets the same generic "not available" reply whether or not they are
        // online. This runs before the cooldown check, so such attempts never hit the cooldown.
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(requester, target)) {
            fail(requester, "That player is not available.");
            return 0;
        }

        // The cooldown is only checked here, not applied. Rejections further down (tpa disabled,
        // blocked) return without starting a cooldown.
        if (!checkCooldown(source.m_81377_(), requester, commandName)) {
            return 0;
        }

        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        if (data.isTpaDisabled(target.m_20148_())) {
            fail(requester, target.m_36316_().getName() + " is not accepting teleport requests.");
            return 0;
        }

        if (data.isBlockedForTpa(target.m_20148_(), requester.m_20148_())) {
            fail(requester, target.m_36316_().getName() + " has blocked your teleport requests.");
            return 0;
        }

        // Trusted requesters skip the pending step and the teleport is scheduled at once. The
        // cooldown is still applied afterwards.
        if (data.isTrustedForTpa(target.m_20148_(), requester.m_20148_())) {
            performTpa(source.m_81377_(), requester, target, mode, commandName);
            applyCooldown(source.m_81377_(), requester, commandName);
            return 1;
        }

        // Overwrites any request already pending for this target. Trusted requesters never reach
        // this point.
        PENDING_TPA_REQUESTS.put(target.m_20148_(), new PendingTpaRequest(
                requester.m_20148_(),
                requester.m_36316_().getName(),
                mode,
                secondsToTicks(AirosCommandsConfig.tpaExpireSeconds),
                commandName
        ));

        sendTpaMessage(target, requester, mode, commandName);
        success(requester, "Teleport request sent to " + target.m_36316_().getName() + ".");
        applyCooldown(source.m_81377_(), requester, commandName);
        return 1;
    }

    private static int acceptTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpaccept")) {
            return 0;
        }

        ServerPlayer accepter = source.m_81375_();
        // The request is removed before the requester is looked up, so it is used up even when the
        // requester turns out to be offline. No cooldown is applied to the accepting player.
        PendingTpaRequest request = PENDING_TPA_REQUESTS.remove(accepter.m_20148_());
        if (request == null) {
            fail(accepter, "You do not have a pending teleport request.");
            return 0;
        }

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.requesterId());
        if (requester == null) {
            fail(accepter, "The requester is no longer online.");
            return 0;
        }

        performTpa(source.m_81377_(), requester, accepter, request.mode(), request.command());
        success(accepter, "Accepted teleport request from " + request.requesterName() + ".");
        return 1;
    }

    private static int denyTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpdeny")) {
            return 0;
        }

        ServerPlayer target = source.m_81375_();
        // The request is removed whatever happens next. The requester is notified only if they are
        // still online, and the denial succeeds either way.
        PendingTpaRequest request = PENDING_TPA_REQUESTS.remove(target.m_20148_());
        if (request == null) {
            fail(target, "You do not have a pending teleport request.");
            return 0;
        }

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.requesterId());
        if (requester != null) {
            fail(requester, target.m_36316_().getName() + " denied your teleport request.");
        }

        success(target, "Teleport request denied.");
        return 1;
    }

        private static int cancelTeleportRequest(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpacancel")) {
            return 0;
        }

        ServerPlayer requester = source.m_81375_();
        UUID requesterId = requester.m_20148_();
        // Stops at the first request this player sent. If they have requests pending with several
        // targets, only one is cancelled per call, and which one depends on HashMap iteration
        // order.
        Iterator<Map.Entry<UUID, PendingTpaRequest>> iterator = PENDING_TPA_REQUESTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTpaRequest> entry = iterator.next();
            PendingTpaRequest request = entry.getValue();
            if (request.requesterId().equals(requesterId)) {
                iterator.remove();
                // The map key is the target's UUID. The target only gets a message if they are
                // online.
                ServerPlayer target = source.m_81377_().m_6846_().m_11259_(entry.getKey());
                if (target != null) {
                    fail(target, requester.m_36316_().getName() + " cancelled their teleport request.");
                }
                success(requester, "Cancelled your teleport request.");
                return 1;
            }
        }

        fail(requester, "You do not have an outgoing teleport request.");
        return 0;
    }

/**
 * The mode decides who moves. REQUESTER_TO_TARGET schedules the requester toward the target;
 * otherwise the target is scheduled toward the requester. The destination is given by player UUID,
 * not a fixed position. The countdown, and the cooldown key named by commandName, belong to
 * whoever moves.
 */
private static void performTpa(MinecraftServer server, ServerPlayer requester, ServerPlayer target, TpaMode mode, String commandName) {
        if (mode == TpaMode.REQUESTER_TO_TARGET) {
            scheduleTeleport(requester, TeleportDestination.followPlayer(target.m_20148_()), commandName, "Teleporting in %s...");
        } else {
            scheduleTeleport(target, TeleportDestination.followPlayer(requester.m_20148_()), commandName, "Teleporting in %s...");
        }
    }

    private static int toggleTpa(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpatoggle")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        // The returned value is the new state: true means requests are now refused.
        boolean disabled = AirosCommandsData.get(source.m_81377_()).toggleTpa(player.m_20148_());
        success(player, disabled ? "TPA requests disabled." : "TPA requests enabled.");
        return 1;
    }

    private enum TpaMode {
        REQUESTER_TO_TARGET,
        TARGET_TO_REQUESTER
    }

    /**
     * Snapshot of a request taken when it is sent. The requester's name is stored here so messages
     * can show it without looking the player up again.
     */
    private static final class PendingTpaRequest {
        private final UUID requesterId;
        private final String requesterName;
        private final TpaMode mode;
        private final String command;
        /**
         * Not final, unlike the other fields, so the remaining time can be changed in place.
         */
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
}
