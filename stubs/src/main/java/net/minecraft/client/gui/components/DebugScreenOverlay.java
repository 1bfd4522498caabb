// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/** The F3 screen: left (game) and right (system) text columns; target of the mod's F3 mixin. */
public class DebugScreenOverlay {
    private final Minecraft minecraft;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    protected List<String> getGameInformation() {
        List<String> lines = new ArrayList<>();
        // Only the version line and the player position are produced; Minecraft lists many more
        // lines.
        lines.add("Minecraft 1.20.1");
        if (minecraft.f_91074_ != null) {
            lines.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f",
                    minecraft.f_91074_.m_20185_(), minecraft.f_91074_.m_20186_(), minecraft.f_91074_.m_20189_()));
        }
        return lines;
    }

    protected List<String> getSystemInformation() {
        List<String> lines = new ArrayList<>();
        lines.add("Java: " + System.getProperty("java.version"));
        return lines;
    }
}
