package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    private static final Map<UUID, AirosCommandsData.SavedLocation> FROZEN_POSITIONS = new HashMap<>();
    private static final Map<UUID, AirosCommandsData.SavedLocation> AFK_POSITIONS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final Map<UUID, Integer> RANDOM_SPAWN_QUEUE = new LinkedHashMap<>();
    private static int randomSpawnThrottle = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tickRandomSpawns(event.getServer());
        tickTeleportTimers(event.getServer());
        tickTpaRequests(event.getServer());
        tickItemBlacklist(event.getServer());
        tickIntimidation(event.getServer());
        tickPranks(event.getServer());
        // Old war requests are expired only when m_129921_() is a multiple of 20, not on every
        // server tick.
        if (event.getServer().m_129921_() % 20 == 0) {
            AirosCommandsData.get(event.getServer()).expireOldWarRequests();
        }
        AirosVanishManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // The blacklist purge runs only on every 20th value of f_19797_, and only while the
        // feature is on and the blacklist has entries.
        if (player.f_19797_ % 20 == 0
                && AirosCommandsConfig.isEnabled("itemblacklist")
                && !data.getItemBlacklist().isEmpty()) {
            purgeBlacklistedFromPlayer(player, data);
        }

        boolean frozen = data.isFrozen(player.m_20148_());
        boolean afk = isAfk(player);
        // When the player is neither frozen nor AFK, both anchors are dropped. The next freeze or
        // AFK then records a fresh position instead of reusing an old one.
        if (!frozen && !afk) {
            FROZEN_POSITIONS.remove(player.m_20148_());
            AFK_POSITIONS.remove(player.m_20148_());
            return;
        }

        // Frozen wins over AFK when both apply. computeIfAbsent records the position only on the
        // first tick of the state, and the player is put back to that same spot on every later
        // tick until the state ends.
        AirosCommandsData.SavedLocation anchor = frozen
                ? FROZEN_POSITIONS.computeIfAbsent(player.m_20148_(), ignored -> AirosCommandsData.SavedLocation.fromPlayer(player))
                : AFK_POSITIONS.computeIfAbsent(player.m_20148_(), ignored -> AirosCommandsData.SavedLocation.fromPlayer(player));
        teleportToSaved(player, anchor);
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromPlayer(player);
        data.setLastDeathLocation(player.m_20148_(), location);
        data.setLastBackLocation(player.m_20148_(), location);
        // Dying drops any pending timed teleport, so it cannot fire after the player respawns.
        PENDING_TELEPORTS.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        // An AFK victim is protected from all damage, whatever the source. This check comes before
        // the attacker is looked at.
        if (isAfk(victim)) {
            event.setCanceled(true);
            return;
        }

        Entity attackerEntity = event.getSource().m_7639_();
        // An AFK player cannot deal damage either, so going AFK cannot be used to fight back while
        // protected.
        if (attackerEntity instanceof ServerPlayer afkAttacker && isAfk(afkAttacker)) {
            event.setCanceled(true);
            return;
        }

        if (!(attackerEntity instanceof ServerPlayer attacker)) {
            return;
        }

        MinecraftServer server = attacker.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        Optional<String> attackerTeam = data.getTeamName(attacker.m_20148_());
        Optional<String> victimTeam = data.getTeamName(victim.m_20148_());
        // isPresent() is needed because two empty Optionals are equal. Without it, two players
        // with no team would count as teammates and be blocked when friendly fire is off.
        if (attackerTeam.isPresent() && attackerTeam.equals(victimTeam) && !data.isTeamFriendlyFireEnabled(attackerTeam.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }

        MinecraftServer server = level.m_7654_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // The entity is discarded and the join is cancelled, so a blacklisted stack never shows up
        // in the level.
        if (isBlacklistedStack(data, itemEntity.m_32055_())) {
            itemEntity.m_146870_();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        ItemEntity itemEntity = event.getItem();
        // The blacklist check comes before the custom pickup rules, so a blacklisted item is
        // deleted even when the sneak exception below would allow pickup.
        if (isBlacklistedStack(data, itemEntity.m_32055_())) {
            itemEntity.m_146870_();
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("That item is blacklisted on this server and was deleted.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        if (AirosCommandsConfig.isEnabled("itempickup")
                && AirosCommandsConfig.isCustomItemPickupMode()
                && AirosCommandsConfig.itemPickupCancelVanillaInCustomMode) {
            // With the sneak flag set, pickup goes ahead when player.m_6144_() is true; otherwise
            // custom mode cancels the vanilla pickup.
            if (AirosCommandsConfig.itemPickupAllowSneakPickupInCustomMode && player.m_6144_()) {
                return;
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // This must be read before markSeen below. After markSeen, hasSeenPlayer would be true and
        // the first-join random spawn would never be queued.
        boolean firstSeen = !data.hasSeenPlayer(player.m_20148_());
        if (firstSeen) {
            queueRandomSpawn(player);
        }

        data.markSeen(player);
        AirosVanishManager.syncOnLogin(player);
        AirosNetwork.syncNametagPreset(player);
        AirosNetwork.syncItemPickupMode(player);
        if (AirosCommandsConfig.isEnabled("motd") && !AirosCommandsConfig.motdText.isBlank()) {
            sendTextLines(player, "MOTD", AirosCommandsConfig.motdText, ChatFormatting.GOLD);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server != null) {
            AirosCommandsData.get(server).markSeen(player);
        }
        // Only the AFK anchor and the queued spawn are cleared here. The freeze state is kept by
        // AirosCommandsData.
        AFK_POSITIONS.remove(player.m_20148_());
        RANDOM_SPAWN_QUEUE.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) {
            return;
        }
        // Respawns from conquering the End are skipped. Other respawns are queued only when
        // m_8961_() returns null.
        if (player.m_8961_() == null) {
            queueRandomSpawn(player);
        }
    }

    private static void queueRandomSpawn(ServerPlayer player) {
        // putIfAbsent keeps an existing attempt count, so queuing twice does not reset the
        // retries, though the message is sent again.
        RANDOM_SPAWN_QUEUE.putIfAbsent(player.m_20148_(), 0);
        player.m_213846_(Component.m_237113_("Finding a safe wilderness spawn...")
                .m_130940_(ChatFormatting.AQUA));
    }

    private static void tickRandomSpawns(MinecraftServer server) {
        if (RANDOM_SPAWN_QUEUE.isEmpty()) {
            return;
        }

        // randomSpawnThrottle only counts while the queue is non-empty, giving one attempt every
        // 20 calls of this method.
        if (++randomSpawnThrottle < 20) {
            return;
        }
        randomSpawnThrottle = 0;

        Iterator<Map.Entry<UUID, Integer>> it = RANDOM_SPAWN_QUEUE.entrySet().iterator();
        // The queue is not empty here, so next() cannot fail. LinkedHashMap keeps insertion order,
        // so only the earliest queued player is tried. Later players wait until that one succeeds,
        // logs out or runs out of attempts.
        Map.Entry<UUID, Integer> task = it.next();
        UUID id = task.getKey();
        ServerPlayer player = server.m_6846_().m_11259_(id);
        if (player == null) {
            it.remove();
            return;
        }

        ServerLevel level = server.m_129783_();
        // nextInt(20001) - 10000 gives -10000 to 10000 inclusive on each axis. The fixed y of 64
        // in the next check only serves that check; the real height comes from findSafeSurface.
        int x = RANDOM.nextInt(20001) - 10000;
        int z = RANDOM.nextInt(20001) - 10000;
        BlockPos pos = null;
        if (level.m_6857_().m_61937_(new BlockPos(x, 64, z))) {
            pos = findSafeSurface(level, x, z);
            // A surface whose block below matches one of these four block types is rejected and
            // counted as a failed attempt.
            if (pos != null && (level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50450_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50128_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50683_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50684_))) {
                pos = null;
            }
        }

        if (pos != null) {
            it.remove();
            // Adding 0.5 centres the player on the block. Yaw is random in [0, 360) and pitch is
            // level.
            player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    RANDOM.nextFloat() * 360.0F, 0.0F);
            // Velocity and f_19789_ are zeroed right after the move, as in onPlayerTick.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            player.m_213846_(Component.m_237113_("You have spawned in the wilderness.")
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            int attempts = task.getValue() + 1;
            // The stored count runs 0 to 11, so a player gets at most 12 tries. At one try per 20
            // calls, that is up to 240 calls before giving up. On giving up, no teleport is made;
            // the player stays where they are.
            if (attempts >= 12) {
                it.remove();
                player.m_213846_(Component.m_237113_("No safe wilderness location found; using world spawn. An admin can pregenerate the overworld for better random spawning.")
                        .m_130940_(ChatFormatting.YELLOW));
            } else {
                task.setValue(attempts);
            }
        }
    }

    private static boolean isAdmin(CommandSourceStack source) {
        return AirosPermissions.isAdmin(source);
    }

    /**
     * Returns 1 on success and 0 on any refusal, including a disabled feature or a reached home
     * limit.
     */
    private static int setHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "sethome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String homeName = AirosCommandsData.normalizeHomeName(name);
        if (!data.setHome(player, homeName)) {
            fail(player, "You reached your home limit. Use /home limit to check your limit.");
            return 0;
        }
        success(player, "Home '" + homeName + "' set.");
        return 1;
    }

    private static int deleteHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "delhome")) return 0;
        ServerPlayer player = source.m_81375_();
        String homeName = AirosCommandsData.normalizeHomeName(name);
        if (!AirosCommandsData.get(source.m_81377_()).deleteHome(player.m_20148_(), homeName)) {
            fail(player, "Home '" + homeName + "' does not exist.");
            return 0;
        }
        success(player, "Deleted home '" + homeName + "'.");
        return 1;
    }

    private static int renameHome(CommandSourceStack source, String oldName, String newName) throws CommandSyntaxException {
        // Renaming is gated by the "home" feature flag, not a flag of its own.
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        String oldHome = AirosCommandsData.normalizeHomeName(oldName);
        String newHome = AirosCommandsData.normalizeHomeName(newName);
        if (!AirosCommandsData.get(source.m_81377_()).renameHome(player.m_20148_(), oldHome, newHome)) {
            fail(player, "Could not rename home. Make sure '" + oldHome + "' exists.");
            return 0;
        }
        success(player, "Renamed home '" + oldHome + "' to '" + newHome + "'.");
        return 1;
    }

    private static int goHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        // The cooldown is checked before the lookup but applied only after a teleport is
        // scheduled, so a missing home does not use up the cooldown.
        if (!checkCooldown(source.m_81377_(), player, "home")) return 0;
        String homeName = AirosCommandsData.normalizeHomeName(name);
        Optional<AirosCommandsData.SavedLocation> home = AirosCommandsData.get(source.m_81377_()).getHome(player.m_20148_(), homeName);
        if (home.isEmpty()) {
            fail(player, "You do not have a home named '" + homeName + "'. Use /sethome or /home set <name> first.");
            return 0;
        }
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "home", "Teleporting to home '" + homeName + "' in %s...");
        applyCooldown(source.m_81377_(), player, "home");
        return 1;
    }

    private static int listHomes(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "homes")) return 0;
        ServerPlayer player = source.m_81375_();
        // The names are copied into a new list, so sorting never changes the collection that
        // AirosCommandsData returns. The command result is the number of homes.
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getHomeNames(player.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            fail(player, "You do not have any homes set.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Homes: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        return names.size();
    }

    private static int homeLimit(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        // Shows used over limit, e.g. "Homes used: 3/5".
        player.m_213846_(Component.m_237113_("Homes used: " + data.getHomeNames(player.m_20148_()).size()
                        + "/" + data.getHomeLimit(player.m_20148_()))
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int homeInvite(CommandSourceStack source, ServerPlayer target, String homeName) throws CommandSyntaxException {
        if (!checkEnabled(source, "homeinvite")) return 0;
        ServerPlayer owner = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        if (data.getHome(owner.m_20148_(), name).isEmpty()) {
            fail(owner, "You do not have a home named '" + name + "'.");
            return 0;
        }
        // The invite is stored before the target is told, and only after the owner is confirmed to
        // have that home.
        data.inviteToHome(owner.m_20148_(), target.m_20148_(), name);
        success(owner, "Invited " + target.m_36316_().getName() + " to visit home '" + name + "'.");
        target.m_213846_(Component.m_237113_(owner.m_36316_().getName() + " invited you to /visit " + owner.m_36316_().getName() + " " + name)
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int homePublic(CommandSourceStack source, String homeName, boolean isPublic) throws CommandSyntaxException {
        if (!checkEnabled(source, "homepublic")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        if (data.getHome(player.m_20148_(), name).isEmpty()) {
            fail(player, "You do not have a home named '" + name + "'.");
            return 0;
        }
        data.setHomePublic(player.m_20148_(), name, isPublic);
        success(player, "Home '" + name + "' is now " + (isPublic ? "public" : "private") + ".");
        return 1;
    }

    private static int publicHomes(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "publichomes")) return 0;
        ServerPlayer player = source.m_81375_();
        return publicHomesOf(source, player);
    }

    /**
     * This is also reached from publicHomes, so the feature check runs again here. Returns the
     * count of public homes, or 0 when there are none.
     */
    private static int publicHomesOf(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "publichomes")) return 0;
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getPublicHomeNames(target.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " has no public homes."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " public homes: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    private static int visitHome(CommandSourceStack source, ServerPlayer owner, String homeName) throws CommandSyntaxException {
        if (!checkEnabled(source, "visit")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "visit")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        // Access is checked before existence, so a player who may not visit is told the home is
        // private even if no home by that name exists.
        if (!data.canVisitHome(owner.m_20148_(), player.m_20148_(), name)) {
            fail(player, "That home is private. The owner must invite you or make it public.");
            return 0;
        }
        Optional<AirosCommandsData.SavedLocation> home = data.getHome(owner.m_20148_(), name);
        if (home.isEmpty()) {
            fail(player, "That home does not exist.");
            return 0;
        }
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "visit", "Visiting home '" + name + "' in %s...");
        // As with goHome, the cooldown starts only once a teleport is scheduled.
        applyCooldown(source.m_81377_(), player, "visit");
        return 1;
    }

}
