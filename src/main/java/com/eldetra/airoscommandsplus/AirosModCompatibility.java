/*
 * Checks whether optional map and symbiote mods are present by asking Forge's loaded-mod list, so
 * callers can switch their integrations on or off without linking to those mods.
 */
package com.eldetra.airoscommandsplus;

import net.minecraftforge.fml.ModList;

/**
 * Which optional mods are loaded, from Forge's loaded-mod list. Every check is false when the
 * mod list is not available yet.
 */
public final class AirosModCompatibility {
    public static final String XAERO_MINIMAP = "xaerominimap";
    /** Xaero's Minimap in its fair-play edition, which registers under its own mod id. */
    public static final String XAERO_MINIMAP_FAIR = "xaerominimapfair";
    public static final String XAERO_WORLD_MAP = "xaeroworldmap";
    public static final String SYMBIOTES_UNLEASHED = "symbiotesunleashed";

    private AirosModCompatibility() {
    }

    /**
     * Returns false rather than failing when ModList.get() gives null, so these checks can run
     * before Forge has built its mod list.
     */
    private static boolean loaded(String modId) {
        ModList list = ModList.get();
        return list != null && list.isLoaded(modId);
    }

    public static boolean hasXaeroMinimap() {
        // Both editions count as the minimap, so either mod id is enough.
        return loaded(XAERO_MINIMAP) || loaded(XAERO_MINIMAP_FAIR);
    }

    public static boolean hasXaeroWorldMap() {
        return loaded(XAERO_WORLD_MAP);
    }

    /** Either of Xaero's map mods. */
    public static boolean hasXaeroMap() {
        return hasXaeroMinimap() || hasXaeroWorldMap();
    }

    public static boolean hasSymbiotesUnleashed() {
        return loaded(SYMBIOTES_UNLEASHED);
    }

    /**
     * The team-only map filtering is only worth running while a Xaero map is there to show
     * tracked players.
     */
    public static boolean isXaeroSoftIntegrationActive() {
        return hasXaeroMap();
    }
}
