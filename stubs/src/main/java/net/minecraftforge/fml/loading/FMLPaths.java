// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game folder is the host's run folder (set by standin.Host.boot); config lives in its config folder. */
public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static volatile Path gameDir = Paths.get("").toAbsolutePath();

    public Path get() {
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }

    /** Host hook: points GAMEDIR at the run folder and CONFIGDIR at its config folder. */
    public static void standinSetGameDir(Path runDir) {
        gameDir = runDir.toAbsolutePath();
    }
}
