/*
 * Stores a per-world on/off choice for Distant Horizons (DH) rendering in a properties file and
 * pushes it into DH by reflection on its API. onWorldIdentity loads the saved choice when a world
 * id arrives. choose and toggle call transition, which saves the choice, tries to apply it, and
 * then either starts the standby transition in AirosSpawnStandbyClient or releases it at once.
 * onTick runs at the end of each client tick: it retries the apply every half second during a
 * transition, finishes the transition once isTransitionReady says so, and afterwards re-checks
 * DH's value for a limited time. All state is static and is cleared on logout.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/** Client bridge for player-selected Distant Horizons rendering. */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosDistantHorizonsClient {
    private static final String APP = "Airo's Commands+";
    private static String worldId;
    private static Boolean selected;
    private static boolean firstJoin, applying, target, applied;
    private static long started, lastAttempt;
    private static boolean lastTimedOut;
    private static int retryTicks;

    private AirosDistantHorizonsClient() {
    }

    public static boolean installed() { return ModList.get().isLoaded("distanthorizons"); }

    /** Local worlds are only managed when the config allows it. */
    public static boolean canManage() {
        if (!installed()) return false;
        Minecraft mc = Minecraft.m_91087_();
        return !mc.m_257720_() || AirosDhTransitionConfig.manageSingleplayerDh();
    }

    public static void firstJoinPrompt() { if (canManage()) { firstJoin = true; AirosSpawnStandbyClient.requestFirstJoinDhPrompt(); } }

    public static boolean choicePending() { return canManage() && firstJoin; }

    public static void presented() { firstJoin = false; }

    /**
     * Keeps the rendering choice per world and avoids carrying one world's choice into another.
     */
    public static void onWorldIdentity(String id) {
        if (id == null || id.equals(worldId)) return;
        // The earlier choice is kept only when no world was known yet, so switching straight from
        // one world to another drops the old world's choice.
        Boolean preselected = worldId == null ? selected : null;
        worldId = id; selected = null;
        // Unmanaged worlds clear any pending prompt or transition and leave selected null.
        if (!canManage()) { firstJoin = applying = false; retryTicks = 0; return; }
        try {
            Path p = preferencePath();
            if (Files.isRegularFile(p)) {
                Properties properties = new Properties();
                try (InputStream in = Files.newInputStream(p)) { properties.load(in); }
                String value = properties.getProperty("enabled");
                if ("true".equals(value) || "false".equals(value)) selected = Boolean.valueOf(value);
            }
        } catch (Exception ignored) { }

        // A choice made before the world id was known carries over to this world.
        if (selected == null && preselected != null) {
            selected = preselected;
            persist(selected);
        }

        // Restarts the window in which onTick keeps checking the applied value.
        retryTicks = 0;
        if (selected != null && canManage()) setDhRenderEnabled(selected.booleanValue());
    }

    private static Path preferencePath() {
        Path base = Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config/airoscommandsplus-dh-preferences")
                .toAbsolutePath().normalize();
        Path p = base.resolve(worldId == null ? "pending" : worldId + ".properties").normalize();
        // Ids containing separators or ".." that resolve outside the directory, or onto the
        // directory itself, are rejected, for example "../x" normalizes to a sibling of base. Both
        // callers swallow the exception.
        if (!p.startsWith(base) || p.equals(base)) {
            throw new IllegalArgumentException("World id does not map to a preference file");
        }
        return p;
    }

    private static void persist(boolean enabled) {
        // Nothing is written before a world id is known; onWorldIdentity saves the carried-over
        // choice later.
        if (worldId == null) return;
        try {
            Path p = preferencePath();
            Files.createDirectories(p.getParent());
            Properties out = new Properties();
            out.setProperty("enabled", Boolean.toString(enabled));
            try (OutputStream stream = Files.newOutputStream(p)) {
                out.store(stream, "DH rendering preference for this world");
            }
        } catch (Exception ignored) { }
    }

    /** API state first, with the persisted user choice as the pre-init fallback. */
    public static Boolean status() {
        // Returns null when unmanaged, and also when DH has no value yet and no choice was made.
        if (!canManage()) return null;
        Boolean actual = readDhStatus();
        return actual != null ? actual : selected;
    }

    public static String buttonLabel() {
        if (!installed()) return "DH N/A";
        if (!canManage()) return "DH: Game";
        if (applying) return "DH ...";
        Boolean value = status();
        return value == null ? "DH ?" : value.booleanValue() ? "DH ON" : "DH OFF";
    }

    public static boolean busy() { return applying; }

    public static void choose(boolean enable) { presented(); transition(enable); }

    public static void toggle() {
        Boolean current = status();
        // When both DH's value and the saved choice are unknown, nothing changes and the player is
        // told instead.
        if (current != null) transition(!current.booleanValue());
        else notifyPlayer("Distant Horizons is not initialized yet.");
    }

    private static void transition(boolean dhEnabled) {
        // Releasing the standby here keeps the join from waiting on a choice that cannot be
        // applied.
        if (!canManage()) { AirosSpawnStandbyClient.releaseAfterDhChoice(); return; }
        selected = dhEnabled;
        persist(dhEnabled);
        // started and lastAttempt share one timestamp, so the first retry in onTick comes half a
        // second after this call.
        applying = true; target = dhEnabled; started = System.nanoTime(); lastAttempt = started;
        lastTimedOut = false;
        applied = setDhRenderEnabled(dhEnabled);

        // Without the loading screen the join is released right away.
        if (AirosDhTransitionConfig.loadingScreenEnabled()) AirosSpawnStandbyClient.startDhTransition();
        else AirosSpawnStandbyClient.releaseAfterDhChoice();
    }

    public static boolean isTransitionReady() {
        if (!applying) return true;
        long elapsed = System.nanoTime() - started;
        // Done needs at least 1.5 s elapsed and a confirmed apply. Enabling also needs a positive
        // DH colour texture id, while disabling does not.
        boolean done = elapsed >= 1_500_000_000L
                && applied
                && (!target || hasDhRenderTexture());

        if (done) {
            applying = false;
            return true;
        }

        // After 15 s the transition ends anyway. The message depends on whether the apply was ever
        // confirmed and, if it was, on the target value.
        if (elapsed >= 15_000_000_000L) {
            lastTimedOut = true;
            applying = false;
            notifyPlayer(!applied
                    ? "DH could not confirm the setting yet. Your choice was saved; check the DH menu."
                    : target
                    ? "DH rendering is enabled; distant LODs may continue streaming after the screen opens."
                    : "DH rendering is disabled; the transition finished without a complete status signal.");
            return true;
        }

        return false;
    }

    public static boolean lastTransitionTimedOut() { return lastTimedOut; }

    /**
     * Walks DhApi.Delayed.configs, then graphics(), then renderingEnabled(). It returns null while
     * any step is still null, and reflective failures reach the caller.
     */
    private static Object configValue() throws ReflectiveOperationException {
        Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
        Object configs = delayed.getField("configs").get(null);
        if (configs == null) return null;
        Object graphics = Class.forName("com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig")
                .getMethod("graphics").invoke(configs);
        if (graphics == null) return null;
        return Class.forName("com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig")
                .getMethod("renderingEnabled").invoke(graphics);
    }

    /**
     * Returns true only when setValue reports TRUE and reading the value back gives the requested
     * state. Any reflective or linkage failure yields false.
     */
    private static boolean setDhRenderEnabled(boolean enable) {
        if (!canManage()) return false;
        try {
            Object config = configValue(); if (config == null) return false;
            Object ok = Class.forName("com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue")
                    .getMethod("setValue", Object.class, String.class).invoke(config, Boolean.valueOf(enable), APP);
            if (!Boolean.TRUE.equals(ok)) return false;
            return Boolean.valueOf(enable).equals(readDhStatus());
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            return false;
        }
    }

    private static Boolean readDhStatus() {
        try {
            Object config = configValue();
            if (config == null) return null;
            Object value = Class.forName("com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue")
                    .getMethod("getValue").invoke(config);
            // A missing or non-Boolean value counts as unknown.
            return value instanceof Boolean b ? b : null;
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) { return null; }
    }

    /**
     * True only when the render proxy's getDhColorTextureId result has success true and a numeric
     * payload above zero.
     */
    private static boolean hasDhRenderTexture() {
        try {
            Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
            Object proxy = delayed.getField("renderProxy").get(null);
            if (proxy == null) return false;

            Method getter = proxy.getClass().getMethod("getDhColorTextureId");
            Object result = getter.invoke(proxy);
            if (result == null) return false;

            Field success = result.getClass().getField("success");
            Field payload = result.getClass().getField("payload");
            return Boolean.TRUE.equals(success.get(result))
                    && payload.get(result) instanceof Number id
                    && id.intValue() > 0;
        } catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
            return false;
        }
    }

    /**
     * The message is dropped when f_91074_ is null.
     */
    private static void notifyPlayer(String message) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(message), false);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Runs only once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (!canManage()) {
            // A prompt pending when management becomes impossible still releases the standby, so
            // the join is not held.
            if (firstJoin) AirosSpawnStandbyClient.releaseAfterDhChoice();
            firstJoin = false; applying = false; retryTicks = 0; return;
        }
        // Re-request the first-join prompt once a level is loaded.
        if (firstJoin && Minecraft.m_91087_().f_91073_ != null) AirosSpawnStandbyClient.requestFirstJoinDhPrompt();
        if (applying) {
            long now = System.nanoTime();

            // Retry applying the setting every half second until DH accepts it.
            if (!applied && now - lastAttempt >= 500_000_000L) {
                lastAttempt = now;
                applied = setDhRenderEnabled(target);
            }

            // isTransitionReady clears applying when it returns true, so finishDhTransition is
            // called once per transition.
            if (isTransitionReady()) AirosSpawnStandbyClient.finishDhTransition();
        }
        // retryTicks advances only when the earlier conditions hold, and a check runs whenever the
        // new count is a multiple of 40. Counts 40, 80 up to 1800 give at most 45 checks. A match
        // sets the count to 1800, which ends the checks.
        if (!applying && selected != null && installed() && retryTicks++ < 1_800 && retryTicks % 40 == 0) {
            Boolean actual = readDhStatus();
            if (actual != null && actual.equals(selected)) retryTicks = 1_800;
            else setDhRenderEnabled(selected);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // target and lastAttempt are left as they are; transition sets them again before they are
        // read.
        firstJoin = false; applying = false; worldId = null; selected = null; started = 0; retryTicks = 0;
        applied = false; lastTimedOut = false;
    }
}
