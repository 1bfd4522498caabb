/*
 * Client-side half of a click-to-pick-up mode, active only while AirosItemPickupRuntime reports
 * custom mode. A right-button press aimed at a dropped item sends an AirosPickupItemPacket with
 * that entity's id, swings the main hand and cancels the click. Each GUI frame can also draw the
 * item's name with a pickup hint just above screen centre. Both handlers share findTargetedItem,
 * which casts a ray from the eye over a reach clamped to 2–24 blocks and rejects items that a
 * block stands in front of. Both do nothing without a player and level, or while a screen is open.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosItemPickupClientEvents {
    private AirosItemPickupClientEvents() {}

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (!AirosItemPickupRuntime.isCustomMode()) return;
        // Only the press of the right button counts, so a release or any other button passes
        // through and each click sends at most one packet.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT || event.getAction() != GLFW.GLFW_PRESS) return;

        Minecraft client = Minecraft.m_91087_();
        // With a screen open the click belongs to the GUI, so it is left alone.
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null) return;
        ItemEntity target = findTargetedItem();
        if (target == null) return;

        // The packet carries only the entity id. Cancelling the event keeps the same click from
        // also going on to the normal right-click handling.
        AirosNetwork.CHANNEL.sendToServer(new AirosPickupItemPacket(target.m_19879_()));
        client.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiEvent.Post event) {
        // The overlay needs both custom mode and the config flag, so it can be turned off while
        // click pickup stays on.
        if (!AirosItemPickupRuntime.isCustomMode() || !AirosCommandsConfig.itemPickupOverlayEnabled) return;

        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null) return;

        ItemEntity target = findTargetedItem();
        if (target == null) return;

        ItemStack stack = target.m_32055_();
        // The section-sign code 7 turns the hint text gray after the item name.
        Component text = Component.m_237113_(stack.m_41786_().getString() + "  \u00a77[Right-click or crouch to pick up]");

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = graphics.m_280182_();
        int screenHeight = graphics.m_280206_();
        int width = client.f_91062_.m_92852_(text);

        // Centred horizontally and 20 pixels above the middle. For example, a 120-pixel-wide text
        // on a 480-wide screen starts at x = 180.
        graphics.m_280430_(
                client.f_91062_,
                text,
                (screenWidth - width) / 2,
                screenHeight / 2 - 20,
                0xFFFFFF
        );
    }

    private static ItemEntity findTargetedItem() {
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer player = client.f_91074_;
        if (player == null || client.f_91073_ == null || client.f_91072_ == null) return null;

        float partialTick = client.m_91296_();
        Vec3 eye = player.m_20299_(partialTick);
        Vec3 look = player.m_20252_(partialTick);
        // Clamps the configured range. A config value of 30 gives 24, and 0.5 gives 2.
        double reach = Math.max(2.0, Math.min(24.0, AirosCommandsConfig.itemPickupCustomRange));
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        // The player's box is stretched along the whole look vector and grown by one block on
        // every side, so every entity the ray could touch is a candidate.
        AABB searchBox = player.m_20191_()
                .m_82369_(look.m_82490_(reach))
                .m_82400_(1.0);

        // Picks the nearest entity along the eye-to-end segment that is an ItemEntity with m_5833_
        // false, limited to reach squared.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                searchBox,
                entity -> entity instanceof ItemEntity && !entity.m_5833_(),
                reach * reach
        );
        if (entityHit == null || !(entityHit.m_82443_() instanceof ItemEntity item)) return null;

        // Items hidden behind a block are not targetable
        BlockHitResult blockHit = client.f_91073_.m_45547_(new ClipContext(eye, entityHit.m_82450_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A MISS counts as infinitely far, so the item stays targetable. With the item hit at 3.0
        // and a block at 2.5, null is returned; at equal distances the item wins.
        double blockDistance = blockHit.m_6662_() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY : blockHit.m_82450_().m_82554_(eye);
        double entityDistance = entityHit.m_82450_().m_82554_(eye);
        return blockDistance < entityDistance ? null : item;
    }
}
