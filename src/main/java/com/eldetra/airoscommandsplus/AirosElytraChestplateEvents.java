/*
 * Lets an anvil combine a chestplate with an Items.f_42741_ stack into one Items.f_42741_ stack.
 * The result carries both inputs' enchantments and, optionally, the chestplate's armor values as
 * attribute modifiers. onAnvilUpdate accepts the two inputs in either slot order and hands them to
 * createCombinedStack, which builds the output's tag, name, merged enchantments and modifier list.
 * The marker written there is what onTooltip later checks through isCombinedElytraChestplate
 * before adding its two description lines. Enabling, level cost and keeping armor stats are all
 * read from static AirosCommandsConfig fields.
 */
package com.eldetra.airoscommandsplus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosElytraChestplateEvents {
    /**
     * Marker key set to true on every combined stack; isCombinedElytraChestplate tests it.
     */
    private static final String TAG_COMBINED = "AirosElytraChestplate";
    /**
     * Key under which the chestplate's registry id is stored as a string on the output.
     */
    private static final String TAG_CHESTPLATE_ID = "AirosChestplateItem";

    /**
     * Fixed UUIDs give each written modifier, one per attribute, the same identity on every
     * combined stack.
     */
    private static final UUID ARMOR_UUID = UUID.fromString("d96f6b42-a37b-4cd3-9e80-d3cf5084c7f1");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("d91c5120-c1e8-4d0a-b2a9-32a6f9e0d0a1");
    private static final UUID KNOCKBACK_UUID = UUID.fromString("c57cb802-2438-4498-8b58-70385d87c749");

    private AirosElytraChestplateEvents() {
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!AirosCommandsConfig.elytraChestplateAnvilEnabled) {
            return;
        }

        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        // Both slots must be filled; otherwise the event is left untouched.
        if (left.m_41619_() || right.m_41619_()) {
            return;
        }

        ItemStack chestplate = ItemStack.f_41583_;
        ItemStack elytra = ItemStack.f_41583_;

        // Either slot order is accepted. If neither pairing matches, both locals stay the empty
        // stack and the check below returns.
        if (isChestplate(left) && right.m_150930_(Items.f_42741_)) {
            chestplate = left;
            elytra = right;
        } else if (left.m_150930_(Items.f_42741_) && isChestplate(right)) {
            chestplate = right;
            elytra = left;
        }

        if (chestplate.m_41619_() || elytra.m_41619_()) {
            return;
        }

        ItemStack output = createCombinedStack(chestplate, elytra);
        event.setOutput(output);
        // The level cost is clamped to at least 1 even if the config holds 0 or a negative value.
        // A material cost of 1 takes one item from the right slot.
        event.setCost(Math.max(1, AirosCommandsConfig.elytraChestplateAnvilCost));
        event.setMaterialCost(1);
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!isCombinedElytraChestplate(stack)) {
            return;
        }

        event.getToolTip().add(Component.m_237113_("Airo Elytra Chestplate").m_130940_(ChatFormatting.AQUA));
        event.getToolTip().add(Component.m_237113_("Grants elytra flight while keeping chestplate armor stats.").m_130940_(ChatFormatting.GRAY));
    }

    private static boolean isChestplate(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armorItem
                && armorItem.m_266204_() == ArmorItem.Type.CHESTPLATE;
    }

    private static ItemStack createCombinedStack(ItemStack chestplate, ItemStack elytra) {
        // The output is a fresh stack, so only what is copied below carries over. It takes the
        // elytra's m_41773_ value, not the chestplate's.
        ItemStack output = new ItemStack(Items.f_42741_);
        output.m_41721_(elytra.m_41773_());

        CompoundTag tag = output.m_41784_();
        tag.m_128379_(TAG_COMBINED, true);

        ResourceLocation chestplateId = BuiltInRegistries.f_257033_.m_7981_(chestplate.m_41720_());
        tag.m_128359_(TAG_CHESTPLATE_ID, chestplateId.toString());

        // When elytra.m_41788_() is true, its m_41786_ component is reused. Otherwise both
        // remaining branches produce the chestplate's m_41786_ text followed by " Elytra".
        if (elytra.m_41788_()) {
            output.m_41714_(elytra.m_41786_());
        } else if (chestplate.m_41788_()) {
            output.m_41714_(Component.m_237113_(chestplate.m_41786_().getString() + " Elytra"));
        } else {
            output.m_41714_(Component.m_237113_(chestplate.m_41786_().getString() + " Elytra"));
        }

        mergeEnchantments(output, chestplate, elytra);

        // Armor, toughness and knockback resistance come from the ArmorItem. addAttribute skips
        // zero amounts, so the list can end up empty but is still stored under AttributeModifiers.
        if (AirosCommandsConfig.elytraChestplateKeepArmorStats && chestplate.m_41720_() instanceof ArmorItem armorItem) {
            ListTag modifiers = new ListTag();
            addAttribute(modifiers, "minecraft:generic.armor", "Airo chestplate armor", armorItem.m_40404_(), ARMOR_UUID);
            addAttribute(modifiers, "minecraft:generic.armor_toughness", "Airo chestplate toughness", armorItem.m_40405_(), TOUGHNESS_UUID);
            addAttribute(modifiers, "minecraft:generic.knockback_resistance", "Airo chestplate knockback resistance", armorItem.m_40401_().m_6649_(), KNOCKBACK_UUID);
            tag.m_128365_("AttributeModifiers", modifiers);
        }

        return output;
    }

    private static void mergeEnchantments(ItemStack output, ItemStack chestplate, ItemStack elytra) {
        // Chestplate enchantments go in first and keep their order. For an enchantment present on
        // both, the higher level wins: level 2 on the chestplate and 3 on the elytra gives 3.
        Map<Enchantment, Integer> merged = new LinkedHashMap<>();
        merged.putAll(EnchantmentHelper.m_44831_(chestplate));

        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(elytra).entrySet()) {
            merged.merge(entry.getKey(), entry.getValue(), Math::max);
        }

        // When neither input has enchantments, the output's enchantments are left unset.
        if (!merged.isEmpty()) {
            EnchantmentHelper.m_44865_(merged, output);
        }
    }

    private static void addAttribute(ListTag modifiers, String attribute, String name, double amount, UUID uuid) {
        if (amount == 0.0D) {
            return;
        }

        CompoundTag modifier = new CompoundTag();
        modifier.m_128359_("AttributeName", attribute);
        modifier.m_128359_("Name", name);
        modifier.m_128347_("Amount", amount);
        // Operation 0 is the additive mode, so each amount is added while the item sits in the
        // chest slot.
        modifier.m_128405_("Operation", 0);
        modifier.m_128362_("UUID", uuid);
        modifier.m_128359_("Slot", EquipmentSlot.CHEST.m_20751_());
        modifiers.add(modifier);
    }

    private static boolean isCombinedElytraChestplate(ItemStack stack) {
        // All four conditions must hold. An Items.f_42741_ stack without a tag, or with the marker
        // absent or false, is not treated as combined.
        return stack.m_150930_(Items.f_42741_) && stack.m_41782_() && stack.m_41783_() != null && stack.m_41783_().m_128471_(TAG_COMBINED);
    }
}
