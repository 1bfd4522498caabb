package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event subscriber for the "airoscommandsplus" mod id. Teleport, cooldown and freeze state
 * here lives in static in-memory maps keyed by player UUID.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {

    /**
     * A player has at most one pending teleport, because a new put for the same UUID replaces the
     * old entry. Cancelling is simply removal from this map.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    /**
     * Per player, maps a command name to the absolute server tick at which its cooldown ends.
     * Entries at or before the current tick count as expired, but reading them does not remove
     * them.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();
    /**
     * Position captured when a player is frozen. freeze() adds and removes entries only together
     * with the stored frozen flag.
     */
    private static final Map<UUID, AirosCommandsData.SavedLocation> FROZEN_POSITIONS = new HashMap<>();
    /**
     * SimpleDateFormat uses the JVM default time zone, so seen times print in server-local time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The destination and the command name are fixed at creation, while ticksLeft is mutable. The
     * command is stored without its leading slash.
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

        private TeleportDestination destination() { return destination; }

        private String command() { return command; }

        private int ticksLeft() { return ticksLeft; }
    }

    /**
     * The name is normalized before deletion, so the failure and success messages show the
     * normalized form. Returns 0 when nothing was deleted.
     */
    private static int delCoords(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "delcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        String normalized = AirosCommandsData.normalizeName(name);
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        if (!data.deleteSavedCoords(player.m_20148_(), normalized)) {
            fail(player, "Saved coords '" + normalized + "' do not exist.");
            return 0;
        }
        success(player, "Deleted saved coords '" + normalized + "'.");
        return 1;
    }

    /**
     * With vanish hiding on, a target the sender cannot see gets the same reply as an unavailable
     * player, so the target's presence is not revealed. Sharing records the message as the
     * target's last coord message and also tells the target in chat.
     */
    private static int shareCoords(CommandSourceStack source, ServerPlayer targetPlayer, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "sharecoords")) return 0;
        ServerPlayer player = source.m_81375_();
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(player, targetPlayer)) {
            fail(player, "That player is not available.");
            return 0;
        }
        String normalized = AirosCommandsData.normalizeName(name);
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> saved = data.getSavedCoords(player.m_20148_(), normalized);
        if (saved.isEmpty()) {
            fail(player, "Saved coords '" + normalized + "' do not exist.");
            return 0;
        }

        AirosCommandsData.CoordMessage message = new AirosCommandsData.CoordMessage(
                player.m_20148_(),
                player.m_36316_().getName(),
                saved.get()
        );
        data.setLastCoordMessage(targetPlayer.m_20148_(), message);
        targetPlayer.m_213846_(Component.m_237113_(player.m_36316_().getName() + " shared coords '"
                + normalized + "': " + saved.get().shortText()).m_130940_(ChatFormatting.AQUA));
        success(player, "Shared coords '" + normalized + "' with " + targetPlayer.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Broadcasts the sender's current position rather than a saved entry, and stores nothing.
     */
    private static int broadcastCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "broadcastcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        String text = player.m_36316_().getName() + " coordinates: "
                + AirosCommandsData.SavedLocation.fromPlayer(player).shortText();
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_(text).m_130940_(ChatFormatting.AQUA),
                false
        );
        return 1;
    }

    /**
     * Returns the number of active cooldowns, or 1 when there are none so the command still
     * succeeds.
     */
    private static int showCooldowns(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "cooldowns")) return 0;
        ServerPlayer player = source.m_81375_();
        Map<String, Long> cooldowns = COOLDOWN_UNTIL_TICK.getOrDefault(player.m_20148_(), Map.of());
        long now = source.m_81377_().m_129921_();
        List<String> active = new ArrayList<>();

        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            if (entry.getValue() <= now) continue;
            // Remaining ticks rounded up to whole seconds
            long seconds = Math.max(1L, (entry.getValue() - now + 19L) / 20L);
            active.add("/" + entry.getKey() + " " + seconds + "s");
        }

        if (active.isEmpty()) {
            success(player, "You have no active command cooldowns.");
            return 1;
        }

        player.m_213846_(Component.m_237113_("Cooldowns: " + String.join(", ", active)).m_130940_(ChatFormatting.AQUA));
        return active.size();
    }

    private static int cancelPendingTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "cancelteleport")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTeleport removed = PENDING_TELEPORTS.remove(player.m_20148_());
        if (removed == null) {
            fail(player, "You do not have a pending teleport.");
            return 0;
        }
        success(player, "Cancelled your pending teleport.");
        return 1;
    }

    /**
     * Seconds here are truncated, not rounded up as in showCooldowns: 39 ticks shows 1s and 45
     * shows 2s. Anything under 20 ticks also shows 1 rather than 0.
     */
    private static int pendingTeleportStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "teleportstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTeleport pending = PENDING_TELEPORTS.get(player.m_20148_());
        if (pending == null) {
            fail(player, "You do not have a pending teleport.");
            return 0;
        }

        player.m_213846_(Component.m_237113_("Teleport /" + pending.command()
                + " activates in " + Math.max(1, pending.ticksLeft() / 20) + " seconds.")
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int toggleSafeTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "safeteleport")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean enabled = AirosCommandsData.get(source.m_81377_()).toggleSafeTeleport(player.m_20148_());
        success(player, "Safe teleport checks " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    private static int ping(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "ping")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Ping: " + player.f_8943_ + "ms").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Needs no player source and never throws. An online player hidden by vanish falls through to
     * the stored seen data, so they look offline with a last-seen time.
     */
    private static int seen(CommandSourceStack source, String playerName) {
        if (!checkEnabled(source, "seen")) return 0;
        ServerPlayer online = source.m_81377_().m_6846_().m_11255_(playerName);
        if (online != null && (!AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSourceSeePlayer(source, online))) {
            source.m_288197_(() -> Component.m_237113_(online.m_36316_().getName() + " is online now.").m_130940_(ChatFormatting.GREEN), false);
            return 1;
        }

        Optional<AirosCommandsData.SeenEntry> seen = AirosCommandsData.get(source.m_81377_()).getSeenByName(playerName);
        if (seen.isEmpty()) {
            source.m_81352_(Component.m_237113_("No seen data for " + playerName + "."));
            return 0;
        }

        // lastSeenMillis is used as epoch milliseconds.
        String date = DATE_FORMAT.format(new Date(seen.get().lastSeenMillis()));
        source.m_288197_(() -> Component.m_237113_(seen.get().playerName() + " was last seen around " + date + ".").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * A null target means the calling player. The vanish check applies only to an explicitly named
     * target.
     */
    private static int playtime(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "playtime")) return 0;
        ServerPlayer player = target == null ? source.m_81375_() : target;
        if (target != null && AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSourceSeePlayer(source, target)) {
            source.m_81352_(Component.m_237113_("That player is not available."));
            return 0;
        }
        int ticks = player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_));
        // For example, 90000 ticks is 4500 s, which shows as 1h 15m. Leftover seconds are dropped.
        long seconds = ticks / 20L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + " playtime: " + hours + "h " + minutes + "m").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Returns the count of names the source is allowed to see, sorted case-insensitively.
     */
    private static int online(CommandSourceStack source) {
        if (!checkEnabled(source, "online")) return 0;
        List<String> names = source.m_81377_().m_6846_().m_11314_().stream()
                .filter(player -> !AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSourceSeePlayer(source, player))
                .map(player -> player.m_36316_().getName())
                .sorted(String::compareToIgnoreCase)
                .toList();
        source.m_288197_(() -> Component.m_237113_("Online (" + names.size() + "): " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    private static int distance(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "distance")) return 0;
        ServerPlayer player = source.m_81375_();
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(player, target)) {
            fail(player, "That player is not available.");
            return 0;
        }
        // Levels are compared by reference, so players in different dimensions are rejected before
        // measuring distance.
        if (player.m_284548_() != target.m_284548_()) {
            fail(player, target.m_36316_().getName() + " is in another dimension.");
            return 0;
        }
        // The square root of the squared distance, rounded: a squared distance of 100 gives 10
        // blocks.
        long distance = Math.round(Math.sqrt(player.m_20280_(target)));
        player.m_213846_(Component.m_237113_(target.m_36316_().getName() + " is about "
                + distance + " blocks away.").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int dimension(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "dimension")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Dimension: " + String.valueOf(player.m_284548_().m_46472_().m_135782_()))
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Sends a gray line shaped like the target's chat to every player. The target does not
     * actually send anything.
     */
    private static int sudoChat(CommandSourceStack source, ServerPlayer target, String message) {
        if (!checkEnabled(source, "sudochat")) return 0;
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_("<" + target.m_36316_().getName() + "> " + message)
                        .m_130940_(ChatFormatting.GRAY),
                false
        );
        return 1;
    }

    private static int broadcast(CommandSourceStack source, String message) {
        if (!checkEnabled(source, "broadcast")) return 0;
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_("[Broadcast] " + message).m_130940_(ChatFormatting.GOLD),
                false
        );
        return 1;
    }

    /**
     * Every online player gets 100 blank lines plus the notice, including the sender.
     */
    private static int clearChat(CommandSourceStack source) {
        if (!checkEnabled(source, "clearchat")) return 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            // Push earlier messages out of view with blank lines
            for (int i = 0; i < 100; i++) {
                player.m_213846_(Component.m_237113_(""));
            }
            player.m_213846_(Component.m_237113_("Chat was cleared by staff.").m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Only players who meet the admin permission level or hold "airos.admin" receive the message.
     * The sender sees it only if they qualify too.
     */
    private static int staffChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        if (!checkEnabled(source, "staffchat")) return 0;
        ServerPlayer sender = source.m_81375_();
        Component text = Component.m_237113_("[Staff] " + sender.m_36316_().getName() + ": " + message)
                .m_130940_(ChatFormatting.LIGHT_PURPLE);
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (!player.m_20310_(AirosCommandsConfig.adminPermissionLevel)
                    && !AirosPermissions.has(player, "airos.admin")) {
                continue;
            }
            player.m_213846_(text);
        }
        return 1;
    }

    /**
     * The effect added on enable uses Integer.MAX_VALUE duration with the three display flags
     * false. It is removed again on disable.
     */
    private static int vanish(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "vanish")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean vanished = AirosCommandsData.get(source.m_81377_()).toggleVanished(player.m_20148_());
        if (vanished) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, false, false, false));
            success(player, "Vanish enabled.");
        } else {
            player.m_21195_(MobEffects.f_19609_);
            success(player, "Vanish disabled.");
        }
        return 1;
    }

    /**
     * toggleFrozen is called only when the stored state differs from the request, so the toggle
     * always lands on the requested state. Returns 0 when the player is already in that state.
     */
    private static int freeze(CommandSourceStack source, ServerPlayer target, boolean freeze) {
        if (!checkEnabled(source, freeze ? "freeze" : "unfreeze")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        boolean currentlyFrozen = data.isFrozen(target.m_20148_());
        if (freeze && !currentlyFrozen) {
            data.toggleFrozen(target.m_20148_());
            FROZEN_POSITIONS.put(target.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(target));
            target.m_213846_(Component.m_237113_("You have been frozen by staff.").m_130940_(ChatFormatting.RED));
            source.m_288197_(() -> Component.m_237113_("Froze " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }
        if (!freeze && currentlyFrozen) {
            data.toggleFrozen(target.m_20148_());
            FROZEN_POSITIONS.remove(target.m_20148_());
            target.m_213846_(Component.m_237113_("You have been unfrozen.").m_130940_(ChatFormatting.GREEN));
            source.m_288197_(() -> Component.m_237113_("Unfroze " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_(target.m_36316_().getName() + (freeze ? " is already frozen." : " is not frozen.")));
        return 0;
    }

    private static int invSee(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "invsee")) return 0;

        ServerPlayer viewer = source.m_81375_();
        // The name is read up front and reused for the menu title and the feedback message.
        String targetName = target.m_36316_().getName();

        // Five-row chest view backed by the target's inventory
        viewer.m_5893_(new SimpleMenuProvider(
                (windowId, playerInventory, menuPlayer) -> new ChestMenu(
                        MenuType.f_39961_,
                        windowId,
                        playerInventory,
                        new AirosViewedPlayerInventory(target),
                        5
                ),
                Component.m_237113_(targetName + "'s Inventory")
        ));

        source.m_288197_(() -> Component.m_237113_("Opened " + targetName + "'s inventory.")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * A null target heals the caller. The healed player is always messaged, while the source gets
     * broadcast feedback only for an explicit target.
     */
    private static int heal(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "heal")) return 0;
        ServerPlayer player = target == null ? source.m_81375_() : target;

        player.m_21153_(player.m_21233_());
        // Food is set to 20 and saturation to 20.0.
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_20095_();

        player.m_21195_(MobEffects.f_19614_);
        player.m_21195_(MobEffects.f_19615_);
        player.m_21195_(MobEffects.f_19612_);
        player.m_21195_(MobEffects.f_19604_);

        success(player, "You have been healed.");
        if (target != null) {
            source.m_288197_(() -> Component.m_237113_("Healed " + player.m_36316_().getName() + ".")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        return 1;
    }

    private static int enderChest(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "enderchest")) return 0;
        ServerPlayer viewer = source.m_81375_();
        // Without a target the viewer opens their own ender chest.
        ServerPlayer owner = target == null ? viewer : target;
        viewer.m_5893_(new SimpleMenuProvider(
                (windowId, playerInventory, player) -> ChestMenu.m_39237_(windowId, playerInventory, owner.m_36327_()),
                Component.m_237113_(owner.m_36316_().getName() + "'s Ender Chest")
        ));
        return 1;
    }

    /**
     * Cooldowns apply only when a player runs the command; other sources skip both the check and
     * the apply. The cooldown is checked before spawning and applied only after the bolt is added,
     * so failing to create it costs no cooldown.
     */
    private static int smite(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "smite")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "smite")) return 0;

        ServerLevel level = target.m_284548_();
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning == null) {
            source.m_81352_(Component.m_237113_("Could not create lightning bolt."));
            return 0;
        }

        lightning.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
        // When a player ran the command, the bolt is passed that player.
        if (executorEntity instanceof ServerPlayer executor) {
            lightning.m_20879_(executor);
        }
        level.m_7967_(lightning);
        if (executorEntity instanceof ServerPlayer executor) {
            applyCooldown(server, executor, "smite");
        }
        target.m_213846_(Component.m_237113_("You have been smited by lightning.").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> Component.m_237113_("Smited " + target.m_36316_().getName() + " with lightning.")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int giveEmptyMaps(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "map")) return 0;
        ServerPlayer player = source.m_81375_();
        MinecraftServer server = source.m_81377_();
        // The cooldown is checked first and applied only after the maps are given.
        if (!checkCooldown(server, player, "map")) return 0;

        ItemStack maps = new ItemStack(Items.f_42676_, 64);
        player.m_150109_().m_36054_(maps);
        // Whatever did not fit in the inventory is dropped at the player
        if (!maps.m_41619_()) {
            player.m_36176_(maps.m_41777_(), false);
        }
        player.f_36096_.m_38946_();
        applyCooldown(server, player, "map");
        source.m_288197_(() -> Component.m_237113_("Received 64 empty maps.").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Three anvils spawn stacked at the target's X/Z, starting 98 blocks above the target's block
     * position. Cooldown handling matches smite.
     */
    private static int anvilDrop(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "anvil")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "anvil")) return 0;

        ServerLevel level = target.m_284548_();
        BlockPos targetPos = target.m_20183_();
        int maxSpawnY = level.m_151558_() - 1;
        // For example, a target at y 64 gives base 162 and anvils at 162, 163 and 164.
        int baseY = targetPos.m_123342_() + 98;

        // Keep all three anvils below the build limit
        if (baseY + 2 > maxSpawnY) {
            // If maxSpawnY were 319 and the target stood at y 250, base 348 would be too high. It
            // becomes max(minimum, 317), putting the anvils at 317, 318 and 319.
            baseY = Math.max(level.m_141937_(), maxSpawnY - 2);
        }

        BlockState anvilState = Blocks.f_50322_.m_49966_();

        int spawned = 0;
        for (int offset = 0; offset < 3; offset++) {
            BlockPos spawnPos = new BlockPos(targetPos.m_123341_(), baseY + offset, targetPos.m_123343_());
            FallingBlockEntity fallingAnvil = FallingBlockEntity.m_201971_(level, spawnPos, anvilState);
            fallingAnvil.m_149656_(2.0F, 40);
            fallingAnvil.f_31942_ = 1;
            fallingAnvil.f_31943_ = false;
            spawned++;
        }

        if (executorEntity instanceof ServerPlayer executor) {
            applyCooldown(server, executor, "anvil");
        }
        target.m_213846_(Component.m_237113_("Anvils are falling from above!").m_130940_(ChatFormatting.RED));
        // Copied into an effectively final local so the feedback lambda can capture it.
        int finalSpawned = spawned;
        String targetName = target.m_36316_().getName();
        source.m_288197_(() -> Component.m_237113_("Dropped " + finalSpawned + " anvils over " + targetName + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

}
