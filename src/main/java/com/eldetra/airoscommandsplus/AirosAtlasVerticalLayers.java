/*
 * Maps dimension ids to the vertical slices the atlas draws and to the block height range of each
 * slice. The nether and "symbiotesunleashed:symbiote_void" get upper, middle and lower layers, and
 * every other dimension has only surface. normalize keeps a requested layer valid for its
 * dimension. The minY and maxY pairs give inclusive height bounds, and the three-argument forms
 * override them for the isBlackExpanse dimension.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.server.level.ServerLevel;

public final class AirosAtlasVerticalLayers {
    public static final String SURFACE = "surface";
    public static final String UPPER = "upper";
    public static final String MIDDLE = "middle";
    public static final String LOWER = "lower";

    private static final String[] LAYERED_ORDER = {UPPER, MIDDLE, LOWER};

    private AirosAtlasVerticalLayers() {
    }

    public static boolean isNether(String dimension) {
        return "minecraft:the_nether".equals(dimension);
    }

    public static boolean isBlackExpanse(String dimension) {
        return "symbiotesunleashed:symbiote_void".equals(dimension);
    }

    public static boolean isLayered(String dimension) {
        return isNether(dimension) || isBlackExpanse(dimension);
    }

    /**
     * Null levels count as not layered.
     */
    public static boolean isLayered(ServerLevel level) {
        return level != null && isLayered(level.m_46472_().m_135782_().toString());
    }

    public static boolean isNether(ServerLevel level) {
        return level != null && isNether(level.m_46472_().m_135782_().toString());
    }

    /**
     * In a layered dimension any unknown layer, including null or "surface", falls back to middle.
     */
    public static String normalize(String dimension, String requested) {
        if (!isLayered(dimension)) {
            return SURFACE;
        }

        if (!UPPER.equals(requested) && !MIDDLE.equals(requested) && !LOWER.equals(requested)) {
            return MIDDLE;
        }
        return requested;
    }

    public static String[] layersFor(String dimension) {
        // Returns a copy so callers cannot change the shared order.
        return isLayered(dimension) ? LAYERED_ORDER.clone() : new String[] {SURFACE};
    }

    public static String label(String layer) {
        return switch (layer) {
            case UPPER -> "Upper";
            case MIDDLE -> "Middle";
            case LOWER -> "Lower";
            default -> "Surface";
        };
    }

    /**
     * Two-argument bounds: upper is 80 to 122, middle 40 to 79, lower max(minBuildHeight, 5) to
     * 39, and maxY clips each top to maxBuildHeight - 1. Any other layer spans the full build
     * height.
     */
    public static int minY(String layer, int minBuildHeight) {
        return switch (layer) {
            case UPPER -> 80;
            case MIDDLE -> 40;
            case LOWER -> Math.max(minBuildHeight, 5);
            default -> minBuildHeight;
        };
    }

    public static int maxY(String layer, int maxBuildHeight) {
        return switch (layer) {
            case UPPER -> Math.min(maxBuildHeight - 1, 122);
            case MIDDLE -> Math.min(maxBuildHeight - 1, 79);
            case LOWER -> Math.min(maxBuildHeight - 1, 39);
            default -> maxBuildHeight - 1;
        };
    }

    /**
     * For the isBlackExpanse dimension, upper is 100 to the top, middle 50 to 99 and lower the
     * bottom to 49; other dimensions use the two-argument bounds.
     */
    public static int minY(String dimension, String layer, int minBuildHeight) {
        if (isBlackExpanse(dimension)) {
            return switch (layer) {
                case UPPER -> 100;
                case MIDDLE -> 50;
                case LOWER -> minBuildHeight;
                default -> minBuildHeight;
            };
        }

        return minY(layer, minBuildHeight);
    }

    public static int maxY(String dimension, String layer, int maxBuildHeight) {
        if (isBlackExpanse(dimension)) {
            return switch (layer) {
                case UPPER -> maxBuildHeight - 1;
                case MIDDLE -> Math.min(maxBuildHeight - 1, 99);
                case LOWER -> Math.min(maxBuildHeight - 1, 49);
                default -> maxBuildHeight - 1;
            };
        }

        return maxY(layer, maxBuildHeight);
    }

    /**
     * Midpoint of the two-argument bounds using integer division. For example, middle with heights
     * 0 and 256 gives (40 + 79) / 2 = 59, and surface with -64 and 320 gives (-64 + 319) / 2 =
     * 127.
     */
    public static int preferredY(String layer, int minBuildHeight, int maxBuildHeight) {
        return (minY(layer, minBuildHeight) + maxY(layer, maxBuildHeight)) / 2;
    }
}
