// Stand-in host helper: the block storage of one dimension, a small flat world kept in memory.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

/**
 * One dimension's world: flat layers everywhere, with the blocks that were set kept per 16x16x16
 * section. A chunk "exists" once a block in it was set or a player stood near it; existing chunks
 * are the ones saved into region files. Also holds what the level and its client mirror share:
 * entities, time, world border, spawn, and the record of sounds and level events.
 */
public final class FlatWorld {
    public static final int DATA_VERSION = 3465;

    public final String name;
    public final int minY;
    public final int height;
    public final String biome;
    private final String[] layerIds;
    private volatile BlockState[] layerStates;
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    /** Entities other than players, in the order they were added. */
    public final List<Entity> entities = new CopyOnWriteArrayList<>();
    /** Sounds and level events, one line each, e.g. {@code sound minecraft:entity.cow.ambient 1.5 65.0 2.5 NEUTRAL 1.0 1.0}. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final WorldBorder border = new WorldBorder();
    public volatile long gameTime;
    public volatile long dayTime;
    public volatile BlockPos spawn;
    public volatile float spawnAngle;

    private FlatWorld(String name, int minY, int height, String biome, Map<Integer, String> layers, BlockPos spawn) {
        this.name = name;
        this.minY = minY;
        this.height = height;
        this.biome = biome;
        this.layerIds = new String[height];
        for (Map.Entry<Integer, String> e : layers.entrySet()) {
            layerIds[e.getKey() - minY] = e.getValue();
        }
        this.spawn = spawn;
    }

    /** Overworld: bedrock at y -64, stone up to 60, dirt 61..63, grass block at 64; build height -64..319. */
    public static FlatWorld overworld() {
        Map<Integer, String> layers = new HashMap<>();
        layers.put(-64, "minecraft:bedrock");
        for (int y = -63; y <= 60; y++) {
            layers.put(y, "minecraft:stone");
        }
        for (int y = 61; y <= 63; y++) {
            layers.put(y, "minecraft:dirt");
        }
        layers.put(64, "minecraft:grass_block");
        return new FlatWorld("overworld", -64, 384, "minecraft:plains", layers, new BlockPos(0, 65, 0));
    }

    /** Nether: bedrock at 0, netherrack 1..64; build height 0..255. */
    public static FlatWorld nether() {
        Map<Integer, String> layers = new HashMap<>();
        layers.put(0, "minecraft:bedrock");
        for (int y = 1; y <= 64; y++) {
            layers.put(y, "minecraft:netherrack");
        }
        return new FlatWorld("the_nether", 0, 256, "minecraft:nether_wastes", layers, new BlockPos(0, 65, 0));
    }

    /** End: end stone 0..64; build height 0..255. */
    public static FlatWorld end() {
        Map<Integer, String> layers = new HashMap<>();
        for (int y = 0; y <= 64; y++) {
            layers.put(y, "minecraft:end_stone");
        }
        return new FlatWorld("the_end", 0, 256, "minecraft:the_end", layers, new BlockPos(0, 65, 0));
    }

    public int maxY() {
        return minY + height;
    }

    // ---- block ids -------------------------------------------------------------------------

    /** The default state of the block with that id (unknown ids give what the block registry gives). */
    public static BlockState state(String id) {
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
        return block == null ? air() : block.m_49966_();
    }

    public static String id(BlockState state) {
        if (state == null) {
            return "minecraft:air";
        }
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id == null ? "minecraft:air" : id.toString();
    }

    public static BlockState air() {
        return Blocks.f_50016_.m_49966_();
    }

    public static boolean isAir(BlockState state) {
        return state == null || state.m_60795_();
    }

    private BlockState layer(int y) {
        BlockState[] states = layerStates;
        if (states == null) {
            states = new BlockState[height];
            BlockState air = air();
            for (int i = 0; i < height; i++) {
                states[i] = layerIds[i] == null ? air : state(layerIds[i]);
            }
            layerStates = states;
        }
        return states[y - minY];
    }

    // ---- blocks ----------------------------------------------------------------------------

    public static final class Chunk {
        public final int x;
        public final int z;
        private final BlockState[][] sections;

        Chunk(int x, int z, int sectionCount) {
            this.x = x;
            this.z = z;
            this.sections = new BlockState[sectionCount][];
        }
    }

    private static long key(int cx, int cz) {
        return (long) cx & 0xFFFFFFFFL | ((long) cz & 0xFFFFFFFFL) << 32;
    }

    public BlockState get(int x, int y, int z) {
        if (y < minY || y >= maxY()) {
            // Unlike vanilla Level.getBlockState, which gives void air outside the build height,
            // this gives plain air.
            return air();
        }
        Chunk chunk = chunks.get(key(x >> 4, z >> 4));
        if (chunk != null) {
            BlockState[] section = chunk.sections[(y - minY) >> 4];
            if (section != null) {
                return section[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)];
            }
        }
        return layer(y);
    }

    /** Sets a block; the chunk then exists. Returns false outside the build height. */
    public synchronized boolean set(int x, int y, int z, BlockState state) {
        if (y < minY || y >= maxY()) {
            return false;
        }
        Chunk chunk = chunks.computeIfAbsent(key(x >> 4, z >> 4), k -> new Chunk(x >> 4, z >> 4, height >> 4));
        int si = (y - minY) >> 4;
        BlockState[] section = chunk.sections[si];
        if (section == null) {
            section = new BlockState[4096];
            int base = minY + si * 16;
            for (int i = 0; i < 4096; i++) {
                section[i] = layer(base + (i >> 8));
            }
            chunk.sections[si] = section;
        }
        section[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)] = state == null ? air() : state;
        return true;
    }

    /** The first free y above the highest non-air block of the column (minY for an empty column). */
    public int surface(int x, int z) {
        for (int y = maxY() - 1; y >= minY; y--) {
            if (!isAir(get(x, y, z))) {
                return y + 1;
            }
        }
        return minY;
    }

    public boolean exists(int cx, int cz) {
        return chunks.containsKey(key(cx, cz));
    }

    /** Makes the chunk exist; true when it did not before. */
    public boolean touch(int cx, int cz) {
        boolean[] created = {false};
        chunks.computeIfAbsent(key(cx, cz), k -> {
            created[0] = true;
            return new Chunk(cx, cz, height >> 4);
        });
        return created[0];
    }

    public Collection<Chunk> existing() {
        return new ArrayList<>(chunks.values());
    }

    // ---- chunk NBT (vanilla 1.20.1 layout) -------------------------------------------------

    public CompoundTag chunkTag(Chunk chunk) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("DataVersion", DATA_VERSION);
        tag.m_128405_("xPos", chunk.x);
        tag.m_128405_("yPos", minY >> 4);
        tag.m_128405_("zPos", chunk.z);
        tag.m_128359_("Status", "minecraft:full");
        tag.m_128356_("LastUpdate", gameTime);
        // Always written as zero, while vanilla chunks count the ticks players have spent in them.
        tag.m_128356_("InhabitedTime", 0L);
        ListTag sections = new ListTag();
        for (int si = 0; si < height >> 4; si++) {
            sections.add(sectionTag(chunk, si));
        }
        tag.m_128365_("sections", sections);
        int bits = 32 - Integer.numberOfLeadingZeros(height);
        int[] values = new int[256];
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                values[lz * 16 + lx] = surface(chunk.x * 16 + lx, chunk.z * 16 + lz) - minY;
            }
        }
        long[] heights = pack(values, bits);
        CompoundTag heightmaps = new CompoundTag();
        heightmaps.putLongArray("WORLD_SURFACE", heights);
        // Vanilla MOTION_BLOCKING counts only blocks that block motion or hold fluid, while
        // WORLD_SURFACE counts every non-air block. Here both maps get the same heights, taken
        // from the highest non-air block.
        heightmaps.putLongArray("MOTION_BLOCKING", heights.clone());
        tag.m_128365_("Heightmaps", heightmaps);
        // Always an empty list, while vanilla lists the block entities that are in the chunk.
        tag.m_128365_("block_entities", new ListTag());
        return tag;
    }

    private CompoundTag sectionTag(Chunk chunk, int si) {
        CompoundTag section = new CompoundTag();
        section.putByte("Y", (byte) ((minY >> 4) + si));
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new IdentityHashMap<>();
        int[] values = new int[4096];
        BlockState[] stored = chunk.sections[si];
        int base = minY + si * 16;
        for (int i = 0; i < 4096; i++) {
            BlockState state = stored != null ? stored[i] : layer(base + (i >> 8));
            Integer at = index.get(state);
            if (at == null) {
                at = palette.size();
                palette.add(state);
                index.put(state, at);
            }
            values[i] = at;
        }
        CompoundTag blockStates = new CompoundTag();
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) {
            paletteTag.add(BlockStateNbt.write(state));
        }
        blockStates.m_128365_("palette", paletteTag);
        if (palette.size() > 1) {
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            blockStates.putLongArray("data", pack(values, bits));
        }
        section.m_128365_("block_states", blockStates);
        CompoundTag biomes = new CompoundTag();
        ListTag biomePalette = new ListTag();
        biomePalette.add(StringTag.m_129297_(biome));
        biomes.m_128365_("palette", biomePalette);
        section.m_128365_("biomes", biomes);
        return section;
    }

    /** Packs values into longs, 64 / bits per long, no value spanning two longs. */
    static long[] pack(int[] values, int bits) {
        int perLong = 64 / bits;
        long[] out = new long[(values.length + perLong - 1) / perLong];
        long mask = (1L << bits) - 1L;
        for (int i = 0; i < values.length; i++) {
            out[i / perLong] |= ((long) values[i] & mask) << ((i % perLong) * bits);
        }
        return out;
    }

    static int unpack(long[] data, int index, int bits) {
        int perLong = 64 / bits;
        int at = index / perLong;
        return at < data.length ? (int) ((data[at] >>> ((index % perLong) * bits)) & ((1L << bits) - 1L)) : 0;
    }

    /** Puts a saved chunk's blocks back (block properties are not kept). */
    public synchronized void loadChunkTag(CompoundTag tag) {
        int cx = tag.m_128451_("xPos");
        int cz = tag.m_128451_("zPos");
        touch(cx, cz);
        Chunk chunk = chunks.get(key(cx, cz));
        ListTag sections = tag.m_128437_("sections", 10);
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = sections.m_128728_(i);
            int si = section.m_128445_("Y") - (minY >> 4);
            if (si < 0 || si >= height >> 4) {
                continue;
            }
            CompoundTag blockStates = section.m_128469_("block_states");
            ListTag palette = blockStates.m_128437_("palette", 10);
            if (palette.isEmpty()) {
                continue;
            }
            BlockState[] states = new BlockState[palette.size()];
            for (int p = 0; p < states.length; p++) {
                states[p] = BlockStateNbt.read(palette.m_128728_(p));
            }
            long[] data = blockStates.m_128467_("data");
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(Math.max(1, states.length - 1)));
            BlockState[] blocks = new BlockState[4096];
            boolean allLayer = true;
            int base = minY + si * 16;
            for (int b = 0; b < 4096; b++) {
                int p = states.length == 1 ? 0 : unpack(data, b, bits);
                blocks[b] = states[Math.min(p, states.length - 1)];
                if (blocks[b] != layer(base + (b >> 8))) {
                    allLayer = false;
                }
            }
            chunk.sections[si] = allLayer ? null : blocks;
        }
    }

    /** Writes every existing chunk into {@code regionDir}. */
    public void save(Path regionDir) throws IOException {
        Map<ChunkPos, CompoundTag> tags = new HashMap<>();
        for (Chunk chunk : existing()) {
            tags.put(new ChunkPos(chunk.x, chunk.z), chunkTag(chunk));
        }
        if (!tags.isEmpty()) {
            RegionFiles.writeAll(regionDir, tags, System.currentTimeMillis() / 1000L);
        }
    }

    /** Reads back every chunk found in the region files of {@code regionDir}. */
    public void load(Path regionDir) throws IOException {
        if (!Files.isDirectory(regionDir)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> list = Files.list(regionDir)) {
            files = list.filter(p -> p.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca")).toList();
        }
        for (Path file : files) {
            String[] parts = file.getFileName().toString().split("\\.");
            int rx = Integer.parseInt(parts[1]);
            int rz = Integer.parseInt(parts[2]);
            for (int i = 0; i < 1024; i++) {
                CompoundTag tag = RegionFiles.read(regionDir, new ChunkPos(rx * 32 + (i & 31), rz * 32 + (i >> 5)));
                if (tag != null) {
                    loadChunkTag(tag);
                }
            }
        }
    }
}
