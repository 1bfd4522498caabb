/*
 * Combines the network-synced nametag preset flag with the local config flag. Because
 * isAiroPresetEnabled ORs them, a synced false cannot turn off a preset enabled in config. The
 * depth-checked and targeted sneak name options each need the preset and their own config flag.
 */
package com.eldetra.airoscommandsplus;

public final class AirosNametagRuntime {
    private static volatile boolean syncedAiroPresetEnabled = AirosCommandsConfig.nametagAiroPresetEnabled;

    private AirosNametagRuntime() {
    }

    public static boolean isAiroPresetEnabled() {
        return syncedAiroPresetEnabled || AirosCommandsConfig.nametagAiroPresetEnabled;
    }

    public static void setSyncedAiroPresetEnabled(boolean enabled) {
        syncedAiroPresetEnabled = enabled;
    }

    public static boolean depthCheckedEnabled() {
        return isAiroPresetEnabled() && AirosCommandsConfig.nametagDepthCheckedEnabled;
    }

    public static boolean targetedSneakNameEnabled() {
        return isAiroPresetEnabled() && AirosCommandsConfig.nametagRequireTargetWhileSneaking;
    }
}
