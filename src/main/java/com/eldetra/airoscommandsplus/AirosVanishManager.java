/*
 * Registers admin-only vanish commands and keeps each player's saved vanish state from
 * AirosCommandsData reflected on every client. Command handlers first check a config switch, then
 * change the shared saved data, reapply the target's own effects and call refreshAll. refreshAll
 * walks every ordered pair of online players, sending remove packets where canSee says no and,
 * when forced, add packets otherwise. tick and syncOnLogin call the same refresh unforced, so
 * hidden players stay hidden over time. Packets are built by reflection; any failure yields null,
 * which sendPacket drops, and the only state kept here is the tick of the last timed refresh.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Static-only holder; the private constructor prevents instances, and all state lives in
 * AirosCommandsData except the refresh timestamp below.
 */
public final class AirosVanishManager {
    /**
     * Server tick of the last timed full refresh. It is static, so it outlives one server start in
     * the same JVM, which is why tick also refreshes when the clock is below it.
     */
    private static long lastFullRefreshTick = 0L;

    private AirosVanishManager() {
    }

    /**
     * Adds four roots: vanish and v share one tree shape, sv and selectivevanish another. Each
     * call builds a fresh builder, so the aliases are separate trees rather than redirects.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(vanishRoot("vanish"));
        dispatcher.register(vanishRoot("v"));
        dispatcher.register(selectiveRoot("sv"));
        dispatcher.register(selectiveRoot("selectivevanish"));
    }

    /**
     * Returns one vanish node that merges both trees, for nesting under another root. Unlike
     * vanishRoot it has no executes on the node itself, so the bare literal does not toggle; the
     * selective listing is spelled viewers rather than get, and there is no cache subcommand.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> airoVanishCommands() {
        return Commands.m_82127_("vanish")
                .requires(AirosVanishManager::isAdmin)
                .then(Commands.m_82127_("help").executes(c -> help(c.getSource())))
                .then(Commands.m_82127_("on").executes(c -> setSelf(c.getSource(), true)))
                .then(Commands.m_82127_("off").executes(c -> setSelf(c.getSource(), false)))
                .then(Commands.m_82127_("status").executes(c -> statusSelf(c.getSource())))
                .then(Commands.m_82127_("list").executes(c -> listVanished(c.getSource())))
                .then(Commands.m_82127_("refresh").executes(c -> refreshCommand(c.getSource())))
                .then(Commands.m_82127_("allow")
                        .then(Commands.m_82129_("viewer", StringArgumentType.word())
                                .executes(c -> allow(c.getSource(), StringArgumentType.getString(c, "viewer"), null))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> allow(c.getSource(), StringArgumentType.getString(c, "viewer"), EntityArgument.m_91474_(c, "target"))))))
                .then(Commands.m_82127_("deny")
                        .then(Commands.m_82129_("viewer", StringArgumentType.word())
                                .executes(c -> deny(c.getSource(), StringArgumentType.getString(c, "viewer"), null))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> deny(c.getSource(), StringArgumentType.getString(c, "viewer"), EntityArgument.m_91474_(c, "target"))))))
                .then(Commands.m_82127_("clear")
                        .executes(c -> clear(c.getSource(), null))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(c -> clear(c.getSource(), EntityArgument.m_91474_(c, "target")))))
                .then(Commands.m_82127_("viewers")
                        .executes(c -> getViewers(c.getSource(), null))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(c -> getViewers(c.getSource(), EntityArgument.m_91474_(c, "target")))))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(c -> toggleTarget(c.getSource(), EntityArgument.m_91474_(c, "target")))
                        .then(Commands.m_82127_("on").executes(c -> setTarget(c.getSource(), EntityArgument.m_91474_(c, "target"), true)))
                        .then(Commands.m_82127_("off").executes(c -> setTarget(c.getSource(), EntityArgument.m_91474_(c, "target"), false)))
                        .then(Commands.m_82127_("status").executes(c -> statusTarget(c.getSource(), EntityArgument.m_91474_(c, "target"))))
                );
    }

    /**
     * Builds the plain vanish tree. The bare command toggles the sender through toggleSelf, while
     * the target argument branch works on any selected player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> vanishRoot(String name) {
        return Commands.m_82127_(name)
                .requires(AirosVanishManager::isAdmin)
                .executes(c -> toggleSelf(c.getSource()))
                .then(Commands.m_82127_("help").executes(c -> help(c.getSource())))
                .then(Commands.m_82127_("on").executes(c -> setSelf(c.getSource(), true)))
                .then(Commands.m_82127_("off").executes(c -> setSelf(c.getSource(), false)))
                .then(Commands.m_82127_("status").executes(c -> statusSelf(c.getSource())))
                .then(Commands.m_82127_("list").executes(c -> listVanished(c.getSource())))
                .then(Commands.m_82127_("refresh").executes(c -> refreshCommand(c.getSource())))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(c -> toggleTarget(c.getSource(), EntityArgument.m_91474_(c, "target")))
                        .then(Commands.m_82127_("on").executes(c -> setTarget(c.getSource(), EntityArgument.m_91474_(c, "target"), true)))
                        .then(Commands.m_82127_("off").executes(c -> setTarget(c.getSource(), EntityArgument.m_91474_(c, "target"), false)))
                        .then(Commands.m_82127_("status").executes(c -> statusTarget(c.getSource(), EntityArgument.m_91474_(c, "target"))))
                );
    }

    /**
     * Builds the selective vanish tree. Without a target argument, allow, deny, clear and get use
     * the sender as the target through source.m_81375_(), which may throw CommandSyntaxException.
     * The viewer is a single word resolved later by name, so an offline viewer works only if
     * cached.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> selectiveRoot(String name) {
        return Commands.m_82127_(name)
                .requires(AirosVanishManager::isAdmin)
                .then(Commands.m_82127_("allow")
                        .then(Commands.m_82129_("viewer", StringArgumentType.word())
                                .executes(c -> allow(c.getSource(), StringArgumentType.getString(c, "viewer"), null))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> allow(c.getSource(), StringArgumentType.getString(c, "viewer"), EntityArgument.m_91474_(c, "target"))))))
                .then(Commands.m_82127_("deny")
                        .then(Commands.m_82129_("viewer", StringArgumentType.word())
                                .executes(c -> deny(c.getSource(), StringArgumentType.getString(c, "viewer"), null))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(c -> deny(c.getSource(), StringArgumentType.getString(c, "viewer"), EntityArgument.m_91474_(c, "target"))))))
                .then(Commands.m_82127_("clear")
                        .executes(c -> clear(c.getSource(), null))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(c -> clear(c.getSource(), EntityArgument.m_91474_(c, "target")))))
                .then(Commands.m_82127_("get")
                        .executes(c -> getViewers(c.getSource(), null))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(c -> getViewers(c.getSource(), EntityArgument.m_91474_(c, "target")))))
                .then(Commands.m_82127_("cache").executes(c -> cacheKnownPlayers(c.getSource())))
                .then(Commands.m_82127_("help").executes(c -> help(c.getSource())));
    }

    // Keep vanish effects applied and hide vanished players from non-viewers.
    public static void tick(MinecraftServer server) {
        long tick = server.m_129921_();
        // The interval is floored at 20. A config value of 5, 0 or a negative number still
        // refreshes every 20 ticks, while 100 refreshes every 100. A tick lower than the last
        // refresh (a later server in this JVM) refreshes at once.
        if (tick < lastFullRefreshTick || tick - lastFullRefreshTick >= Math.max(20, AirosCommandsConfig.vanishRefreshIntervalTicks)) {
            // Stamp before refreshing so the next interval is measured from here. Example with
            // interval 100: refreshes at 100, 200, 300; a tick of 150 does nothing because 150 -
            // 100 is below 100.
            lastFullRefreshTick = tick;
            // Unforced: hide packets are resent and effects reapplied, but no show packets go out.
            refreshAll(server, false);
        }
    }

    /**
     * Runs for a player who joins: reapplies self effects if their saved state is vanished, then
     * refreshes so they are hidden from others where needed and vanished players are hidden from
     * them.
     */
    public static void syncOnLogin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Without a server there is no saved data to read, so nothing is done.
        if (server == null) return;
        if (AirosCommandsData.get(server).isVanished(player.m_20148_())) {
            applySelfEffects(player, true);
        }
        refreshAll(server, false);
    }

    /**
     * Visibility rules for one viewer and one target; checks run in order and the first true wins.
     * Example: a vanished target, a viewer below the configured level, lacking airos.vanish.see,
     * not on the target's allow list, and with the vanished-see and teammate switches off or not
     * matching, falls through to false.
     */
    public static boolean canSee(ServerPlayer viewer, ServerPlayer target) {
        // A missing player on either side counts as visible, so callers never hide anything on
        // null.
        if (viewer == null || target == null) return true;
        // A player always sees themself; compared by UUID rather than object identity.
        if (viewer.m_20148_().equals(target.m_20148_())) return true;
        MinecraftServer server = viewer.m_20194_();
        // No server means no data; this case answers false, unlike the null-player case.
        if (server == null) return false;

        AirosCommandsData data = AirosCommandsData.get(server);
        // Players who are not vanished are visible to everyone; the checks below only grant
        // exceptions for vanished targets.
        if (!data.isVanished(target.m_20148_())) return true;
        // Configured permission level first, then the permission node, then the per-target allow
        // list written by /sv allow.
        if (viewer.m_20310_(AirosCommandsConfig.vanishSeePermissionLevel)) return true;
        if (AirosPermissions.has(viewer, "airos.vanish.see")) return true;
        if (data.canSeeVanished(target.m_20148_(), viewer.m_20148_())) return true;
        // Config switches let vanished players see each other and teammates see each other.
        if (AirosCommandsConfig.vanishedPlayersSeeEachOther && data.isVanished(viewer.m_20148_())) return true;
        if (AirosCommandsConfig.seeVanishedTeamMembers && data.areTeamMates(viewer.m_20148_(), target.m_20148_())) return true;
        return false;
    }

    /**
     * Visibility for a command source: a player entity uses canSee, while a non-player or null
     * entity, or any exception while reading it, falls back to the admin check.
     */
    public static boolean canSourceSeePlayer(CommandSourceStack source, ServerPlayer target) {
        try {
            if (source.m_81373_() instanceof ServerPlayer player) return canSee(player, target);
        } catch (Exception ignored) {
        }
        return AirosPermissions.isAdmin(source);
    }

    /**
     * Reads only the saved flag; unlike canSee it ignores who is looking.
     */
    public static boolean isVanished(MinecraftServer server, UUID playerId) {
        return AirosCommandsData.get(server).isVanished(playerId);
    }

    /**
     * Returns 0 when the vanish command is disabled, so help then reports failure.
     */
    private static int help(CommandSourceStack source) {
        if (!checkEnabled(source, "vanish")) return 0;
        source.m_288197_(() -> Component.m_237113_("Airo Vanish+: /vanish [on|off|status|list|refresh|<player>], /sv allow <viewer> [target], /sv deny <viewer> [target], /sv get [target], /sv clear [target]").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Flips the sender's saved state; source.m_81375_() may throw CommandSyntaxException, which
     * stops the command before any change.
     */
    private static int toggleSelf(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        boolean currentlyVanished = AirosCommandsData.get(source.m_81377_()).isVanished(player.m_20148_());
        return setVanished(source, player, !currentlyVanished, true);
    }

    private static int setSelf(CommandSourceStack source, boolean vanished) throws CommandSyntaxException {
        return setVanished(source, source.m_81375_(), vanished, true);
    }

    /**
     * Same flip for a selected player; the permission was already checked by the node's requires.
     */
    private static int toggleTarget(CommandSourceStack source, ServerPlayer target) {
        boolean currentlyVanished = AirosCommandsData.get(source.m_81377_()).isVanished(target.m_20148_());
        return setVanished(source, target, !currentlyVanished, true);
    }

    private static int setTarget(CommandSourceStack source, ServerPlayer target, boolean vanished) {
        return setVanished(source, target, vanished, true);
    }

    /**
     * Applies a new vanish state and returns 1 even when it equals the old one. Effects and a
     * forced refresh run either way, while fake messages and admin notices fire only on a real
     * change. Every caller in this class passes notify as true.
     */
    private static int setVanished(CommandSourceStack source, ServerPlayer target, boolean vanished, boolean notify) {
        if (!checkEnabled(source, "vanish")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        // Captured before the write so the direction of change can be told apart later.
        boolean before = data.isVanished(target.m_20148_());
        // The fake join message goes to players who could not see the target, so it is sent while still vanished.
        if (before && !vanished && AirosCommandsConfig.vanishFakeJoinLeaveMessages) sendFakeJoinLeave(source.m_81377_(), target, false);
        // Written first so applySelfEffects, refreshAll and canSee below all read the new state.
        data.setVanished(target.m_20148_(), vanished);
        applySelfEffects(target, vanished);
        // Forced so unvanishing sends show packets; an unforced refresh never re-adds a player to
        // clients that had them removed.
        refreshAll(source.m_81377_(), true);

        if (notify) {
            target.m_213846_(Component.m_237113_("Airo Vanish+ " + (vanished ? "enabled" : "disabled") + ".").m_130940_(vanished ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            // Compared by reference: when the sender is the target they already got the message
            // above, so no second line is sent.
            if (source.m_81373_() != target) {
                source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " vanish " + (vanished ? "enabled" : "disabled") + ".").m_130940_(ChatFormatting.GREEN), true);
            }
        }
        // The fake leave runs after the write, so canSee now treats the target as vanished and
        // picks out the players who just lost sight of them.
        if (!before && vanished && AirosCommandsConfig.vanishFakeJoinLeaveMessages) sendFakeJoinLeave(source.m_81377_(), target, true);
        // Only a real change notifies, so running /vanish on twice sends one notice; the admin
        // text uses the profile name.
        if (before != vanished && AirosCommandsConfig.vanishNotifyAdmins) notifyAdmins(source.m_81377_(), target.m_36316_().getName() + (vanished ? " vanished." : " unvanished."), target.m_20148_());
        return 1;
    }

    private static int statusSelf(CommandSourceStack source) throws CommandSyntaxException {
        return statusTarget(source, source.m_81375_());
    }

    /**
     * Reports saved state only, not effects or packets, and returns 1 whether vanished or visible.
     */
    private static int statusTarget(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "vanish")) return 0;
        boolean vanished = AirosCommandsData.get(source.m_81377_()).isVanished(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " is " + (vanished ? "vanished" : "visible") + ".").m_130940_(vanished ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Names come from the online player list, so offline vanished players are left out. Returns
     * the count, or 0 when none are vanished.
     */
    private static int listVanished(CommandSourceStack source) {
        if (!checkEnabled(source, "vanishlist")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (data.isVanished(player.m_20148_())) names.add(player.m_36316_().getName());
        }
        // Case-insensitive order, e.g. alice, Bob, carol.
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No online players are vanished.").m_130940_(ChatFormatting.YELLOW), false);
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Vanished players: " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    /**
     * Runs a forced refresh, which also resends show packets, unlike the timed refresh in tick.
     */
    private static int refreshCommand(CommandSourceStack source) {
        if (!checkEnabled(source, "vanishrefresh")) return 0;
        refreshAll(source.m_81377_(), true);
        source.m_288197_(() -> Component.m_237113_("Refreshed Airo Vanish+ visibility.").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Adds the viewer to the target's allow list. The viewer must be online or cached; the stored
     * name comes from knownName, so the online spelling wins over what was typed.
     */
    private static int allow(CommandSourceStack source, String viewerName, ServerPlayer explicitTarget) throws CommandSyntaxException {
        if (!checkEnabled(source, "svallow")) return 0;
        // With no target given, the sender is the target.
        ServerPlayer target = explicitTarget == null ? source.m_81375_() : explicitTarget;
        Optional<UUID> viewerId = resolvePlayerId(source.m_81377_(), viewerName);
        if (viewerId.isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown viewer: " + viewerName + ". Use /sv cache after they join, or use an online player name."));
            return 0;
        }
        AirosCommandsData.get(source.m_81377_()).allowVanishedViewer(target.m_20148_(), viewerId.get(), knownName(source.m_81377_(), viewerId.get(), viewerName));
        // Forced so the new viewer receives show packets straight away.
        refreshAll(source.m_81377_(), true);
        source.m_288197_(() -> Component.m_237113_(viewerName + " can now see " + target.m_36316_().getName() + " while vanished.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Mirror of allow; the viewer must still resolve, so an unknown name reports an error rather
     * than being ignored.
     */
    private static int deny(CommandSourceStack source, String viewerName, ServerPlayer explicitTarget) throws CommandSyntaxException {
        if (!checkEnabled(source, "svdeny")) return 0;
        ServerPlayer target = explicitTarget == null ? source.m_81375_() : explicitTarget;
        Optional<UUID> viewerId = resolvePlayerId(source.m_81377_(), viewerName);
        if (viewerId.isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown viewer: " + viewerName + "."));
            return 0;
        }
        AirosCommandsData.get(source.m_81377_()).denyVanishedViewer(target.m_20148_(), viewerId.get());
        // The denied viewer now gets hide packets because canSee fails for them, unless another
        // rule such as permission or team still lets them see.
        refreshAll(source.m_81377_(), true);
        source.m_288197_(() -> Component.m_237113_(viewerName + " can no longer see " + target.m_36316_().getName() + " while vanished.").m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int clear(CommandSourceStack source, ServerPlayer explicitTarget) throws CommandSyntaxException {
        if (!checkEnabled(source, "svclear")) return 0;
        ServerPlayer target = explicitTarget == null ? source.m_81375_() : explicitTarget;
        // Drops every selective viewer for the target at once; no viewer name is needed.
        AirosCommandsData.get(source.m_81377_()).clearVanishedViewers(target.m_20148_());
        refreshAll(source.m_81377_(), true);
        source.m_288197_(() -> Component.m_237113_("Cleared selective vanish viewers for " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Lists the target's allowed viewers, online or not. Returns the count, or 0 when the list is
     * empty.
     */
    private static int getViewers(CommandSourceStack source, ServerPlayer explicitTarget) throws CommandSyntaxException {
        if (!checkEnabled(source, "svget")) return 0;
        ServerPlayer target = explicitTarget == null ? source.m_81375_() : explicitTarget;
        Set<UUID> viewers = AirosCommandsData.get(source.m_81377_()).getVanishedViewers(target.m_20148_());
        if (viewers.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No selective viewers are set for " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.YELLOW), false);
            return 0;
        }
        List<String> names = new ArrayList<>();
        // knownName prefers the online name, then the cached one, then the UUID string passed as
        // fallback.
        for (UUID id : viewers) names.add(knownName(source.m_81377_(), id, id.toString()));
        names.sort(String::compareToIgnoreCase);
        source.m_288197_(() -> Component.m_237113_("Players who can see " + target.m_36316_().getName() + " while vanished: " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    /**
     * Records every online player through markSeen so later allow and deny can resolve them by
     * name after they leave; the result equals the online player count.
     */
    private static int cacheKnownPlayers(CommandSourceStack source) {
        if (!checkEnabled(source, "svcache")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        int count = 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            data.markSeen(player);
            count++;
        }
        // Copied into an effectively final local so the message lambda can capture it; count
        // itself changes in the loop.
        int total = count;
        source.m_288197_(() -> Component.m_237113_("Cached " + total + " online players for selective vanish.").m_130940_(ChatFormatting.GREEN), false);
        return count;
    }

    /**
     * Sets or clears the target's own vanish effects. Enabling adds MobEffects.f_19609_ with
     * Integer.MAX_VALUE duration, amplifier 0 and three false display flags when the config switch
     * is on, then calls m_6842_(true); disabling reverses both steps in the opposite order.
     */
    private static void applySelfEffects(ServerPlayer player, boolean vanished) {
        if (vanished) {
            if (AirosCommandsConfig.vanishApplyInvisibilityEffect) {
                // Reapplied on every refresh while vanished, so removal by other means lasts only
                // until the next refresh.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, false, false, false));
            }
            player.m_6842_(true);
        } else {
            player.m_6842_(false);
            if (AirosCommandsConfig.vanishApplyInvisibilityEffect) {
                // Removed only when the switch is on, so with the switch off an effect the player
                // has is left alone.
                player.m_21195_(MobEffects.f_19609_);
            }
        }
    }

    /**
     * Every ordered pair of distinct online players is visited on each call, so 10 online players
     * cost 90 pair checks per refresh. Hide packets are resent every time; show packets only when
     * forced, after a change. Vanished targets get their effects reapplied first.
     */
    private static void refreshAll(MinecraftServer server, boolean force) {
        AirosCommandsData data = AirosCommandsData.get(server);
        // Each online player is taken as target; the list is read again for the inner loop.
        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            if (data.isVanished(target.m_20148_())) {
                // Effects are reapplied to each vanished target on every pass, forced or not.
                applySelfEffects(target, true);
            }
            for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
                // Self pairs are skipped, so a player's own client is never told to remove them.
                if (viewer.m_20148_().equals(target.m_20148_())) continue;
                boolean canSee = canSee(viewer, target);
                // Example: vanished A, viewer B on A's allow list: canSee is true, so B gets show
                // packets only on a forced refresh; viewer C without rights gets hide packets on
                // every pass.
                if (!data.isVanished(target.m_20148_()) || canSee) {
                    if (force) {
                        showTargetToViewer(viewer, target);
                    }
                } else {
                    hideTargetFromViewer(viewer, target);
                }
            }
        }
    }

    /**
     * Sends the player-info remove by UUID when the config switch is on, then the entity remove by
     * the id from target.m_19879_(). Either packet may be null if its builder fails, and
     * sendPacket skips it.
     */
    private static void hideTargetFromViewer(ServerPlayer viewer, ServerPlayer target) {
        if (AirosCommandsConfig.vanishHideFromPlayerInfo) {
            sendPacket(viewer, makePlayerInfoRemovePacket(target.m_20148_()));
        }
        sendPacket(viewer, makeRemoveEntityPacket(target.m_19879_()));
    }

    /**
     * Reverse of hide: the player-info add goes first, when enabled, then the packet built by
     * target.m_5654_().
     */
    private static void showTargetToViewer(ServerPlayer viewer, ServerPlayer target) {
        if (AirosCommandsConfig.vanishHideFromPlayerInfo) {
            sendPacket(viewer, makePlayerInfoAddPacket(target));
        }
        // Failure while building that packet is swallowed so one target cannot abort the refresh
        // loop.
        try {
            sendPacket(viewer, target.m_5654_());
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private static Object makeRemoveEntityPacket(int entityId) {
        try {
            // Looked up by name at runtime; a missing class or int[] constructor ends in the catch
            // and yields null.
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket");
            Constructor<?> constructor = cls.getConstructor(int[].class);
            // The array holds the single entity id.
            return constructor.newInstance(new int[]{entityId});
        } catch (Exception ignored) {
            // Different mappings/versions should not crash the server.
            return null;
        }
    }

    /**
     * Uses the first public constructor with one Collection-typed parameter, passing a one-element
     * UUID list; null when none matches or construction throws.
     */
    @SuppressWarnings("unchecked")
    private static Object makePlayerInfoRemovePacket(UUID uuid) {
        try {
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket");
            for (Constructor<?> constructor : cls.getConstructors()) {
                if (constructor.getParameterCount() == 1 && Collection.class.isAssignableFrom(constructor.getParameterTypes()[0])) {
                    return constructor.newInstance(List.of(uuid));
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds a packet adding the target to a viewer's player info. Three shapes are tried in turn:
     * a one-argument createPlayerInitializing, a constructor of EnumSet and Collection with every
     * action constant that exists, then an enum and ServerPlayer constructor with ADD_PLAYER
     * alone. Null when none fit or any step throws.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object makePlayerInfoAddPacket(ServerPlayer target) {
        try {
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket");

            // Try the built-in factory first.
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals("createPlayerInitializing") && method.getParameterCount() == 1) {
                    // Needed because getDeclaredMethods also returns non-public methods.
                    method.setAccessible(true);
                    // Null receiver means only a static method can be invoked; any exception goes
                    // to the outer catch and the method returns null.
                    return method.invoke(null, List.of(target));
                }
            }

            Class<?> actionClass = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket$Action");
            // ADD_PLAYER is required: if that constant is missing, valueOf throws and the method
            // returns null, while the actions below are optional.
            Object add = Enum.valueOf(actionClass.asSubclass(Enum.class), "ADD_PLAYER");
            Object initChat = enumOrNull(actionClass, "INITIALIZE_CHAT");
            Object gameMode = enumOrNull(actionClass, "UPDATE_GAME_MODE");
            Object listed = enumOrNull(actionClass, "UPDATE_LISTED");
            Object latency = enumOrNull(actionClass, "UPDATE_LATENCY");
            Object displayName = enumOrNull(actionClass, "UPDATE_DISPLAY_NAME");

            // Raw EnumSet because the action type is known only at runtime; it starts with
            // ADD_PLAYER and gains each optional action found.
            EnumSet actions = EnumSet.of((Enum) add);
            if (initChat != null) actions.add((Enum) initChat);
            if (gameMode != null) actions.add((Enum) gameMode);
            if (listed != null) actions.add((Enum) listed);
            if (latency != null) actions.add((Enum) latency);
            if (displayName != null) actions.add((Enum) displayName);

            for (Constructor<?> constructor : cls.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                // getConstructors returns no particular order, so if several constructors match,
                // whichever comes first is used.
                if (params.length == 2 && EnumSet.class.isAssignableFrom(params[0]) && Collection.class.isAssignableFrom(params[1])) {
                    return constructor.newInstance(actions, List.of(target));
                }
            }

            // Fallback: a constructor taking a single action and a player.
            for (Constructor<?> constructor : cls.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                // Last resort: an enum first parameter and a ServerPlayer second, given ADD_PLAYER
                // only.
                if (params.length == 2 && params[0].isEnum() && ServerPlayer.class.isAssignableFrom(params[1])) {
                    return constructor.newInstance(add, target);
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Turns a missing constant, or a class that is not an enum and so fails asSubclass, into null
     * instead of an exception.
     */
    @SuppressWarnings("unchecked")
    private static Object enumOrNull(Class<?> enumClass, String name) {
        try {
            return Enum.valueOf(enumClass.asSubclass(Enum.class), name);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void sendPacket(ServerPlayer viewer, Object packet) {
        // A null from a failed builder fails this instanceof test, so it is dropped without error.
        if (!(packet instanceof Packet<?> typedPacket)) return;
        try {
            viewer.f_8906_.m_9829_(typedPacket);
        } catch (Exception ignored) {
            // A packet that fails to send is skipped so the server keeps running.
        }
    }

    /**
     * vanished true means the target has just vanished and produces the left message; false
     * produces joined. The target itself is skipped.
     */
    private static void sendFakeJoinLeave(MinecraftServer server, ServerPlayer target, boolean vanished) {
        // Fake leave/join messages are sent only to players who cannot see the target.
        Component message = Component.m_237113_(target.m_36316_().getName() + (vanished ? " left the world" : " joined the world")).m_130940_(ChatFormatting.YELLOW);
        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            if (viewer.m_20148_().equals(target.m_20148_())) continue;
            if (!canSee(viewer, target)) viewer.m_213846_(message);
        }
    }

    /**
     * The audience uses the same level and permission node as canSee's first checks, and the
     * target is excluded by UUID so they do not hear about themself.
     */
    private static void notifyAdmins(MinecraftServer server, String message, UUID targetId) {
        Component component = Component.m_237113_("[Airo Vanish+] " + message).m_130940_(ChatFormatting.GRAY);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if ((player.m_20310_(AirosCommandsConfig.vanishSeePermissionLevel) || AirosPermissions.has(player, "airos.vanish.see"))
                    && !player.m_20148_().equals(targetId)) {
                player.m_213846_(component);
            }
        }
    }

    /**
     * Online lookup by name comes first, then the name cache filled by markSeen; empty when
     * neither knows the name.
     */
    private static Optional<UUID> resolvePlayerId(MinecraftServer server, String name) {
        ServerPlayer online = server.m_6846_().m_11255_(name);
        if (online != null) return Optional.of(online.m_20148_());
        return AirosCommandsData.get(server).getSeenByName(name).map(AirosCommandsData.SeenEntry::playerId);
    }

    /**
     * Online name by UUID first, then the cached name, then the given fallback.
     */
    private static String knownName(MinecraftServer server, UUID id, String fallback) {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_36316_().getName();
        return AirosCommandsData.get(server).getSeenName(id).orElse(fallback);
    }

    /**
     * Every root built here uses this in requires, so all subcommands share one permission gate.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return AirosPermissions.isAdmin(source);
    }

    /**
     * Per-command switches keyed by strings such as vanish, vanishlist or svallow; when disabled
     * an error goes to the sender and callers return 0.
     */
    private static boolean checkEnabled(CommandSourceStack source, String command) {
        if (!AirosCommandsConfig.isEnabled(command)) {
            source.m_81352_(Component.m_237113_("That command is disabled in the Airo's Commands+ config."));
            return false;
        }
        return true;
    }
}
