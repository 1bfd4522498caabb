// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public class DataFixers {
    private static DataFixer fixer;

    /** getDataFixer(): the game's data fixer (nothing to fix in the stand-in). */
    public static synchronized DataFixer m_14512_() {
        if (fixer == null) {
            // Overrides nothing; the game's fixer carries every version's schemas and fixes.
            fixer = new DataFixer() {
            };
        }
        return fixer;
    }

    public static DataFixer getDataFixer() {
        return m_14512_();
    }
}
