/*
 * Keeps a client-side cache of 256×256 map tiles stored as raw RGB bytes, keyed by server,
 * dimension, vertical layer and tile coordinate. Drawing and colour lookups read a tile from RAM;
 * on a miss, get reads the disk cache on one background thread and applies the result on the
 * client thread, and a disk miss queues a network request. clientTick sends at most one queued
 * request every 450 ms and every 40 ticks prefetches tiles around the player. accept stores server
 * replies, drops their textures and writes the file in the background. Built textures stay in a
 * capped map until they are evicted or the world changes.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosAtlasTileClient {
    public static final int SIZE = 256;
    private static final int UNLOADED_COLOR = 0xff585858;
    /**
     * Access order is on, so iteration starts at the least recently used texture, and texture()
     * evicts from the front.
     */
    private static final LinkedHashMap<String, ResourceLocation> TEXTURES = new LinkedHashMap<>(128, .75F, true);
    // 0 = full detail, 1 = 1:2, 2 = 1:4, 3 = 1:8
    private static final int MAX_LOD = 3;
    private static final int MAX_GPU_TEXTURES = 4096;
    private static final int MAX_RAM_TILES = 384;
    /**
     * Access-ordered as well, so trim drops the tiles read least recently.
     */
    private static final LinkedHashMap<String, byte[]> TILES = new LinkedHashMap<>(128, .75F, true);
    /**
     * Holds the time a request was sent for a key; pump will not resend that key within 20
     * seconds.
     */
    private static final Map<String, Long> REQUESTED = new HashMap<>();
    private static final Set<String> LOADING = new HashSet<>();
    /**
     * Holds the time a tile was found empty or absent; get will not try that key again for 10
     * seconds.
     */
    private static final Map<String, Long> MISSING = new HashMap<>();
    /**
     * Insertion-ordered FIFO of pending network requests; each value holds the tile x and z.
     */
    private static final LinkedHashMap<String, int[]> QUEUED = new LinkedHashMap<>();
    /**
     * Holds the time a tile's bytes last arrived; invalidate writes 0 for a key.
     */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<>();

    /**
     * A tile needs exactly 196608 bytes and at least one nonzero byte, because an all-black pixel
     * means "not loaded" everywhere in this class.
     */
    private static boolean hasTerrain(byte[] b) {
        if (b == null || b.length != SIZE * SIZE * 3) return false;
        for (byte v : b) if (v != 0) return true;
        return false;
    }

    private static Path previousCache(String d, int x, int z, String suffix) {
        return path(d, currentLayer(), x, z).resolveSibling("t." + x + "." + z + suffix);
    }

    /**
     * With a single thread, cache reads and writes run in the order they were submitted, and the
     * daemon flag lets the JVM exit while it is still busy.
     */
    private static final ExecutorService DISK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "airos-atlas-client-cache");
        t.setDaemon(true);
        return t;
    });
    private static long lastSent;
    private static int backgroundTicks;
    private static String worldIdentity;
    private static String activeLayer = "middle";
    private static long lastLocalRefresh;
    private static String requestContext = "";
    /**
     * NaN means there is no earlier position, which makes clientTick skip its jump check on the
     * first tick.
     */
    private static double priorPlayerX = Double.NaN;
    private static double priorPlayerZ = Double.NaN;

    private AirosAtlasTileClient() {}

    private static String dimension() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? "none" : mc.f_91073_.m_46472_().m_135782_().toString();
    }

    /**
     * Uses hysteresis so the layer does not flicker near a boundary. Outside the black expanse,
     * the middle layer becomes upper at y ≥ 88, and upper only returns to middle below 72, so y =
     * 80 keeps whichever layer is active. Leaving upper or lower always passes through middle
     * first. For example, a jump from upper to y = 20 gives middle on this call and lower on the
     * next.
     */
    private static String currentLayer() {
        Minecraft mc = Minecraft.m_91087_();
        String dimension = dimension();
        if (mc.f_91074_ == null || !AirosAtlasVerticalLayers.isLayered(dimension)) return "surface";
        int y = mc.f_91074_.m_146904_();
        int upperEnter = AirosAtlasVerticalLayers.isBlackExpanse(dimension) ? 108 : 88;
        int upperExit = AirosAtlasVerticalLayers.isBlackExpanse(dimension) ? 92 : 72;
        int lowerEnter = AirosAtlasVerticalLayers.isBlackExpanse(dimension) ? 42 : 31;
        int lowerExit = AirosAtlasVerticalLayers.isBlackExpanse(dimension) ? 57 : 47;
        if ("upper".equals(activeLayer)) {
            if (y < upperExit) activeLayer = "middle";
        } else if ("lower".equals(activeLayer)) {
            if (y > lowerExit) activeLayer = "middle";
        } else if (y >= upperEnter) activeLayer = "upper";
        else if (y <= lowerEnter) activeLayer = "lower";
        else activeLayer = "middle";
        return activeLayer;
    }

    public static String currentLayerLabel() {
        return AirosAtlasVerticalLayers.label(currentLayer());
    }

    public static int currentPlayerY() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? 0 : mc.f_91074_.m_146904_();
    }

    /**
     * Builds the identity from the hex hashCode of the server name, or of "local", followed by the
     * world UUID or "pending".
     */
    private static String server() {
        Minecraft mc = Minecraft.m_91087_();
        String serverName = mc.m_91089_() == null ? "local" : mc.m_91089_().f_105363_;
        return Integer.toUnsignedString(serverName.hashCode(), 16) + "-" +
                (worldIdentity == null ? "pending" : worldIdentity);
    }

    /**
     * Ignores strings that do not parse as a UUID, and does nothing when the id is unchanged. A
     * new id releases every texture and clears all the maps. Setting backgroundTicks to 39 makes
     * the next tick's increment reach 40, so the prefetch runs at once.
     */
    public static void setWorldIdentity(String id) {
        String validId;
        try { validId = UUID.fromString(id).toString(); }
        catch (Exception ignored) { return; }
        if (validId.equals(worldIdentity)) return;
        worldIdentity = validId;
        AirosDistantHorizonsClient.onWorldIdentity(validId);
        for (ResourceLocation location : new ArrayList<>(TEXTURES.values())) Minecraft.m_91087_().m_91097_().m_118513_(location);
        TEXTURES.clear(); TILES.clear(); REQUESTED.clear(); LOADING.clear(); MISSING.clear(); QUEUED.clear(); LAST_UPDATE.clear();
        lastSent = 0L; requestContext = ""; backgroundTicks = 39; lastLocalRefresh = 0L;
    }

    public static String waypointWorld() {
        return worldIdentity == null ? "pending" : server() + "@" + dimension();
    }

    public static String cacheWorld() {
        return worldIdentity == null ? "pending" : server();
    }

    /**
     * All maps and the context prefix checks in get and pump use this key. Because the server
     * identity comes first, entries from another world fail the startsWith test.
     */
    private static String key(String d, String layer, int x, int z) {
        return server() + "|" + d + "|" + layer + "|" + x + "|" + z;
    }

    /**
     * The surface layer leaves the layer out of the file name, so tile (3, -2) gives
     * "t.3.-2.rgb10" on the surface and "t.3.-2.upper.rgb10" on the upper layer. The folder for
     * the dimension is the hex hash of its name.
     */
    private static Path path(String d, String layer, int x, int z) {
        String name = "surface".equals(layer) ? "t." + x + "." + z + ".rgb10" :
                "t." + x + "." + z + "." + layer + ".rgb10";
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config/airoscommandsplus-atlas-cache")
                .resolve(server()).resolve(Integer.toUnsignedString(d.hashCode(), 16)).resolve(name);
    }

    /**
     * Clears REQUESTED so pump will not hold the key for 20 seconds, and clears MISSING so get is
     * not blocked. The tile is queued again only if it is in RAM, has any texture, or lies within
     * two tiles of the player's tile on both axes. For a player at block x = 600 (tile 2), tile 4
     * qualifies and tile 5 does not.
     */
    public static void invalidate(String d, int x, int z) {
        if (!dimension().equals(d)) return;
        String cacheKey = key(d, currentLayer(), x, z);
        REQUESTED.remove(cacheKey);
        MISSING.remove(cacheKey);
        LAST_UPDATE.put(cacheKey, 0L);
        // Keep drawing the existing color until the replacement arrives.
        Minecraft mc = Minecraft.m_91087_();
        boolean visible = TILES.containsKey(cacheKey);
        for (int lod = 0; lod <= MAX_LOD && !visible; lod++)
            visible = TEXTURES.containsKey(cacheKey + "#" + lod + "#color") ||
                    TEXTURES.containsKey(cacheKey + "#" + lod + "#paper");
        if (visible || (mc.f_91074_ != null &&
                Math.abs((long) x - Math.floorDiv(mc.f_91074_.m_146903_(), SIZE)) <= 2 &&
                Math.abs((long) z - Math.floorDiv(mc.f_91074_.m_146907_(), SIZE)) <= 2))
            request(x, z, cacheKey);
    }

    public static void accept(AirosAtlasTileResponse response) {
        // The reply carries the world id, so a new world clears every cache before this tile is
        // stored.
        setWorldIdentity(response.worldId());
        // Responses for another dimension are dropped, as are any whose payload is not exactly 256
        // * 256 * 3 = 196608 bytes, and any whose layer is not one of the dimension's (it names the
        // cache file).
        if (!dimension().equals(response.dimension()) || response.colors().length != SIZE * SIZE * 3
                || !response.layer().equals(AirosAtlasVerticalLayers.normalize(response.dimension(), response.layer()))) return;
        String cacheKey = key(response.dimension(), response.layer(), response.tileX(), response.tileZ());
        byte[] loaded = response.colors();
        // An all-zero reply is not stored. It marks the key missing for 10 seconds instead, so get
        // does not ask again right away.
        if (!hasTerrain(loaded)) { REQUESTED.remove(cacheKey); MISSING.put(cacheKey, System.currentTimeMillis()); return; }
        TILES.put(cacheKey, loaded);
        REQUESTED.remove(cacheKey);
        LOADING.remove(cacheKey);
        MISSING.remove(cacheKey);
        QUEUED.remove(cacheKey);
        LAST_UPDATE.put(cacheKey, System.currentTimeMillis());
        // The textures are released so the next render rebuilds them from the new bytes, while the
        // RAM copy is what stays drawn in the meantime.
        trim();
        releaseTexture(cacheKey);
        Path file = path(response.dimension(), response.layer(), response.tileX(), response.tileZ());
        // The write runs on the disk thread and failures are swallowed; the RAM copy stays in use
        // either way.
        DISK.execute(() -> { try { Files.createDirectories(file.getParent()); Files.write(file, loaded); }
            catch (Exception ignored) {} });
    }

    /**
     * Removes the least recently read tiles until 384 remain. For example, 390 tiles means the
     * first 6 in access order are removed.
     */
    private static void trim() {
        if (TILES.size() <= MAX_RAM_TILES) return;
        Iterator<String> iterator = TILES.keySet().iterator();
        for (int remove = TILES.size() - MAX_RAM_TILES; remove-- > 0 && iterator.hasNext(); ) {
            iterator.next(); iterator.remove();
        }
    }

    /**
     * Covers all eight texture keys for a tile: four LODs times the two styles.
     */
    private static void releaseTexture(String cacheKey) {
        for (int lod = 0; lod <= MAX_LOD; lod++) for (String style : new String[]{"#color", "#paper"}) {
            ResourceLocation old = TEXTURES.remove(cacheKey + "#" + lod + style);
            if (old != null) Minecraft.m_91087_().m_91097_().m_118513_(old);
        }
    }

    /**
     * Picks the largest LOD whose downsample factor does not exceed blocks per pixel, capped at 3.
     * A value of 1.5 gives 0, 2 gives 1, 5 gives 2 (since 8 > 5), and 100 gives 3.
     */
    private static int lodFor(double blocksPerPixel) {
        int lod = 0;
        while (lod < MAX_LOD && (1 << (lod + 1)) <= blocksPerPixel) lod++;
        return lod;
    }

    /**
     * The first matching test picks one of seven parchment base tones from the averaged colour.
     * For example, (60, 70, 140) passes the blue test. The tone is then shifted by brightness
     * relief, clamped to ±7, plus position noise in the range -2 to 1, and finally clamped to
     * 0–255.
     */
    private static int parchmentColor(int rgbRed, int rgbGreen, int rgbBlue, int x, int z, int atlasSize) {
        int red;
        int green;
        int blue;
        if (rgbBlue > rgbRed * 1.12 && rgbBlue > rgbGreen * 1.08 && rgbBlue > 77) {
            red = 0x94; green = 0x99; blue = 0xa1;
        } else if (rgbRed > 188 && rgbGreen > 188 && rgbBlue > 175 &&
                Math.max(rgbRed, Math.max(rgbGreen, rgbBlue)) - Math.min(rgbRed, Math.min(rgbGreen, rgbBlue)) < 52) {
            red = 0xe2; green = 0xda; blue = 0xca;
        } else if (rgbGreen > rgbRed * 1.12 && rgbGreen > rgbBlue * 1.08) {
            red = 0x90; green = 0x8a; blue = 0x68;
        } else if (rgbRed > rgbGreen * 1.30 && rgbRed > rgbBlue * 1.38) {
            red = 0xbf; green = 0x8d; blue = 0x67;
        } else if (Math.abs(rgbRed - rgbGreen) < 24 && Math.abs(rgbGreen - rgbBlue) < 28 && rgbRed < 170) {
            red = 0x9c; green = 0x99; blue = 0x94;
        } else if (rgbRed > rgbGreen * 1.10 && rgbGreen > rgbBlue * 1.10) {
            red = 0xd3; green = 0xba; blue = 0x8d;
        } else {
            red = 0xc6; green = 0xb8; blue = 0x90;
        }

        int light = (rgbRed + rgbGreen + rgbBlue) / 3;
        // For example, a brightness of 200 gives (72)/14 = 5, so the total variation ranges from 3
        // to 6.
        int relief = Math.max(-7, Math.min(7, (light - 128) / 14));
        // Only the low two bits are kept, so int overflow in the products does not matter, and the
        // result is 0 to 3.
        int tiledNoise = ((x * 73 + z * 151 + (x * z) * 13) ^ (x * 19 + z * 37)) & 3;
        int variation = relief + tiledNoise - 2;
        red = Math.max(0, Math.min(255, red + variation));
        green = Math.max(0, Math.min(255, green + variation));
        blue = Math.max(0, Math.min(255, blue + variation));

        // Returns ARGB; texture() swaps red and blue before writing the pixel.
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Codes are 1 for blue-dominant, 3 for bright near-neutral, 2 for green-dominant, 4 for dim
     * near-neutral and 5 for anything else. Zero is left to the array default for empty pixels,
     * and embellishPaper skips it.
     */
    private static byte terrainKind(int red, int green, int blue) {
        if (blue > red * 1.12 && blue > green * 1.08 && blue > 77) return 1;
        if (red > 188 && green > 188 && blue > 175 && Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue)) < 52) return 3;
        if (green > red * 1.12 && green > blue * 1.08) return 2;
        if (Math.abs(red - green) < 24 && Math.abs(green - blue) < 28 && red < 170) return 4;
        return 5;
    }

    /**
     * Reads the pixel with red in the low byte, which matches how texture() writes pixels.
     */
    private static int shiftAbgr(int pixel, int redDelta, int greenDelta, int blueDelta) {
        int alpha = (pixel >>> 24) & 255;
        int blue = (pixel >>> 16) & 255;
        int green = (pixel >>> 8) & 255;
        int red = pixel & 255;
        red = Math.max(0, Math.min(255, red + redDelta));
        green = Math.max(0, Math.min(255, green + greenDelta));
        blue = Math.max(0, Math.min(255, blue + blueDelta));
        return (alpha << 24) | (blue << 16) | (green << 8) | red;
    }

    /**
     * Skips the one-pixel border, so the neighbour indexes ±1 and ±atlasSize never leave the
     * array. Only the interior gets shore ink, directional shading and contour dots.
     */
    private static void embellishPaper(NativeImage image, byte[] kind, int[] light, int atlasSize) {
        int ink = 0xff655c64;
        for (int z = 1; z < atlasSize - 1; z++) for (int x = 1; x < atlasSize - 1; x++) {
            int index = z * atlasSize + x;
            byte type = kind[index];
            if (type == 0) continue;
            // A non-blue cell that touches a blue cell on any side is painted solid ink, which
            // draws a one-pixel outline along blue areas.
            if (type != 1 && (kind[index - 1] == 1 || kind[index + 1] == 1 ||
                    kind[index - atlasSize] == 1 || kind[index + atlasSize] == 1)) {
                image.m_84988_(x, z, ink);
                continue;
            }

            int color = image.m_84985_(x, z);
            if (type == 2) color = shiftAbgr(color, -10, -10, -10);
            if (type == 4) color = shiftAbgr(color, -6, -3, 0);

            // Takes the upper-left three brightness values minus the lower-right three, divided by
            // 10. Sums of 300 and 240 give a shade of 6, clamped to ±8.
            int shade = (light[index - atlasSize - 1] + light[index - atlasSize] + light[index - 1] -
                         light[index + 1] - light[index + atlasSize] - light[index + atlasSize + 1]) / 10;
            shade = Math.max(-8, Math.min(8, shade));
            if (type != 1) color = shiftAbgr(color, shade, shade, shade);

            if (type == 4) {
                boolean contour = Math.abs(light[index] - light[index - 1]) > 6 ||
                        Math.abs(light[index] - light[index + 1]) > 6 ||
                        Math.abs(light[index] - light[index - atlasSize]) > 6 ||
                        Math.abs(light[index] - light[index + atlasSize]) > 6;
                // The (x + z) parity test darkens only every other contour pixel, so contours come
                // out dotted.
                if (contour && ((x + z) & 1) == 0) color = shiftAbgr(color, -10, -8, -6);
            }
            image.m_84988_(x, z, color);
        }
    }

    /**
     * Returns the cached texture for this key, LOD and style, or builds one. At LOD 2 the scale is
     * 4 and the size is 64, so each output pixel averages up to 16 source pixels. Black source
     * pixels are left out of the average, and a fully black block gets a placeholder colour.
     */
    private static ResourceLocation texture(String k, byte[] b, int lod, boolean paper) {
        String textureKey = k + "#" + lod + (paper ? "#paper" : "#color");
        ResourceLocation existing = TEXTURES.get(textureKey); if (existing != null) return existing;
        int scale = 1 << lod, size = SIZE / scale; NativeImage image = new NativeImage(size, size, true);
        byte[] kinds = paper ? new byte[size * size] : null; int[] light = paper ? new int[size * size] : null;
        for (int z = 0; z < size; z++) for (int x = 0; x < size; x++) {
            int rs = 0, gs = 0, bs = 0, count = 0;
            for (int sz = 0; sz < scale; sz++) for (int sx = 0; sx < scale; sx++) {
                // Source bytes are row-major RGB triplets, so pixel (sx, sz) of the full tile
                // starts at (sz * 256 + sx) * 3.
                int i = (((z * scale + sz) * SIZE + (x * scale + sx)) * 3);
                int r = b[i] & 255, g = b[i + 1] & 255, blue = b[i + 2] & 255;
                if ((r | g | blue) != 0) { rs += r; gs += g; bs += blue; count++; }
            }
            if (count == 0) image.m_84988_(x, z, paper ? 0xffaac8d8 : UNLOADED_COLOR);
            else { int r = rs / count, g = gs / count, blue = bs / count; if (paper) { kinds[z * size + x] = terrainKind(r, g, blue); light[z * size + x] = (r * 30 + g * 59 + blue * 11) / 100; }
                int argb = paper ? parchmentColor(r, g, blue, x, z, size) : 0xff000000 | (r << 16) | (g << 8) | blue;
                // Swaps red and blue from ARGB, putting red in the low byte.
                image.m_84988_(x, z, 0xff000000 | ((argb & 255) << 16) | (argb & 0xff00) | ((argb >>> 16) & 255)); }
        }
        if (paper) embellishPaper(image, kinds, light, size);
        ResourceLocation texture = Minecraft.m_91087_().m_91097_().m_118490_("airos_atlas", new DynamicTexture(image));
        TEXTURES.put(textureKey, texture);
        // Releases the least recently used textures above 4096. The texture just added is the most
        // recent, so it is removed last.
        while (TEXTURES.size() > MAX_GPU_TEXTURES) {
            String evicted = TEXTURES.keySet().iterator().next(); ResourceLocation old = TEXTURES.remove(evicted);
            if (old != null) Minecraft.m_91087_().m_91097_().m_118513_(old);
        }
        return texture;
    }

    /**
     * Returns the RAM bytes or null. A null return may start an asynchronous disk read for this
     * key, and LOADING stops a second read from starting.
     */
    private static byte[] get(String d, int x, int z) {
        String k = key(d, currentLayer(), x, z); byte[] b = TILES.get(k); if (b != null) return b;
        if (MISSING.containsKey(k)) { long age = System.currentTimeMillis() - MISSING.get(k); if (age < 10_000) return null; MISSING.remove(k); }
        if (!LOADING.contains(k)) { LOADING.add(k); Path file = path(d, currentLayer(), x, z); DISK.execute(() -> {
            byte[] disk = null; boolean older = false;
            try { if (Files.isRegularFile(file) && Files.size(file) == SIZE * SIZE * 3) {
                byte[] loaded = Files.readAllBytes(file); if (hasTerrain(loaded)) disk = loaded; } } catch (Exception ignored) {}
            byte[] result = disk;
            Minecraft.m_91087_().execute(() -> {
                // Drops a result that finished after the world identity changed, so its bytes
                // never enter the new world's cache.
                if (!k.startsWith(server() + "|")) return;
                LOADING.remove(k);
                // A tile that arrived from the network during the read is kept in place of the
                // disk copy. A disk miss marks the key missing and queues a request.
                if (result != null) { if (!TILES.containsKey(k)) { TILES.put(k, result); LAST_UPDATE.put(k, older ? 0L : System.currentTimeMillis()); trim(); } }
                else if (!TILES.containsKey(k)) { MISSING.put(k, System.currentTimeMillis()); request(x, z, k); }
            });
        }); }
        return null;
    }

    /**
     * floorDiv and floorMod handle negative coordinates: worldX = -1 gives tile -1 and local x
     * 255. Returns null when the tile is not loaded or the pixel is black.
     */
    public static Integer colorAt(int worldX, int worldZ) {
        String d = dimension(); int x = Math.floorDiv(worldX, SIZE), z = Math.floorDiv(worldZ, SIZE);
        byte[] b = get(d, x, z); if (b == null) return null;
        int lx = Math.floorMod(worldX, SIZE), lz = Math.floorMod(worldZ, SIZE), i = (lz * SIZE + lx) * 3;
        int rgb = (b[i] & 255) << 16 | (b[i + 1] & 255) << 8 | (b[i + 2] & 255);
        return rgb == 0 ? null : 0xff000000 | rgb;
    }

    public static void render(GuiGraphics g, double cx, double cz, double scale, int left, int top, int right, int bottom) {
        render(g, cx, cz, scale, left, top, right, bottom, false);
    }

    /**
     * scale is the number of world blocks per screen pixel, and (ox, oz) is the world position of
     * the top-left corner. A 200-pixel width at scale 2 centred on 0 gives ox = -200 and a span of
     * 400, which covers tiles -1 to 0.
     */
    public static void render(GuiGraphics g, double cx, double cz, double scale,
                              int left, int top, int right, int bottom, boolean paperStyle) {
        if (scale <= 0 || right <= left || bottom <= top) return;
        String dim = dimension();
        double ox = cx - ((right - left) * scale / 2.0);
        double oz = cz - ((bottom - top) * scale / 2.0);
        int minX = Math.floorDiv((int) Math.floor(ox), SIZE), minZ = Math.floorDiv((int) Math.floor(oz), SIZE);
        int maxX = Math.floorDiv((int) Math.ceil(ox + (right - left) * scale), SIZE), maxZ = Math.floorDiv((int) Math.ceil(oz + (bottom - top) * scale), SIZE);
        int lod = lodFor(scale);
        int sourceSize = SIZE >> lod;
        g.m_280588_(left, top, right, bottom);
        // Fills the scissored area first, so tiles that are not loaded show the background.
        try { g.m_280509_(left, top, right, bottom, paperStyle ? 0xffd8c8aa : UNLOADED_COLOR); int drawn = 0;
        for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) {
            String tileKey = key(dim, currentLayer(), x, z);
            ResourceLocation texture = TEXTURES.get(tileKey + "#" + lod + (paperStyle ? "#paper" : "#color"));
            if (texture == null) {
                byte[] b = get(dim, x, z);
                if (b == null) continue;
                texture = texture(tileKey, b, lod, paperStyle);
            }
            // Past 4096 tiles, nothing more is drawn, although textures for later tiles may still
            // be built above.
            if (++drawn > 4096) continue;
            double dx = left + ((x * (double) SIZE) - ox) / scale;
            double dz = top + ((z * (double) SIZE) - oz) / scale;
            float drawScale = (float) (SIZE / scale);
            g.m_280168_().m_85836_();
            try {
                g.m_280168_().m_85837_(dx, dz, 0);
                // The texture is sourceSize pixels wide, and this factor stretches it to 256/scale
                // screen pixels. At scale 2 and LOD 1 the factor is 128/128 = 1.
                g.m_280168_().m_85841_(drawScale / sourceSize, drawScale / sourceSize, 1);
                g.m_280163_(texture, 0, 0, 0.0F, 0.0F, sourceSize, sourceSize, sourceSize, sourceSize);
            } finally { g.m_280168_().m_85849_(); }
        } } finally { g.m_280618_(); }
        // Queues loads for the whole visible area after drawing, including tiles skipped above.
        requestViewport((int) Math.floor(ox), (int) Math.floor(oz),
                (int) Math.ceil(ox + (right - left) * scale), (int) Math.ceil(oz + (bottom - top) * scale));
    }

    /**
     * Draws two frames, then the 8×8 face region and its overlay region from a 64×64 skin, scaled
     * to size.
     */
    public static void renderPlayerHead(GuiGraphics g, int x, int y, int size) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        ResourceLocation skin = mc.f_91074_.m_108560_();
        g.m_280509_(x - 2, y - 2, x + size + 2, y + size + 2, 0xff15191d);
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xffffd47d);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(size / 8.0F, size / 8.0F, 1);
        g.m_280163_(skin, 0, 0, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280163_(skin, 0, 0, 40.0F, 8.0F, 8, 8, 64, 64);
        g.m_280168_().m_85849_();
    }

    // Requests tiles nearest the viewport center first.
    public static void requestViewport(int leftX, int topZ, int rightX, int bottomZ) {
        int minX = Math.floorDiv(Math.min(leftX, rightX), SIZE), maxX = Math.floorDiv(Math.max(leftX, rightX), SIZE);
        int minZ = Math.floorDiv(Math.min(topZ, bottomZ), SIZE), maxZ = Math.floorDiv(Math.max(topZ, bottomZ), SIZE);
        int centerX = (minX + maxX) / 2, centerZ = (minZ + maxZ) / 2;
        int maxRadius = Math.max(Math.max(centerX - minX, maxX - centerX), Math.max(centerZ - minZ, maxZ - centerZ));
        // Walks square rings outward from the centre tile, up to 64 rings. For tiles 0 to 4, the
        // order is (2, 2), then its 8 neighbours, then the 16 tiles around those. Tiles outside
        // the bounds are skipped, because the centre rounds toward zero.
        for (int radius = 0; radius <= Math.min(64, maxRadius); radius++) for (int z = centerZ - radius; z <= centerZ + radius; z++)
            for (int x = centerX - radius; x <= centerX + radius; x++) {
                if (Math.max(Math.abs(x - centerX), Math.abs(z - centerZ)) != radius || x < minX || x > maxX || z < minZ || z > maxZ) continue;
                String k = key(dimension(), currentLayer(), x, z);
                if (!TILES.containsKey(k) && !LOADING.contains(k)) get(dimension(), x, z);
            }
    }

    /**
     * Every 8 seconds, this re-queues the player's tile and its four edge neighbours if they have
     * data or a LOD 0 texture. Clearing REQUESTED lets pump send them despite its 20-second
     * window.
     */
    private static void refreshNearbySingleplayer(int blockX, int blockZ) {
        Minecraft mc = Minecraft.m_91087_();
        if (!mc.m_257720_() || worldIdentity == null) return;
        long now = System.currentTimeMillis();
        // Periodically re-request the tiles around the player that are already shown,
        // without removing the previous texture.
        if (now - lastLocalRefresh < 8_000L) return;
        lastLocalRefresh = now;
        int centerX = Math.floorDiv(blockX, SIZE), centerZ = Math.floorDiv(blockZ, SIZE);
        for (int[] offset : new int[][]{{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int x = centerX + offset[0], z = centerZ + offset[1];
            String k = key(dimension(), currentLayer(), x, z);
            if (TILES.containsKey(k) || TEXTURES.containsKey(k + "#0#color") || TEXTURES.containsKey(k + "#0#paper")) {
                REQUESTED.remove(k);
                request(x, z, k);
            }
        }
    }

    /**
     * Duplicates are ignored, and new keys are dropped once 1536 are pending.
     */
    private static void request(int x, int z, String k) {
        if (QUEUED.size() >= 1536 || QUEUED.containsKey(k)) return;
        QUEUED.put(k, new int[]{x, z});
    }

    /**
     * Sends at most one request per call, and only after 450 ms since the last one. The head entry
     * is removed even when it is then skipped for being from an old context or inside its
     * 20-second window, so it is dropped rather than requeued.
     */
    private static void pump() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.m_91403_() == null) return;
        long now = System.currentTimeMillis();
        if (now - lastSent < 450L || QUEUED.isEmpty()) return;
        String context = server() + "|" + dimension() + "|" + currentLayer() + "|";
        String k = QUEUED.keySet().iterator().next();
        int[] loc = QUEUED.remove(k);
        if (!k.startsWith(context)) return;
        if (now - REQUESTED.getOrDefault(k, 0L) < 20_000L) return;
        REQUESTED.put(k, now); lastSent = now;
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasTileRequest(dimension(), currentLayer(), loc[0], loc[1]));
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so each tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91403_() == null) return;
        String context = server() + "|" + dimension() + "|" + currentLayer() + "|";
        // A change of server, dimension or layer discards all pending work for the old context.
        if (!context.equals(requestContext)) {
            requestContext = context;
            QUEUED.clear();
            REQUESTED.clear();
            LOADING.clear();
            MISSING.clear();
            lastSent = 0L;
        }

        double playerX = mc.f_91074_.m_20185_();
        double playerZ = mc.f_91074_.m_20189_();
        // After a large jump, drop pending requests so tiles around the new position come first.
        if (Double.isFinite(priorPlayerX) &&
                (Math.abs(playerX - priorPlayerX) > 128.0 || Math.abs(playerZ - priorPlayerZ) > 128.0)) {
            QUEUED.clear();
            REQUESTED.clear();
            lastSent = 0L;
        }
        priorPlayerX = playerX;
        priorPlayerZ = playerZ;
        pump();
        // The 768-block square around the player spans about four tiles per axis. At px = 0, that
        // is tiles -2 to 1.
        if (++backgroundTicks % 40 != 0) return;
        int px = mc.f_91074_.m_146903_(), pz = mc.f_91074_.m_146907_();
        requestViewport(px - 384, pz - 384, px + 384, pz + 384);
        refreshNearbySingleplayer(px, pz);
    }

    /**
     * Logout releases every texture and resets all state, including the world identity and the
     * active layer.
     */
    @SubscribeEvent public static void disconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        for (ResourceLocation location : new ArrayList<>(TEXTURES.values())) Minecraft.m_91087_().m_91097_().m_118513_(location);
        TEXTURES.clear(); TILES.clear(); LOADING.clear(); MISSING.clear(); QUEUED.clear(); LAST_UPDATE.clear(); REQUESTED.clear();
        lastSent = 0L; backgroundTicks = 0; requestContext = ""; priorPlayerX = Double.NaN; priorPlayerZ = Double.NaN; worldIdentity = null;
        lastLocalRefresh = 0L; activeLayer = "middle";
    }
}
