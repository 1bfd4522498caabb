/*
 * Keeps on/off client preferences in one static Properties table, read lazily from
 * config/airoscommandsplus-utilities.properties under the game directory on the first get or set,
 * and rewritten whole on every set.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class AirosUtilitiesPreferences {
  private AirosUtilitiesPreferences() {}
  private static final Properties OPTIONS = new Properties();
  private static boolean loaded = false;

  private static Path file() { return Minecraft.m_91087_().f_91069_.toPath().resolve("config/airoscommandsplus-utilities.properties"); }
  /**
   * Any stored text other than 'true' in any letter case reads as false, even when the default is
   * true.
   */
  public static boolean get(String key, boolean defaultValue) { load(); return Boolean.parseBoolean(OPTIONS.getProperty(key, Boolean.toString(defaultValue))); }
  public static void set(String key, boolean value) {
    load(); OPTIONS.setProperty(key, Boolean.toString(value));
    try { Path path = file(); Files.createDirectories(path.getParent()); try (OutputStream out = Files.newOutputStream(path)) { OPTIONS.store(out, "Airo's Commands+ client UI preferences"); } } catch (IOException ignored) {}
  }
  /**
   * loaded is set before reading, so a failed read is not retried and values start from their
   * defaults.
   */
  private static void load() { if (loaded) return; loaded = true; try { Path path = file(); if (Files.isRegularFile(path)) try (InputStream in = Files.newInputStream(path)) { OPTIONS.load(in); } } catch (IOException ignored) {} }
}
