// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.ChatText;
import standin.Out;

/**
 * A player's connection. Packets sent to the player are kept (the last 256) for tests; a title is
 * recorded as "[name title] text"; a kick is recorded as "[name kicked] reason" and the player
 * leaves the player list.
 */
public class ServerGamePacketListenerImpl {
    private static final int KEPT_PACKETS = 256;

    /** A chat or action-bar line on its way to the player's client. */
    public record StandinChat(Component message, boolean overlay) {
    }

    /**
     * Set by the client side of the host: receives each packet and StandinChat sent to any server
     * player, to mirror what the local client would get.
     */
    public static volatile BiConsumer<ServerPlayer, Object> standinClientHook;

    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        send(packet);
    }

    public void send(Packet<?> packet) {
        if (packet == null) {
            return;
        }
        synchronized (sent) {
            sent.add(packet);
            // The last 256 packets are kept for tests; the real listener keeps none and writes
            // each packet to the network connection.
            if (sent.size() > KEPT_PACKETS) {
                sent.remove(0);
            }
        }
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            Out.say(player.m_36316_().getName(), "title", ChatText.render(title.getText()));
        }
        standinToClient(packet);
    }

    /** Hands a packet or chat line to the client hook, if any. */
    public void standinToClient(Object message) {
        BiConsumer<ServerPlayer, Object> hook = standinClientHook;
        if (hook != null) {
            hook.accept(player, message);
        }
    }

    /** The packets sent to this player, oldest first. */
    public List<Packet<?>> standinSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** disconnect: kicks the player. */
    public void m_9942_(Component reason) {
        disconnect(reason);
    }

    public void disconnect(Component reason) {
        if (player.m_9232_()) {
            return;
        }
        // Nothing goes to the client here; the real disconnect sends a disconnect packet carrying
        // the reason and closes the connection.
        Out.say(player.m_36316_().getName(), "kicked", reason == null ? "" : ChatText.render(reason));
        player.disconnect();
        if (standin.ClientHost.isLocal(player)) {
            standin.ClientHost.disconnect();
        }
        server.m_6846_().standinLeave(player);
    }
}
