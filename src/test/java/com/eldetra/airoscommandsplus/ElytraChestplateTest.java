/*
 * Checks the anvil recipe that joins a chestplate and an elytra. The output is an elytra that
 * carries the chestplate's name, armour modifiers and the higher level of each enchantment. It
 * keeps the elytra's damage, costs the configured levels and one elytra, and is named in its
 * tooltip. Tests boot with an empty config and change single keys through setConfig and a console
 * reload; ItemActions runs the anvil event and the tooltip for a player.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.ItemActions;

class ElytraChestplateTest {
    @TempDir
    Path dir;

    /** Boots with the default settings (an earlier boot in this process may have left others); returns Alex. */
    private ServerPlayer boot() throws Exception {
        TestHost.boot(dir);
        // Clears settings that a previous boot in this JVM may have written.
        Files.writeString(dir.resolve("config/airoscommandsplus.properties"), "");
        TestHost.run("console: /airo reload", "join Alex");
        return Host.server.getPlayerList().m_11255_("Alex");
    }

    private void setConfig(String key, String value) throws Exception {
        Path config = dir.resolve("config/airoscommandsplus.properties");
        // Drops the key's old line and appends the new one, so the reload reads a single value.
        Files.writeString(config, Files.readString(config).replaceAll("(?m)^" + key + "=.*\n", "") + key + "=" + value + "\n");
        TestHost.run("console: /airo reload");
    }

    // J35: an anvil holding a chestplate and an elytra, in either order, offers one elytra carrying the
    // chestplate (name, armour modifiers, the higher level of each enchantment) for 10 levels and one
    // elytra; its tooltip names it; any other pair gets nothing from the mod
    @Test
    void chestplateAndElytraCombineAtTheAnvil() throws Exception {
        ServerPlayer alex = boot();
        ItemStack chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        // The chestplate has Unbreaking 2 and Protection 4; the elytra has damage 100 and
        // Unbreaking 3. The merge must give Unbreaking 3, the higher of 2 and 3, and Protection 4,
        // which only the chestplate has.
        EnchantmentHelper.m_44865_(Map.of(Enchantments.UNBREAKING, 2, Enchantments.PROTECTION, 4), chestplate);
        ItemStack elytra = new ItemStack(Items.ELYTRA);
        elytra.m_41721_(100);
        EnchantmentHelper.m_44865_(Map.of(Enchantments.UNBREAKING, 3), elytra);

        ItemStack output = ItemStack.f_41583_;
        // Both orders of the inputs are tried, and each must give the same output.
        for (ItemStack[] pair : new ItemStack[][] {{chestplate, elytra}, {elytra, chestplate}}) {
            AnvilUpdateEvent event = ItemActions.anvilUpdate(alex, pair[0], pair[1], "");
            output = event.getOutput();
            assertTrue(output.m_150930_(Items.ELYTRA));
            assertEquals("Diamond Chestplate Elytra", output.m_41786_().getString());
            // Damage 100 is carried over from the elytra.
            assertEquals(100, output.m_41773_());
            assertEquals(Map.of(Enchantments.UNBREAKING, 3, Enchantments.PROTECTION, 4), EnchantmentHelper.m_44831_(output));
            assertEquals(10, event.getCost());
            assertEquals(1, event.getMaterialCost());
        }
        // The output from the second order is inspected; its tag names the source chestplate under
        // AirosChestplateItem.
        CompoundTag tag = output.m_41783_();
        assertEquals("minecraft:diamond_chestplate", tag.m_128461_("AirosChestplateItem"));
        // Type 10 asks for compound entries. Two modifiers are stored: the first with amount 8.0,
        // the second for the chest slot.
        ListTag modifiers = tag.m_128437_("AttributeModifiers", 10);
        assertEquals(2, modifiers.size());
        assertEquals(8.0D, modifiers.m_128728_(0).m_128459_("Amount"));
        assertEquals("chest", modifiers.m_128728_(1).m_128461_("Slot"));

        List<String> tooltip = ItemActions.tooltip(alex, output).stream().map(Component::getString).toList();
        assertTrue(tooltip.containsAll(List.of("Airo Elytra Chestplate", "Grants elytra flight while keeping chestplate armor stats.")), tooltip.toString());
        // A plain elytra gets none of the "Airo" tooltip lines.
        assertTrue(ItemActions.tooltip(alex, elytra).stream().noneMatch(line -> line.getString().startsWith("Airo")));

        // Any pair other than a chestplate and an elytra gives an empty result.
        assertTrue(ItemActions.anvil(alex, chestplate, new ItemStack(Items.DIAMOND), "").m_41619_());
        assertTrue(ItemActions.anvil(alex, new ItemStack(Items.DIAMOND_HELMET), elytra, "").m_41619_());
    }

    // A cost of 0 in the config still charges one level and an elytra's own name is kept; switched off,
    // the anvil offers nothing
    @Test
    void configuredCostIsAtLeastOneAndTheSwitchTurnsItOff() throws Exception {
        ServerPlayer alex = boot();
        // A configured cost of 0 is raised to 1 level.
        setConfig("elytraChestplateAnvilCost", "0");
        ItemStack elytra = new ItemStack(Items.ELYTRA);
        // A custom name on the elytra is kept instead of the chestplate's name.
        elytra.m_41714_(Component.m_237113_("Wings"));
        AnvilUpdateEvent event = ItemActions.anvilUpdate(alex, new ItemStack(Items.IRON_CHESTPLATE), elytra, "");
        assertEquals(1, event.getCost());
        assertEquals("Wings", event.getOutput().m_41786_().getString());

        // With the switch off, the same pair gives nothing.
        setConfig("elytraChestplateAnvilEnabled", "false");
        assertTrue(ItemActions.anvil(alex, new ItemStack(Items.IRON_CHESTPLATE), elytra, "").m_41619_());
    }
}
