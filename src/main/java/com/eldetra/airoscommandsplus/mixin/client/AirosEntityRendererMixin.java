/*
 * Hides player name tags based on the viewer's state and settings while the Airo nametag preset is
 * enabled. Other entities are never affected. The check runs in order: a missing local player, or
 * the viewer's own tag, is always shown. Then come the spectator rule and the depth check.
 * Sneaking players show only when directly targeted. The last step is the m_20177_ test against
 * the local player.
 */
package com.eldetra.airoscommandsplus.mixin.client;

import com.eldetra.airoscommandsplus.AirosCommandsConfig;
import com.eldetra.airoscommandsplus.AirosNametagRuntime;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderer.class)
public abstract class AirosEntityRendererMixin<T extends Entity> {
    @Inject(
        method = "renderNameTag",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void airosCommandsPlus$renderNameTag(
        T entity,
        Component component,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        CallbackInfo ci
    ) {
        // Cancelling at HEAD skips the whole vanilla name tag drawing for this entity.
        if (entity instanceof Player player && !airosCommandsPlus$canShowAiroName(player)) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean airosCommandsPlus$canShowAiroName(Player player) {
        // Without the preset, every tag falls through to vanilla rendering.
        if (!AirosNametagRuntime.isAiroPresetEnabled()) return true;

        Minecraft client = Minecraft.m_91087_();
        Player localPlayer = client.f_91074_;
        if (localPlayer == null || player == localPlayer) return true;

        // When nametagDisableInSpectator is set and m_5833_ holds for the viewer, every other
        // player's tag is hidden.
        if (AirosCommandsConfig.nametagDisableInSpectator && localPlayer.m_5833_()) return false;
        if (AirosNametagRuntime.depthCheckedEnabled() && !localPlayer.m_142582_(player)) return false;

        if (AirosNametagRuntime.targetedSneakNameEnabled() && player.m_6144_()) {
            // A sneaking player's tag needs both a direct crosshair hit and a false m_20177_
            // result. Aiming at a sneaking player therefore does not override that test.
            return airosCommandsPlus$isDirectlyTargeted(client, player) && !player.m_20177_(localPlayer);
        }

        return !player.m_20177_(localPlayer);
    }

    @Unique
    private static boolean airosCommandsPlus$isDirectlyTargeted(Minecraft client, Player player) {
        // The type check comes before the cast, so the cast only runs on an ENTITY hit.
        return client.f_91077_ != null
            && client.f_91077_.m_6662_() == HitResult.Type.ENTITY
            && ((EntityHitResult) client.f_91077_).m_82443_() == player;
    }
}
