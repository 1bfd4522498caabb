/*
 * Enforces the server's item blacklist by listening to Forge player events and voiding or
 * cancelling any action that involves a blacklisted stack. Every handler first narrows a player
 * taken from the event to a ServerPlayer, so events without one return untouched. The relevant
 * stack then goes through fromEvent, which delegates to isBlacklisted. isBlacklisted reads the
 * feature toggle and the per-server AirosCommandsData on every call, so toggling or editing the
 * list takes effect on the next event. Craft and smelt results are voided and the hands purged,
 * respawn only purges the hands, and the other handlers cancel their event.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents blacklisted items from being crafted, smelted, or useful to players.
 *
 * <p>Intercepts craft/smelt/anvil output, right-click, left-click, attack, item use,
 * block place/break and respawn so a blacklisted item cannot be used.</p>
 *
 * <p>All checks resolve server-side via {@link AirosCommandsData#isItemBlacklisted} so the
 * authoritative source is the server's blacklist set, independent of client state.</p>
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosItemBlacklistEnforcement {

    private AirosItemBlacklistEnforcement() {}

    /** Returns {@code true} when the stack's registry id is on the (non-empty) blacklist. */
    public static boolean isBlacklisted(ServerPlayer player, ItemStack stack) {
        // The feature toggle is checked first, so while it is off even listed ids pass and nothing
        // else is read.
        if (!AirosCommandsConfig.isEnabled("itemblacklist")) {
            return false;
        }
        // A null stack, or one the m_41619_ check flags, counts as allowed before any server or
        // registry access happens.
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        MinecraftServer server = player.m_20194_();
        // With no server reachable from the player there is no saved data to consult, so the stack
        // is allowed.
        if (server == null) {
            return false;
        }
        AirosCommandsData data = AirosCommandsData.get(server);
        // Skips the registry lookup entirely when the list has no entries.
        if (!data.hasBlacklistedItems()) {
            return false;
        }
        // Matching uses only the item's registry id in namespace:path form, so count, NBT and
        // display name play no part; every stack of one item id matches the same entry.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return data.isItemBlacklisted(id.toString());
    }

    /** Shared blacklist check used by the event handlers. */
    private static boolean fromEvent(ServerPlayer player, ItemStack stack) {
        // Single funnel for all handlers, so changing the matching rule in isBlacklisted changes
        // every enforcement point at once.
        return isBlacklisted(player, stack);
    }

    // ── Crafting ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // The result is not cancelled; m_41764_ is called with 0 on the event's own result stack,
        // and purgeHands then empties either hand if it holds a blacklisted stack.
        if (fromEvent(sp, event.getCrafting())) {
            event.getCrafting().m_41764_(0);
            purgeHands(sp);
        }
    }

    // ── Smelting ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onSmelted(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Same handling as crafting, applied to the smelted result stack.
        if (fromEvent(sp, event.getSmelting())) {
            event.getSmelting().m_41764_(0);
            purgeHands(sp);
        }
    }

    // ── Anvil ─────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) {
            return;
        }
        // The anvil update is cancelled if the left input, the right input or the computed output
        // is blacklisted; the checks short-circuit in that order.
        if (fromEvent(sp, event.getLeft()) || fromEvent(sp, event.getRight())
                || fromEvent(sp, event.getOutput())) {
            event.setCanceled(true);
        }
    }

    // ── Right-click use ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // The event's own stack is checked, so an off-hand use is judged by the off-hand item
        // rather than the main hand.
        if (fromEvent(sp, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    /**
     * Block interaction is judged by the stack in the interacting hand, as with right-click item
     * use.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (fromEvent(sp, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    /**
     * Both entity-interaction event forms are cancelled for a blacklisted stack, so neither path
     * runs with it.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (fromEvent(sp, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (fromEvent(sp, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    // ── Attack ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // AttackEntityEvent is judged by the player's m_21205_ stack, not by a stack carried on
        // the event.
        ItemStack held = sp.m_21205_();
        if (fromEvent(sp, held)) {
            event.setCanceled(true);
        }
    }

    // ── Left-click block ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Cancelling stops the left-click on the block while the interacting stack is blacklisted.
        if (fromEvent(sp, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    // ── Block break / place ───────────────────────────────────────────────────

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) {
            return;
        }
        // Breaking is judged by the m_21205_ stack, so a blacklisted item there blocks breaking
        // any block.
        ItemStack held = sp.m_21205_();
        if (fromEvent(sp, held)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        // Both hands are checked, so a blacklisted item in the off hand also blocks placing an
        // allowed block from the main hand.
        ItemStack main = sp.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack off = sp.m_21120_(InteractionHand.OFF_HAND);
        if (fromEvent(sp, main) || fromEvent(sp, off)) {
            event.setCanceled(true);
        }
    }

    // ── Item use ──────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onItemUseTick(LivingEntityUseItemEvent.Tick event) {
        // Tick cancels a use that is already in progress, for example one begun before the item
        // was added to the list; Start below stops new uses.
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (fromEvent(sp, event.getItem())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (fromEvent(sp, event.getItem())) {
            event.setCanceled(true);
        }
    }

    // ── Hurt ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only damage whose m_7639_ entity is a ServerPlayer is considered, and that player's
        // m_21205_ stack decides; damage from any other source passes.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) {
            return;
        }
        ItemStack held = sp.m_21205_();
        if (fromEvent(sp, held)) {
            event.setCanceled(true);
        }
    }

    // ── Respawn safety ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn cancels nothing; it only empties hands that hold blacklisted stacks.
        if (event.getEntity() instanceof ServerPlayer sp) {
            purgeHands(sp);
        }
    }

    /**
     * Empties each hand holding a blacklisted stack; called after a voided craft or smelt and on
     * respawn.
     */
    private static void purgeHands(ServerPlayer player) {
        // Returns before reading either hand while the feature is disabled.
        if (!AirosCommandsConfig.isEnabled("itemblacklist")) {
            return;
        }
        boolean changed = false;
        if (fromEvent(player, player.m_21205_())) {
            // The main-hand slot is replaced with ItemStack.f_41583_ and the change recorded; the
            // off hand is handled the same way below.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            changed = true;
        }
        if (fromEvent(player, player.m_21206_())) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            changed = true;
        }
        if (changed) {
            // m_38946_ on the player's f_36096_ runs only when at least one hand was replaced, so
            // nothing further happens when both hands were allowed.
            player.f_36096_.m_38946_();
        }
    }
}
