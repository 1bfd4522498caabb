// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

/** Tells the client to forget entities by id (the mod builds it by reflection with an int[]). */
public class ClientboundRemoveEntitiesPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final int[] entityIds;

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = entityIds.clone();
    }

    /**
     * The real getter returns an IntList instead.
     */
    public int[] getEntityIds() {
        return entityIds.clone();
    }
}
