/*
 * Client-side, while the team-map and Xaero-lock options are all on, reapplies Xaero client
 * settings by reflection at most once every max(20, teamMapRefreshTicks) ticks. It turns
 * tracked-player display on for the minimap (on the map and in the world) and for the world map,
 * then turns the minimap entity-radar player options off. AirosClientCompatibilityEvents calls
 * tick at the end of each client tick. Each Xaero access sits inside a catch, so an absent or
 * different Xaero leaves the settings unchanged.
 */
package com.eldetra.airoscommandsplus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs on CLIENT only.
 *
 * While team-map mode is enabled, this keeps Xaero's tracked-player display options on
 * and turns off the player display of Xaero's entity radar.
 */
public final class AirosXaeroClientOptionLock {

    private static int cooldownTicks = 0;

    private AirosXaeroClientOptionLock() {
    }

    public static void tick() {
        AirosFactionConfig.load();
        if (!AirosFactionConfig.forceXaeroTeamOnlyMapVisibility) {
            return;
        }
        if (!AirosFactionConfig.lockXaeroPlayerVisibilityOption) {
            return;
        }
        if (!AirosFactionConfig.teamMapVisibilityEnabled || !AirosFactionConfig.isEnabled("team_map_visibility")) {
            return;
        }

        // Pre-decrement: from 0 the first eligible tick runs at once; after a reset to 20, ticks
        // see 19 down to 1 and return, and the 20th sees 0 and runs, so the period equals the
        // reset value. The counter stays put while any option above is off.
        if (--cooldownTicks > 0) {
            return;
        }
        cooldownTicks = Math.max(20, AirosFactionConfig.teamMapRefreshTicks);

        if (AirosModCompatibility.hasXaeroMinimap()) {
            setProfiledOption("xaero.common.HudMod", "getHudConfigs",
                    "xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions",
                    "TRACKED_PLAYERS_ON_MINIMAP",
                    Boolean.TRUE);
            setProfiledOption("xaero.common.HudMod", "getHudConfigs",
                    "xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions",
                    "TRACKED_PLAYERS_IN_WORLD",
                    Boolean.TRUE);
        }

        if (AirosModCompatibility.hasXaeroWorldMap()) {
            setProfiledOption("xaero.map.WorldMap", "getConfigs",
                    "xaero.map.common.config.option.WorldMapProfiledConfigOptions",
                    "DISPLAY_TRACKED_PLAYERS",
                    Boolean.TRUE);
        }

        if (AirosModCompatibility.hasXaeroMinimap()) {
            forceMinimapEntityRadarPlayersOff();
        }
    }

    /**
     * Walks rootClass.INSTANCE, the named channel getter, getPrimaryClientConfigManager and
     * getConfig, then calls the config's two-argument set with the static option constant and the
     * value. A missing INSTANCE field or a null instance returns quietly, and the outer catch
     * swallows any other failure.
     */
    private static void setProfiledOption(
            String rootClassName,
            String channelGetter,
            String optionsClassName,
            String optionFieldName,
            Object value
    ) {
        try {
            Class<?> rootClass = Class.forName(rootClassName);
            Object root;
            try {
                root = rootClass.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException ignored) {
                root = null;
            }
            if (root == null) {
                return;
            }

            Object channel = rootClass.getMethod(channelGetter).invoke(root);
            Object manager = channel.getClass().getMethod("getPrimaryClientConfigManager").invoke(channel);
            Object config = manager.getClass().getMethod("getConfig").invoke(manager);
            Field optionField = Class.forName(optionsClassName).getField(optionFieldName);
            Object option = optionField.get(null);

            // Matched by name and parameter count only, so the argument types are not checked
            // before invoke.
            Method set = findMethod(config.getClass(), "set", 2);
            if (set != null) {
                set.setAccessible(true);
                set.invoke(config, option, value);
            }
        } catch (Throwable ignored) {
            // Optional Xaero client-config bridge.
        }
    }

    private static void forceMinimapEntityRadarPlayersOff() {
        try {
            Class<?> rootClass = Class.forName("xaero.common.HudMod");
            Object root = rootClass.getField("INSTANCE").get(null);
            if (root == null) {
                return;
            }

            Object settings = rootClass.getMethod("getSettings").invoke(root);
            if (settings == null) {
                return;
            }

            Object compat = settings.getClass().getMethod("getEntityRadarBackwardsCompatibilityConfig").invoke(settings);
            if (compat == null) {
                return;
            }

            // Each field is set separately, so a missing or mistyped one does not stop the rest.
            setFieldIfExists(compat, "showPlayers", Boolean.FALSE);
            setFieldIfExists(compat, "showOtherTeam", Boolean.FALSE);
            setFieldIfExists(compat, "playerIcons", 0);
            setFieldIfExists(compat, "playerNames", 0);
            setFieldIfExists(compat, "otherTeamsNames", 0);
        } catch (Throwable ignored) {
            // Optional direct field fallback.
        }
    }

    /**
     * getField sees only public fields, inherited ones included; a missing field or a value of the
     * wrong type throws and is ignored.
     */
    private static void setFieldIfExists(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getField(name);
            field.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Searches declared methods, private ones included, from the class up through its superclasses
     * but not its interfaces, and returns the first name-and-count match; getDeclaredMethods has
     * no fixed order, so among same-arity overloads the one picked is not fixed.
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
}
