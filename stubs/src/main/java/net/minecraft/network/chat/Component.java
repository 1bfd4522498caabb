// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/**
 * A piece of chat text: its own text, a style and sibling components appended after it.
 * getString() gives the plain text of the whole (own text then siblings).
 */
public interface Component extends Message {
    /** The text of this component alone, without siblings. */
    String getOwnText();

    Style getStyle();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder builder = new StringBuilder(getOwnText());
        for (Component sibling : getSiblings()) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    /** literal(String). */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** empty(). */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    static MutableComponent empty() {
        return m_237119_();
    }

    /** translatable(key): no language files here, so the text is the key itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    /** translatable(key, args): the key followed by the arguments, each after a space. */
    static MutableComponent translatable(String key, Object... args) {
        // Unlike vanilla, this appends every argument, so translatable("a.b", 5) reads "a.b 5";
        // vanilla gives just "a.b" for an untranslated key and fills %s slots when a translation
        // exists.
        StringBuilder builder = new StringBuilder(key);
        for (Object arg : args) {
            builder.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return new MutableComponent(builder.toString());
    }
}
