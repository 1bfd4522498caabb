// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

/** Shows an entity to the client (Entity.getAddEntityPacket builds it). */
public class ClientboundAddEntityPacket implements net.minecraft.network.protocol.Packet<Object> {
    /**
     * Only id and UUID; the real packet also has type, position.
     */
    private final int id;
    private final UUID uuid;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }
}
