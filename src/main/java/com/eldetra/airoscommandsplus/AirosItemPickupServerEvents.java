/*
 * Listens on the Forge event bus for a player right-clicking an entity. When the itempickup
 * feature is on in custom mode, a server-side main-hand click on an item entity tries a pickup
 * with no range check. A successful pickup cancels the event with SUCCESS so the interaction goes
 * no further.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosItemPickupServerEvents {
    private AirosItemPickupServerEvents() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!AirosCommandsConfig.isEnabled("itempickup") || !AirosCommandsConfig.isCustomItemPickupMode()) {
            return;
        }

        // Forge fires this event once per hand, so only the main hand is handled, which keeps one
        // click to one pickup. The handler also returns when the level's m_5776_ is true.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof ItemEntity itemEntity)) {
            return;
        }

        if (AirosItemPickupHandler.tryPickup(player, itemEntity, false)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
