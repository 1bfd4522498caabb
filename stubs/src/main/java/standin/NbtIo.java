// Stand-in host helper: the vanilla binary NBT layout (named root tag), gzip-compressed for files.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    // ---- files (gzip) ----

    /** Writes the compound gzip-compressed to the file, through a temporary file so a crash leaves the old one. */
    public static void write(CompoundTag tag, Path file) throws IOException {
        // Here write and read gzip the file, unlike vanilla NbtIo, where write and read work
        // uncompressed and only writeCompressed and readCompressed use gzip.
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            writeCompressed(tag, out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reads a gzip-compressed compound from the file. */
    public static CompoundTag read(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        writeUncompressed(tag, (DataOutput) data);
        data.flush();
        data.close();
    }

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return readUncompressed((DataInput) data);
    }

    // ---- raw streams (region chunks wrap these in zlib themselves) ----

    public static void writeUncompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        writeUncompressed(tag, (DataOutput) data);
        data.flush();
    }

    public static CompoundTag readUncompressed(InputStream in) throws IOException {
        return readUncompressed((DataInput) new DataInputStream(in));
    }

    /** Writes the root compound as a named tag with an empty name. */
    public static void writeUncompressed(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag readUncompressed(DataInput in) throws IOException {
        // Only nesting depth is limited; there is no NbtAccounter byte quota, so no read here
        // fails for being too large.
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag, found type " + type);
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    // ---- payloads ----

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_END -> {
            }
            case Tag.TAG_BYTE -> out.writeByte(((ByteTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((ShortTag) tag).getAsShort());
            case Tag.TAG_INT -> out.writeInt(((IntTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((LongTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((FloatTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((DoubleTag) tag).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsByteArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.isEmpty() ? Tag.TAG_END : list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) {
                    writePayload(element, out);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    writePayload(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(a.length);
                for (int v : a) {
                    out.writeInt(v);
                }
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsLongArray();
                out.writeInt(a.length);
                for (long v : a) {
                    out.writeLong(v);
                }
            }
            default -> throw new IOException("Unknown tag type " + tag.getId());
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            // Vanilla throws a RuntimeException with this message; here it is an IOException, so
            // callers catching only IOException see it too.
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = length(in);
                if (elementType == Tag.TAG_END && size > 0) {
                    // Vanilla reports a missing list element type with a RuntimeException; here it
                    // is an IOException.
                    throw new IOException("Missing type on ListTag");
                }
                List<Tag> elements = new ArrayList<>(Math.min(size, 4096));
                for (int i = 0; i < size; i++) {
                    elements.add(readPayload(elementType, in, depth + 1));
                }
                return new ListTag(elements, size == 0 ? Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte child;
                while ((child = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(child, in, depth + 1));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            // Vanilla has no such check, so a negative array length surfaces there as a
            // NegativeArraySizeException; here it is an IOException.
            throw new IOException("Negative NBT length " + n);
        }
        return n;
    }
}
