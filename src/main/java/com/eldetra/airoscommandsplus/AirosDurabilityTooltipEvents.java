/*
 * Client-only Forge tooltip handler that adds one colored durability line to item stacks that pass
 * its checks. onTooltip applies the config gates and works out the remaining count. buildLine then
 * picks the text format from the style setting, colorFor picks a color from the remaining/max
 * ratio, and durabilityBar or durabilityText render the bar and word styles.
 */
package com.eldetra.airoscommandsplus;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosDurabilityTooltipEvents {
    private AirosDurabilityTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!AirosCommandsConfig.airoDurabilityTooltipEnabled) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack == null || stack.m_41619_() || !stack.m_41763_()) {
            return;
        }

        int max = stack.m_41776_();
        // A non-positive max would make every ratio below meaningless, so such stacks get no line.
        if (max <= 0) {
            return;
        }

        // Floored at zero, so a subtracted value larger than max gives 0 rather than a negative
        // count.
        int remaining = Math.max(0, max - stack.m_41773_());
        // remaining reaches max only when nothing was subtracted; the two flags decide whether the
        // full and the zero cases are still shown.
        if (remaining >= max && !AirosCommandsConfig.airoDurabilityTooltipShowWhenFull) {
            return;
        }
        if (remaining <= 0 && !AirosCommandsConfig.airoDurabilityTooltipShowWhenBroken) {
            return;
        }

        event.getToolTip().add(buildLine(remaining, max));
    }

    private static Component buildLine(int remaining, int max) {
        // A null style falls back to the numbers format, and any unrecognized value also ends at
        // the numbers branch below. Lower-casing with Locale.ROOT lets "Bar" or "TEXT" match
        // whatever the default locale is.
        String style = AirosCommandsConfig.airoDurabilityTooltipStyle == null
                ? "numbers"
                : AirosCommandsConfig.airoDurabilityTooltipStyle.toLowerCase(Locale.ROOT);

        ChatFormatting color = colorFor(remaining, max);

        if ("bar".equals(style)) {
            return Component.m_237113_("Durability: [" + durabilityBar(remaining, max) + "] " + remaining + " / " + max)
                    .m_130940_(color);
        }

        if ("text".equals(style)) {
            return Component.m_237113_("Durability: " + durabilityText(remaining, max))
                    .m_130940_(color);
        }

        return Component.m_237113_("Durability: " + remaining + " / " + max)
                .m_130940_(color);
    }

    private static String durabilityBar(int remaining, int max) {
        int width = 10;
        // Ten cells, rounded and clamped to 0..10. For example, 7 of 20 gives 3.5, which
        // Math.round turns into 4 filled and 6 shaded cells.
        int filled = max <= 0 ? 0 : Math.max(0, Math.min(width, Math.round((remaining / (float) max) * width)));
        return "█".repeat(filled) + "▒".repeat(width - filled);
    }

    private static String durabilityText(int remaining, int max) {
        if (remaining <= 0) {
            return "Broken";
        }

        // Uses the same thresholds as colorFor's red and gold bands, so 7 of 20 (0.35) reads
        // "Severely damaged" in gold.
        double ratio = remaining / (double) max;
        if (ratio >= 1.0) {
            return "Pristine";
        }
        if (ratio <= 0.15) {
            return "Nearly broken";
        }
        if (ratio <= 0.35) {
            return "Severely damaged";
        }
        return "Slightly damaged";
    }

    private static ChatFormatting colorFor(int remaining, int max) {
        // Each band includes its upper edge: 3/20 = 0.15 is red, 7/20 = 0.35 gold, 13/20 = 0.65
        // yellow and 14/20 = 0.70 green.
        double ratio = max <= 0 ? 0.0D : remaining / (double) max;
        if (ratio <= 0.15) {
            return ChatFormatting.RED;
        }
        if (ratio <= 0.35) {
            return ChatFormatting.GOLD;
        }
        if (ratio <= 0.65) {
            return ChatFormatting.YELLOW;
        }
        return ChatFormatting.GREEN;
    }
}
