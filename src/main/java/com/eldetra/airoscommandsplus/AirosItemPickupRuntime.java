/*
 * Holds the pickup mode last received over the network, starting from the config value when the
 * class loads. It is normalized both on write and on read, so mode() always returns a normalized
 * value.
 */
package com.eldetra.airoscommandsplus;

public final class AirosItemPickupRuntime {
    private static volatile String syncedMode = AirosCommandsConfig.itemPickupMode;

    private AirosItemPickupRuntime() {
    }

    public static void setSyncedMode(String mode) {
        syncedMode = AirosCommandsConfig.normalizeItemPickupMode(mode);
    }

    public static String mode() {
        return AirosCommandsConfig.normalizeItemPickupMode(syncedMode);
    }

    public static boolean isCustomMode() {
        return "custom".equals(mode());
    }
}
