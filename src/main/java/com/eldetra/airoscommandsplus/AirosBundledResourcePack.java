/*
 * Finds the server resource ZIP packed inside the mod JAR and opens it from the classpath,
 * alongside its file name, pack id and fixed SHA256 and size constants.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;

public final class AirosBundledResourcePack {
    public static final String RESOURCE =
        "/assets/airoscommandsplus/bundled/Airos_Server_Resource_1.20.1.zip";
    public static final String FILE_NAME = "Airos_Server_Resource_1.20.1.zip";
    public static final String PACK_ID = "file/" + FILE_NAME;
    public static final String SHA256 =
        "d223b417b5043fb348fd39758b0ffc063ce0667813e53e1636d5173f00768a8c";
    public static final long SIZE_BYTES = 221L;

    private AirosBundledResourcePack() {
    }

    /**
     * Checks only that the resource is present, without opening it.
     */
    public static boolean isAvailable() {
        return AirosBundledResourcePack.class.getResource(RESOURCE) != null;
    }

    /**
     * Throws instead of returning null when the ZIP is absent; the caller owns the returned stream
     * and must close it.
     */
    public static InputStream open() {
        InputStream stream = AirosBundledResourcePack.class.getResourceAsStream(RESOURCE);

        if (stream == null) {
            throw new IllegalStateException(
                "Required Airo's Server Resource ZIP was not bundled in Commands+ JAR");
        }

        return stream;
    }
}
