/*
 * Client-side Forge listener that passes the sender and text of each received player chat message
 * to AirosChatFaceRuntime.capture.
 */
package com.eldetra.airoscommandsplus;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "airoscommandsplus",
    value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class AirosChatFaceForgeEvents {
    private AirosChatFaceForgeEvents() {
    }

    @SubscribeEvent
    public static void onPlayerChat(ClientChatReceivedEvent.Player event) {
        // Null, already canceled and system messages are skipped, so only player chat is captured.
        if (event == null || event.isCanceled() || event.isSystem()) {
            return;
        }

        AirosChatFaceRuntime.capture(event.getSender(), event.getMessage());
    }
}
