// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Adds or updates players in the client's tab list (the mod builds it by reflection through
 * createPlayerInitializing or the (EnumSet, Collection) constructor).
 */
public class ClientboundPlayerInfoUpdatePacket implements net.minecraft.network.protocol.Packet<Object> {
    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }

    private final EnumSet<Action> actions;
    /**
     * Holds the live players; the real packet copies each one's profile, latency, game mode and
     * name into entries when built.
     */
    private final List<ServerPlayer> players;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = EnumSet.copyOf(actions);
        this.players = List.copyOf(players);
    }

    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }

    /** Every action at once, for players the client has not seen yet. */
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.allOf(Action.class), players);
    }

    public EnumSet<Action> actions() {
        return EnumSet.copyOf(actions);
    }

    /** The players the packet lists. */
    public List<ServerPlayer> players() {
        return players;
    }
}
