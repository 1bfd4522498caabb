// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import standin.FlatWorld;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkCache;

    /** A dimension of the server; its files live in {@code folder} (region/, data/). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, FlatWorld world, Path folder) {
        super(dimension, world, false, server);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.chunkCache = new ServerChunkCache(this);
    }

    /** getServer() */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getChunkSource() */
    @Override
    public ServerChunkCache m_7726_() {
        return chunkCache;
    }

    /** getDataStorage() */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** players() */
    @Override
    public List<ServerPlayer> m_6907_() {
        return standinPlayers();
    }

    public List<ServerPlayer> players() {
        return m_6907_();
    }

    /** getAllEntities() */
    public Iterable<Entity> m_8583_() {
        return standinAllEntities();
    }

    public Iterable<Entity> getAllEntities() {
        return m_8583_();
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        // Finds the entity by walking every entity in order. Minecraft instead looks the UUID up
        // in its entity index, so here the cost grows with the number of entities.
        for (Entity e : standinAllEntities()) {
            if (e.m_20148_().equals(id)) {
                return e;
            }
        }
        return null;
    }

    public Entity getEntity(UUID id) {
        return m_8791_(id);
    }

    /** getSharedSpawnPos() */
    public BlockPos m_220360_() {
        return world.spawn;
    }

    /** getSharedSpawnAngle() */
    public float m_220361_() {
        return world.spawnAngle;
    }

    public BlockPos getSharedSpawnPos() {
        return m_220360_();
    }

    /** setDayTime(long) */
    public void m_8615_(long time) {
        world.dayTime = time;
    }

    public void setDayTime(long time) {
        m_8615_(time);
    }

    /** The players of this level who stand in it, their chunk and the ones around it then exist. */
    public void standinTouchPlayerChunks() {
        // Marks only the 3×3 square of chunks around each player, and only when this method is
        // called. Minecraft keeps chunks out to the view distance loaded as players move.
        for (ServerPlayer player : new ArrayList<>(standinPlayers())) {
            BlockPos pos = player.m_20183_();
            int cx = pos.m_123341_() >> 4;
            int cz = pos.m_123343_() >> 4;
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    standinChunkExists(cx + dx, cz + dz, false);
                }
            }
        }
    }
}
