/*
 * Adds chat faces to the vanilla chat component. Before addMessage runs, it records the newest
 * trimmed line. Afterwards it passes that line to AirosChatFaceRuntime.attach, so the runtime can
 * find the lines the message added. While faces are enabled, the render HEAD calls m_85836_ and
 * m_252880_ with 12, 0, 0. The render TAIL calls m_85849_ and then draws the faces with the chat's
 * lines and scroll position. Clearing messages also clears the runtime's faces.
 */
package com.eldetra.airoscommandsplus.mixin.client;

import com.eldetra.airoscommandsplus.AirosChatFaceRuntime;
import com.eldetra.airoscommandsplus.AirosCommandsConfig;

import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChatComponent.class)
public abstract class AirosChatComponentMixin {
    @Shadow private List<GuiMessage.Line> trimmedMessages;
    @Shadow private int chatScrollbarPos;
    /**
     * Holds the line that was first in trimmedMessages just before the current addMessage call;
     * null outside that call.
     */
    @Unique private GuiMessage.Line airos$previousFirst;

    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V", at = @At("HEAD"))
    private void airos$beforeMessage(Component message, MessageSignature signature, GuiMessageTag tag, CallbackInfo ci) {
        // Null stands for an empty chat, so attach can treat every current line as new.
        airos$previousFirst = trimmedMessages.isEmpty() ? null : trimmedMessages.get(0);
    }

    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V", at = @At("TAIL"))
    private void airos$afterMessage(Component message, MessageSignature signature, GuiMessageTag tag, CallbackInfo ci) {
        AirosChatFaceRuntime.attach(message, trimmedMessages, airos$previousFirst);
        // Reset so no line is kept alive between messages.
        airos$previousFirst = null;
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void airos$beginChat(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, CallbackInfo ci) {
        if (AirosCommandsConfig.airoChatFacesEnabled) {
            // This call pairs with m_85849_ at TAIL under the same flag, so the arguments 12, 0, 0
            // apply only to the vanilla chat drawing.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(12.0F, 0.0F, 0.0F);
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void airos$endChat(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, CallbackInfo ci) {
        if (AirosCommandsConfig.airoChatFacesEnabled) {
            graphics.m_280168_().m_85849_();
            // Faces are drawn after m_85849_, so the 12, 0, 0 arguments do not apply to them.
            AirosChatFaceRuntime.render(graphics, (ChatComponent) (Object) this, trimmedMessages, chatScrollbarPos, tickCount);
        }
    }

    @Inject(method = "clearMessages", at = @At("TAIL"))
    private void airos$clearFaces(boolean clearHistory, CallbackInfo ci) {
        AirosChatFaceRuntime.clear();
    }
}
