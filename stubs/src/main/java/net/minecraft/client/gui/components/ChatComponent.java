// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

/** The chat box: received messages as lines, newest first. */
public class ChatComponent {
    private static final int MAX_LINES = 100;
    private final Minecraft minecraft;
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** addMessage(Component) */
    public void m_93785_(Component message) {
        addMessage(message, null, GuiMessageTag.m_240701_());
    }

    /** addMessage(Component, MessageSignature, GuiMessageTag): one line per line of text. */
    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        int tick = minecraft.f_91065_ == null ? 0 : minecraft.f_91065_.m_93079_();
        // Lines are split only at newline characters, while Minecraft also wraps long messages to
        // the chat width.
        String[] parts = message.getString().split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            trimmedMessages.add(0, new GuiMessage.Line(tick, Component.m_237113_(parts[i]), tag, i == parts.length - 1));
        }
        while (trimmedMessages.size() > MAX_LINES) {
            trimmedMessages.remove(trimmedMessages.size() - 1);
        }
    }

    /** render: draws the visible lines, newest at the bottom. */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY) {
        boolean open = m_93818_();
        int shown = 0;
        for (int i = chatScrollbarPos; i < trimmedMessages.size() && shown < m_93816_(); i++) {
            GuiMessage.Line line = trimmedMessages.get(i);
            if (!open && tickCount - line.f_240350_() >= 200) {
                continue;
            }
            graphics.m_280614_(minecraft.f_91062_, line.content(), 4, -shown * 9, 0xFFFFFF, true);
            shown++;
        }
    }

    /** clearMessages */
    public void clearMessages(boolean clearHistory) {
        // The clearHistory flag is ignored; in Minecraft, passing true also clears the history of
        // sent messages.
        trimmedMessages.clear();
        chatScrollbarPos = 0;
    }

    /** isChatFocused: the chat screen is open. */
    public boolean m_93818_() {
        return minecraft.f_91080_ instanceof ChatScreen;
    }

    /** getLinesPerPage: 180 px focused, 90 px otherwise, 9 px a line. */
    public int m_93816_() {
        return (m_93818_() ? 180 : 90) / 9;
    }

    /** getScale */
    public double m_93815_() {
        return minecraft.f_91066_.m_232104_().m_231551_();
    }
}
