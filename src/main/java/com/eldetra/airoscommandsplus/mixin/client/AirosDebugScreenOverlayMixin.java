/*
 * Adds custom lines from AirosF3Runtime to the two debug-screen text lists. Both hooks act only
 * while AirosF3Runtime.enabled() is true. In replace mode the custom lines are returned instead of
 * the vanilla ones. Otherwise the hooks copy the vanilla lines, add a blank separator, and append
 * a capped number of custom lines.
 */
package com.eldetra.airoscommandsplus.mixin.client;

import com.eldetra.airoscommandsplus.AirosCommandsConfig;
import com.eldetra.airoscommandsplus.AirosF3Runtime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DebugScreenOverlay.class)
public abstract class AirosDebugScreenOverlayMixin {

    /**
     * With require = 0, the game still starts if the target method is not found; the hook is just
     * skipped.
     */
    @Inject(method = "getGameInformation", at = @At("RETURN"), cancellable = true, require = 0)
    private void airoscommandsplus$mergeLeftDebugText(CallbackInfoReturnable<List<String>> cir) {
        if (!AirosF3Runtime.enabled()) return;
        List<String> custom = AirosF3Runtime.leftLines();
        if (AirosCommandsConfig.airoF3ReplaceVanilla) {
            // Replace mode returns the full custom list without the cap that merge mode applies.
            cir.setReturnValue(custom);
            return;
        }
        List<String> original = cir.getReturnValue();
        // A null vanilla result is passed through unchanged.
        if (original == null) return;
        // Copying means the list the original method returned is never modified.
        List<String> combined = new ArrayList<>(original);
        combined.add("");
        // Math.min keeps subList within bounds. With 9 custom lines the first 6 are appended; with
        // 3 lines all 3 are.
        combined.addAll(custom.subList(0, Math.min(6, custom.size())));
        cir.setReturnValue(combined);
    }

    @Inject(method = "getSystemInformation", at = @At("RETURN"), cancellable = true, require = 0)
    private void airoscommandsplus$mergeRightDebugText(CallbackInfoReturnable<List<String>> cir) {
        if (!AirosF3Runtime.enabled()) return;
        List<String> custom = AirosF3Runtime.rightLines();
        if (AirosCommandsConfig.airoF3ReplaceVanilla) {
            cir.setReturnValue(custom);
            return;
        }
        List<String> original = cir.getReturnValue();
        if (original == null) return;
        List<String> combined = new ArrayList<>(original);
        combined.add("");
        // The right side has a cap of 5. For example, 8 custom lines give the first 5.
        combined.addAll(custom.subList(0, Math.min(5, custom.size())));
        cir.setReturnValue(combined);
    }
}
