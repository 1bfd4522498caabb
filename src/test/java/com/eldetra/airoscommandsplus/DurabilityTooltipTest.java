/*
 * Checks the durability line added to item tooltips: its text in the default, BAR and text styles,
 * its colour by the share of durability left, the switches for full and broken items, and the
 * absence of a line for items without durability. Tests boot with an empty config and change one
 * key at a time through setConfig and a console reload. The tooltip is read either by drawing the
 * inventory screen with the mouse over a slot, or through ItemActions.tooltip, taking its last
 * line.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ItemActions;

class DurabilityTooltipTest {
    @TempDir
    Path dir;

    /** Boots with the default settings (an earlier boot in this process may have left others) and Alex online. */
    private void boot() throws Exception {
        TestHost.boot(dir);
        // An empty file plus a reload clears settings left by an earlier boot in this process.
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), "");
        TestHost.run("console: /airo reload", "join Alex");
        TestHost.settle("Alex");
    }

    private void setConfig(String key, String value) throws Exception {
        Path config = dir.resolve("config/airoscommandsplus.properties");
        // Removes any existing line for the key and appends the new value, so the file never holds
        // the key twice. The pattern only matches lines that end with a newline, and the reload
        // makes the change take effect.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + "=.*\n", "") + key + "=" + value + "\n");
        TestHost.run("console: /airo reload");
    }

    /**
     * Damages the given stack in place and returns it, so an iron sword with damage 150 has 100 of
     * its 250 left.
     */
    private static ItemStack worn(ItemStack stack, int damage) {
        stack.m_41721_(damage);
        return stack;
    }

    /** The tooltip the inventory screen draws with the mouse over main inventory slot 9. */
    private static List<String> hoverSlot9() {
        Minecraft mc = Minecraft.m_91087_();
        InventoryScreen screen = (InventoryScreen) mc.f_91080_;
        GuiGraphics graphics = new GuiGraphics(mc);
        // Half the space around the 176 by 166 panel gives the panel's corner, and the added
        // offsets reach slot 9, as the doc comment states.
        int x = (screen.f_96543_ - 176) / 2 + 8 + 8;
        int y = (screen.f_96544_ - 166) / 2 + 84 + 8;
        screen.m_88315_(graphics, x, y, 0.0F);
        // Only the lines the draw marks as tooltip are kept.
        return graphics.standinStrings().stream().filter(line -> line.startsWith("tooltip: ")).toList();
    }

    // J37: the tooltip of a worn item in the inventory screen gets a durability line in the configured style
    @Test
    void hoveredItemShowsDurabilityInTheConfiguredStyle() throws Exception {
        boot();
        Minecraft.m_91087_().f_91074_.m_150109_().m_6836_(9, worn(new ItemStack(Items.IRON_SWORD), 150));
        TestHost.run("key key.inventory");
        // Damage 150 of 250 leaves 100, shown as plain numbers in the default style.
        assertEquals(List.of("tooltip: Iron Sword / Durability: 100 / 250"), hoverSlot9());
        setConfig("airoDurabilityTooltipStyle", "BAR");
        // In the BAR style, 100 of 250 is 40%, which fills four of the ten cells.
        assertEquals(List.of("tooltip: Iron Sword / Durability: [████▒▒▒▒▒▒] 100 / 250"), hoverSlot9());
        setConfig("airoDurabilityTooltipStyle", "text");
        // The lower-case "text" is accepted as a style, and 100 of 250 then reads as "Slightly
        // damaged".
        assertEquals(List.of("tooltip: Iron Sword / Durability: Slightly damaged"), hoverSlot9());
    }

    // Colour by what is left (up to 15% red, 35% gold, 65% yellow, above green); full and broken items show
    // only while their switches are on; items without durability get no line
    @Test
    void colourAndTheFullAndBrokenSwitches() throws Exception {
        boot();
        // Damage 213 leaves 37 (14.8%, red), 163 leaves 87 (34.8%, gold) and 88 leaves 162 (64.8%,
        // yellow). Damage 87 leaves 163 (65.2%, green), just past the last bound.
        assertEquals(List.of(ChatFormatting.RED, ChatFormatting.GOLD, ChatFormatting.YELLOW, ChatFormatting.GREEN),
                List.of(colour(213), colour(163), colour(88), colour(87)));
        assertEquals("Durability: 250 / 250", line(worn(new ItemStack(Items.IRON_SWORD), 0)));
        assertEquals("Durability: 0 / 250", line(worn(new ItemStack(Items.IRON_SWORD), 250)));
        // A diamond has no durability, so its tooltip holds only the name.
        assertEquals("Diamond", String.join(" / ", ItemActions.tooltip(null, new ItemStack(Items.DIAMOND)).stream().map(Component::getString).toList()));

        setConfig("airoDurabilityTooltipShowWhenFull", "false");
        setConfig("airoDurabilityTooltipShowWhenBroken", "false");
        // With both switches off, both the fresh sword and the fully worn sword get only the name
        // line.
        assertEquals(1, ItemActions.tooltip(null, worn(new ItemStack(Items.IRON_SWORD), 0)).size());
        assertEquals(1, ItemActions.tooltip(null, worn(new ItemStack(Items.IRON_SWORD), 250)).size());
    }

    private static Component durabilityLine(ItemStack stack) {
        List<Component> lines = ItemActions.tooltip(null, stack);
        return lines.get(lines.size() - 1);
    }

    private static String line(ItemStack stack) {
        return durabilityLine(stack).getString();
    }

    /** The colour of the line for an iron sword (250) with that damage. */
    private static ChatFormatting colour(int damage) {
        // Matches the line's style against each single formatting, and returns null when none of
        // them fits.
        Style style = durabilityLine(worn(new ItemStack(Items.IRON_SWORD), damage)).getStyle();
        for (ChatFormatting formatting : ChatFormatting.values()) {
            if (style.equals(Style.EMPTY.applyFormat(formatting))) {
                return formatting;
            }
        }
        return null;
    }
}
