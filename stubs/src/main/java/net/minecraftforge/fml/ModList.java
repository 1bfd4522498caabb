// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.fml;

/** The host loads exactly one mod: this one. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final String LOADED_MOD = "airoscommandsplus";

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // True only for this one id, while Forge checks every mod it has loaded.
        return LOADED_MOD.equals(modId);
    }
}
