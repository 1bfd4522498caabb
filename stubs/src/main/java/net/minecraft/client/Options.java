// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Client options, kept in options.txt in the game folder (key:value lines). */
public class Options {
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    /** keyChat */
    public final KeyMapping f_92098_ = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, "key.categories.multiplayer");
    /** keyPlayerList (Tab) */
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    /** keyCommand */
    public final KeyMapping f_92103_ = new KeyMapping("key.command", InputConstants.Type.KEYSYM, 47, "key.categories.multiplayer");
    /** keyMappings: the vanilla ones; RegisterKeyMappingsEvent appends the mods' ones. */
    public KeyMapping[] f_92059_ = {f_92096_, f_92095_, f_92092_, f_92098_, f_92099_, f_92103_};
    /** hideGui (F1) */
    public boolean f_92062_;
    /** resourcePacks: selected pack ids. */
    public List<String> f_92117_ = new ArrayList<>(List.of("vanilla"));

    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>("options.chat.line_spacing", 0.0D);
    private final OptionInstance<Double> chatScale = new OptionInstance<>("options.chat.scale", 1.0D);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("options.graphics", GraphicsStatus.FANCY);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>("options.biomeBlendRadius", 2);
    private final Path optionsFile;
    private final Map<String, String> savedKeys = new HashMap<>();

    public Options(File gameDirectory) {
        this.optionsFile = gameDirectory.toPath().resolve("options.txt");
        m_92140_();
    }

    /** guiScale (0 = auto) */
    public OptionInstance<Integer> m_231928_() {
        return guiScale;
    }

    /** chatLineSpacing */
    public OptionInstance<Double> m_232101_() {
        return chatLineSpacing;
    }

    /** chatScale */
    public OptionInstance<Double> m_232104_() {
        return chatScale;
    }

    /** graphicsMode */
    public OptionInstance<GraphicsStatus> m_232060_() {
        return graphicsMode;
    }

    /** biomeBlendRadius */
    public OptionInstance<Integer> m_232121_() {
        return biomeBlendRadius;
    }

    /** load: reads options.txt if present; key lines apply to the mappings known now. */
    public void m_92140_() {
        if (!Files.exists(optionsFile)) {
            KeyMapping.m_90854_();
            return;
        }
        Map<String, String> values = new HashMap<>();
        try {
            for (String line : Files.readAllLines(optionsFile, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    values.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to load options: " + e);
            KeyMapping.m_90854_();
            return;
        }
        try {
            if (values.containsKey("guiScale")) {
                guiScale.m_231514_(Integer.parseInt(values.get("guiScale").trim()));
            }
        } catch (NumberFormatException ignored) {
        }
        if (values.containsKey("resourcePacks")) {
            f_92117_ = parseList(values.get("resourcePacks"));
        }
        // hideGui is read from the file and saved to it here, while the game keeps it only for the
        // running session.
        if (values.containsKey("hideGui")) {
            f_92062_ = Boolean.parseBoolean(values.get("hideGui").trim());
        }
        savedKeys.clear();
        values.forEach((name, value) -> {
            if (name.startsWith("key_")) {
                savedKeys.put(name.substring(4), value.trim());
            }
        });
        standinApplySavedKeys();
    }

    /** Host: gives the saved keys to the mappings known now (mods register theirs after the load). */
    public void standinApplySavedKeys() {
        for (KeyMapping mapping : f_92059_) {
            String saved = savedKeys.get(mapping.m_90860_());
            if (saved != null) {
                mapping.m_90848_(keyByName(saved));
            }
        }
        KeyMapping.m_90854_();
    }

    /** save: writes options.txt. */
    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        lines.add("guiScale:" + guiScale.m_231551_());
        lines.add("hideGui:" + f_92062_);
        StringBuilder packs = new StringBuilder("[");
        for (int i = 0; i < f_92117_.size(); i++) {
            packs.append(i == 0 ? "" : ",").append('"').append(f_92117_.get(i)).append('"');
        }
        lines.add("resourcePacks:" + packs.append(']'));
        for (KeyMapping mapping : f_92059_) {
            lines.add("key_" + mapping.m_90860_() + ":" + mapping.getKey().m_84874_());
        }
        try {
            Files.createDirectories(optionsFile.getParent());
            Files.write(optionsFile, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }

    private static List<String> parseList(String text) {
        String inner = text.trim();
        if (inner.startsWith("[")) {
            inner = inner.substring(1);
        }
        if (inner.endsWith("]")) {
            inner = inner.substring(0, inner.length() - 1);
        }
        List<String> out = new ArrayList<>();
        // The list is split at every comma and only the outer quotes are removed, while the game
        // reads the value as a JSON list, so an id that holds a comma or an escaped quote is read
        // differently here.
        for (String part : Arrays.asList(inner.split(","))) {
            String id = part.trim();
            if (id.startsWith("\"") && id.endsWith("\"") && id.length() >= 2) {
                id = id.substring(1, id.length() - 1);
            }
            if (!id.isEmpty()) {
                out.add(id);
            }
        }
        return out;
    }

    private static InputConstants.Key keyByName(String name) {
        String[] prefixes = {"key.keyboard.", "key.mouse.", "scancode."};
        InputConstants.Type[] types = {InputConstants.Type.KEYSYM, InputConstants.Type.MOUSE, InputConstants.Type.SCANCODE};
        for (int i = 0; i < prefixes.length; i++) {
            if (name.startsWith(prefixes[i])) {
                try {
                    // Only a number after the prefix is read, as in key.keyboard.69; a name the
                    // game writes, such as key.keyboard.e, gives the unknown key here.
                    return types[i].m_84895_(Integer.parseInt(name.substring(prefixes[i].length())));
                } catch (NumberFormatException ignored) {
                    return InputConstants.f_84822_;
                }
            }
        }
        return InputConstants.f_84822_;
    }
}
