/*
 * Captures a server player's occupied inventory slots at death and lets the player put them back
 * once with /deathrecover restore. onDeath always discards the player's earlier claim. It takes a
 * snapshot unless one of the player or game-rule checks on that line is true, and keeps that
 * snapshot in the static PENDING map. onDrops then takes the snapshot out of PENDING, removes the
 * drops and stores the snapshot in RecoveryData, which is saved with the world. The status and
 * restore commands read that stored claim, and restore flips its Redeemed flag so each claim works
 * only once.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Command: /deathrecover
 * Usage: /deathrecover — show recovery availability
 * /deathrecover restore — restore last death inventory once
 * Behavior: captures player inventory at death and allows a single restore if the
 * player's inventory is empty; recovery state is persisted without a timeout.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosDeathRecovery {

    private AirosDeathRecovery() {
    }


    /**
     * Holds a snapshot only between a player's death event and the drops event that follows it.
     * onDrops removes the entry whether or not the drops event is cancelled, and the next death
     * also removes it.
     */
    private static final Map<UUID, CompoundTag> PENDING = new HashMap<>();

    /**
     * Keeps at most one claim per player UUID. A newer death replaces or clears the older claim,
     * even one that was already redeemed.
     */
    public static final class RecoveryData extends SavedData {
        private static final String KEY = "airoscommandsplus_death_recovery";
        private final Map<UUID, CompoundTag> claims = new HashMap<>();

        static RecoveryData get(MinecraftServer server) {
            // Passes load and the no-argument constructor as the two factories, under KEY, to the
            // storage reached from the server.
            return server.m_129783_().m_8895_().m_164861_(RecoveryData::load, RecoveryData::new, KEY);
        }

        static RecoveryData load(CompoundTag tag) {
            RecoveryData data = new RecoveryData();
            CompoundTag root = tag.m_128469_("Claims");
            // Claims are keyed by the UUID's string form, as written by m_7176_. A key that
            // UUID.fromString rejects throws IllegalArgumentException and is skipped, so one bad
            // entry is lost without failing the whole load.
            for (String id : root.m_128431_()) {
                try {
                    data.claims.put(UUID.fromString(id), root.m_128469_(id).m_6426_());
                } catch (IllegalArgumentException ignored) {
                }
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag root) {
            CompoundTag claimsTag = new CompoundTag();
            claims.forEach((uuid, claim) -> claimsTag.m_128365_(uuid.toString(), claim.m_6426_()));
            root.m_128365_("Claims", claimsTag);
            return root;
        }

        /**
         * Overwrites any existing claim for the player and calls m_77762_ so the change is
         * recorded.
         */
        void replace(UUID player, CompoundTag claim) {
            claims.put(player, claim.m_6426_());
            m_77762_();
        }

        /**
         * Calls m_77762_ only when a claim was actually removed.
         */
        void clear(UUID player) {
            if (claims.remove(player) != null) m_77762_();
        }

        CompoundTag claim(UUID player) {
            return claims.get(player);
        }
    }

    /**
     * Builds a claim record with an Items list and the DeathId, At and Redeemed fields. Redeemed
     * starts as false and is later read by status and restore.
     */
    private static CompoundTag capture(ServerPlayer player) {
        CompoundTag record = new CompoundTag();
        ListTag slots = new ListTag();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack item = inv.m_8020_(i);
            // Slots that restore would treat as empty are left out, so the list holds only
            // occupied slots.
            if (item.m_41619_()) continue;
            CompoundTag slot = new CompoundTag();
            // The slot index is stored so restore can put each stack back into the same slot; a
            // stack found at index 5 becomes an entry with Slot 5 and goes back to index 5.
            slot.m_128405_("Slot", i);
            slot.m_128365_("Stack", item.m_41739_(new CompoundTag()));
            slots.add(slot);
        }
        record.m_128365_("Items", slots);
        record.m_128362_("DeathId", UUID.randomUUID());
        record.m_128356_("At", System.currentTimeMillis());
        record.m_128379_("Redeemed", false);
        return record;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        // Old pending and stored claims are discarded before any early return below, so a death
        // with no snapshot still removes the previous claim.
        PENDING.remove(id);
        RecoveryData data = RecoveryData.get(player.f_8924_);
        data.clear(id);
        if (player.m_5833_() || player.m_7500_()
                || player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_)) return;
        CompoundTag snapshot = capture(player);
        // Type 10 is the NBT compound tag id. A death with nothing in the inventory creates no
        // pending entry, so onDrops leaves its drops alone.
        if (!snapshot.m_128437_("Items", 10).isEmpty()) PENDING.put(id, snapshot);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removing the entry before the cancel check means a cancelled drops event still uses up
        // the snapshot, and no claim is stored for it.
        CompoundTag pending = PENDING.remove(player.m_20148_());
        if (pending == null || event.isCanceled()) return;
        // Each dropped entity gets m_146870_ and the list is cleared, so the event spawns none of
        // these items; after this the items exist only in the stored claim.
        for (ItemEntity item : event.getDrops()) item.m_146870_();
        event.getDrops().clear();
        RecoveryData.get(player.f_8924_).replace(player.m_20148_(), pending);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Running /deathrecover with no argument behaves exactly like /deathrecover status.
        dispatcher.register(Commands.m_82127_("deathrecover")
                .executes(ctx -> status(ctx.getSource()))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("restore").executes(ctx -> restore(ctx.getSource()))));
    }

    /**
     * Reports one of three states: no claim (gray), already redeemed (gold) or available (gold). A
     * source that is not a player fails in m_81375_ through the declared CommandSyntaxException.
     */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        CompoundTag claim = RecoveryData.get(player.f_8924_).claim(player.m_20148_());
        String message = claim == null ? "No inventory is available from your latest death."
                : claim.m_128471_("Redeemed") ? "Your latest death inventory has already been restored."
                : "Last death inventory is available. Empty all inventory, armor and offhand slots, then use /deathrecover restore.";
        player.m_213846_(Component.m_237113_(message).m_130940_(claim == null ? ChatFormatting.GRAY : ChatFormatting.GOLD));
        return 1;
    }

    private static int restore(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        RecoveryData data = RecoveryData.get(player.f_8924_);
        CompoundTag claim = data.claim(player.m_20148_());
        // A missing claim and a redeemed claim get the same refusal and return 0.
        if (claim == null || claim.m_128471_("Redeemed")) {
            player.m_213846_(Component.m_237113_("No unclaimed death inventory is available.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        Inventory inv = player.m_150109_();
        // Every slot index the inventory reports must be empty, which includes armor and offhand
        // according to the message. This means no current item can be overwritten.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (!inv.m_8020_(i).m_41619_()) {
                player.m_213846_(Component.m_237113_("Recovery denied: empty your entire inventory, including armor and offhand.")
                        .m_130940_(ChatFormatting.RED));
                return 0;
            }
        }
        // Every entry is checked before anything changes. A slot outside the inventory range, a
        // repeated slot or an empty stack returns 0 with no message, and the claim stays
        // unredeemed. For example, two entries that both use Slot 3 stop the restore at the second
        // entry.
        ListTag list = claim.m_128437_("Items", 10);
        Map<Integer, ItemStack> restored = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot < 0 || slot >= inv.m_6643_() || restored.containsKey(slot)) return 0;
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
            if (stack.m_41619_()) return 0;
            restored.put(slot, stack);
        }
        // claim() returns the tag held in the claims map, so setting Redeemed here changes the
        // stored claim. The flag is set before the items are placed.
        claim.m_128379_("Redeemed", true);
        data.m_77762_();
        restored.forEach(inv::m_6836_);
        // After every slot is written, the inventory and the player's f_36095_ menu are both
        // notified so the change takes effect.
        inv.m_6596_();
        player.f_36095_.m_38946_();
        player.m_213846_(Component.m_237113_("Tobin restored your last death inventory. This recovery has been used.")
                .m_130940_(ChatFormatting.GREEN));
        return 1;
    }
}
