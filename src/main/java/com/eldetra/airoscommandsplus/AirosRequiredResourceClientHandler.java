/*
 * Handles a server request id on the client: 0 clears the requirement flag, and any other id sets
 * it, forces the full preset install and reload, and reports the outcome. Each result is sent to
 * the player in chat and to the server as a packet carrying the same request id. This covers
 * success, an asynchronous failure and an exception thrown while starting the install, and the
 * packet message holds at most 240 characters.
 */
package com.eldetra.airoscommandsplus;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-only handler for the server's required resource pack request. */
@OnlyIn(Dist.CLIENT)
public final class AirosRequiredResourceClientHandler {
    /**
     * Read through isRequiredByServer; cleared by resetServerRequirement or a request id of 0.
     */
    private static boolean requiredByCurrentServer = false; private AirosRequiredResourceClientHandler() {}
    public static boolean isRequiredByServer() { return requiredByCurrentServer; }
    public static void resetServerRequirement() { requiredByCurrentServer = false; }
    public static void handle(int requestId) {
        Minecraft minecraft = Minecraft.m_91087_();
        // All work, including the flag write, is queued through minecraft.execute instead of
        // running on the caller's thread.
        minecraft.execute(() -> {
            if (requestId == 0) { requiredByCurrentServer = false; return; }
            requiredByCurrentServer = true;
            if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_("Server requires the Airo resource pack. Installing and reloading now...").m_130940_(ChatFormatting.GOLD), false);
            try {
                CompletableFuture<Void> reload = AirosResourcePackClientCommands.forceInstallAndEnableFullPreset();
                // A completion callback can run on whichever thread finished the future, so it
                // goes back through minecraft.execute before chatting or sending.
                reload.whenComplete((ignored, error) -> minecraft.execute(() -> {
                    if (error == null) {
                        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_("Airo resource pack loaded.").m_130940_(ChatFormatting.GREEN), false);
                        AirosNetwork.CHANNEL.sendToServer(new AirosRequiredResourcePackLoadedPacket(requestId, true, "loaded"));
                    } else {
                        // Falls back to the exception's simple class name when it has no message.
                        String message = error.getMessage()==null?error.getClass().getSimpleName():error.getMessage();
                        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_("Airo resource pack failed to load: " + message).m_130940_(ChatFormatting.RED), false);
                        AirosNetwork.CHANNEL.sendToServer(new AirosRequiredResourcePackLoadedPacket(requestId, false, trim(message)));
                    }
                }));
            } catch (Exception exception) {
                String message = exception.getMessage()==null?exception.getClass().getSimpleName():exception.getMessage();
                if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237113_("Airo resource pack failed to install: " + message).m_130940_(ChatFormatting.RED), false);
                AirosNetwork.CHANNEL.sendToServer(new AirosRequiredResourcePackLoadedPacket(requestId, false, trim(message)));
            }
        });
    }
    /**
     * A 300-character message is cut to its first 240; null becomes empty.
     */
    private static String trim(String message) { return message == null ? "" : message.length()>240 ? message.substring(0,240) : message; }
}
