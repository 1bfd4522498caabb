/*
 * Puts a dropped item entity's stack into a server player's inventory and reports whether anything
 * was taken. tryPickup rejects null or m_213877_ entities and can enforce a distance limit. After
 * the insert it fires Forge's item pickup event, adds to a stat and calls m_7938_, each with the
 * amount actually moved.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ForgeEventFactory;

public final class AirosItemPickupHandler {
    private AirosItemPickupHandler() {
    }

    public static boolean tryPickup(ServerPlayer player, ItemEntity itemEntity, boolean checkRange) {
        if (player == null || itemEntity == null || itemEntity.m_213877_()) {
            return false;
        }

        // The configured range is clamped to 2..24: a setting of 30 gives 24, 1 gives 2, and 6
        // stays 6.
        double maxDistance = Math.max(2.0D, Math.min(24.0D, AirosCommandsConfig.itemPickupCustomRange));
        if (checkRange && player.m_20270_(itemEntity) > maxDistance) {
            return false;
        }

        ItemStack entityStack = itemEntity.m_32055_();
        if (entityStack.m_41619_()) {
            itemEntity.m_146870_();
            return false;
        }

        // The count is read and the stack copied before the insert, because the amount taken is
        // the drop in count across m_36054_: 64 before and 40 after gives 24.
        int beforeCount = entityStack.m_41613_();
        ItemStack copy = entityStack.m_41777_();
        boolean added = player.m_150109_().m_36054_(entityStack);
        if (!added) {
            return false;
        }

        int pickedUp = Math.max(0, beforeCount - entityStack.m_41613_());
        if (pickedUp <= 0) {
            return false;
        }

        ItemStack addedStack = copy.m_41777_();
        addedStack.m_41764_(pickedUp);
        ForgeEventFactory.firePlayerItemPickupEvent(player, itemEntity, addedStack);

        player.m_6278_(Stats.f_12984_.m_12902_(addedStack.m_41720_()), pickedUp);
        player.m_7938_(itemEntity, pickedUp);

        // m_146870_ runs only once the stack is used up, so a partial pickup leaves the entity
        // holding the rest.
        if (entityStack.m_41619_()) {
            itemEntity.m_146870_();
        }
        player.f_36096_.m_38946_();
        return true;
    }
}
