// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Drawing target of the GUI. Nothing is drawn: every call is recorded as one line — strings as
 * their text, fills as "fill x1,y1,x2,y2 0xAARRGGBB", images as "blit ...", items as "item ..." —
 * so the console and tests can read what was drawn.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private final List<String> strings = new ArrayList<>();
    private final List<int[]> textBoxes = new ArrayList<>();
    private int scissorDepth;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Host: everything drawn, in order (fills and images included). */
    public List<String> standinDrawn() {
        return drawn;
    }

    /** Host: the strings drawn, each with its box {x, y, width, height, index in the strings}, in order. */
    public List<Object[]> standinTextBoxes() {
        List<Object[]> out = new ArrayList<>();
        for (int[] box : textBoxes) {
            out.add(new Object[] {strings.get(box[4]), box});
        }
        return out;
    }

    /** Host: the strings, tooltips and items drawn, in order. */
    public List<String> standinStrings() {
        return strings;
    }

    private void record(String line) {
        drawn.add(line);
    }

    private void recordText(String line) {
        drawn.add(line);
        strings.add(line);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** guiWidth */
    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight */
    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record(String.format("fill %d,%d,%d,%d 0x%08X", x1, y1, x2, y2, color));
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        // Unlike Minecraft, which clips later drawing to the given rectangle, this stub only
        // counts the nesting depth and ignores the coordinates, so nothing drawn is ever cut off.
        scissorDepth++;
    }

    /** disableScissor */
    public void m_280618_() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("blit " + texture + " " + x + "," + y + " " + width + "x" + height);
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        record("blit " + texture + " " + x + "," + y + " " + width + "x" + height);
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        recordText("item " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + " " + x + "," + y);
    }

    /** drawString(font, String, x, y, color): returns the x after the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString(font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        // The colour and shadow arguments are ignored for strings, while Minecraft draws the text
        // in that colour with an optional shadow.
        recordText(text);
        textBoxes.add(new int[] {x, y, font.m_92895_(text), font.f_92710_, strings.size() - 1});
        return x + font.m_92895_(text);
    }

    /** drawString(font, Component, x, y, color) */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString(font, String, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** renderTooltip(font, Component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y) {
        // Tooltips are recorded as text only; the position is ignored, while Minecraft draws a
        // framed box near the given point.
        recordText("tooltip: " + text.getString());
    }

    /** renderTooltip(font, lines, image, x, y) */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        List<String> texts = new ArrayList<>();
        for (Component line : lines) {
            texts.add(line.getString());
        }
        recordText("tooltip: " + String.join(" / ", texts));
    }
}
