/*
 * Matches chat messages to their senders' UUIDs and draws a skin face beside the first line of
 * each matched message. capture queues the sender, the message's plain string and a timestamp.
 * attach runs with the chat's line list after a message is added: it pairs the message with the
 * oldest queued entry whose text equals it, and records the sender against that message's first
 * line. render walks the visible lines from the scroll offset and draws a face for each line that
 * has a recorded sender. clear empties both static structures.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws player faces beside chat lines. */
public final class AirosChatFaceRuntime {
    /**
     * Expired entries are dropped only at the start of attach, so a capture whose message never
     * shows up is discarded once this many milliseconds have passed.
     */
    private static final long PENDING_MS = 2500L;
    /**
     * Queuing a 17th entry evicts the oldest, so at most 16 are ever held.
     */
    private static final int MAX_PENDING = 16;
    private static final Deque<Pending> PENDING = new ArrayDeque<>();
    /**
     * Keys are compared by identity, so two chat lines with equal content still map separately.
     */
    private static final Map<GuiMessage.Line, UUID> LINE_SENDERS = new IdentityHashMap<>();

    private record Pending(UUID sender, String text, long millis) {}
    private AirosChatFaceRuntime() {}

    public static void capture(UUID sender, Component message) {
        if (!AirosCommandsConfig.airoChatFacesEnabled || sender == null || sender.equals(Util.f_137441_) || message == null) return;
        PENDING.addLast(new Pending(sender, message.getString(), Util.m_137550_()));
        while (PENDING.size() > MAX_PENDING) PENDING.removeFirst();
    }
    /**
     * This overload records nothing; only the sender-bearing overload queues an entry.
     */
    public static void capture(Component message) {}

    public static void attach(Component message, List<GuiMessage.Line> lines, GuiMessage.Line oldFirst) {
        if (!AirosCommandsConfig.airoChatFacesEnabled || message == null || lines.isEmpty()) return;
        long now = Util.m_137550_();
        while (!PENDING.isEmpty() && now - PENDING.peekFirst().millis() > PENDING_MS) PENDING.removeFirst();
        Pending match = null;
        for (Pending pending : PENDING) {
            if (pending.text().equals(message.getString())) { match = pending; break; }
        }
        if (match == null) return;
        // The match is consumed, so a second identical message needs its own capture.
        PENDING.remove(match);
        // Count the lines added in front of the previous first line (all of them if it is gone).
        int inserted = 0;
        while (inserted < lines.size() && lines.get(inserted) != oldFirst) inserted++;
        // New lines are inserted before oldFirst; the one right before it is the message's first line.
        if (inserted > 0) LINE_SENDERS.put(lines.get(inserted - 1), match.sender());
        // Drops senders for lines that are no longer in the list, by a linear scan per key.
        LINE_SENDERS.keySet().removeIf(line -> !containsIdentity(lines, line));
    }

    private static boolean containsIdentity(List<GuiMessage.Line> lines, GuiMessage.Line wanted) {
        for (GuiMessage.Line line : lines) if (line == wanted) return true;
        return false;
    }
    public static void clear() { PENDING.clear(); LINE_SENDERS.clear(); }

    public static void render(GuiGraphics graphics, ChatComponent chat, List<GuiMessage.Line> lines, int scroll, int tickCount) {
        if (!AirosCommandsConfig.airoChatFacesEnabled || lines.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;
        boolean chatOpen = mc.f_91080_ instanceof ChatScreen;
        // Draws the smaller of chat.m_93816_() and the configured limit, which is raised to at
        // least 1.
        int visible = Math.min(chat.m_93816_(), Math.max(1, AirosCommandsConfig.airoChatFacesMaxVisibleLines));
        // The face size is clamped to 6..9; a configured 12 becomes 9, and 4 becomes 6.
        int size = Math.max(6, Math.min(9, AirosCommandsConfig.airoChatFacesSize));
        double scale = chat.m_93815_();
        if (scale <= 0.0) return;
        // For example, an option value of 0.5 gives 9 + round(4.5) = 9 + 5 = 14.
        int lineHeight = 9 + (int) Math.round(9.0 * mc.f_91066_.m_232101_().m_231551_());
        // This push is paired with the pop after the loop, so the translate and scale do not leak
        // into later drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(4.0f, mc.m_91268_().m_85446_() - 40, 0.0f);
        graphics.m_280168_().m_85841_((float) scale, (float) scale, 1.0f);
        for (int i = 0; i < visible; i++) {
            int lineIndex = i + scroll;
            // This is a break and not a continue, because once one index is past the end, every
            // later one is too.
            if (lineIndex < 0 || lineIndex >= lines.size()) break;
            GuiMessage.Line line = lines.get(lineIndex);
            UUID sender = LINE_SENDERS.get(line);
            // While chat is closed, a line is skipped once tickCount is 200 or more past its
            // f_240350_ value.
            if (sender == null || (!chatOpen && tickCount - line.f_240350_() >= 200)) continue;
            // Starts from the default skin for the UUID and switches to the player's own skin when
            // the connection has a PlayerInfo for them.
            ResourceLocation skin = DefaultPlayerSkin.m_118627_(sender);
            if (mc.m_91403_() != null) {
                PlayerInfo info = mc.m_91403_().m_104949_(sender);
                if (info != null) skin = info.m_105337_();
            }
            // Rows stack upward from the origin: row 0 at -lineHeight, row 1 at -2 × lineHeight.
            int y = -(i + 1) * lineHeight;
            // Draws the 8×8 region at (8,8) of the 64×64 texture at the face size; the optional
            // second call overlays the region at (40,8).
            graphics.m_280411_(skin, 0, y, size, size, 8.0f, 8.0f, 8, 8, 64, 64);
            if (AirosCommandsConfig.airoChatFacesDrawHatLayer) graphics.m_280411_(skin, 0, y, size, size, 40.0f, 8.0f, 8, 8, 64, 64);
        }
        graphics.m_280168_().m_85849_();
    }
}
