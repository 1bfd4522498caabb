// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Boss bars shown at the top of the HUD, by boss event id (none are sent in the stand-in). */
public class BossHealthOverlay {
    /**
     * Always empty here, while Minecraft fills it from boss event packets.
     */
    private final Map<UUID, Object> events = new LinkedHashMap<>();
}
