/*
 * Server-side, registers a tracker with Xaero's minimap and world-map synced player tracker
 * managers, as a dynamic proxy of each Xaero interface whose getTrackingLevel answers from team
 * and ally data. After the team-map options pass, tick retries registration until it succeeds for
 * the current server, applies the configured Xaero config overrides every max(20,
 * teamMapRefreshTicks) ticks, and when enabled gives every player the NO_RADAR effect every 100
 * ticks. Each step records its outcome in a status string that the public getters read.
 */
package com.eldetra.airoscommandsplus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Optional Xaero Minimap / World Map synced player tracker bridge.
 *
 * It avoids direct imports of Xaero classes so Airo's still runs alone without Xaero.
 *
 * Mapping intent:
 * - same team: full visibility
 * - same ally team: optional visibility
 * - enemy / non-team / neutral: hidden from Xaero's player blips
 */
public final class AirosXaeroTeamTrackerBridge {

    /**
     * Key under which both proxies are registered with Xaero's managers.
     */
    private static final String TRACKER_ID = "airoscommandsplus_team_visibility";

    /**
     * Set true only after a successful register, so later calls return at once; cleared when a new
     * server instance comes, whose manager has not seen the tracker.
     */
    private static boolean minimapRegistered = false;
    private static boolean worldMapRegistered = false;
    /**
     * Readable results of the last registration or radar attempt, returned by the status getters.
     */
    private static String minimapStatus = "not attempted";
    private static String worldMapStatus = "not attempted";
    private static String radarStatus = "not attempted";
    /**
     * Countdowns for the config-override and NO_RADAR steps; because they start at 0, both steps
     * run on the first eligible tick.
     */
    private static int forceConfigCooldownTicks = 0;
    private static int noRadarEffectCooldownTicks = 0;
    /**
     * Server the registered flags belong to; registerTrackers clears both flags when a different
     * instance arrives.
     */
    private static MinecraftServer trackedServer;

    private AirosXaeroTeamTrackerBridge() {
    }

    public static void tick(MinecraftServer server) {
        AirosFactionConfig.load();

        if (!AirosFactionConfig.forceXaeroTeamOnlyMapVisibility) {
            return;
        }

        if (!AirosFactionConfig.teamMapVisibilityEnabled || !AirosFactionConfig.isEnabled("team_map_visibility")) {
            return;
        }

        // Called every tick; the registered flags make it return early once both trackers are in,
        // and a failed attempt is retried on the next tick.
        registerTrackers(server);

        if (AirosFactionConfig.forceXaeroPlayerVisibilityOff || AirosFactionConfig.disableXaeroEntityRadar) {
            // Pre-decrement: after a reset to 20, the 20th later tick reaches 0 and runs, so the
            // period equals max(20, teamMapRefreshTicks); it counts down only while one of the two
            // options is on.
            if (--forceConfigCooldownTicks <= 0) {
                forceConfigCooldownTicks = Math.max(20, AirosFactionConfig.teamMapRefreshTicks);
                if (AirosFactionConfig.forceXaeroPlayerVisibilityOff) {
                    forceEveryoneTracksEveryoneOff();
                }
                // The radar override also needs forceXaeroServerRadarConfigOff, on top of the
                // outer flag.
                if (AirosFactionConfig.disableXaeroEntityRadar && AirosFactionConfig.forceXaeroServerRadarConfigOff) {
                    forceXaeroEntityRadarOff();
                }
            }
        }

        // Because of short-circuiting, the countdown advances only while both flags are on; when
        // it fires it resets to 100, so the effect is reapplied every 100 ticks.
        if (AirosFactionConfig.disableXaeroEntityRadar
                && AirosFactionConfig.applyXaeroNoRadarEffect
                && --noRadarEffectCooldownTicks <= 0) {
            noRadarEffectCooldownTicks = 100;
            applyNoRadarEffect(server);
        }
    }

    public static void registerTrackers(MinecraftServer server) {
        // Compared by identity, so any new server object clears both flags and triggers
        // registration against it.
        if (server != trackedServer) { trackedServer = server; minimapRegistered = false; worldMapRegistered = false; }
        if (AirosModCompatibility.hasXaeroMinimap()) {
            registerMinimapTracker(server);
        } else {
            minimapStatus = "Xaero Minimap not loaded";
        }

        if (AirosModCompatibility.hasXaeroWorldMap()) {
            registerWorldMapTracker(server);
        } else {
            worldMapStatus = "Xaero World Map not loaded";
        }
    }

    public static boolean isMinimapTrackerRegistered() {
        return minimapRegistered;
    }

    public static boolean isWorldMapTrackerRegistered() {
        return worldMapRegistered;
    }

    public static String minimapStatus() {
        return minimapStatus;
    }

    public static String worldMapStatus() {
        return worldMapStatus;
    }

    public static String radarStatus() {
        return radarStatus;
    }

    private static void registerMinimapTracker(MinecraftServer server) {
        if (minimapRegistered) {
            return;
        }
        try {
            Class<?> serverDataClass = Class.forName("xaero.common.server.MinecraftServerData");
            Object serverData = serverDataClass.getMethod("get", MinecraftServer.class).invoke(null, server);
            if (serverData == null) {
                minimapStatus = "server data unavailable";
                return;
            }

            // The manager is reached through the server data object; a null at either step records
            // a status and leaves the flag false, so the next tick tries again.
            Object manager = serverDataClass.getMethod("getSyncedPlayerTrackerSystemManager").invoke(serverData);
            if (manager == null) {
                minimapStatus = "synced tracker manager unavailable";
                return;
            }

            Class<?> iface = Class.forName("xaero.common.server.radar.tracker.ISyncedPlayerTrackerSystem");
            // The proxy implements only Xaero's interface, is loaded by that interface's class
            // loader, and sends every call to TrackerHandler; the label shows up only in toString.
            Object proxy = Proxy.newProxyInstance(
                    iface.getClassLoader(),
                    new Class<?>[]{iface},
                    new TrackerHandler(server, "minimap")
            );

            // register is looked up by exact parameter types, String and the interface; a
            // different signature throws NoSuchMethodException, which the catch turns into the
            // status text.
            Method register = manager.getClass().getMethod("register", String.class, iface);
            register.invoke(manager, TRACKER_ID, proxy);
            minimapRegistered = true;
            minimapStatus = "registered";
        } catch (Throwable error) {
            minimapStatus = shortError(error);
        }
    }

    /**
     * Same steps as registerMinimapTracker, using the world-map package names and its own flag and
     * status.
     */
    private static void registerWorldMapTracker(MinecraftServer server) {
        if (worldMapRegistered) {
            return;
        }
        try {
            Class<?> serverDataClass = Class.forName("xaero.map.server.MinecraftServerData");
            Object serverData = serverDataClass.getMethod("get", MinecraftServer.class).invoke(null, server);
            if (serverData == null) {
                worldMapStatus = "server data unavailable";
                return;
            }

            Object manager = serverDataClass.getMethod("getSyncedPlayerTrackerSystemManager").invoke(serverData);
            if (manager == null) {
                worldMapStatus = "synced tracker manager unavailable";
                return;
            }

            Class<?> iface = Class.forName("xaero.map.server.radar.tracker.ISyncedPlayerTrackerSystem");
            Object proxy = Proxy.newProxyInstance(
                    iface.getClassLoader(),
                    new Class<?>[]{iface},
                    new TrackerHandler(server, "worldmap")
            );

            Method register = manager.getClass().getMethod("register", String.class, iface);
            register.invoke(manager, TRACKER_ID, proxy);
            worldMapRegistered = true;
            worldMapStatus = "registered";
        } catch (Throwable error) {
            worldMapStatus = shortError(error);
        }
    }

    /**
     * Xaero calls this per viewer and target.
     *
     * 0 = do not add target to viewer's Xaero player trackers
     * 1 = low visibility
     * 2 = high visibility / full player blip
     */
    private static int getTrackingLevel(MinecraftServer server, Player viewer, Player target) {
        if (viewer == null || target == null) {
            return 0;
        }
        // A player never tracks themselves through this tracker.
        if (viewer.m_20148_().equals(target.m_20148_())) {
            return 0;
        }

        // Team data is read on every call, so team changes take effect at the next query without
        // re-registering.
        AirosCommandsData data = AirosCommandsData.get(server);
        Optional<String> viewerTeam = data.getTeamName(viewer.m_20148_());
        Optional<String> targetTeam = data.getTeamName(target.m_20148_());

        // No-team players do not see player blips.
        if (viewerTeam.isEmpty() || targetTeam.isEmpty()) {
            return 0;
        }

        // Names compare by equals, so red viewing red gives 2; red viewing blue gives 1 only with
        // xaeroTeamMapShowAllies on and areAllies true, and 0 otherwise.
        if (viewerTeam.get().equals(targetTeam.get())) {
            return 2; // full team visibility
        }

        if (AirosFactionConfig.xaeroTeamMapShowAllies) {
            AirosFactionData factionData = AirosFactionData.get(server);
            if (factionData.areAllies(viewerTeam.get(), targetTeam.get())) {
                return 1; // optional ally visibility
            }
        }

        return 0;
    }

    /**
     * Sets Xaero lib's EVERYONE_TRACKS_EVERYONE common option to false through XaeroLib.INSTANCE,
     * its config channel, primary common config manager and config; a missing lib or any failure
     * leaves the option as it was.
     */
    private static void forceEveryoneTracksEveryoneOff() {
        try {
            Class<?> libClass = Class.forName("xaero.lib.XaeroLib");
            Object lib = libClass.getField("INSTANCE").get(null);
            if (lib == null) {
                return;
            }

            Object channel = libClass.getMethod("getLibConfigChannel").invoke(lib);
            Object manager = channel.getClass().getMethod("getPrimaryCommonConfigManager").invoke(channel);
            Object config = manager.getClass().getMethod("getConfig").invoke(manager);
            Object option = Class.forName("xaero.lib.common.config.primary.option.LibPrimaryCommonConfigOptions")
                    .getField("EVERYONE_TRACKS_EVERYONE")
                    .get(null);

            Method set = findMethod(config.getClass(), "set", 2);
            if (set != null) {
                set.setAccessible(true);
                set.invoke(config, option, Boolean.FALSE);
            }
        } catch (Throwable ignored) {
            // Optional reflection bridge. Tracking visibility filtering remains the primary method.
        }
    }

    /**
     * Turns DISPLAY_RADAR off in the default enforced profile of the minimap server config
     * manager, reached from HudMod.INSTANCE through getHudConfigs; every exit writes radarStatus,
     * so it shows the latest attempt.
     */
    private static void forceXaeroEntityRadarOff() {
        try {
            Object hudMod = Class.forName("xaero.common.HudMod").getField("INSTANCE").get(null);
            if (hudMod == null) {
                radarStatus = "HudMod unavailable";
                return;
            }

            Object hudConfigs = hudMod.getClass().getMethod("getHudConfigs").invoke(hudMod);
            Object serverConfigManager = hudConfigs.getClass().getMethod("getServerConfigManager").invoke(hudConfigs);
            Object enforcedProfile = serverConfigManager.getClass().getMethod("getDefaultEnforcedProfile").invoke(serverConfigManager);

            Object displayRadarOption = Class.forName("xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions")
                    .getField("DISPLAY_RADAR")
                    .get(null);

            Method set = findMethod(enforcedProfile.getClass(), "set", 2);
            if (set == null) {
                radarStatus = "DISPLAY_RADAR set method unavailable";
                return;
            }

            set.setAccessible(true);
            set.invoke(enforcedProfile, displayRadarOption, Boolean.FALSE);
            radarStatus = "entity radar forced off via server config";
        } catch (Throwable error) {
            radarStatus = shortError(error);
        }
    }

    /**
     * Looks up Xaero's NO_RADAR effect and applies it to each player from
     * server.m_6846_().m_11314_(); it writes radarStatus only when nothing else is recorded yet,
     * so a message from forceXaeroEntityRadarOff is kept.
     */
    private static void applyNoRadarEffect(MinecraftServer server) {
        try {
            Object effect = Class.forName("xaero.common.effect.Effects").getField("NO_RADAR").get(null);
            if (!(effect instanceof MobEffect mobEffect)) {
                if (radarStatus == null || radarStatus.isBlank() || radarStatus.equals("not attempted")) {
                    radarStatus = "NO_RADAR effect unavailable";
                }
                return;
            }

            // ~11 seconds. Refreshed every 5 seconds so it does not expire in between.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // Arguments: duration 220 ticks, amplifier 0, ambient true, with particles and
                // icon hidden.
                player.m_7292_(new MobEffectInstance(mobEffect, 220, 0, true, false, false));
            }
            if (radarStatus == null || radarStatus.isBlank() || radarStatus.equals("not attempted")) {
                radarStatus = "NO_RADAR effect applied";
            }
        } catch (Throwable error) {
            if (radarStatus == null || radarStatus.isBlank() || radarStatus.equals("not attempted")) {
                radarStatus = shortError(error);
            }
        }
    }

    /**
     * Same lookup as in AirosXaeroClientOptionLock: declared methods, private ones included, up
     * the superclass chain, returning the first name-and-arity match.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Follows getCause to the deepest throwable, so a wrapping InvocationTargetException reports
     * what it wraps; a cause NoSuchFieldException with message INSTANCE gives
     * "NoSuchFieldException: INSTANCE", and a blank message gives just the class name.
     */
    private static String shortError(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        String name = root.getClass().getSimpleName();
        String msg = root.getMessage();
        return msg == null || msg.isBlank() ? name : name + ": " + msg;
    }

    /**
     * Invocation handler behind each proxy; it keeps the server so getTrackingLevel can read team
     * data for it.
     */
    private static final class TrackerHandler implements InvocationHandler {
        private final MinecraftServer server;
        private final String label;

        private TrackerHandler(MinecraftServer server, String label) {
            this.server = server;
            this.label = label;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            // Answers only a two-argument call whose arguments are both Player instances; any
            // other call named getTrackingLevel falls through the checks below and gets null.
            if ("getTrackingLevel".equals(name)
                    && args != null && args.length == 2
                    && args[0] instanceof Player viewer
                    && args[1] instanceof Player target) {
                return getTrackingLevel(server, viewer, target);
            }
            if ("isPartySystem".equals(name)) {
                return false;
            }
            if ("toString".equals(name)) {
                return "Airo's Commands+ Xaero Team Tracker (" + label + ")";
            }
            // Object methods also reach the handler, so identity-based hashCode and equals stay
            // consistent with each other for the proxy.
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            if ("equals".equals(name)) {
                return proxy == (args == null ? null : args[0]);
            }
            // Any other interface method gets null.
            return null;
        }
    }
}
