package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    /**
     * 20 * 60 = 1200 ticks, which is one minute at the normal 20 ticks per second.
     */
    private static final int ITEM_BLACKLIST_SCAN_TICKS = 20 * 60;

    /**
     * These maps are keyed by player UUID and live only in static memory, so their contents do not
     * survive a server restart.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> BACK_CONFIRM_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, AirosCommandsData.SavedLocation> FROZEN_POSITIONS = new HashMap<>();
    private static final Map<UUID, AirosCommandsData.SavedLocation> AFK_POSITIONS = new HashMap<>();
    private static final Map<UUID, IntimidationState> INTIMIDATION_STATES = new HashMap<>();
    private static final Random RANDOM = new Random();
    /**
     * This counts ticks toward the next blacklist scan.
     */
    private static int itemBlacklistScanTicks = 0;

    private static void playMinecraftSoundAt(ServerLevel level, double x, double y, double z, String soundId, SoundSource source, float volume, float pitch) {
        // Sound ids are always resolved in the minecraft namespace.
        ResourceLocation id = new ResourceLocation("minecraft", soundId);
        Optional<SoundEvent> sound = BuiltInRegistries.f_256894_.m_6612_(id);
        // A sound id missing from the registry plays nothing. A null first argument excludes no
        // player from hearing it.
        sound.ifPresent(soundEvent -> level.m_6263_(null, x, y, z, soundEvent, source, volume, pitch));
    }


    private static void tickIntimidation(MinecraftServer server) {
        if (INTIMIDATION_STATES.isEmpty()) return;
        long now = server.m_129921_();
        // The explicit iterator is needed so entries can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, IntimidationState>> iterator = INTIMIDATION_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, IntimidationState> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            IntimidationState state = entry.getValue();
            // A null lookup means the player is not online. Their state is dropped rather than
            // paused, so logging out ends the intimidation early.
            if (player == null || now >= state.endTick) {
                iterator.remove();
                continue;
            }
            if (now >= state.nextSoundTick) {
                // Alternate between anger and sniff sounds every 40 ticks
                if (state.angerSoundNext) {
                    playWardenSound(player, "entity.warden.angry", 1.4F, 0.9F + RANDOM.nextFloat() * 0.15F);
                    playWardenSound(player, "entity.warden.agitated", 1.1F, 0.9F + RANDOM.nextFloat() * 0.15F);
                } else {
                    playWardenSound(player, "entity.warden.sniff", 1.2F, 0.9F + RANDOM.nextFloat() * 0.15F);
                    playWardenSound(player, "entity.warden.listening_angry", 0.9F, 0.9F + RANDOM.nextFloat() * 0.15F);
                }
                state.angerSoundNext = !state.angerSoundNext;
                // 40 ticks is two seconds at 20 ticks per second. Each firing plays two sounds,
                // and the pitch varies randomly between 0.9 and 1.05.
                state.nextSoundTick = now + 40L;
            }
        }
    }

    private static void playWardenSound(ServerPlayer player, String soundId, float volume, float pitch) {
        ResourceLocation id = new ResourceLocation("minecraft", soundId);
        Optional<SoundEvent> sound = BuiltInRegistries.f_256894_.m_6612_(id);
        // Played at the player's current position in their own level, under the HOSTILE sound
        // source.
        sound.ifPresent(soundEvent -> player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), soundEvent, SoundSource.HOSTILE, volume, pitch));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> itemPickupCommands() {
        // Both modes are admin-only through isAdmin.
        return Commands.m_82127_("itempickup")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("vanilla")
                        .executes(ctx -> setItemPickupMode(ctx.getSource(), "vanilla")))
                .then(Commands.m_82127_("custom")
                        .executes(ctx -> setItemPickupMode(ctx.getSource(), "custom")));
    }

    private static int setItemPickupMode(CommandSourceStack source, String mode) {
        if (!checkEnabled(source, "itempickup")) return 0;
        // The normalized value is stored, synced and echoed, so the message shows the mode
        // actually applied.
        String normalized = AirosCommandsConfig.normalizeItemPickupMode(mode);
        AirosCommandsConfig.setItemPickupMode(normalized);
        // The config is set before the sync, so every client receives the new mode.
        AirosNetwork.syncItemPickupModeToAll(source.m_81377_());
        Component message = Component.m_237113_("Airo item pickup mode set to " + normalized + ".")
                .m_130940_("custom".equals(normalized) ? ChatFormatting.AQUA : ChatFormatting.GREEN);
        source.m_288197_(() -> message, true);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> afkCommands() {
        return Commands.m_82127_("afk")
                .executes(ctx -> afkStatus(ctx.getSource()))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> setAfk(ctx.getSource(), true)))
                .then(Commands.m_82127_("off")
                        .executes(ctx -> setAfk(ctx.getSource(), false)));
    }

    private static int afkStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "afk")) return 0;
        // The player lookup is the call that can throw the declared CommandSyntaxException.
        ServerPlayer player = source.m_81375_();
        source.m_288197_(() -> Component.m_237113_("AFK mode is " + (isAfk(player) ? "ON" : "OFF") + ".")
                .m_130940_(isAfk(player) ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int setAfk(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        if (!checkEnabled(source, "afk")) return 0;
        ServerPlayer player = source.m_81375_();
        if (enabled) {
            if (isAfk(player)) {
                source.m_81352_(Component.m_237113_("AFK mode is already on."));
                return 0;
            }
            // AFK state is just the presence of this snapshot. isAfk checks only the key, and /afk
            // off removes it without moving the player back.
            AFK_POSITIONS.put(player.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(player));
            // The player's motion vector and a float field are zeroed as AFK starts.
            player.m_20334_(0.0D, 0.0D, 0.0D);
            player.f_19789_ = 0.0F;
            player.m_213846_(Component.m_237113_("AFK mode enabled. You cannot move, interact, or take damage until you use /afk off.")
                    .m_130940_(ChatFormatting.GREEN));
            return 1;
        }

        if (!isAfk(player)) {
            source.m_81352_(Component.m_237113_("AFK mode is already off."));
            return 0;
        }
        AFK_POSITIONS.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("AFK mode disabled.")
                .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    private static boolean isAfk(ServerPlayer player) {
        return player != null && AFK_POSITIONS.containsKey(player.m_20148_());
    }

    private static LiteralArgumentBuilder<CommandSourceStack> nametagCommands() {
        return Commands.m_82127_("nametag")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("settings")
                        .then(Commands.m_82127_("airo-preset")
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> setNametagAiroPreset(ctx.getSource(), true)))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> setNametagAiroPreset(ctx.getSource(), false)))));
    }

    private static int setNametagAiroPreset(CommandSourceStack source, boolean enabled) {
        if (!checkEnabled(source, "nametag")) return 0;
        // The config and runtime flag are updated before the loop, so each per-player sync sends
        // the new value.
        AirosCommandsConfig.setNametagAiroPresetEnabled(enabled);
        AirosNametagRuntime.setSyncedAiroPresetEnabled(enabled);
        MinecraftServer server = source.m_81377_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            AirosNetwork.syncNametagPreset(player);
        }
        source.m_288197_(() -> Component.m_237113_("Airo nametag preset is now " + (enabled ? "ON" : "OFF") + ".")
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * The root literal comes from the caller, so the same subtree can be registered under more
     * than one name.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> itemBlacklistCommands(String rootName) {
        return Commands.m_82127_(rootName)
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("hand")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> itemBlacklistHand(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> itemBlacklistList(ctx.getSource())))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("itemid", StringArgumentType.word())
                                .executes(ctx -> itemBlacklistRemove(ctx.getSource(), StringArgumentType.getString(ctx, "itemid")))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> itemBlacklistClear(ctx.getSource())));
    }

    private static int itemBlacklistHand(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        // Only player executors are cooldown-checked; console and other non-player sources skip
        // both the check and the later applyCooldown. The cooldown is applied only after a
        // successful blacklist, so an empty hand costs nothing.
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "itemblacklist")) return 0;

        ItemStack held = target.m_21205_();
        if (held.m_41619_()) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " is not holding an item in their main hand."));
            return 0;
        }

        String itemId = itemId(held);
        AirosCommandsData data = AirosCommandsData.get(server);
        // added is false when the id was already listed, but the purge below still runs, so
        // repeating the command also sweeps up any stacks that appeared since.
        boolean added = data.addBlacklistedItem(itemId);
        int removed = purgeBlacklistedItems(server, data);
        if (executorEntity instanceof ServerPlayer executor) applyCooldown(server, executor, "itemblacklist");
        // The purge replaces inventory slots with the empty stack rather than shrinking the stack,
        // so held still names the original item here even after it was deleted.
        String itemName = held.m_41786_().getString();
        source.m_288197_(() -> Component.m_237113_((added ? "Blacklisted " : "Already blacklisted ") + itemId + " (" + itemName + "). Deleted " + removed + " matching stack(s) from players and dropped items.")
                .m_130940_(ChatFormatting.RED), true);
        return 1;
    }

    private static int itemBlacklistList(CommandSourceStack source) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        Set<String> items = AirosCommandsData.get(source.m_81377_()).getItemBlacklist();
        if (items.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Item blacklist is empty.").m_130940_(ChatFormatting.YELLOW), false);
            // Brigadier result: 0 when the list is empty, otherwise the number of entries.
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Blacklisted items: " + String.join(", ", items)).m_130940_(ChatFormatting.RED), false);
        return items.size();
    }

    private static int itemBlacklistRemove(CommandSourceStack source, String itemId) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        // The typed id is normalized the same way itemId normalizes registry ids, so user input
        // matches the stored form.
        String normalized = AirosCommandsData.normalizeItemId(itemId);
        if (AirosCommandsData.get(source.m_81377_()).removeBlacklistedItem(normalized)) {
            source.m_288197_(() -> Component.m_237113_("Removed " + normalized + " from the item blacklist.").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_(normalized + " is not on the item blacklist."));
        return 0;
    }

    private static int itemBlacklistClear(CommandSourceStack source) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        int removed = AirosCommandsData.get(source.m_81377_()).clearItemBlacklist();
        source.m_288197_(() -> Component.m_237113_("Cleared " + removed + " item blacklist entr" + (removed == 1 ? "y" : "ies") + ".").m_130940_(ChatFormatting.GREEN), true);
        // Returns the number of entries cleared, so clearing an empty blacklist yields 0.
        return removed;
    }

    private static void tickItemBlacklist(MinecraftServer server) {
        if (!AirosCommandsConfig.isEnabled("itemblacklist")) return;
        itemBlacklistScanTicks++;
        // The counter advances only while itemblacklist is enabled, so disabling the feature
        // pauses the scan timer. After reset it waits a full interval again.
        if (itemBlacklistScanTicks < ITEM_BLACKLIST_SCAN_TICKS) return;
        itemBlacklistScanTicks = 0;

        AirosCommandsData data = AirosCommandsData.get(server);
        // The counter has already been reset at this point, so an empty blacklist still starts a
        // new interval.
        if (data.getItemBlacklist().isEmpty()) return;
        purgeBlacklistedItems(server, data);
    }

    /**
     * Returns the number of stacks removed, not the number of items. Online players are handled
     * first, then dropped item entities in every level.
     */
    private static int purgeBlacklistedItems(MinecraftServer server, AirosCommandsData data) {
        int removed = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            removed += purgeBlacklistedFromPlayer(player, data);
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity itemEntity && isBlacklistedStack(data, itemEntity.m_32055_())) {
                    itemEntity.m_146870_();
                    removed++;
                }
            }
        }
        return removed;
    }

    private static int purgeBlacklistedFromPlayer(ServerPlayer player, AirosCommandsData data) {
        int removed = 0;
        // The main inventory and the player's second container are scanned slot by slot, and each
        // matching slot counts as one.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isBlacklistedStack(data, stack)) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                removed++;
            }
        }
        for (int i = 0; i < player.m_36327_().m_6643_(); i++) {
            ItemStack stack = player.m_36327_().m_8020_(i);
            if (isBlacklistedStack(data, stack)) {
                player.m_36327_().m_6836_(i, ItemStack.f_41583_);
                removed++;
            }
        }
        // Both containers are marked changed, and the open menu is refreshed, only when at least
        // one slot was cleared. This applies even if only one of the two containers changed.
        if (removed > 0) {
            player.m_150109_().m_6596_();
            player.m_36327_().m_6596_();
            player.f_36096_.m_38946_();
        }
        return removed;
    }

    private static boolean isBlacklistedStack(AirosCommandsData data, ItemStack stack) {
        // Null and empty stacks never count as blacklisted.
        return stack != null && !stack.m_41619_() && data.isItemBlacklisted(itemId(stack));
    }

    private static String itemId(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // This uses the same normalization as remove and the stored entries, so registry ids and
        // typed ids compare equal.
        return AirosCommandsData.normalizeItemId(id.toString());
    }

    private static int reloadConfig(CommandSourceStack source) {
        AirosCommandsConfig.reload();
        source.m_288197_(() -> Component.m_237113_("Reloaded Airo's Commands+ config.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setCommandEnabled(CommandSourceStack source, String command, boolean enabled) {
        // An unknown key is rejected and the known keys are listed. The key is lowercased only for
        // the confirmation message.
        if (!AirosCommandsConfig.setEnabled(command, enabled)) {
            source.m_81352_(Component.m_237113_("Unknown command key '" + command + "'. Known: " + AirosCommandsConfig.knownCommandsText()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " enabled=" + enabled + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setCommandCooldown(CommandSourceStack source, String command, int seconds) {
        // No range check is done here; seconds is passed to the config as given.
        AirosCommandsConfig.setCooldownSeconds(command, seconds);
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " cooldown to " + seconds + " seconds.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setCommandDelay(CommandSourceStack source, String command, int seconds) {
        AirosCommandsConfig.setDelaySeconds(command, seconds);
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " teleport delay to " + seconds + " seconds.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int setHomeCount(CommandSourceStack source, ServerPlayer target, int amount) {
        AirosCommandsData.get(source.m_81377_()).setHomeLimit(target.m_20148_(), amount);
        // The limit is read back after setting it, so the message shows what was stored rather
        // than the raw requested amount.
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + "'s home limit to " + AirosCommandsData.get(source.m_81377_()).getHomeLimit(target.m_20148_()) + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int resetPlayer(CommandSourceStack source, ServerPlayer target) {
        AirosCommandsData.get(source.m_81377_()).resetPlayer(target.m_20148_());
        // All in-memory per-player maps listed here are cleared alongside the saved data. AFK and
        // intimidation state are left as they are.
        PENDING_TELEPORTS.remove(target.m_20148_());
        PENDING_TPA_REQUESTS.remove(target.m_20148_());
        COOLDOWN_UNTIL_TICK.remove(target.m_20148_());
        BACK_CONFIRM_UNTIL_TICK.remove(target.m_20148_());
        FROZEN_POSITIONS.remove(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Reset Airo's Commands+ data for " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int airoHelp(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Airo's Commands+ help: use /airo commandlist, /airo team help, /homes, /warps, /tpa, /spawn, /rtp, /coords, /rules, /motd.")
                .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int airoCommandList(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Known command keys: " + AirosCommandsConfig.knownCommandsText()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * This reports config values only. It does not check which clients have the mod installed.
     */
    private static int airoFeatureStatus(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Airo feature status:").m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Server commands: ACTIVE. Homes/TPA/warps/teams/wars/claims/item blacklist/smite/anvil/intimidate/bee/prank commands/heal are server-side systems.")
                .m_130940_(ChatFormatting.GREEN), false);
        source.m_288197_(() -> Component.m_237113_("Client helpers require Airo's Commands+ installed on each player's client: chat faces, durability tooltips, clean combat, nametag preset, click-to-pick HUD, and the Airo F3 overlay.")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("Current client-helper config: chatFaces=" + AirosCommandsConfig.airoChatFacesEnabled
                        + ", cleanCombat=" + AirosCommandsConfig.airoCleanCombatEnabled
                        + ", durabilityTooltip=" + AirosCommandsConfig.airoDurabilityTooltipEnabled
                        + ", itemPickupMode=" + AirosCommandsConfig.itemPickupMode
                        + ", nametagPreset=" + AirosCommandsConfig.nametagAiroPresetEnabled
                        + ", f3Overlay=" + AirosCommandsConfig.airoF3MenuEnabled)
                .m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Xaero map integration was removed; vanilla PlayerInfo/tab-list is not modified by Airo map logic.")
                .m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * endTick is fixed at creation. nextSoundTick and angerSoundNext change on every sound cycle.
     */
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
}
