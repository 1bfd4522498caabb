// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The font: every character is 6 px wide, lines are 9 px high. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        // Each code point counts as 6 px, section-sign codes included, while the game measures
        // each glyph and skips formatting codes.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text that fits in maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
