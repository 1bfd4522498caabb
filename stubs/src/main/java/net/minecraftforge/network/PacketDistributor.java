// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Chooses which players a server-to-client message goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));
    /** Every player online. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> {
        MinecraftServer server = standin.Host.server;
        // With no server this gives no players, while Forge's ALL reads the current server's
        // player list without that check.
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    });

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host hook: the players this target names, resolved when the message is sent. */
        public List<ServerPlayer> standinPlayers() {
            return players.get();
        }
    }
}
