/*
 * Draws a compass strip along the top centre of the screen after each GUI render and keeps its
 * options in a properties file under the config folder. Each frame `render` polls biome and hour
 * changes, works out a combat hold from `onAttack`, and checks for a boss bar. It then slides the
 * strip open or closed and draws heading ticks and labels. `renderMarkers` adds home, waypoint,
 * teammate and intruder icons spread apart by `nonOverlapping`. Side wings briefly announce a new
 * biome on the left and a new hour on the right. Every piece of state is static and shared between
 * the two event handlers.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus",
        value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosCompassHud {
    private AirosCompassHud() {}

    /**
     * Finds the overlay's first declared Map-typed field once and caches it, then reports a boss
     * bar whenever that map is non-empty. If no such field exists, or any reflective or runtime
     * error occurs, it returns false, so the compass is never hidden by this check.
     */
    private static boolean hasBossBar(Minecraft mc) {
        try {
            Object overlay = mc.f_91065_.m_93090_();
            // The boss overlay keeps its active events in a private map; find it once by type.
            if (!bossEventsLookupAttempted) {
                // The flag is set before searching, so a search that finds nothing is not repeated
                // every frame.
                bossEventsLookupAttempted = true;
                for (Field field : overlay.getClass().getDeclaredFields()) {
                    if (Map.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        bossEventsField = field;
                        break;
                    }
                }
            }
            if (bossEventsField == null) return false;
            Object events = bossEventsField.get(overlay);
            return events instanceof Map<?, ?> map && !map.isEmpty();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * WIDTH is the widest the strip may be; HEIGHT is shared by the strip and both wings, so they
     * line up.
     */
    private static final int WIDTH = 242, HEIGHT = 14;
    private static final int WING_WIDTH = 125;
    /**
     * All in milliseconds: combat hides the compass for 5 s after an attack, the strip slides over
     * 200 ms, wings slide over 260 ms, and an announcement lasts 5 s in total.
     */
    private static final long COMBAT_HOLD_MS = 5000L, COMPASS_ANIM_MS = 200L, WING_ANIM_MS = 260L, ANNOUNCE_MS = 5000L;
    private static final int ICON_SIZE = 8;
    private static final int ICON_Y = 3;

    /**
     * All three options default to true and stay true when no settings file exists; `loaded` makes
     * the file be read at most once.
     */
    private static boolean visible = true, biomeUpdatesVisible = true, timeUpdatesVisible = true, loaded;
    /**
     * MIN_VALUE means no attack has been recorded yet; a `lastRenderedMs` of 0 makes the next
     * frame animate with zero elapsed time.
     */
    private static long lastAttackMs = Long.MIN_VALUE, lastRenderedMs;
    private static Field bossEventsField;
    private static boolean bossEventsLookupAttempted;
    /**
     * Open fraction of the strip in 0..1; it scales the strip's half-width and gates the wings.
     */
    private static float compassProgress = 1.0F;

    /**
     * The empty biome key makes the first sample announce its biome, while the MIN_VALUE hour only
     * sets a baseline without announcing; a start time of -1 means no announcement is active.
     */
    private static String lastBiomeKey = "", lastDimension = "";
    private static long lastHour = Long.MIN_VALUE, lastBiomeCheck;
    private static long biomeStartedMs = -1L, hourStartedMs = -1L;
    private static String biomeLabel = "", hourLabel = "";

    private record Waypoint(String world, String name, int x, int z) {}
    /**
     * Reloaded at most every 2 seconds; a waypoint's index in this list is the slot passed to
     * `AirosWaypointStore.color`.
     */
    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    private static long lastWaypointLoad;

    private enum Type { HOME, WAYPOINT, TEAMMATE, INTRUDER }
    /**
     * Lower priority values are placed first in `nonOverlapping` and so keep their spot: waypoint
     * -1, home 0, teammate 2, intruder 3. `verticalDir` is -1, 0 or 1, `unknown` hides the face,
     * and `waypointSlot` is -1 for anything other than a waypoint.
     */
    private record Marker(int priority, int x, Type type, UUID playerId, int verticalDir, boolean unknown,
                          int waypointSlot) {}

    /**
     * Each getter loads first, so the saved values apply even when they are read before the first
     * render.
     */
    public static boolean isVisible() { load(); return visible; }
    public static boolean isBiomeUpdatesVisible() { load(); return biomeUpdatesVisible; }
    public static boolean isTimeUpdatesVisible() { load(); return timeUpdatesVisible; }

    /**
     * Each toggle flips the in-memory flag and rewrites all three options, so a failed write still
     * changes the current session.
     */
    public static void toggle() { load(); visible = !visible; save(); }
    public static void toggleBiomeUpdates() { load(); biomeUpdatesVisible = !biomeUpdatesVisible; save(); }
    public static void toggleTimeUpdates() { load(); timeUpdatesVisible = !timeUpdatesVisible; save(); }

    private static Path settings() {
        return Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config/airoscommandsplus-compass.properties");
    }

    private static Path waypointsPath() {
        return Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config/airoscommandsplus-atlas-waypoints.properties");
    }

    /**
     * `loaded` is set before the read, so a missing or unreadable file is not retried and the
     * defaults stay. Boolean.parseBoolean gives false for any value other than "true" in any
     * letter case. An exception partway through leaves the flags already read in place.
     */
    private static void load() {
        if (loaded) return;
        loaded = true;
        try {
            Path file = settings();
            if (!Files.exists(file)) return;
            Properties p = new Properties();
            try (InputStream input = Files.newInputStream(file)) { p.load(input); }
            visible = Boolean.parseBoolean(p.getProperty("visible", "true"));
            biomeUpdatesVisible = Boolean.parseBoolean(p.getProperty("biomeUpdates", "true"));
            timeUpdatesVisible = Boolean.parseBoolean(p.getProperty("timeUpdates", "true"));
        } catch (Exception ignored) {}
    }

    /**
     * Creates the config folder if needed and overwrites the whole file; any failure is swallowed.
     */
    private static void save() {
        try {
            Path file = settings();
            Files.createDirectories(file.getParent());
            Properties p = new Properties();
            p.setProperty("visible", Boolean.toString(visible));
            p.setProperty("biomeUpdates", Boolean.toString(biomeUpdatesVisible));
            p.setProperty("timeUpdates", Boolean.toString(timeUpdatesVisible));
            try (OutputStream out = Files.newOutputStream(file)) {
                p.store(out, "Airo's Commands+ HUD options");
            }
        } catch (Exception ignored) {}
    }

    /**
     * The whole cache is rebuilt from `AirosWaypointStore.load()`, so a deleted waypoint
     * disappears and the slot indices shift with the list order.
     */
    private static void loadWaypointsIfNeeded(long now) {
        if (now - lastWaypointLoad < 2000L) return;
        lastWaypointLoad = now;
        WAYPOINTS.clear();
        for (var waypoint : AirosWaypointStore.load()) {
            WAYPOINTS.add(new Waypoint(waypoint.world(), waypoint.name(), waypoint.x(), waypoint.z()));
        }
    }

    /**
     * Records the attack time only when the attacker is `mc.f_91074_` and the target is a
     * LivingEntity; `render` treats the next 5 s as combat.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && event.getEntity() == mc.f_91074_ && event.getTarget() instanceof LivingEntity) {
            lastAttackMs = Util.m_137550_();
        }
    }

    /**
     * Moves `from` toward `to` by the fraction of the duration that has passed, with the step
     * capped at 1 and the result clamped to 0..1. For example, closing from 1.0 with 50 ms of a
     * 200 ms duration gives 0.75. An overshoot such as 0.9 + 0.25 is clamped back to 1.
     */
    private static float approach(float from, float to, long deltaMs, long durationMs) {
        float difference = Math.min(1.0F, deltaMs / (float) durationMs);
        return Mth.m_14036_(from + Math.signum(to - from) * difference, 0.0F, 1.0F);
    }

    /**
     * A dimension change clears the biome key, the hour baseline and both announcement starts. The
     * new dimension's biome is then announced at once, while its first hour only sets a baseline.
     */
    private static void pollEnvironment(Minecraft mc, long now) {
        String dimension = mc.f_91073_.m_46472_().m_135782_().toString();
        if (!dimension.equals(lastDimension)) {
            lastDimension = dimension;
            lastBiomeKey = "";
            lastHour = Long.MIN_VALUE;
            biomeStartedMs = -1L;
            hourStartedMs = -1L;
        }

        // The biome is sampled at most every 250 ms; the zero check forces a sample on the very
        // first call.
        if (now - lastBiomeCheck >= 250L || lastBiomeCheck == 0L) {
            lastBiomeCheck = now;
            Optional<ResourceKey<Biome>> biome =
                    mc.f_91073_.m_204166_(mc.f_91074_.m_20183_()).m_203543_();
            String key = biome.map(k -> k.m_135782_().toString()).orElse("minecraft:unknown");
            if (!key.equals(lastBiomeKey)) {
                lastBiomeKey = key;
                ResourceLocation id = biome.map(ResourceKey::m_135782_).orElse(null);
                // The title is built from the key's path with underscores turned into spaces and
                // each word capitalised. For example, "dark_forest" becomes "Dark Forest"; empty
                // pieces from doubled underscores are skipped.
                String path = id == null ? "Unknown" : id.m_135815_().replace('_', ' ');
                StringBuilder title = new StringBuilder();
                for (String word : path.split(" ")) {
                    if (word.isEmpty()) continue;
                    if (title.length() > 0) title.append(' ');
                    title.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
                }
                biomeLabel = title.toString();
                biomeStartedMs = now;
            }
        }

        long dayTime = mc.f_91073_.m_46468_();
        // Each 1000 units of day time is one hour. For example, 18000 gives hour 18, and (18 + 6)
        // mod 24 shows "00:00". floorDiv and floorMod keep negative times in range.
        long hour = Math.floorDiv(dayTime, 1000L);
        if (lastHour == Long.MIN_VALUE) {
            lastHour = hour;
        } else if (hour != lastHour) {
            lastHour = hour;
            // Day time 0 is 06:00 on the clock.
            int clockHour = Math.floorMod(hour + 6L, 24);
            hourLabel = String.format(Locale.ROOT, "%02d:00", clockHour);
            hourStartedMs = now;
        }
    }

    /**
     * Returns a 0..1 open amount for a wing. It ramps up over the first 260 ms, holds at 1, and
     * ramps down over the last 260 ms of the 5 s announcement. For example, age 130 gives 0.5 and
     * age 4870 also gives 0.5.
     */
    private static float announcementProgress(long now, long start) {
        if (start < 0L) return 0.0F;
        long age = now - start;
        if (age < 0L || age >= ANNOUNCE_MS) return 0.0F;
        return Math.min(1.0F, Math.min(age / (float) WING_ANIM_MS, (ANNOUNCE_MS - age) / (float) WING_ANIM_MS));
    }

    /**
     * The wing grows outward from `innerX`: leftward for the left wing and rightward for the right
     * one. With progress p its width is 125·p pixels, and nothing is drawn below 1 pixel.
     */
    private static void wing(GuiGraphics g, Minecraft mc, int innerX, int y,
                             boolean left, String label, float progress) {
        int extent = (int) (WING_WIDTH * progress);
        if (extent < 1) return;

        int x0 = left ? innerX - extent : innerX;
        int x1 = left ? innerX : innerX + extent;

        g.m_280509_(x0, y, x1, y + HEIGHT, 0xC9131923);
        g.m_280509_(x0, y, x1, y + 1, 0xFF927953);
        g.m_280509_(x0, y + HEIGHT - 1, x1, y + HEIGHT, 0xFF927953);
        // The darker edge line goes on the outer end, away from the compass.
        g.m_280509_(left ? x0 : x1 - 1, y, left ? x0 + 1 : x1, y + HEIGHT, 0xFF6B5B43);

        // Text only appears once the wing is almost fully open, trimmed to 115 pixels and centred
        // on the panel.
        if (progress > 0.96F) {
            int available = WING_WIDTH - 10;
            String text = mc.f_91062_.m_92834_(label, available);
            int centered = (x0 + x1) / 2;
            g.m_280137_(mc.f_91062_, text, centered, y + 2, 0xFFECE5D6);
        }
    }

    /**
     * Turns a world position into a strip x by taking the bearing from `mc.f_91074_`, wrapping its
     * difference from the heading into -180..180, and dividing by 1.15. For example, a target 90°
     * to the right lands at screenMid + 78. A target within 0.1 block sits at the centre.
     */
    private static int markerX(Minecraft mc, int screenMid, float heading,
                               double tx, double tz) {
        double dx = tx - mc.f_91074_.m_20185_(), dz = tz - mc.f_91074_.m_20189_();
        if (dx * dx + dz * dz < 0.01D) return screenMid;
        float angle = (float) Math.toDegrees(Math.atan2(-dx, dz));
        double delta = Mth.m_14177_(angle - heading);
        // 1.15 degrees per pixel on the compass strip
        return screenMid + (int) Math.round(delta / 1.15D);
    }

    /**
     * Heights must differ by at least 3 blocks to show an arrow; a difference of 2 gives 0.
     */
    private static int verticalDir(int selfY, int otherY) {
        int delta = otherY - selfY;
        if (delta >= 3) return 1;
        if (delta <= -3) return -1;
        return 0;
    }

    /**
     * Greedy placement that sorts the list in place by priority, then x. Each marker tries its
     * clamped x, then offsets ±4 up to ±24, and takes the first spot at least ICON_SIZE pixels
     * from every kept marker; if none is free, the marker is dropped. For example, two markers at
     * 100 end up at 100 and 92, because 96 and 104 are only 4 pixels away.
     */
    private static List<Marker> nonOverlapping(List<Marker> markers, int minX, int maxX) {
        markers.sort(Comparator.comparingInt(Marker::priority).thenComparingInt(Marker::x));
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers) {
            int desired = Mth.m_14045_(marker.x(), minX, maxX);
            int chosen = Integer.MIN_VALUE;
            for (int offset : new int[]{0, -4, 4, -8, 8, -12, 12, -16, 16, -20, 20, -24, 24}) {
                int candidate = desired + offset;
                if (candidate < minX || candidate > maxX) continue;
                boolean occupied = false;
                for (Marker kept : result) {
                    if (Math.abs(kept.x() - candidate) < ICON_SIZE) {
                        occupied = true;
                        break;
                    }
                }
                if (!occupied) {
                    chosen = candidate;
                    break;
                }
            }
            if (chosen != Integer.MIN_VALUE) {
                result.add(new Marker(marker.priority(), chosen, marker.type(), marker.playerId(),
                        marker.verticalDir(), marker.unknown(), marker.waypointSlot()));
            }
        }
        return result;
    }

    /**
     * Both arguments are ignored; the world name comes only from `AirosAtlasTileClient`.
     */
    private static String currentWaypointWorld(Minecraft mc, String dimension) {
        return AirosAtlasTileClient.waypointWorld();
    }

    private static void renderHomeIcon(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 1, y + 2, x + 7, y + 7, 0xFFC2B08A);
        g.m_280509_(x + 0, y + 3, x + 8, y + 4, 0xFF3F2E1E);
        g.m_280509_(x + 1, y + 2, x + 7, y + 3, 0xFF7E5F40);
        g.m_280509_(x + 2, y + 1, x + 6, y + 2, 0xFF7E5F40);
        g.m_280509_(x + 3, y + 0, x + 5, y + 1, 0xFF7E5F40);
        g.m_280509_(x + 3, y + 4, x + 5, y + 7, 0xFF6B5038);
    }

    /**
     * Draws a diamond about 6 pixels wide in the slot's colour.
     */
    private static void renderWaypointIcon(GuiGraphics g, int x, int y, int slot) {
        int c = AirosWaypointStore.color(slot);
        g.m_280509_(x + 3, y + 0, x + 5, y + 2, c);
        g.m_280509_(x + 2, y + 1, x + 6, y + 3, c);
        g.m_280509_(x + 1, y + 2, x + 7, y + 4, c);
        g.m_280509_(x + 2, y + 4, x + 6, y + 6, c);
        g.m_280509_(x + 3, y + 5, x + 5, y + 7, c);
    }

    private static void renderArrow(GuiGraphics g, int cx, int baseY, int dir, long now) {
        if (dir == 0) return;
        // The bob is sin(now/170)·1.1 rounded, so the arrow moves between -1 and 1 pixel.
        int bob = (int) Math.round(Math.sin(now / 170.0D) * 1.1D);
        // An upward arrow sits 4 pixels above the head; a downward one sits 8 pixels below its
        // top.
        int y = dir > 0 ? baseY - 4 + bob : baseY + 8 + bob;
        int c = 0xFF67BCFF;
        if (dir > 0) {
            g.m_280509_(cx, y, cx + 1, y + 1, c);
            g.m_280509_(cx - 1, y + 1, cx + 2, y + 2, c);
            g.m_280509_(cx, y + 2, cx + 1, y + 4, c);
        } else {
            g.m_280509_(cx, y + 3, cx + 1, y + 4, c);
            g.m_280509_(cx - 1, y + 2, cx + 2, y + 3, c);
            g.m_280509_(cx, y, cx + 1, y + 2, c);
        }
    }

    /**
     * An unknown intruder gets a grey tile with "?". Otherwise the default skin for the UUID is
     * used unless a PlayerInfo lookup supplies another skin. The face and hat regions are drawn
     * from a 64×64 texture inside a 1-pixel dark frame.
     */
    private static void renderPlayerHead(GuiGraphics g, Minecraft mc,
                                         UUID playerId, int x, int y, boolean unknown) {
        if (unknown) {
            g.m_280509_(x, y, x + 8, y + 8, 0xFF5C6370);
            g.m_280509_(x, y, x + 8, y + 1, 0xFF98A0AD);
            g.m_280509_(x, y + 8 - 1, x + 8, y + 8, 0xFF2E333C);
            g.m_280056_(mc.f_91062_, "?", x + 2, y, 0xFFE6E8ED, false);
            return;
        }
        ResourceLocation skin = DefaultPlayerSkin.m_118627_(playerId);
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(playerId);
            if (info != null) skin = info.m_105337_();
        }
        g.m_280509_(x - 1, y - 1, x + 8 + 1, y + 8 + 1, 0xB1000000);
        // face layer, then hat layer
        g.m_280163_(skin, x, y, 8.0F, 8.0F, 8, 8, 64, 64);
        g.m_280163_(skin, x, y, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private static void renderMarkers(GuiGraphics g, Minecraft mc, int x0, int x1,
                                      int y0, int screenMid, float heading, long now) {
        loadWaypointsIfNeeded(now);
        AirosAtlasSocialClient.request(mc.f_91074_.m_146902_().f_45578_, mc.f_91074_.m_146902_().f_45579_, 96);
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();
        String waypointWorld = currentWaypointWorld(mc, dim);
        AirosAtlasSocialPacket.PlayerEntry self = AirosAtlasSocialClient.self();
        String selfTeam = self == null ? "" : self.team();
        int selfY = mc.f_91074_.m_20183_().m_123342_();

        List<Marker> markers = new ArrayList<>();

        AirosAtlasSocialPacket.HomeEntry home = AirosAtlasSocialClient.home();
        // The home marker is dropped, not clamped, when it falls outside the inner range or lies
        // in another dimension.
        if (home != null && dim.equals(home.dimension())) {
            int px = markerX(mc, screenMid, heading, home.x(), home.z());
            if (px >= x0 + 4 && px <= x1 - 12) markers.add(new Marker(0, px, Type.HOME, null, 0, false, -1));
        }

        for (int slot = 0; slot < WAYPOINTS.size(); slot++) {
            Waypoint waypoint = WAYPOINTS.get(slot);
            if (!waypointWorld.equals(waypoint.world())) continue;
            // Waypoints are clamped to the strip ends instead, so every waypoint of the current
            // world stays shown, pinned to an edge when behind.
            int px = Mth.m_14045_(markerX(mc, screenMid, heading, waypoint.x(), waypoint.z()), x0 + 6, x1 - ICON_SIZE - 6);
            markers.add(new Marker(-1, px, Type.WAYPOINT, null, 0, false, slot));
        }

        for (AirosAtlasSocialPacket.PlayerEntry p : AirosAtlasSocialClient.players()) {
            // Skips players not visible on the map, players in another dimension, and the viewer's
            // own UUID.
            if (!p.mapVisible() || !dim.equals(p.dimension()) || p.uuid().equals(mc.f_91074_.m_20148_())) continue;
            // A blank own team, including the empty string used when `self()` is null, makes no
            // one a teammate.
            boolean teammate = !selfTeam.isBlank() && selfTeam.equals(p.team());
            boolean insideClaim = p.insideViewerClaim();
            if (!teammate && !insideClaim) continue;
            int px = markerX(mc, screenMid, heading, p.x(), p.z());
            if (px < x0 + 4 || px > x1 - 12) continue;
            if (teammate) {
                markers.add(new Marker(2, px, Type.TEAMMATE, p.uuid(), verticalDir(selfY, p.y()), false, -1));
            } else {
                // Intruders stay anonymous until within 5 blocks.
                double dx = p.x() - mc.f_91074_.m_20185_(), dz = p.z() - mc.f_91074_.m_20189_();
                // 25 is 5 blocks squared, measured only on the horizontal plane.
                boolean reveal = dx * dx + dz * dz <= 25.0D;
                markers.add(new Marker(3, px, Type.INTRUDER, p.uuid(), 0, !reveal, -1));
            }
        }

        // Placement uses a range 3 pixels inside each end, and drawing clamps again 2 pixels
        // inside.
        for (Marker marker : nonOverlapping(markers, x0 + 3, x1 - ICON_SIZE - 3)) {
            int drawX = Mth.m_14045_(marker.x(), x0 + 2, x1 - ICON_SIZE - 2);
            switch (marker.type()) {
                case HOME -> renderHomeIcon(g, drawX, y0 + ICON_Y);
                // Shifted by 1 because the diamond's shape leaves its left column empty.
                case WAYPOINT -> renderWaypointIcon(g, drawX + 1, y0 + ICON_Y, marker.waypointSlot());
                case TEAMMATE -> {
                    renderPlayerHead(g, mc, marker.playerId(), drawX, y0 + ICON_Y, false);
                    renderArrow(g, drawX + 4, y0 + ICON_Y, marker.verticalDir(), now);
                }
                case INTRUDER -> renderPlayerHead(g, mc, marker.playerId(), drawX, y0 + ICON_Y, marker.unknown());
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // While the screen cannot show the strip, `lastRenderedMs` is reset, so the first frame
        // back uses zero elapsed time instead of one long jump.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) {
            lastRenderedMs = 0L;
            return;
        }
        load();

        long now = Util.m_137550_();
        pollEnvironment(mc, now);

        // The step is capped at 70 ms, so a frame hitch moves the strip at most 35% of its 200 ms
        // slide.
        long elapsed = lastRenderedMs == 0L ? 0L : Math.min(70L, Math.max(0L, now - lastRenderedMs));
        lastRenderedMs = now;
        boolean combat = lastAttackMs != Long.MIN_VALUE && now - lastAttackMs < COMBAT_HOLD_MS;
        boolean bossVisible = hasBossBar(mc);
        // The strip opens only when the option is on, no combat hold is running and no boss bar
        // shows; otherwise it slides shut, and it returns once nearly closed.
        compassProgress = approach(compassProgress, visible && !combat && !bossVisible ? 1.0F : 0.0F, elapsed, COMPASS_ANIM_MS);
        if (compassProgress <= 0.001F) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = g.m_280182_(), screenMid = screenW / 2;
        // The strip is at most 242 pixels and at least 48. For example, a screen 200 pixels wide
        // gives 188.
        int effectiveWidth = Math.min(WIDTH, Math.max(48, screenW - 12));
        // `half` is kept at 1 or more, so a barely open strip still has width.
        int half = Math.max(1, Math.round(effectiveWidth / 2.0F * compassProgress));
        int x0 = screenMid - half, x1 = screenMid + half, y0 = 1;
        g.m_280509_(x0, y0, x1, y0 + HEIGHT, 0xC9131923);
        g.m_280509_(x0, y0, x1, y0 + 1, 0xFF927953);
        g.m_280509_(x0, y0 + HEIGHT - 1, x1, y0 + HEIGHT, 0xFF927953);
        g.m_280509_(x0, y0, x0 + 1, y0 + HEIGHT, 0xFF6B5B43);
        g.m_280509_(x1 - 1, y0, x1, y0 + HEIGHT, 0xFF6B5B43);
        float heading = Mth.m_14177_(mc.f_91074_.m_146908_());

        // Ticks every 15° use the same 1.15 degrees per pixel as `markerX`, so markers line up
        // with headings. Multiples of 90 are tallest, multiples of 45 are medium, and the rest are
        // 1 pixel.
        for (int deg = 0; deg < 360; deg += 15) {
            double delta = Mth.m_14177_(deg - heading);
            int x = screenMid + (int) Math.round(delta / 1.15D);
            if (x <= x0 + 5 || x >= x1 - 5) continue;
            boolean cardinal = deg % 90 == 0, major = deg % 45 == 0;
            int baseY = y0 + HEIGHT - 4;
            g.m_280509_(x, baseY, x + 1, baseY + (cardinal ? 3 : major ? 2 : 1), cardinal ? 0xFFD8BC82 : 0xFF99A4AB);
            if (cardinal || major) {
                // yaw 0 faces south
                String label = cardinal ? switch (deg) {
                    case 0 -> "S"; case 90 -> "W"; case 180 -> "N"; default -> "E";
                } : Integer.toString(deg);
                // Centres the label on its tick using the measured text width.
                int textX = x - (mc.f_91062_.m_92895_(label) - 1) / 2;
                g.m_280056_(mc.f_91062_, label, textX, y0 + 1, cardinal ? deg == 180 ? 0xFFFFD888 : 0xFFECE5D6 : 0xFFAEB9C4, false);
            }
        }
        g.m_280509_(screenMid - 1, y0 + 1, screenMid + 2, y0 + 4, 0xFFFFD78A);
        g.m_280509_(screenMid, y0 + HEIGHT - 5, screenMid + 1, y0 + HEIGHT - 2, 0xFFFFD78A);

        renderMarkers(g, mc, x0, x1, y0, screenMid, heading, now);

        // Wings need the strip nearly open and no combat. The space check uses the full strip
        // width, not the animated one. For example, a 480-pixel screen leaves 119 pixels per side,
        // below the 127 needed, so no wings appear.
        if (compassProgress > 0.98F && !combat) {
            int leftEdge = (screenW - effectiveWidth) / 2;
            int rightEdge = leftEdge + effectiveWidth;
            if (biomeUpdatesVisible && leftEdge >= WING_WIDTH + 2) {
                wing(g, mc, leftEdge - 2, y0, true, biomeLabel, announcementProgress(now, biomeStartedMs));
            }
            if (timeUpdatesVisible && screenW - rightEdge >= WING_WIDTH + 2) {
                wing(g, mc, rightEdge + 2, y0, false, hourLabel, announcementProgress(now, hourStartedMs));
            }
        }
    }
}
