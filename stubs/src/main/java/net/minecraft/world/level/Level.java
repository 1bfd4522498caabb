// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import standin.FlatWorld;

/**
 * A dimension: blocks over a flat world ({@link FlatWorld}), entities, time, border, sounds.
 * A client level made with {@link #Level(Level)} shares the server level's storage.
 */
public abstract class Level implements LevelAccessor {
    private static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** Level.OVERWORLD / NETHER / END */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    public static final ResourceKey<Level> NETHER = f_46429_;
    public static final ResourceKey<Level> END = f_46430_;

    private static final ResourceKey<Registry<Biome>> BIOME_REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
    private static final MappedRegistry<Biome> BIOMES = new MappedRegistry<>(BIOME_REGISTRY);
    private static final Map<String, Holder.Reference<Biome>> BIOME_HOLDERS = new HashMap<>();
    /**
     * Only the biome registry can be reached through registryAccess here, and it holds just
     * plains, nether wastes and the end, unlike vanilla's full set of registries.
     */
    private static final RegistryAccess REGISTRY_ACCESS;

    static {
        for (String id : new String[] {"minecraft:plains", "minecraft:nether_wastes", "minecraft:the_end"}) {
            ResourceLocation location = new ResourceLocation(id);
            BIOME_HOLDERS.put(id, BIOMES.m_255290_(ResourceKey.m_135785_(BIOME_REGISTRY, location), new Biome(id)));
        }
        Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
        registries.put(BIOME_REGISTRY, BIOMES);
        REGISTRY_ACCESS = new RegistryAccess(registries);
    }

    /** isClientSide */
    public final boolean f_46443_;
    public final boolean isClientSide;
    protected final ResourceKey<Level> dimension;
    protected final FlatWorld world;
    protected final DimensionType dimensionType;
    protected final MinecraftServer standinServer;
    private final Map<Long, LevelChunk> chunkViews = new ConcurrentHashMap<>();
    private ChunkSource chunkSource;

    protected Level(ResourceKey<Level> dimension, FlatWorld world, boolean clientSide, MinecraftServer server) {
        this.dimension = dimension;
        this.world = world;
        this.f_46443_ = clientSide;
        this.isClientSide = clientSide;
        this.standinServer = server;
        this.dimensionType = new DimensionType(world.minY, world.height, dimension.equals(f_46429_), dimension.equals(f_46428_));
    }

    /** A client-side copy of a level: same dimension, same blocks, entities and time. */
    protected Level(Level mirror) {
        this(mirror.dimension, mirror.world, true, mirror.standinServer);
    }

    /** The block storage and shared state behind this level. */
    public FlatWorld standinWorld() {
        return world;
    }

    // ---- identity -------------------------------------------------------------------------

    /** dimension() */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** getServer(): the server, null on the client. */
    public MinecraftServer m_7654_() {
        return isClientSide ? null : standinServer;
    }

    /** registryAccess() */
    public RegistryAccess m_9598_() {
        return REGISTRY_ACCESS;
    }

    /** getScoreboard() */
    public Scoreboard m_6188_() {
        // A client level also returns the server's scoreboard here, whereas vanilla's client level
        // keeps its own scoreboard.
        return standinServer.m_129896_();
    }

    /** getGameRules() */
    public GameRules m_46469_() {
        return standinServer.m_129900_();
    }

    /** getWorldBorder() */
    public WorldBorder m_6857_() {
        return world.border;
    }

    // ---- time ------------------------------------------------------------------------------

    /** getGameTime() */
    public long m_46467_() {
        return world.gameTime;
    }

    /** getDayTime() */
    public long m_46468_() {
        return world.dayTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public long getDayTime() {
        return m_46468_();
    }

    /** One tick of the level: time goes on, removed entities are dropped. */
    public void standinTick() {
        world.gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_)) {
            world.dayTime++;
        }
        world.entities.removeIf(Entity::m_213877_);
    }

    // ---- blocks ----------------------------------------------------------------------------

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return world.get(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public BlockState getBlockState(BlockPos pos) {
        return m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * Flags are ignored, so no neighbour updates, block-entity handling or client sync happen. A
     * client level always returns false here, while vanilla lets a client level set blocks too.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isClientSide) {
            return false;
        }
        // The chunk is loaded first (ChunkEvent.Load), as getting a chunk to set a block in does.
        standinChunkExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4, false);
        return world.set(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return m_7731_(pos, state, flags);
    }

    /** setBlockAndUpdate(BlockPos, BlockState) */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock(BlockPos, boolean) */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Always writes air. Vanilla writes the block form of the fluid at the position, so water
        // stays in a waterlogged spot, and adds flag 64 when isMoving is set.
        return m_7731_(pos, FlatWorld.air(), 3);
    }

    @Override
    public boolean m_46859_(BlockPos pos) {
        return FlatWorld.isAir(m_8055_(pos));
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return m_46859_(pos);
    }

    @Override
    public int m_141937_() {
        return world.minY;
    }

    @Override
    public int m_151558_() {
        return world.maxY();
    }

    public int getMinBuildHeight() {
        return m_141937_();
    }

    public int getMaxBuildHeight() {
        return m_151558_();
    }

    /** getHeight(Heightmap.Types, int, int): the first free y above the top block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, so every type gives the same surface, unlike vanilla's
        // separate heightmaps.
        return world.surface(x, z);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return m_6924_(type, x, z);
    }

    /** getBrightness(LightLayer, BlockPos): sky light 15 above the surface of a sky-lit dimension, else 0. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Block light is always 0 here. Sky light has no spread or falloff: it is 15 at or above
        // the surface y and 0 below it, even right under an overhang.
        if (layer == LightLayer.SKY) {
            return dimensionType.f_223549_() && pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()) ? 15 : 0;
        }
        return 0;
    }

    /** getBiome(BlockPos): the one biome of the dimension. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return BIOME_HOLDERS.get(world.biome);
    }

    /** clip(ClipContext): the first block the segment enters, or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Unlike vanilla's exact walk through the grid, the segment is sampled 20 times per block.
        // A 3-block ray gives 60 steps, with points 0.05 apart, so a block crossed only at a
        // corner can be missed. The fluid mode is ignored, and apart from COLLIDER skipping blocks
        // with an empty collision shape, every block counts as a full cube.
        int steps = Math.max(1, (int) Math.ceil(length * 20.0D));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockState state = m_8055_(pos);
            if (FlatWorld.isAir(state)) {
                continue;
            }
            if (context.standinBlock() == ClipContext.Block.COLLIDER && state.m_60812_(this, pos).m_83281_()) {
                continue;
            }
            // The hit point is where the segment enters the full unit cube, or the sample point
            // when the segment does not cross it. Vanilla uses the block's real shape.
            Vec3 hit = new AABB(pos).m_82371_(from, to).orElse(at);
            return new BlockHitResult(hit, face(pos, hit), pos, false);
        }
        Direction facing = Math.abs(delta.y) > Math.max(Math.abs(delta.x), Math.abs(delta.z))
                ? (delta.y > 0 ? Direction.DOWN : Direction.UP)
                : Direction.m_122364_(Math.toDegrees(Math.atan2(-delta.x, delta.z))).m_122424_();
        return BlockHitResult.m_82426_(to, facing, BlockPos.m_274446_(to));
    }

    private static Direction face(BlockPos pos, Vec3 hit) {
        double dx = hit.x - pos.m_123341_();
        double dy = hit.y - pos.m_123342_();
        double dz = hit.z - pos.m_123343_();
        double[] dist = {dy, 1 - dy, dz, 1 - dz, dx, 1 - dx};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        int best = 0;
        for (int i = 1; i < dist.length; i++) {
            if (dist[i] < dist[best]) {
                best = i;
            }
        }
        return faces[best];
    }

    // ---- chunks ----------------------------------------------------------------------------

    /** getChunk(int, int): the chunk, which then exists (is loaded). */
    public LevelChunk m_6325_(int x, int z) {
        standinChunkExists(x, z, false);
        return chunkViews.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    /** hasChunk(int, int): true when the chunk exists (was touched or stood near). */
    public boolean m_7232_(int x, int z) {
        return world.exists(x, z);
    }

    /** getChunkSource() */
    public ChunkSource m_7726_() {
        if (chunkSource == null) {
            chunkSource = new ChunkSource(this);
        }
        return chunkSource;
    }

    /** Makes a chunk exist; a server level posts ChunkEvent.Load the first time. */
    public void standinChunkExists(int x, int z, boolean fromDisk) {
        if (world.touch(x, z) && !isClientSide) {
            LevelChunk chunk = chunkViews.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(this, chunk, !fromDisk));
        }
    }

    // ---- sounds and level events -----------------------------------------------------------

    /** playSound(Player, double, double, double, SoundEvent, SoundSource, float, float): recorded on the level. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Nothing is played or sent to players, and the except player is ignored. The sound is
        // only appended as text to the event log shared with client levels.
        world.events.add("sound " + sound.m_11660_() + " " + x + " " + y + " " + z + " " + source + " " + volume + " " + pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, x, y, z, sound, source, volume, pitch);
    }

    /** levelEvent(Player, int, BlockPos, int): recorded on the level. */
    public void m_5898_(Player except, int type, BlockPos pos, int data) {
        // As with sounds, nothing reaches players; the event is only logged as text.
        world.events.add("levelEvent " + type + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + data);
    }

    public void levelEvent(Player except, int type, BlockPos pos, int data) {
        m_5898_(except, type, pos, data);
    }

    /** The sounds and level events recorded so far, oldest first. */
    public List<String> standinEvents() {
        return new ArrayList<>(world.events);
    }

    // ---- entities --------------------------------------------------------------------------

    /** addFreshEntity(Entity): posts EntityJoinLevelEvent; unless cancelled the entity is in the level. */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // Players are never stored in this list. They are added from the server's player list
        // whenever entities are gathered.
        if (!(entity instanceof Player) && !world.entities.contains(entity)) {
            world.entities.add(entity);
        }
        BlockPos pos = entity.m_20183_();
        standinChunkExists(pos.m_123341_() >> 4, pos.m_123343_() >> 4, false);
        return true;
    }

    public boolean addFreshEntity(Entity entity) {
        return m_7967_(entity);
    }

    /** Takes an entity out of the level's list (a discarded one is dropped anyway). */
    public void standinRemoveEntity(Entity entity) {
        world.entities.remove(entity);
    }

    /** players(): the players in this dimension. */
    public List<? extends Player> m_6907_() {
        return standinPlayers();
    }

    protected List<ServerPlayer> standinPlayers() {
        List<ServerPlayer> out = new ArrayList<>();
        if (standinServer == null) {
            return out;
        }
        for (ServerPlayer player : standinServer.m_6846_().m_11314_()) {
            Level level = player.m_9236_();
            if (level != null && level.world == world && !player.m_213877_()) {
                out.add(player);
            }
        }
        return out;
    }

    /** Every live entity of the level, players included. */
    public List<Entity> standinAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.entities) {
            if (!e.m_213877_()) {
                out.add(e);
            }
        }
        out.addAll(standinPlayers());
        return out;
    }

    /** getEntity(int) */
    public Entity m_6815_(int id) {
        for (Entity e : standinAllEntities()) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    public Entity getEntity(int id) {
        return m_6815_(id);
    }

    /** getEntities(Entity except, AABB, Predicate) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standinAllEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) {
                out.add(e);
            }
        }
        return out;
    }

    /** getEntities(Entity except, AABB) */
    public List<Entity> m_45933_(Entity except, AABB box) {
        // Spectators are included here, while vanilla's two-argument getEntities filters them out.
        return m_6249_(except, box, e -> true);
    }

    /** getEntitiesOfClass(Class, AABB, Predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standinAllEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter == null || filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
