/*
 * Mod entry point: the constructor loads the config and defers packet registration and the
 * LuckPerms startup check to common setup.
 */
package com.eldetra.airoscommandsplus;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AirosCommandsPlus.MOD_ID)
public class AirosCommandsPlus {
    public static final String MOD_ID = "airoscommandsplus";
    public static final String DISPLAY_NAME = "Airo's Commands+";

    public AirosCommandsPlus() {
        AirosStartupDiagnostics.run("loading config", AirosCommandsConfig::load);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onCommonSetup);
        System.out.println("[Airo's Commands+] CONSTRUCT complete; network setup deferred to FMLCommonSetupEvent.");
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs both steps on the main thread after parallel setup, and
        // AirosStartupDiagnostics.run wraps each step with its own label.
        event.enqueueWork(() -> {
            AirosStartupDiagnostics.run("registering network packets", AirosNetwork::register);
            AirosStartupDiagnostics.run("checking stale LuckPerms config", AirosLuckPermsHandlerFix::applyStartupFix);
        });
    }
}
