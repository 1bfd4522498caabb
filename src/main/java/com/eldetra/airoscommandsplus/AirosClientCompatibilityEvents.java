/*
 * On each client tick end, runs the Xaero option lock, then at most once every 21 ticks reloads
 * faction config and, when team-map visibility and the Symbiotes hide override are both on and
 * AirosModCompatibility reports both Xaero map and Symbiotes Unleashed, sets Symbiotes Unleashed's
 * Xaero hide-other-players flag to false by reflection.
 */
package com.eldetra.airoscommandsplus;

import java.lang.reflect.Method;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "airoscommandsplus",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class AirosClientCompatibilityEvents {

    private static int symbioteBridgeCooldown = 0;

    private AirosClientCompatibilityEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        AirosXaeroClientOptionLock.tick();

        // Post-decrement: after the reset to 20, ticks seeing 20 down to 1 return, and the 21st
        // tick sees 0, drops to -1 and runs; the first tick after class load runs at once because
        // the field starts at 0.
        if (symbioteBridgeCooldown-- > 0) {
            return;
        }

        symbioteBridgeCooldown = 20;

        AirosFactionConfig.load();

        if (!AirosFactionConfig.teamMapVisibilityEnabled || !AirosFactionConfig.teamMapDisableSymbiotesGlobalXaeroHide) {
            return;
        }

        if (!AirosModCompatibility.hasXaeroMap() || !AirosModCompatibility.hasSymbiotesUnleashed()) {
            return;
        }

        disableSymbiotesGlobalXaeroHideFlag();
    }

    private static void disableSymbiotesGlobalXaeroHideFlag() {
        try {
            Class<?> state = Class.forName("com.sev.symbiotesunleashed.compat.xaero.XaeroCompatibilityClientState");
            Method setter = state.getMethod("setHideOtherPlayers", boolean.class);
            setter.invoke(null, false);
        } catch (Throwable ignored) {
            // Optional Symbiotes Unleashed bridge disables only its global Xaero player-hide flag.
            // Airo's Commands+ separately filters vanilla player entities/tab list.
        }
    }
}
