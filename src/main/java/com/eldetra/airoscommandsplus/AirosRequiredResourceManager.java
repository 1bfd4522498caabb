/*
 * Holds players in a protected waiting state on the server until their client reports that the
 * required Airo resource pack has loaded. Starting a load stores the player's position, a new
 * request id and a deadline tick in a shared map keyed by UUID, then sends that id to the player.
 * While an entry exists, each player tick puts the player back at the stored position, and the
 * event handlers cancel damage, block and item use, entity interaction and attacks. An entry ends
 * when the client answers with the matching id, when the deadline passes, when the player logs
 * out, or when an admin turns the requirement off. Admin commands switch the requirement, report
 * status and restart loads for one or all online players.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosRequiredResourceManager {
    /**
     * A player counts as held exactly while their UUID is a key here; isLoading and every
     * protection handler test only this map.
     */
    private static final Map<UUID, PendingResourceLoad> PENDING_LOADS = new HashMap<>();
    /**
     * Ids handed out by startRequiredLoad run from 1 up to Integer.MAX_VALUE - 1 and then wrap, so
     * the 0 sent when the requirement is switched off never equals a pending id.
     */
    private static int nextRequestId = 1;

    private AirosRequiredResourceManager() {
    }

    /**
     * The bare command behaves like "on". The admin check is on the root node, so it gates every
     * subcommand.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("requireairoresource")
                .requires(AirosRequiredResourceManager::isAdmin)
                .executes(context -> setRequired(context.getSource(), true))
                .then(Commands.m_82127_("on").executes(context -> setRequired(context.getSource(), true)))
                .then(Commands.m_82127_("off").executes(context -> setRequired(context.getSource(), false)))
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource())))
                .then(Commands.m_82127_("reapply").executes(context -> reapplyAll(context.getSource())))
                .then(Commands.m_82127_("apply")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> applyToPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"))))));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Both the built-in pack and the config switch must be on; otherwise logging in holds
        // nobody.
        if (!AirosBundledResourcePack.isAvailable() || !AirosCommandsConfig.requireAiroResourcePack) {
            return;
        }

        startRequiredLoad(player, "Server requires the Airo resource pack. You are protected in AFK mode while it loads.");
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dropping the entry here means a reconnect starts a fresh load with a new id and
            // anchor, not the old deadline.
            PENDING_LOADS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        long now = currentTick(server);
        // The explicit iterator lets expired entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PendingResourceLoad>> iterator = PENDING_LOADS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingResourceLoad> entry = iterator.next();
            PendingResourceLoad pending = entry.getValue();
            // Example: a 30-second timeout is 600 ticks; a load started at tick 1000 expires at
            // 1600 and is removed on the first end phase where the tick is 1601 or more.
            if (now <= pending.expiresAtTick()) {
                continue;
            }

            // The player is looked up before removal so an offline player's entry is still dropped
            // silently; only an online one gets the timeout text.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            iterator.remove();
            if (player != null) {
                player.f_8906_.m_9942_(Component.m_237113_("Required Airo resource pack timed out. Please reconnect and try again."));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        PendingResourceLoad pending = PENDING_LOADS.get(player.m_20148_());
        if (pending == null) {
            return;
        }

        // Keep the loading player frozen at the position saved when the load started
        teleportToAnchor(player, pending.anchor());
        // Done after the teleport on every end-of-tick, so it is reapplied each tick the entry
        // lasts.
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Damage is cancelled both ways: a held player takes none, and in the next check a held
        // player deals none through the damage source's m_7639_ entity.
        if (victim instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // This handler and the similar ones below each cancel one kind of world action for a held
        // player and leave everyone else untouched.
        if (event.getPlayer() instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isLoading(player)) {
            event.setCanceled(true);
        }
    }

    public static void handleClientLoaded(ServerPlayer player, int requestId, boolean success, String message) {
        PendingResourceLoad pending = PENDING_LOADS.get(player.m_20148_());
        // A reply whose id differs from the current entry belongs to an older request, for example
        // before a reapply replaced it, and is ignored.
        if (pending == null || pending.requestId() != requestId) {
            return;
        }

        // The entry is removed on failure too, so a failed load also ends the protection; only
        // success gets the release message and the optional game-mode change.
        PENDING_LOADS.remove(player.m_20148_());
        if (success) {
            finishLoadingState(player, true, "loaded");
        } else {
            // A null or blank client message is reported as "unknown error".
            player.f_8906_.m_9942_(Component.m_237113_("Required Airo resource pack failed to load: " + (message == null || message.isBlank() ? "unknown error" : message)));
        }
    }

    private static boolean bundledPacksAvailable() {
        return AirosBundledResourcePack.isAvailable();
    }

    private static int setRequired(CommandSourceStack source, boolean required) {
        // Turning the requirement on is refused when the pack is missing, but turning it off is
        // always allowed past this check.
        if (required && !bundledPacksAvailable()) {
            source.m_81352_(Component.m_237113_("The Airo resource pack is missing from the built Commands+ JAR."));
            return 0;
        }

        if (!AirosCommandsConfig.isEnabled("requireairoresource")) {
            source.m_81352_(Component.m_237113_("The /requireairoresource command is disabled in Airo config."));
            return 0;
        }

        // The config flag is set before reapplyAll runs, because startRequiredLoad returns false
        // while it is off.
        AirosCommandsConfig.setRequireAiroResourcePack(required);
        source.m_288197_(() -> Component.m_237113_("Airo resource-pack requirement is now " + (required ? "ON" : "OFF") + ".")
                .m_130940_(required ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);

        if (required) {
            return reapplyAll(source);
        }

        // Held players are released before the id-0 packet goes to every online player, so the map
        // is already empty when any reply could arrive.
        releaseAllPending(source.m_81377_(), "Airo resource-pack requirement was disabled by an admin.");
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            AirosNetwork.sendRequiredResourcePack(player, 0);
        }
        return 1;
    }

    private static int status(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Airo resource-pack requirement: " + (AirosCommandsConfig.requireAiroResourcePack ? "ON" : "OFF"))
                .m_130940_(AirosCommandsConfig.requireAiroResourcePack ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("Players currently held in resource-loading AFK mode: " + PENDING_LOADS.size())
                .m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Timeout: " + AirosCommandsConfig.requiredAiroResourceTimeoutSeconds + " seconds. Force Survival after load: " + AirosCommandsConfig.requiredAiroResourceForceSurvivalAfterLoad)
                .m_130940_(ChatFormatting.GRAY), false);
        // The command result mirrors the switch: 1 when on, 0 when off.
        return AirosCommandsConfig.requireAiroResourcePack ? 1 : 0;
    }

    private static int reapplyAll(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        int applied = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Only new holds are counted; a player already held still gets a new request but
            // returns false.
            if (startRequiredLoad(player, "Admin required the Airo resource pack. You are protected in AFK mode while it loads.")) {
                applied++;
            }
        }
        // Copied into an effectively final local so the message lambda can use it.
        int appliedCount = applied;
        source.m_288197_(() -> Component.m_237113_("Sent required Airo resource-pack load request to " + appliedCount + " online player(s).")
                .m_130940_(ChatFormatting.GOLD), true);
        return applied;
    }

    private static int applyToPlayer(CommandSourceStack source, ServerPlayer player) {
        // The same preconditions as startRequiredLoad are checked first so the admin gets an error
        // instead of a silent no-op.
        if (!AirosCommandsConfig.requireAiroResourcePack || !bundledPacksAvailable()) {
            source.m_81352_(Component.m_237113_("The Airo resource-pack requirement is off or the pack is missing, so nothing was sent."));
            return 0;
        }
        boolean applied = startRequiredLoad(player, "Admin required the Airo resource pack. You are protected in AFK mode while it loads.");
        // "Refreshed" is shown when startRequiredLoad returns false, for a player already held.
        source.m_288197_(() -> Component.m_237113_((applied ? "Sent" : "Refreshed") + " required Airo resource-pack load request for " + player.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GOLD), true);
        // Returns 1 for both a new and a refreshed request.
        return 1;
    }

    private static void releaseAllPending(MinecraftServer server, String message) {
        // Iterating over a copy of the keys lets each entry be removed inside the loop.
        for (UUID id : new ArrayList<>(PENDING_LOADS.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            PENDING_LOADS.remove(id);
            if (player != null) {
                finishLoadingState(player, false, message);
            }
        }
    }

    /**
     * Returns true only when the player was not already held. Calling it again for a held player
     * replaces the anchor, id and deadline with new ones, so replies to the previous id are
     * ignored from then on.
     */
    private static boolean startRequiredLoad(ServerPlayer player, String message) {
        if (!AirosCommandsConfig.requireAiroResourcePack || !bundledPacksAvailable()) {
            return false;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }

        int requestId = nextRequestId++;
        if (nextRequestId == Integer.MAX_VALUE) {
            nextRequestId = 1;
        }

        // The timeout is at least 20 ticks: 0 seconds becomes 20 ticks, while 15 seconds becomes
        // 300. Multiplying by 20L keeps the product in long arithmetic.
        long timeoutTicks = Math.max(20L, AirosCommandsConfig.requiredAiroResourceTimeoutSeconds * 20L);
        PendingResourceLoad pending = new PendingResourceLoad(requestId,
                AirosCommandsData.SavedLocation.fromPlayer(player),
                currentTick(server) + timeoutTicks);
        // Checked before put, since put would otherwise make every call look like a refresh.
        boolean fresh = !PENDING_LOADS.containsKey(player.m_20148_());
        PENDING_LOADS.put(player.m_20148_(), pending);

        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19789_ = 0.0F;
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GOLD));
        AirosNetwork.sendRequiredResourcePack(player, requestId);
        return fresh;
    }

    private static void finishLoadingState(ServerPlayer player, boolean success, String message) {
        // Survival is forced only on success and only when the config asks for it; a release with
        // success false leaves the game mode alone.
        if (success && AirosCommandsConfig.requiredAiroResourceForceSurvivalAfterLoad) {
            player.m_143403_(GameType.SURVIVAL);
        }

        String text = success
                ? "Airo resource pack loaded; AFK protection released." + (AirosCommandsConfig.requiredAiroResourceForceSurvivalAfterLoad ? " Set to Survival." : "")
                : message;
        player.m_213846_(Component.m_237113_(text).m_130940_(success ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
    }

    private static boolean isLoading(ServerPlayer player) {
        return player != null && PENDING_LOADS.containsKey(player.m_20148_());
    }

    private static void teleportToAnchor(ServerPlayer player, AirosCommandsData.SavedLocation location) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        ServerLevel level = server.m_129880_(location.dimensionKey());
        if (level == null) {
            // An anchor whose dimension key no longer resolves falls back to the level returned by
            // m_129783_, so the player is still moved.
            level = server.m_129783_();
        }

        player.m_8999_(level, location.x(), location.y(), location.z(), location.yRot(), location.xRot());
    }

    private static long currentTick(MinecraftServer server) {
        // Deadlines and the expiry check both read this same level's value, so they are compared
        // on one clock.
        return server.m_129783_().m_46467_();
    }

    private static boolean isAdmin(CommandSourceStack source) {
        return source.m_6761_(AirosCommandsConfig.adminPermissionLevel);
    }

    /**
     * One in-flight load: the id the client must echo, where the player is held, and the tick
     * after which it expires.
     */
    private record PendingResourceLoad(int requestId, AirosCommandsData.SavedLocation anchor, long expiresAtTick) {
    }
}
