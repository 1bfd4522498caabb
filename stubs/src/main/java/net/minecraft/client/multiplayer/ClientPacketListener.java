// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.ClientHost;

/**
 * The client's connection to the server. Commands are first tried on the client command
 * dispatcher (filled by RegisterClientCommandsEvent), then run on the server as the player this
 * client stands for; chat is broadcast by the server.
 */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    /** Online players the server took out of this client's list (player-info remove packets). */
    private final Set<UUID> removedPlayers = new HashSet<>();

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    private MinecraftServer server() {
        return serverPlayer.f_8924_;
    }

    /** Host: applies a packet the server sent this client's player (player-info remove and add). */
    public void standinReceive(Object packet) {
        if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            removedPlayers.addAll(remove.profileIds());
        } else if (packet instanceof ClientboundPlayerInfoUpdatePacket update
                && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)) {
            update.players().forEach(player -> removedPlayers.remove(player.m_20148_()));
        }
    }

    /**
     * The player list as the server has it now (the client is told of every join and leave), less
     * the players the server removed from this client.
     */
    private void refreshPlayers() {
        Map<UUID, PlayerInfo> current = new LinkedHashMap<>();
        for (ServerPlayer player : server().m_6846_().m_11314_()) {
            UUID id = player.m_20148_();
            if (removedPlayers.contains(id)) {
                continue;
            }
            PlayerInfo known = playerInfoMap.get(id);
            // Minecraft fills this map from player-info packets, while here it is rebuilt from the
            // server's live player list on every lookup. Entries already known are reused, so a
            // PlayerInfo keeps its identity across refreshes.
            current.put(id, known != null ? known : new PlayerInfo(player.m_36316_()));
        }
        playerInfoMap.clear();
        playerInfoMap.putAll(current);
    }

    /** getPlayerInfo, or null when no such player is online. */
    public PlayerInfo m_104949_(UUID id) {
        refreshPlayers();
        return playerInfoMap.get(id);
    }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        refreshPlayers();
        return new ArrayList<>(playerInfoMap.values());
    }

    /** sendCommand (text without the leading '/') */
    public void m_246623_(String command) {
        if (runClientCommand(command)) {
            return;
        }
        if (standin.Out.echo) {
            // The server's log line for a command arriving from a player (shown, not recorded).
            System.out.println("[console] " + serverPlayer.m_36316_().getName() + " issued server command: /" + command);
        }
        // Minecraft sends the command to the server as a packet, while here it runs at once on the
        // server thread's dispatcher as the server player, so its output arrives before this
        // method returns.
        server().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    /** sendChat: the server broadcasts "<name> message" to every player. */
    public void m_246175_(String message) {
        // Minecraft sends chat to the server as a chat packet and the server relays it as player
        // chat, while here the line is built locally and broadcast at once as a plain system
        // message.
        Component line = Component.m_237113_("<" + serverPlayer.m_36316_().getName() + "> " + message);
        server().m_6846_().broadcastSystemMessage(line, false);
        ClientHost.receivePlayerChat(serverPlayer.m_20148_(), line);
    }

    /** Forge's client command handling: commands whose first word the client dispatcher knows run here. */
    private boolean runClientCommand(String command) {
        CommandDispatcher<CommandSourceStack> dispatcher = ClientHost.clientDispatcher();
        String first = command.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(first) == null) {
            return false;
        }
        CommandSourceStack source = ClientHost.clientCommandSource();
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("Command failed: " + e.getMessage()));
        }
        return true;
    }
}
