// Stand-in host helper: region files (r.X.Z.mca) in the real layout, chunk NBT inside.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/**
 * A region file holds 32x32 chunks: an 8 KiB header (1024 sector offsets, then 1024 timestamps),
 * then 4 KiB sectors. Each chunk is stored as a 4-byte length, one compression byte (2 = zlib) and
 * the chunk's binary NBT.
 */
public final class RegionFiles {
    private static final int SECTOR = 4096;

    private RegionFiles() {
    }

    public static Path file(Path regionDir, int chunkX, int chunkZ) {
        return regionDir.resolve("r." + Math.floorDiv(chunkX, 32) + "." + Math.floorDiv(chunkZ, 32) + ".mca");
    }

    /** Reads one chunk's NBT, or null when the region file or the chunk is absent. */
    public static synchronized CompoundTag read(Path regionDir, ChunkPos pos) throws IOException {
        Path file = file(regionDir, pos.f_45578_, pos.f_45579_);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < 2L * SECTOR) {
                return null;
            }
            int index = (pos.f_45578_ & 31) + (pos.f_45579_ & 31) * 32;
            raf.seek(index * 4L);
            int location = raf.readInt();
            if (location == 0) {
                return null;
            }
            long offset = (long) (location >>> 8) * SECTOR;
            raf.seek(offset);
            int length = raf.readInt();
            if (length <= 1) {
                return null;
            }
            // Minecraft sets the 128 bit of this byte for a chunk kept in a separate .mcc file;
            // this stub does not handle that bit and rejects such a chunk as an unknown
            // compression.
            int type = raf.readUnsignedByte();
            byte[] data = new byte[length - 1];
            raf.readFully(data);
            byte[] raw;
            if (type == 2) {
                raw = readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
            } else if (type == 1) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
            } else if (type == 3) {
                raw = data;
            } else {
                throw new IOException("Unknown chunk compression " + type + " in " + file);
            }
            return fromRaw(raw);
        }
    }

    /** Writes the chunks of one dimension into its region folder, one file per 32x32 area. */
    public static synchronized void writeAll(Path regionDir, Map<ChunkPos, CompoundTag> chunks, long timestamp) throws IOException {
        Map<String, Map<Integer, byte[]>> byFile = new HashMap<>();
        Map<String, Path> paths = new HashMap<>();
        for (Map.Entry<ChunkPos, CompoundTag> e : chunks.entrySet()) {
            ChunkPos pos = e.getKey();
            Path file = file(regionDir, pos.f_45578_, pos.f_45579_);
            String key = file.getFileName().toString();
            paths.put(key, file);
            byFile.computeIfAbsent(key, k -> new HashMap<>()).put((pos.f_45578_ & 31) + (pos.f_45579_ & 31) * 32, toRaw(e.getValue()));
        }
        Files.createDirectories(regionDir);
        for (Map.Entry<String, Map<Integer, byte[]>> e : byFile.entrySet()) {
            Path file = paths.get(e.getKey());
            Map<Integer, byte[]> entries = new HashMap<>();
            // Chunks already in the file and not rewritten now are kept.
            if (Files.isRegularFile(file)) {
                for (int i = 0; i < 1024; i++) {
                    if (!e.getValue().containsKey(i)) {
                        byte[] old = readRawEntry(file, i);
                        if (old != null) {
                            entries.put(i, old);
                        }
                    }
                }
            }
            entries.putAll(e.getValue());
            writeFile(file, entries, timestamp);
        }
    }

    private static byte[] readRawEntry(Path file, int index) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < 2L * SECTOR) {
                return null;
            }
            raf.seek(index * 4L);
            int location = raf.readInt();
            if (location == 0) {
                return null;
            }
            raf.seek((long) (location >>> 8) * SECTOR);
            int length = raf.readInt();
            int type = raf.readUnsignedByte();
            byte[] data = new byte[length - 1];
            raf.readFully(data);
            return type == 2 ? readAll(new InflaterInputStream(new ByteArrayInputStream(data)))
                    : type == 1 ? readAll(new GZIPInputStream(new ByteArrayInputStream(data))) : data;
        }
    }

    private static void writeFile(Path file, Map<Integer, byte[]> rawEntries, long timestamp) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(2 * SECTOR);
        int sector = 2;
        for (int i = 0; i < 1024; i++) {
            byte[] raw = rawEntries.get(i);
            if (raw == null) {
                continue;
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write(raw);
            }
            byte[] data = zipped.toByteArray();
            int total = 5 + data.length;
            int sectors = (total + SECTOR - 1) / SECTOR;
            ByteBuffer entry = ByteBuffer.allocate(sectors * SECTOR);
            entry.putInt(data.length + 1);
            entry.put((byte) 2);
            entry.put(data);
            body.write(entry.array());
            // Minecraft moves a chunk that needs 256 or more sectors to a separate .mcc file; this
            // stub always writes it inline and only caps the sector count in the header at 255.
            header.putInt(i * 4, sector << 8 | Math.min(sectors, 255));
            header.putInt(SECTOR + i * 4, (int) timestamp);
            sector += sectors;
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (var out = Files.newOutputStream(tmp)) {
            out.write(header.array());
            body.writeTo(out);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The uncompressed binary NBT of a tag. */
    static byte[] toRaw(CompoundTag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeUncompressed(tag, out);
        return out.toByteArray();
    }

    static CompoundTag fromRaw(byte[] raw) throws IOException {
        return NbtIo.readUncompressed(new ByteArrayInputStream(raw));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
