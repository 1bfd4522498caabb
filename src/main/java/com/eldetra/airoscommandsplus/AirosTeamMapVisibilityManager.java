/*
 * Server-side, resends visibility packets for each pair of players so a viewer keeps same-team
 * players and loses everyone else, unless admin bypass applies. tick gates on the config flags and
 * a refresh interval, then refresh walks every ordered pair of distinct players from
 * server.m_6846_().m_11314_(), asks canMapSee, and calls showForMap or hideForMap. Packets are
 * built by reflection from Minecraft packet class names; any that cannot be built come back null
 * and sendPacket drops them, so nothing is sent for them. The only state kept between calls is
 * lastRefreshTick.
 */
package com.eldetra.airoscommandsplus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Airo's Commands+ team-only player visibility for map mods.
 *
 * Same-team players should be able to SEE each other on Xaero-style maps.
 * Non-team players should be HIDDEN from vanilla entity/tab visibility when
 * possible.
 */
public final class AirosTeamMapVisibilityManager {

    /**
     * Holds the server.m_129921_() value at the last refresh; it is static, so it carries over to
     * a later server in the same JVM, which the backwards check in tick handles.
     */
    private static long lastRefreshTick = 0L;

    private AirosTeamMapVisibilityManager() {
    }

    public static void tick(MinecraftServer server) {
        AirosFactionConfig.load();
        if (!AirosFactionConfig.teamMapVisibilityEnabled || !AirosFactionConfig.isEnabled("team_map_visibility")) {
            return;
        }

        if (!shouldRunMapFiltering()) {
            return;
        }

        long tick = server.m_129921_();
        // The interval is never under 20 ticks: teamMapRefreshTicks 5 gives 20, 100 gives 100. A
        // tick lower than the last refresh (a later server in this JVM) refreshes at once.
        if (tick >= lastRefreshTick && tick - lastRefreshTick < Math.max(20, AirosFactionConfig.teamMapRefreshTicks)) {
            return;
        }
        lastRefreshTick = tick;
        refresh(server);
    }

    /**
     * Public entry that checks only shouldRunMapFiltering, not the team_map_visibility enable
     * flags that tick checks, so a direct caller gets filtering whenever the Xaero gate allows it.
     */
    public static void refresh(MinecraftServer server) {
        AirosFactionConfig.load();
        if (!shouldRunMapFiltering()) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // Every ordered pair is visited, so n players cost n*(n-1) decisions per refresh; with 3
        // players that is 6 pairs, each sending up to two packets.
        for (ServerPlayer viewer : server.m_6846_().m_11314_()) {
            Optional<String> viewerTeam = data.getTeamName(viewer.m_20148_());
            for (ServerPlayer target : server.m_6846_().m_11314_()) {
                if (viewer.m_20148_().equals(target.m_20148_())) {
                    continue;
                }

                boolean allowed = canMapSee(viewer, target, data, viewerTeam);

                // Each refresh re-shows same-team players and hides everyone else for each viewer.
                if (allowed) {
                    showForMap(viewer, target);
                } else {
                    hideForMap(viewer, target);
                }
            }
        }
    }

    public static boolean shouldRunMapFiltering() {
        // With the Xaero-only option off, filtering runs whatever mods are installed.
        if (AirosFactionConfig.teamMapOnlyWhenXaeroLoaded) {
            return AirosModCompatibility.isXaeroSoftIntegrationActive();
        }
        return true;
    }

    public static boolean canMapSee(ServerPlayer viewer, ServerPlayer target, AirosCommandsData data, Optional<String> viewerTeam) {
        // With bypass on, a viewer passing the m_20310_ check at the configured admin level or
        // holding airos.admin sees every target, whatever the teams.
        if (AirosFactionConfig.teamMapAdminsBypass
                && (viewer.m_20310_(AirosCommandsConfig.adminPermissionLevel) || AirosPermissions.has(viewer, "airos.admin"))) {
            return true;
        }

        Optional<String> targetTeam = data.getTeamName(target.m_20148_());
        // Both players need a team and the names must match by equals, which is case-sensitive:
        // red and red gives true, while red and Red, or a teamless viewer, gives false.
        return viewerTeam.isPresent() && targetTeam.isPresent() && viewerTeam.get().equals(targetTeam.get());
    }

    /**
     * Player-info hiding needs both the hide-from-list option and the unsafe opt-in; if either is
     * off, the tab list is left alone.
     */
    public static boolean isPlayerInfoHidingActive() {
        return AirosFactionConfig.teamMapHideNonTeamFromPlayerList
                && AirosFactionConfig.teamMapAllowUnsafePlayerInfoHiding;
    }

    private static void hideForMap(ServerPlayer viewer, ServerPlayer target) {
        if (isPlayerInfoHidingActive()) {
            // Remove from tab list and remove spawned player info if supported by this mapping jar.
            sendPacket(viewer, makePlayerInfoRemovePacket(target.m_20148_()));
        }
        // Entity removal is separate from the player-info flags, so either packet, both or neither
        // may go out.
        if (AirosFactionConfig.teamMapHideNonTeamEntities) {
            sendPacket(viewer, makeRemoveEntityPacket(target.m_19879_()));
        }
    }

    /**
     * Mirror of hideForMap under the same flags: it re-adds the player-info entry and resends the
     * packet from target.m_5654_(), so a target hidden on an earlier refresh comes back once
     * canMapSee allows it.
     */
    private static void showForMap(ServerPlayer viewer, ServerPlayer target) {
        if (isPlayerInfoHidingActive()) {
            sendPacket(viewer, makePlayerInfoAddPacket(target));
        }
        if (AirosFactionConfig.teamMapHideNonTeamEntities) {
            try {
                sendPacket(viewer, target.m_5654_());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null when the class or its int[] constructor is missing; sendPacket then drops it.
     */
    private static Object makeRemoveEntityPacket(int entityId) {
        try {
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket");
            Constructor<?> constructor = cls.getConstructor(int[].class);
            return constructor.newInstance(new int[]{entityId});
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Object makePlayerInfoRemovePacket(UUID uuid) {
        try {
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket");
            // Takes the first public constructor with a single Collection-typed parameter and
            // passes a one-element list; returns null if none matches.
            for (Constructor<?> constructor : cls.getConstructors()) {
                if (constructor.getParameterCount() == 1 && Collection.class.isAssignableFrom(constructor.getParameterTypes()[0])) {
                    return constructor.newInstance(List.of(uuid));
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Object makePlayerInfoAddPacket(ServerPlayer target) {
        try {
            Class<?> cls = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket");

            // Prefers a declared factory named createPlayerInitializing with one parameter,
            // invoked with a null receiver and a one-element list; setAccessible lets a non-public
            // one be called.
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals("createPlayerInitializing") && method.getParameterCount() == 1) {
                    method.setAccessible(true);
                    return method.invoke(null, List.of(target));
                }
            }

            // Fallback: starts the action set with ADD_PLAYER, where a missing ADD_PLAYER throws
            // and the method returns null, and then adds whichever of the listed actions this
            // Action enum has.
            Class<?> actionClass = Class.forName("net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket$Action");
            Object add = Enum.valueOf(actionClass.asSubclass(Enum.class), "ADD_PLAYER");
            EnumSet actions = EnumSet.of((Enum) add);
            for (String name : new String[]{"INITIALIZE_CHAT", "UPDATE_GAME_MODE", "UPDATE_LISTED", "UPDATE_LATENCY", "UPDATE_DISPLAY_NAME"}) {
                Object maybe = enumOrNull(actionClass, name);
                if (maybe instanceof Enum<?> enumValue) {
                    actions.add(enumValue);
                }
            }
            // Uses the first public constructor whose parameters are an EnumSet and then a
            // Collection.
            for (Constructor<?> constructor : cls.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 2 && EnumSet.class.isAssignableFrom(params[0]) && Collection.class.isAssignableFrom(params[1])) {
                    return constructor.newInstance(actions, List.of(target));
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Lets the fallback skip action names this enum lacks instead of failing the whole packet.
     */
    private static Object enumOrNull(Class<?> enumClass, String name) {
        try {
            return Enum.valueOf(enumClass.asSubclass(Enum.class), name);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void sendPacket(ServerPlayer viewer, Object packet) {
        // A null or non-Packet value, which is what the make methods return on failure, fails the
        // instanceof check and is dropped.
        if (!(packet instanceof Packet<?> typedPacket)) {
            return;
        }
        try {
            viewer.f_8906_.m_9829_(typedPacket);
        } catch (Exception ignored) {
        }
    }
}
