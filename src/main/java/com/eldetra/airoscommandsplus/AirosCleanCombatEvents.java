/*
 * Redirects an attack aimed at a block with an empty collision shape to the nearest living entity
 * on the look line behind it. Two paths lead to the same attack. One is the left-click-block
 * event. The other is a per-tick check, made while the f_92096_ key reports m_90857_, that
 * inspects the crosshair hit. Both paths use findAttackTarget, send the attack through
 * mc.f_91072_, swing the main hand and set a shared 4-tick cooldown that the tick handler counts
 * down.
 */
package com.eldetra.airoscommandsplus;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets attacks aimed at a block without a collision shape hit the nearest
 * living entity along the line of sight behind it.
 */
@Mod.EventBusSubscriber(modid = AirosCommandsPlus.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AirosCleanCombatEvents {
    /**
     * Ticks left before another redirected attack is allowed; both paths read it and set it.
     */
    private static int cooldown = 0;

    private AirosCleanCombatEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // If an attack at tick T sets 4, ticks T+1 to T+3 leave 3, 2 and 1 and block further
        // attacks; at T+4 it reaches 0 before the check runs, so at most one redirect fires per 4
        // ticks.
        if (cooldown > 0) cooldown--;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92096_.m_90857_()) tryAttackThroughSoftBlock();
    }

    @SubscribeEvent
    public static void onLeftClickSoftBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!AirosCommandsConfig.airoCleanCombatEnabled) return;
        Player player = event.getEntity();
        if (player == null || player instanceof FakePlayer) return;
        Level level = event.getLevel();
        if (!level.f_46443_) return;
        BlockState state = level.m_8055_(event.getPos());
        // Only blocks whose collision shape reports m_83281_ are passed through; any other block
        // keeps its normal click.
        if (!state.m_60812_(level, event.getPos()).m_83281_()) return;

        ItemStack stack = event.getItemStack();
        boolean sweep = stack.canPerformAction(ToolActions.SWORD_SWEEP);
        // Sweep-capable items reach further: 3.25 rather than 2.75 here, and 4.25 rather than 3.75
        // on the tick path.
        Entity target = findAttackTarget(level, player, sweep ? 3.25D : 2.75D);
        if (target == null) return;

        Minecraft mc = Minecraft.m_91087_();
        // A held key clicks the block again every tick; within the cooldown the click is still
        // kept off the block, but no attack is sent.
        if (cooldown > 0) { event.setCanceled(true); return; }
        // When mc.f_91072_ is null, the event stays uncanceled and the cooldown is left unchanged.
        if (mc.f_91072_ != null) {
            mc.f_91072_.m_105223_(player, target);
            player.m_6674_(InteractionHand.MAIN_HAND);
            cooldown = 4;
            event.setCanceled(true);
        }
    }

    public static boolean tryAttackThroughSoftBlock() {
        if (!AirosCommandsConfig.airoCleanCombatEnabled || cooldown > 0) return false;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91072_ == null) return false;
        // The pattern binding supplies the block position, and the type check must also report
        // BLOCK.
        if (!(mc.f_91077_ instanceof BlockHitResult hit) || mc.f_91077_.m_6662_() != HitResult.Type.BLOCK) return false;
        BlockState state = mc.f_91073_.m_8055_(hit.m_82425_());
        if (!state.m_60812_(mc.f_91073_, hit.m_82425_()).m_83281_()) return false;
        // The tick path waits until m_36403_(0.0F) reaches 0.75, so a held key does not attack on
        // every tick.
        if (player.m_36403_(0.0F) < 0.75F) return false;

        ItemStack stack = player.m_21205_();
        boolean sweep = stack.canPerformAction(ToolActions.SWORD_SWEEP);
        Entity target = findAttackTarget(mc.f_91073_, player, sweep ? 4.25D : 3.75D);
        if (target == null) return false;
        mc.f_91072_.m_105223_(player, target);
        player.m_6674_(InteractionHand.MAIN_HAND);
        cooldown = 4;
        return true;
    }

    /**
     * Searches the player's box stretched along the look vector by range and grown by 1. It keeps
     * LivingEntity instances that pass m_6087_ and m_6084_ and have a UUID other than the
     * player's. It then keeps those whose box the eye-to-end segment crosses and returns the one
     * with the smallest m_20280_ to the player, or null when none is left.
     */
    public static Entity findAttackTarget(Level level, Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB searchBox = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        List<Entity> candidates = level.m_6249_(player, searchBox, candidate -> {
            if (!(candidate instanceof LivingEntity) || !candidate.m_6087_() || !candidate.m_6084_()) return false;
            if (candidate.m_20148_().equals(player.m_20148_())) return false;
            return true;
        });
        return candidates.stream()
                .filter(candidate -> intersectsLookPath(candidate, eye, end))
                .min(Comparator.comparingDouble(candidate -> candidate.m_20280_(player)))
                .orElse(null);
    }

    private static boolean intersectsLookPath(Entity entity, Vec3 eye, Vec3 end) {
        // The 0.35 margin lets a look line that passes just beside an entity still count as a hit.
        AABB box = entity.m_20191_().m_82400_(0.35D);
        return box.m_82371_(eye, end).isPresent();
    }
}
