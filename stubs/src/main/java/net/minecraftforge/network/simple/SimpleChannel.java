// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.ClientHost;

/**
 * A message channel between the host's server and its one local client. Every message is encoded
 * into a FriendlyByteBuf (discriminator first, as a VarInt), decoded by the decoder registered for that
 * discriminator and handed to its handler with a NetworkEvent.Context. The client side is the local
 * player of {@code Minecraft.getInstance()} (standin.ClientHost); a message to any other player is encoded, decoded and
 * dropped (it has no client here), and every server-to-client message is recorded in
 * {@code standin.Host.sentPackets}.
 */
public class SimpleChannel {
    private record Entry<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, Entry<?>> byId = new HashMap<>();
    private final Map<Class<?>, Entry<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Registers a message under a discriminator; an index used twice throws. Registering a class
     * again (the host booted again in the same process, the mod's counter going on) replaces its
     * earlier registration.
     */
    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0) {
            throw new IllegalArgumentException("Negative discriminator " + index + " for " + messageType.getName());
        }
        if (byId.containsKey(index)) {
            throw new IllegalArgumentException("Discriminator " + index + " of channel " + name + " is already used by "
                    + byId.get(index).type().getName());
        }
        Entry<?> previous = byType.get(messageType);
        if (previous != null) {
            byId.remove(previous.id());
        }
        Entry<MSG> entry = new Entry<>(index, messageType, encoder, decoder, messageConsumer);
        byId.put(index, entry);
        byType.put(messageType, entry);
    }

    /** Sends a server-to-client message to the players the target names. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer player : target.standinPlayers()) {
            FriendlyByteBuf buf = encode(message);
            standin.Host.recordSent(player, message);
            if (isLocalClient(player)) {
                receive(buf, NetworkDirection.PLAY_TO_CLIENT, null);
            } else {
                decode(buf);
            }
        }
    }

    /** Sends a client-to-server message from the local player; the sender is the server player it stands for. */
    public <MSG> void sendToServer(MSG message) {
        FriendlyByteBuf buf = encode(message);
        ServerPlayer sender = localServerPlayer();
        // With no client connected the message is dropped without an error, while Forge's
        // sendToServer sends through the client's connection.
        if (sender != null) {
            receive(buf, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    /** Host hook: the registered messages by discriminator. */
    public SortedMap<Integer, Class<?>> standinMessages() {
        SortedMap<Integer, Class<?>> map = new TreeMap<>();
        byId.forEach((id, entry) -> map.put(id, entry.type()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Entry<MSG> entry = (Entry<MSG>) byType.get(message.getClass());
        if (entry == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " for channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Written as a VarInt here, so any non-negative index fits, while Forge writes the
        // discriminator as a single unsigned byte.
        buf.m_130130_(entry.id());
        entry.encoder().accept(message, buf);
        return buf;
    }

    private Object decode(FriendlyByteBuf buf) {
        return entryAt(buf).decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Entry<MSG> entry = (Entry<MSG>) entryAt(buf);
        MSG decoded = entry.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the thread that sent the message, while Forge calls it on
        // the receiving side's network thread.
        entry.handler().accept(decoded, () -> context);
    }

    private Entry<?> entryAt(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        Entry<?> entry = byId.get(id);
        if (entry == null) {
            throw new IllegalStateException("Received invalid discriminator byte " + id + " on channel " + name);
        }
        return entry;
    }

    private static boolean isLocalClient(ServerPlayer player) {
        return ClientHost.isLocal(player);
    }

    /** The server player the local client stands for, or null when no client is connected. */
    private static ServerPlayer localServerPlayer() {
        LocalPlayer local = ClientHost.player();
        return local == null ? null : local.standinServerPlayer();
    }

    @Override
    public String toString() {
        return "SimpleChannel[" + name + " v" + version + "]";
    }
}
