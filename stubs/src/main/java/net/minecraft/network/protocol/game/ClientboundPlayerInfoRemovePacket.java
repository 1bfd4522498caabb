// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

/** Removes players from the client's tab list by profile id (the mod builds it by reflection with a List). */
public class ClientboundPlayerInfoRemovePacket implements net.minecraft.network.protocol.Packet<Object> {
    private final List<UUID> profileIds;

    public ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) {
        this.profileIds = List.copyOf(profileIds);
    }

    public List<UUID> profileIds() {
        return profileIds;
    }
}
