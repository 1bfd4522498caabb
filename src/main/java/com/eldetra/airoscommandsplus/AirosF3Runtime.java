/*
 * Builds the text lines for a two-column debug overlay. leftLines covers player position, world
 * data and optional target info. rightLines covers window and option values, optional memory and
 * server info, and a summary of feature toggles. Both first call enabled(), which reloads
 * AirosCommandsConfig and returns an empty list when the overlay flag is off. Color comes from
 * prefixing ChatFormatting values to plain strings, and empty strings act as spacers between
 * sections. Everything is read fresh from the Minecraft singleton and the static config fields on
 * each call; only the time formatter is kept between calls.
 */
package com.eldetra.airoscommandsplus;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class AirosF3Runtime {
    /**
     * Shared formatter for the Updated line: 24-hour hours, minutes and seconds.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    private AirosF3Runtime() {
    }

    public static boolean enabled() {
        // Config is reloaded on every call, so each leftLines or rightLines call reads current
        // values, at the cost of one load per call.
        AirosCommandsConfig.load();
        return AirosCommandsConfig.airoF3MenuEnabled;
    }

    public static List<String> leftLines() {
        Minecraft minecraft = Minecraft.m_91087_();
        List<String> lines = new ArrayList<>();
        if (!enabled()) {
            return lines;
        }

        // Either can be null, so each section below is guarded and skipped when its object is
        // missing.
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;

        lines.add(color(ChatFormatting.AQUA, "Airo Debug"));
        lines.add(color(ChatFormatting.DARK_GRAY, "Minecraft 1.20.1 / Forge"));
        // Local wall-clock time, so this value changes every time the lines are rebuilt.
        lines.add("Updated: " + LocalTime.now().format(TIME_FORMAT));
        lines.add("");

        if (player != null) {
            BlockPos pos = player.m_20183_();
            lines.add(section("Player"));
            // Locale.ROOT keeps a dot as the decimal separator whatever the system locale, e.g.
            // 10.5 prints as 10.50.
            lines.add(String.format(Locale.ROOT, "XYZ: %.2f / %.2f / %.2f", player.m_20185_(), player.m_20186_(), player.m_20189_()));
            lines.add("Block: " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            lines.add("Facing: " + player.m_6350_().m_122433_());
            lines.add(String.format(Locale.ROOT, "Yaw/Pitch: %.1f / %.1f", player.m_146908_(), player.m_146909_()));
            lines.add(String.format(Locale.ROOT, "Speed: %.3f", player.m_20184_().m_165924_()));
            lines.add("Biome: " + safeBiome(level, pos));
            lines.add("");
        }

        if (level != null) {
            lines.add(section("World"));
            ResourceLocation dimension = level.m_46472_().m_135782_();
            lines.add("Dimension: " + dimension);
            lines.add("Day Time: " + level.m_46468_());
            lines.add("Game Time: " + level.m_46467_());
            if (player != null) {
                // Light needs the player's position, so it appears only when both level and player
                // are present.
                lines.add("Light: " + lightText(level, player.m_20183_()));
            }
            lines.add("");
        }

        // Runs even when player and level are null; appendTargetInfo does its own checks.
        if (AirosCommandsConfig.airoF3ShowTargetInfo) {
            appendTargetInfo(lines, minecraft);
        }

        return lines;
    }

    public static List<String> rightLines() {
        Minecraft minecraft = Minecraft.m_91087_();
        List<String> lines = new ArrayList<>();
        if (!enabled()) {
            return lines;
        }

        lines.add(color(ChatFormatting.GOLD, "Airo Client"));
        lines.add("Window: " + minecraft.m_91268_().m_85441_() + "x" + minecraft.m_91268_().m_85442_());
        lines.add("GUI Scale: " + minecraft.m_91268_().m_85449_());
        lines.add("Graphics: " + minecraft.f_91066_.m_232060_().m_231551_());
        lines.add("Biome Blend: " + minecraft.f_91066_.m_232121_().m_231551_());
        lines.add("");

        if (AirosCommandsConfig.airoF3ShowMemoryInfo) {
            Runtime runtime = Runtime.getRuntime();
            // used is allocated heap minus its free part. max is the ceiling reported by the
            // runtime.
            long max = runtime.maxMemory();
            long total = runtime.totalMemory();
            long free = runtime.freeMemory();
            long used = total - free;
            lines.add(section("Memory"));
            lines.add("Used: " + mb(used) + " MB");
            lines.add("Allocated: " + mb(total) + " MB");
            lines.add("Max: " + mb(max) + " MB");
            // Falls back to "unknown" when the property is not set.
            lines.add("Java: " + System.getProperty("java.version", "unknown"));
            lines.add("");
        }

        if (AirosCommandsConfig.airoF3ShowServerInfo) {
            lines.add(section("Server"));
            lines.add("Integrated: " + (minecraft.m_91091_() ? "yes" : "no"));
            // Reports only whether the connection handle is null.
            lines.add("Connection: " + (minecraft.m_91403_() == null ? "none" : "online"));
            lines.add("Protocol: vanilla-safe display");
            lines.add("");
        }

        lines.add(section("Airo Features"));
        // Shows the value after normalizeItemPickupMode rather than the raw field.
        lines.add("Pickup: " + AirosCommandsConfig.normalizeItemPickupMode(AirosCommandsConfig.itemPickupMode));
        lines.add("Chat Faces: " + onOff(AirosCommandsConfig.airoChatFacesEnabled));
        lines.add("Clean Combat: " + onOff(AirosCommandsConfig.airoCleanCombatEnabled));
        lines.add("Durability Tooltips: " + onOff(AirosCommandsConfig.airoDurabilityTooltipEnabled));
        lines.add("Nametag Preset: " + onOff(AirosCommandsConfig.nametagAiroPresetEnabled));
        return lines;
    }

    private static void appendTargetInfo(List<String> lines, Minecraft minecraft) {
        HitResult hit = minecraft.f_91077_;
        // A null or MISS result adds nothing, not even the Target header.
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
            return;
        }

        lines.add(section("Target"));
        // A block hit while the level is null, or any other hit kind, leaves only the header and
        // the blank line.
        if (hit instanceof BlockHitResult blockHit && minecraft.f_91073_ != null) {
            BlockPos pos = blockHit.m_82425_();
            BlockState state = minecraft.f_91073_.m_8055_(pos);
            lines.add("Block: " + state.m_60734_().m_204297_().m_205785_().m_135782_());
            lines.add("At: " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        } else if (hit instanceof EntityHitResult entityHit) {
            Entity entity = entityHit.m_82443_();
            lines.add("Entity: " + entity.m_6095_().m_204041_().m_205785_().m_135782_());
            lines.add("Name: " + entity.m_5446_().getString());
        }
        lines.add("");
    }

    private static String safeBiome(ClientLevel level, BlockPos pos) {
        // A null level yields "unknown". Otherwise the biome at pos is looked up in the registry
        // obtained from the level, and the result is printed as a string.
        if (level == null) {
            return "unknown";
        }
        return level.m_9598_().m_175515_(Registries.f_256952_)
                .m_7981_(level.m_204166_(pos).m_203334_())
                .toString();
    }

    private static String lightText(ClientLevel level, BlockPos pos) {
        int block = level.m_45517_(LightLayer.BLOCK, pos);
        int sky = level.m_45517_(LightLayer.SKY, pos);
        return "block " + block + ", sky " + sky;
    }

    private static String section(String text) {
        return color(ChatFormatting.YELLOW, text);
    }

    private static String color(ChatFormatting formatting, String text) {
        // Relies on ChatFormatting's string form being its formatting code, so the color applies
        // to the text that follows it.
        return formatting + text;
    }

    private static String onOff(boolean value) {
        return value ? "on" : "off";
    }

    private static long mb(long bytes) {
        // Two integer divisions truncate: 536870912 bytes gives 512, and 1048575 bytes gives 0.
        return bytes / 1024L / 1024L;
    }
}
