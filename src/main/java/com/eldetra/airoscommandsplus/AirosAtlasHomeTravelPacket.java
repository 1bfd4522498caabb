/*
 * Turns the atlas "Travel to Home" button into a delayed teleport on the server. The message is
 * empty. On the server the handler finds the sender and loads the saved command data. It asks
 * AirosAtlasSocialRequest.findPrimaryHome for that player's home and passes it to
 * AirosCommandEvents.scheduleAtlasTravel under the "atlashome" key, which AirosCommandsConfig
 * gives a 5-second cooldown and a 3-second delay by default.
 */
package com.eldetra.airoscommandsplus;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server, no payload: "Travel to Home" on the atlas. The server picks the home itself,
 * by the same rule that chooses the home the atlas shows, and schedules a delayed teleport there.
 */
public record AirosAtlasHomeTravelPacket() {
    /**
     * Encode writes nothing and decode reads nothing, so both must change together if the record
     * ever gains a field.
     */
    public static void encode(AirosAtlasHomeTravelPacket message, FriendlyByteBuf buffer) {}
    public static AirosAtlasHomeTravelPacket decode(FriendlyByteBuf buffer) { return new AirosAtlasHomeTravelPacket(); }
    /**
     * Work is queued onto the main thread; the packet is marked handled immediately. A packet with
     * no sender player is ignored.
     */
    public static void handle(AirosAtlasHomeTravelPacket message, Supplier<NetworkEvent.Context> contextSup) { NetworkEvent.Context ctx = contextSup.get(); ctx.enqueueWork(() -> {
        ServerPlayer player = ctx.getSender(); if (player == null) return;
        AirosCommandsData data = AirosCommandsData.get(player.f_8924_);
        Optional<AirosCommandsData.SavedLocation> home = AirosAtlasSocialRequest.findPrimaryHome(data, player.m_20148_());
        // Without a home the player gets a chat message and scheduleAtlasTravel is never reached.
        if (home.isEmpty()) { player.m_213846_(Component.m_237113_("Atlas: you have no home set. Use /sethome first.")); return; }
        // The delay belongs to the "atlashome" command key; scheduleAtlasTravel tells the player.
        AirosCommandEvents.scheduleAtlasTravel(player, home.get(), "atlashome");
    }); ctx.setPacketHandled(true); }
}
