// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.LogicalSide;

/** Posted at the START and END of each tick, by the server (server, level, player ticks) and by the client. */
public class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public enum Phase { START, END }

    /**
     * No type field here; Forge's TickEvent also carries a Type naming the kind of tick.
     */
    public final LogicalSide side;
    public final Phase phase;

    public TickEvent(LogicalSide side, Phase phase) {
        this.side = side;
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        private final BooleanSupplier haveTime;
        private final MinecraftServer server;

        /** Forge's own shape. */
        public ServerTickEvent(BooleanSupplier haveTime, MinecraftServer server, Phase phase) {
            super(LogicalSide.SERVER, phase);
            this.haveTime = haveTime;
            this.server = server;
        }

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            // With this constructor haveTime() is always true, unlike Forge, where it asks the
            // server.
            this(() -> true, server, phase);
        }

        public MinecraftServer getServer() {
            return server;
        }

        /** True while the tick still has time left in its 50 ms budget. */
        public boolean haveTime() {
            return haveTime.getAsBoolean();
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(LogicalSide.CLIENT, phase);
        }
    }

    public static class LevelTickEvent extends TickEvent {
        public final Level level;
        private final BooleanSupplier haveTime;

        /** Forge's own shape. */
        public LevelTickEvent(LogicalSide side, Phase phase, Level level, BooleanSupplier haveTime) {
            super(side, phase);
            this.level = level;
            this.haveTime = haveTime;
        }

        /** A server level's tick. */
        public LevelTickEvent(Phase phase, Level level) {
            // Always server side with haveTime() always true; Forge's event takes both from the
            // caller.
            this(LogicalSide.SERVER, phase, level, () -> true);
        }

        public boolean haveTime() {
            return haveTime.getAsBoolean();
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        /** The side is the server's for a ServerPlayer, else the client's. */
        public PlayerTickEvent(Phase phase, Player player) {
            super(player instanceof ServerPlayer ? LogicalSide.SERVER : LogicalSide.CLIENT, phase);
            this.player = player;
        }
    }
}
