/*
 * Keeps depth testing from being turned off while the delayed nametag renderer is flushing.
 */
package com.eldetra.airoscommandsplus.mixin.client;

import com.eldetra.airoscommandsplus.AirosDelayedNametagRenderer;
import com.mojang.blaze3d.systems.RenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderSystem.class, remap = false)
public class AirosRenderSystemMixin {
    @Inject(method = "disableDepthTest", at = @At("HEAD"), cancellable = true)
    private static void airosCommandsPlus$onDisableDepthTest(CallbackInfo ci) {
        // While the flag is set, the call to the static method is cancelled at its head, so the
        // depth-test state it would have changed stays in place.
        if (AirosDelayedNametagRenderer.isFlushing) {
            ci.cancel();
        }
    }
}
