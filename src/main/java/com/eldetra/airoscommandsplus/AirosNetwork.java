/*
 * Registers the mod's network channel and its 25 message types, and gives server code one-line
 * helpers that send single packets to a player. The channel is built when the class is first
 * loaded, and `register()` must then run once on each side before any send, because message ids
 * are handed out in call order. The send helpers read `AirosCommandsConfig` at the moment they are
 * called, so a packet carries the config value current at that instant. Two of the helpers send
 * nothing while the teleport loading screen option is off.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AirosNetwork {
    /**
     * Both acceptance predicates below compare against this exact string, so a client and server
     * whose values differ are refused on the channel. Any change to the message list or a packet's
     * wire format needs a new value here.
     */
    private static final String PROTOCOL_VERSION = "16";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("airoscommandsplus", "main"),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    /**
     * Next discriminator to hand out; it starts at 0 and is incremented once per `registerMessage`
     * call.
     */
    private static int nextId = 0;

    private AirosNetwork() {
    }

    /**
     * Ids follow call order: `AirosNametagPresetPacket` gets 0, `AirosTeleportTransitionPacket`
     * gets 6 and `AirosItemBlacklistGuiSnapshot` gets 24. Client and server must run the same
     * sequence, so inserting or reordering a registration changes the ids of every message after
     * it.
     */
    public static void register() {
        CHANNEL.registerMessage(nextId++, AirosNametagPresetPacket.class,
                AirosNametagPresetPacket::encode,
                AirosNametagPresetPacket::decode,
                AirosNametagPresetPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosItemPickupModePacket.class,
                AirosItemPickupModePacket::encode,
                AirosItemPickupModePacket::decode,
                AirosItemPickupModePacket::handle);
        CHANNEL.registerMessage(nextId++, AirosPickupItemPacket.class,
                AirosPickupItemPacket::encode,
                AirosPickupItemPacket::decode,
                AirosPickupItemPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosRequiredResourcePackPacket.class,
                AirosRequiredResourcePackPacket::encode,
                AirosRequiredResourcePackPacket::decode,
                AirosRequiredResourcePackPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosDhFirstJoinPacket.class,
                AirosDhFirstJoinPacket::encode,
                AirosDhFirstJoinPacket::decode,
                AirosDhFirstJoinPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosSpawnStandbyPacket.class,
                AirosSpawnStandbyPacket::encode,
                AirosSpawnStandbyPacket::decode,
                AirosSpawnStandbyPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosTeleportTransitionPacket.class,
                AirosTeleportTransitionPacket::encode,
                AirosTeleportTransitionPacket::decode,
                AirosTeleportTransitionPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosRequiredResourcePackLoadedPacket.class,
                AirosRequiredResourcePackLoadedPacket::encode,
                AirosRequiredResourcePackLoadedPacket::decode,
                AirosRequiredResourcePackLoadedPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosTeamGuiRequest.class,
                AirosTeamGuiRequest::encode,
                AirosTeamGuiRequest::decode,
                AirosTeamGuiRequest::handle);
        CHANNEL.registerMessage(nextId++, AirosTeamGuiSnapshot.class,
                AirosTeamGuiSnapshot::encode,
                AirosTeamGuiSnapshot::decode,
                AirosTeamGuiSnapshot::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasTileRequest.class,
                AirosAtlasTileRequest::encode,
                AirosAtlasTileRequest::decode,
                AirosAtlasTileRequest::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasTileResponse.class,
                AirosAtlasTileResponse::encode,
                AirosAtlasTileResponse::decode,
                AirosAtlasTileResponse::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasTileInvalidate.class,
                AirosAtlasTileInvalidate::encode,
                AirosAtlasTileInvalidate::decode,
                AirosAtlasTileInvalidate::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasSocialRequest.class,
                AirosAtlasSocialRequest::encode,
                AirosAtlasSocialRequest::decode,
                AirosAtlasSocialRequest::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasSocialPacket.class,
                AirosAtlasSocialPacket::encode,
                AirosAtlasSocialPacket::decode,
                AirosAtlasSocialPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasAdminModePacket.class,
                AirosAtlasAdminModePacket::encode,
                AirosAtlasAdminModePacket::decode,
                AirosAtlasAdminModePacket::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasAdminTeleportPacket.class,
                AirosAtlasAdminTeleportPacket::encode,
                AirosAtlasAdminTeleportPacket::decode,
                AirosAtlasAdminTeleportPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosWaystonePacket.class,
                AirosWaystonePacket::encode,
                AirosWaystonePacket::decode,
                AirosWaystonePacket::handle);
        CHANNEL.registerMessage(nextId++, AirosWaystoneActionPacket.class,
                AirosWaystoneActionPacket::encode,
                AirosWaystoneActionPacket::decode,
                AirosWaystoneActionPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosWaystoneRequestPacket.class,
                AirosWaystoneRequestPacket::encode,
                AirosWaystoneRequestPacket::decode,
                AirosWaystoneRequestPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasHomeTravelPacket.class,
                AirosAtlasHomeTravelPacket::encode,
                AirosAtlasHomeTravelPacket::decode,
                AirosAtlasHomeTravelPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosAtlasWorldIdentityPacket.class,
                AirosAtlasWorldIdentityPacket::encode,
                AirosAtlasWorldIdentityPacket::decode,
                AirosAtlasWorldIdentityPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosServerInfoPacket.class,
                AirosServerInfoPacket::encode,
                AirosServerInfoPacket::decode,
                AirosServerInfoPacket::handle);
        CHANNEL.registerMessage(nextId++, AirosItemBlacklistGuiRequest.class,
                AirosItemBlacklistGuiRequest::encode,
                AirosItemBlacklistGuiRequest::decode,
                AirosItemBlacklistGuiRequest::handle);
        CHANNEL.registerMessage(nextId++, AirosItemBlacklistGuiSnapshot.class,
                AirosItemBlacklistGuiSnapshot::encode,
                AirosItemBlacklistGuiSnapshot::decode,
                AirosItemBlacklistGuiSnapshot::handle);
    }

    /**
     * Sends the given phase value to this player alone, and does nothing while
     * `teleportLoadingScreenEnabled` is off.
     */
    public static void teleportTransition(ServerPlayer player,
                                          int phase) {
        if (!AirosCommandsConfig.teleportLoadingScreenEnabled)
            return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AirosTeleportTransitionPacket(phase));
    }

    /**
     * Sends the standby on or off flag to one player, under the same loading screen config gate as
     * `teleportTransition`.
     */
    public static void setSpawnStandby(ServerPlayer player,
                                       boolean active) {
        if (!AirosCommandsConfig.teleportLoadingScreenEnabled)
            return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosSpawnStandbyPacket(active));
    }

    /**
     * Unlike the two teleport helpers above, this send has no config gate. The request id is
     * passed through to the packet unchanged.
     */
    public static void sendRequiredResourcePack(ServerPlayer player,
                                                int requestId) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosRequiredResourcePackPacket(requestId));
    }

    /**
     * Sends the preset flag as it is at call time. A later change to `nametagAiroPresetEnabled`
     * reaches a client only when this is called again.
     */
    public static void syncNametagPreset(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosNametagPresetPacket(AirosCommandsConfig.nametagAiroPresetEnabled));
    }

    /**
     * Carries the current `itemPickupMode` to a single player.
     */
    public static void syncItemPickupMode(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosItemPickupModePacket(AirosCommandsConfig.itemPickupMode));
    }

    /**
     * Calls `syncItemPickupMode` for each player in the collection taken from the server, so every
     * one of them receives the same mode value.
     */
    public static void syncItemPickupModeToAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_())
            syncItemPickupMode(player);
    }
}
