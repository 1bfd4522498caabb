/*
 * Keeps up to three named atlas waypoints per world in a properties file whose name comes from the
 * atlas tile client's world cache name. Each entry is stored as "w<i>" holding world|name|x|z,
 * with a "count" key giving how many to read. add loads the current list, appends one entry and
 * saves the whole list back. add and save do nothing while the cache world name is "pending", and
 * load, add and save are all synchronized on the class, so a load-modify-save in add cannot
 * interleave with another save.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/** Persistent per-world atlas waypoints. */
public final class AirosWaypointStore {
    public static final int MAX = 3;
    public static final int[] COLORS = {0xFF45B4FF, 0xFFAC75F5, 0xFFFF7FC9};
    public record Waypoint(String world, String name, int x, int z) {}
    private AirosWaypointStore() {}
    private static Path path() { return Minecraft.m_91087_().f_91069_.toPath().resolve("config/airoscommandsplus-atlas-waypoints")
            .resolve(AirosAtlasTileClient.cacheWorld() + ".properties"); }
    public static synchronized List<Waypoint> load() { List<Waypoint> out = new ArrayList<>(); try {
        Properties p = new Properties(); if (Files.exists(path())) try (InputStream in = Files.newInputStream(path())) { p.load(in); }
        // The count is clamped to 0..MAX, so a stored count of 7 reads only w0..w2; a non-numeric
        // count throws into the catch below and returns an empty list.
        int c = Math.min(MAX, Math.max(0, Integer.parseInt(p.getProperty("count", "0"))));
        // The limit of 4 leaves any extra pipes in the last field, which then fails parseInt; a
        // missing key splits to a single field and is skipped.
        for (int i = 0; i < c; i++) { String[] f = p.getProperty("w" + i, "").split("\\|", 4); if (f.length == 4)
            out.add(new Waypoint(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]))); }
        return out;
    } catch (Exception e) { return out; } }
    public static synchronized boolean add(String world, String name, int x, int z) {
        if (AirosAtlasTileClient.cacheWorld().equals("pending")) return false;
        List<Waypoint> list = load(); if (list.size() >= MAX) return false;
        // A blank name becomes "Waypoint n" for the new slot, e.g. with two saved entries it
        // becomes "Waypoint 3".
        list.add(new Waypoint(world, name.isBlank() ? "Waypoint " + (list.size() + 1) : name.trim(), x, z)); save(list); return true;
    }
    public static synchronized void save(List<Waypoint> in) {
        if (AirosAtlasTileClient.cacheWorld().equals("pending")) return;
        try {
            // Only the first MAX entries are written, so a longer list is silently truncated.
            List<Waypoint> list = in.subList(0, Math.min(MAX, in.size()));
            Properties p = new Properties(); p.setProperty("count", Integer.toString(list.size()));
            for (int i = 0; i < list.size(); i++) { Waypoint w = list.get(i);
                // Pipes in the name become spaces so load's split still yields four fields.
                p.setProperty("w" + i, w.world() + "|" + w.name().replace("|", " ") + "|" + w.x() + "|" + w.z()); }
            Files.createDirectories(path().getParent()); try (OutputStream out = Files.newOutputStream(path()))
                { p.store(out, "Airo's Atlas - three waypoint slots"); }
        } catch (Exception ignored) {}
    }
    /**
     * Out-of-range indexes clamp to the ends, e.g. -1 gives the first colour and 5 gives the
     * third.
     */
    public static int color(int i) { return COLORS[Math.max(0, Math.min(COLORS.length - 1, i))]; }
}
