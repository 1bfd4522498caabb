package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    /**
     * Keyed by the player who must answer. Each target holds at most one pending request, and a
     * new one overwrites the old.
     */
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();

    /**
     * Holds the server tick up to which a repeated back command counts as confirmed.
     */
    private static final Map<UUID, Long> BACK_CONFIRM_UNTIL_TICK = new HashMap<>();
    private static final Random RANDOM = new Random();


    private enum TpaMode {
        REQUESTER_TO_TARGET,
        TARGET_TO_REQUESTER
    }

    /**
     * One pending request. ticksLeft is the only field that is not final.
     */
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

    private static int trustTeleport(CommandSourceStack source, ServerPlayer trusted) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpauto")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).trustTpa(player.m_20148_(), trusted.m_20148_());
        success(player, "You will now auto-accept TPA requests from " + trusted.m_36316_().getName() + ".");
        return 1;
    }

    private static int untrustTeleport(CommandSourceStack source, ServerPlayer trusted) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpuntrust")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).untrustTpa(player.m_20148_(), trusted.m_20148_())) {
            fail(player, trusted.m_36316_().getName() + " was not trusted.");
            return 0;
        }
        success(player, "Removed " + trusted.m_36316_().getName() + " from auto-accept.");
        return 1;
    }

    private static int blockTeleport(CommandSourceStack source, ServerPlayer blocked) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpblock")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).blockTpa(player.m_20148_(), blocked.m_20148_());
        success(player, "Blocked TPA requests from " + blocked.m_36316_().getName() + ".");
        return 1;
    }

    private static int unblockTeleport(CommandSourceStack source, ServerPlayer blocked) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpunblock")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).unblockTpa(player.m_20148_(), blocked.m_20148_())) {
            fail(player, blocked.m_36316_().getName() + " was not blocked.");
            return 0;
        }
        success(player, "Unblocked TPA requests from " + blocked.m_36316_().getName() + ".");
        return 1;
    }

    private static int teleportIgnoreList(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpignorelist")) return 0;
        ServerPlayer player = source.m_81375_();
        Set<UUID> blocked = AirosCommandsData.get(source.m_81377_()).getBlockedTpaPlayers(player.m_20148_());
        if (blocked.isEmpty()) {
            success(player, "Your TPA block list is empty.");
            return 1;
        }
        List<String> names = new ArrayList<>();
        for (UUID uuid : blocked) {
            ServerPlayer online = source.m_81377_().m_6846_().m_11259_(uuid);
            // Only online players can be named here; others appear by UUID.
            names.add(online == null ? uuid.toString() : online.m_36316_().getName());
        }
        player.m_213846_(Component.m_237113_("Blocked TPA players: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        // Returns the number of blocked entries.
        return names.size();
    }

    private static int teleportStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        player.m_213846_(Component.m_237113_("TPA requests: " + (data.isTpaDisabled(player.m_20148_()) ? "disabled" : "enabled"))
                .m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237113_("Blocked players: " + data.getBlockedTpaPlayers(player.m_20148_()).size())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int teleportQueue(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpqueue")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTpaRequest incoming = PENDING_TPA_REQUESTS.get(player.m_20148_());
        boolean any = false;
        if (incoming != null) {
            any = true;
            // ticksLeft / 20 rounds down to whole seconds, and Math.max keeps it at least 1: 59
            // ticks shows 2 seconds, 15 ticks shows 1 rather than 0.
            player.m_213846_(Component.m_237113_("Incoming request from " + incoming.requesterName()
                            + " with " + Math.max(1, incoming.ticksLeft() / 20) + " seconds left.")
                    .m_130940_(ChatFormatting.AQUA));
        }
        // Outgoing requests are found by scanning every entry for this requester; tpaall can leave
        // several.
        for (Map.Entry<UUID, PendingTpaRequest> entry : PENDING_TPA_REQUESTS.entrySet()) {
            if (entry.getValue().requesterId().equals(player.m_20148_())) {
                any = true;
                // An offline target is shown by its UUID instead of a name.
                ServerPlayer target = source.m_81377_().m_6846_().m_11259_(entry.getKey());
                player.m_213846_(Component.m_237113_("Outgoing request to "
                                + (target == null ? entry.getKey() : target.m_36316_().getName()) + ".")
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
        if (!any) {
            success(player, "You have no pending TPA requests.");
        }
        // Returns 0 when nothing is pending, even though that message is sent as a success.
        return any ? 1 : 0;
    }

    private static int tpaAll(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpaall")) return 0;
        ServerPlayer admin = source.m_81375_();
        int count = 0;
        for (ServerPlayer target : source.m_81377_().m_6846_().m_11314_()) {
            // The sender never gets a request of their own.
            if (target.m_20148_().equals(admin.m_20148_())) {
                continue;
            }
            AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
            // Targets with TPA turned off, or who blocked the sender, are skipped without a
            // message and left out of the count.
            if (data.isTpaDisabled(target.m_20148_()) || data.isBlockedForTpa(target.m_20148_(), admin.m_20148_())) {
                continue;
            }
            // This replaces any request the target already had pending, from any requester.
            PENDING_TPA_REQUESTS.put(target.m_20148_(), new PendingTpaRequest(admin.m_20148_(), admin.m_36316_().getName(),
                    TpaMode.TARGET_TO_REQUESTER, secondsToTicks(AirosCommandsConfig.tpaExpireSeconds), "tpaall"));
            sendTpaMessage(target, admin, TpaMode.TARGET_TO_REQUESTER, "tpaall");
            count++;
        }
        success(admin, "Sent teleport-here requests to " + count + " players.");
        return count;
    }

    private static int tpHere(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "tphere")) return 0;
        ServerPlayer admin = source.m_81375_();
        // The target's current spot is saved as their back location before the move, so they can
        // return with the back command. The move itself is immediate, with no delay or cooldown.
        AirosCommandsData.get(source.m_81377_()).setLastBackLocation(target.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(target));
        target.m_8999_(admin.m_284548_(), admin.m_20185_(), admin.m_20186_(), admin.m_20189_(), admin.m_146908_(), admin.m_146909_());
        success(admin, "Teleported " + target.m_36316_().getName() + " to you.");
        success(target, "You were teleported to " + admin.m_36316_().getName() + ".");
        return 1;
    }

    private static int goBack(CommandSourceStack source, String command) throws CommandSyntaxException {
        // command is the enable key, the cooldown key and the name in the confirm message, so each
        // alias is switched and timed on its own.
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        // The cooldown is checked before the confirmation step but applied only once the teleport
        // is scheduled, so the arming run costs no cooldown.
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> back = data.getLastBackLocation(player.m_20148_());
        if (back.isEmpty()) {
            fail(player, "No back location saved yet.");
            return 0;
        }
        if (data.isBackConfirmEnabled(player.m_20148_())) {
            long now = source.m_81377_().m_129921_();
            long until = BACK_CONFIRM_UNTIL_TICK.getOrDefault(player.m_20148_(), 0L);
            // A repeat run counts when now is at most until, so a run on the deadline tick itself
            // still confirms. With no entry, the default of 0 lies behind any later tick, so the
            // run only arms the window.
            if (until < now) {
                // Arms the confirmation window 200 ticks ahead, which is the 10 seconds the
                // message promises at 20 ticks per second. This first call returns 0 and does not
                // teleport.
                BACK_CONFIRM_UNTIL_TICK.put(player.m_20148_(), now + 200L);
                fail(player, "Run /" + command + " again within 10 seconds to confirm.");
                return 0;
            }
            // The window is used up here, so each later back needs its own pair of runs.
            BACK_CONFIRM_UNTIL_TICK.remove(player.m_20148_());
        }
        scheduleTeleport(player, TeleportDestination.fixed(back.get()), command, "Teleporting back in %s...");
        applyCooldown(source.m_81377_(), player, command);
        return 1;
    }

    private static int goDeathPoint(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathpoint")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "deathpoint")) return 0;
        Optional<AirosCommandsData.SavedLocation> death = AirosCommandsData.get(source.m_81377_()).getLastDeathLocation(player.m_20148_());
        if (death.isEmpty()) {
            fail(player, "No death point saved yet.");
            return 0;
        }
        scheduleTeleport(player, TeleportDestination.fixed(death.get()), "deathpoint", "Teleporting to death point in %s...");
        applyCooldown(source.m_81377_(), player, "deathpoint");
        return 1;
    }

    private static int showLastDeath(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "lastdeath")) return 0;
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.SavedLocation> death = AirosCommandsData.get(source.m_81377_()).getLastDeathLocation(player.m_20148_());
        if (death.isEmpty()) {
            fail(player, "No death point saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Last death: " + death.get().shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int deathHistory(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathhistory")) return 0;
        ServerPlayer player = source.m_81375_();
        List<AirosCommandsData.SavedLocation> history = AirosCommandsData.get(source.m_81377_()).getDeathHistory(player.m_20148_());
        if (history.isEmpty()) {
            fail(player, "No death history saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Death history:").m_130940_(ChatFormatting.GOLD));
        for (int i = 0; i < history.size(); i++) {
            // Entries are numbered from 1.
            player.m_213846_(Component.m_237113_((i + 1) + ". " + history.get(i).shortText())
                    .m_130940_(ChatFormatting.AQUA));
        }
        return history.size();
    }

    private static int deathClear(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathclear")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).clearDeath(player.m_20148_())) {
            fail(player, "You did not have death data saved.");
            return 0;
        }
        success(player, "Cleared your death location and death history.");
        return 1;
    }

    private static int toggleBackConfirm(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "backconfirm")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean enabled = AirosCommandsData.get(source.m_81377_()).toggleBackConfirm(player.m_20148_());
        success(player, "Back confirmation " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    private static int unstuck(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "unstuck")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "unstuck")) return 0;
        ServerLevel level = player.m_284548_();
        BlockPos base = player.m_20183_();
        // Tries the player's own block first, then each block above, up to unstuckMaxUp inclusive.
        // The lowest safe spot wins. A negative limit means no spot is tried.
        for (int y = 0; y <= AirosCommandsConfig.unstuckMaxUp; y++) {
            BlockPos candidate = base.m_6630_(y);
            if (isSafeStandingSpot(level, candidate)) {
                // Adds 0.5 to x and z so the player stands in the middle of the block.
                AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromLevel(level.m_46472_(), candidate.m_123341_() + 0.5,
                        candidate.m_123342_(), candidate.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                scheduleTeleport(player, TeleportDestination.fixed(location), "unstuck", "Unstucking in %s...");
                applyCooldown(source.m_81377_(), player, "unstuck");
                return 1;
            }
        }
        fail(player, "Could not find a safe spot above you.");
        return 0;
    }

    private static int randomTeleport(CommandSourceStack source, String command) throws CommandSyntaxException {
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        // Destinations are always built in this level with its dimension key, whatever level the
        // player is in. The origin is still the player's own block position.
        ServerLevel level = source.m_81377_().m_129783_();
        int radius = AirosCommandsConfig.rtpRadius;
        int min = AirosCommandsConfig.rtpMinDistance;
        BlockPos origin = player.m_20183_();
        // If rtpAttempts is zero or less the loop never runs and the command fails.
        for (int attempt = 0; attempt < AirosCommandsConfig.rtpAttempts; attempt++) {
            // nextInt(radius * 2 + 1) - radius gives an offset from -radius to radius inclusive.
            // With radius 1000 the draw is 0..2000, shifted to -1000..1000. A negative radius
            // makes the bound zero or less, and nextInt then throws.
            int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            // Skips only when both axes are within min, so the excluded zone is a square. With min
            // 200, an offset of (50, 300) is kept. Skipped draws still use up an attempt.
            if (Math.abs(x - origin.m_123341_()) < min && Math.abs(z - origin.m_123343_()) < min) continue;
            BlockPos safe = findSafeSurface(level, x, z);
            // With no safe surface, players without safe teleport fall back to the top heightmap
            // block at x, z. Players with it move on to the next attempt.
            if (safe == null && !AirosCommandsData.get(source.m_81377_()).usesSafeTeleport(player.m_20148_())) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                safe = new BlockPos(x, y, z);
            }
            if (safe == null) continue;
            AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromLevel(level.m_46472_(), safe.m_123341_() + 0.5,
                    safe.m_123342_(), safe.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
            scheduleTeleport(player, TeleportDestination.fixed(location), command, "Random teleporting in %s...");
            applyCooldown(source.m_81377_(), player, command);
            return 1;
        }
        fail(player, "Could not find a safe random location. Try again.");
        return 0;
    }

    private static int near(CommandSourceStack source, String command) throws CommandSyntaxException {
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        int radius = AirosCommandsConfig.nearRadius;
        // The search box is a cube with sides of twice the radius, so a player in a corner can be
        // up to about 1.73 times the radius away. With radius 100 that is roughly 173 blocks,
        // beyond the radius named in the empty-result message.
        List<ServerPlayer> nearby = player.m_284548_().m_6443_(ServerPlayer.class,
                        AABB.m_165882_(player.m_20182_(), radius * 2D, radius * 2D, radius * 2D),
                        other -> !other.m_20148_().equals(player.m_20148_())
                                && (!AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSee(player, other)))
                .stream()
                .sorted(Comparator.comparingDouble(player::m_20280_))
                .toList();
        if (nearby.isEmpty()) {
            fail(player, "No players nearby within " + radius + " blocks.");
            return 0;
        }
        List<String> text = new ArrayList<>();
        for (ServerPlayer other : nearby) {
            // The square root is rounded to whole metres: a squared distance of 30 shows as 5m.
            text.add(other.m_36316_().getName() + " (" + Math.round(Math.sqrt(player.m_20280_(other))) + "m)");
        }
        player.m_213846_(Component.m_237113_("Nearby players: " + String.join(", ", text))
                .m_130940_(ChatFormatting.AQUA));
        // The cooldown is spent only when at least one player was found.
        applyCooldown(source.m_81377_(), player, command);
        return nearby.size();
    }

    private static int coords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "coords")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Coords: " + AirosCommandsData.SavedLocation.fromPlayer(player).shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int sendCoords(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "sendcoords")) return 0;
        ServerPlayer sender = source.m_81375_();
        // When hiding is on and the sender cannot see the target, the sender gets a neutral
        // message and nothing is stored for the target.
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(sender, target)) {
            fail(sender, "That player is not available.");
            return 0;
        }
        AirosCommandsData.CoordMessage message = new AirosCommandsData.CoordMessage(
                sender.m_20148_(), sender.m_36316_().getName(), AirosCommandsData.SavedLocation.fromPlayer(sender));
        // Replaces the target's last received message, so replycoords only ever shows the latest
        // sender.
        AirosCommandsData.get(source.m_81377_()).setLastCoordMessage(target.m_20148_(), message);
        target.m_213846_(Component.m_237113_(sender.m_36316_().getName() + " sent coords: "
                + message.location().shortText()).m_130940_(ChatFormatting.AQUA));
        success(sender, "Sent your coordinates to " + target.m_36316_().getName() + ".");
        return 1;
    }

    private static int replyCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "replycoords")) return 0;
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.CoordMessage> last = AirosCommandsData.get(source.m_81377_()).getLastCoordMessage(player.m_20148_());
        if (last.isEmpty()) {
            fail(player, "No one has sent you coordinates yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_(last.get().senderName() + " sent: "
                        + last.get().location().shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int coordsHistory(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "coordshistory")) return 0;
        ServerPlayer player = source.m_81375_();
        List<AirosCommandsData.CoordMessage> history = AirosCommandsData.get(source.m_81377_()).getCoordHistory(player.m_20148_());
        if (history.isEmpty()) {
            fail(player, "No coordinate history saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Coordinate history:").m_130940_(ChatFormatting.GOLD));
        for (int i = 0; i < history.size(); i++) {
            player.m_213846_(Component.m_237113_((i + 1) + ". " + history.get(i).senderName()
                            + ": " + history.get(i).location().shortText())
                    .m_130940_(ChatFormatting.AQUA));
        }
        return history.size();
    }

    private static int saveCoords(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "savecoords")) return 0;
        ServerPlayer player = source.m_81375_();
        // The name is stored and echoed back in normalized form, not as typed.
        String coordName = AirosCommandsData.normalizeName(name);
        AirosCommandsData.get(source.m_81377_()).saveCoords(player.m_20148_(), coordName, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Saved coords '" + coordName + "'.");
        return 1;
    }

    private static int listSavedCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "savedcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        // Copied into a new list so sorting leaves the stored names as they are. Sorting ignores
        // case, so "Base" and "base" sit side by side.
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getSavedCoordNames(player.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            fail(player, "You have no saved coordinates.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Saved coords: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        return names.size();
    }

}
