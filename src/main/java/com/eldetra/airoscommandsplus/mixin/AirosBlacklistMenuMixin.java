/*
 * Cancels server-side container clicks that involve blacklisted items. First it checks the stack
 * returned by m_142621_. If that is blacklisted, it replaces that stack and calls m_38946_ before
 * cancelling. Then it checks the item in the clicked slot.
 */
package com.eldetra.airoscommandsplus.mixin;

import com.eldetra.airoscommandsplus.AirosItemBlacklistEnforcement;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AirosBlacklistMenuMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void airos$denyBlacklistedMenuClick(
        int slotId,
        int button,
        ClickType clickType,
        Player player,
        CallbackInfo ci
    ) {
        // Client-side menus are left alone, because AirosItemBlacklistEnforcement.isBlacklisted
        // needs a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        if (AirosItemBlacklistEnforcement.isBlacklisted(serverPlayer, menu.m_142621_())) {
            menu.m_142503_(ItemStack.f_41583_);
            menu.m_38946_();
            // Cancelling at HEAD stops the vanilla click body from running at all.
            ci.cancel();
            return;
        }

        // Ids outside f_38839_ have no slot to look up, so after the first check those clicks go
        // ahead unchanged.
        if (slotId < 0 || slotId >= menu.f_38839_.size()) {
            return;
        }

        ItemStack clickedItem = menu.m_38853_(slotId).m_7993_();
        if (AirosItemBlacklistEnforcement.isBlacklisted(serverPlayer, clickedItem)) {
            menu.m_38946_();
            ci.cancel();
        }
    }
}
