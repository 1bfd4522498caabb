/*
 * Checks two client features against a booted host: faces drawn beside chat lines, and extra lines
 * in the F3 debug overlay. chatFaces repeats what the chat mixin does around addMessage. It notes
 * the newest trimmed line, lets the host deliver the chat, then calls attach and render, and
 * returns only the blit calls the graphics object recorded. Both tests boot into their own temp
 * folder. The second rewrites the properties file and reloads it, so it must stay last in name
 * order.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

// The config is read once per JVM: the test that switches it off runs last, in name order.
@TestMethodOrder(MethodOrderer.MethodName.class)
class F3ChatFacesTest {
    @TempDir
    Path dir;

    /**
     * Chat from that player arrives, with what the chat mixin does around addMessage (no Mixin runtime
     * here): the first line before, attach after; then the faces it draws over the chat.
     */
    @SuppressWarnings("unchecked")
    private static List<String> chatFaces(String who, String text) throws Exception {
        ChatComponent chat = Minecraft.m_91087_().f_91065_.m_93076_();
        // trimmedMessages is private in ChatComponent, so it is read by reflection; the list
        // obtained is the component's own, so lines the host adds later appear in it.
        Field field = ChatComponent.class.getDeclaredField("trimmedMessages");
        field.setAccessible(true);
        List<GuiMessage.Line> lines = (List<GuiMessage.Line>) field.get(chat);
        // attach uses the line that was at index 0 before the message arrived to tell which lines
        // are new; with an empty chat there is no such line, so null is passed.
        GuiMessage.Line before = lines.isEmpty() ? null : lines.get(0);
        TestHost.run("chat " + who + " " + text);
        AirosChatFaceRuntime.attach(Component.m_237113_("<" + who + "> " + text), lines, before);
        GuiGraphics graphics = new GuiGraphics(Minecraft.m_91087_());
        AirosChatFaceRuntime.render(graphics, chat, lines, 0, Minecraft.m_91087_().f_91065_.m_93079_());
        // Faces are drawn as blit calls, so dropping every other recorded call leaves just the
        // faces to compare.
        return graphics.standinDrawn().stream().filter(line -> line.startsWith("blit")).toList();
    }

    private static String skin(String name) {
        // The expected texture comes from the server-side player of that name, turned to a string,
        // so it can match the texture text in a blit line.
        return DefaultPlayerSkin.m_118627_(Host.server.getPlayerList().m_11255_(name).m_20148_()).toString();
    }

    // J33: another player's chat is captured on ClientChatReceivedEvent and gets their face; the F3 lines describe the client
    @Test
    void playerChatGetsTheSendersFaceAndF3LinesDescribeTheClient() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "tick");
        List<String> faces = chatFaces("Steve", "hello there");
        // One chat line from Steve is expected to produce two identical 8x8 blits of his skin at
        // offset 0,-9.
        assertEquals(List.of("blit " + skin("Steve") + " 0,-9 8x8", "blit " + skin("Steve") + " 0,-9 8x8"), faces);

        List<String> left = AirosF3Runtime.leftLines();
        assertTrue(left.contains("Dimension: minecraft:overworld") && left.contains("Biome: minecraft:plains"), left.toString());
        List<String> right = AirosF3Runtime.rightLines();
        assertTrue(right.contains("GUI Scale: 4.0") && right.contains("Chat Faces: on"), right.toString());
    }

    // Switched off in the config (after /airo reload): no face is captured and the F3 overlay adds no lines
    @Test
    void switchedOffInTheConfigNothingIsAdded() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "join Steve", "tick");
        // This overwrites the whole properties file, so both keys are false and no other key
        // survives; the reload command on the next line is what makes the mod read it again.
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), "airoChatFacesEnabled=false\nairoF3MenuEnabled=false\n");
        TestHost.run("console: /airo reload");

        assertEquals(List.of(), chatFaces("Steve", "hello again"));
        assertEquals(List.of(), AirosF3Runtime.leftLines());
        assertEquals(List.of(), AirosF3Runtime.rightLines());
    }
}
