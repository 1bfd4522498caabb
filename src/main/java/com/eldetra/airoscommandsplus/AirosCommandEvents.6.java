package com.eldetra.airoscommandsplus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-keyed state lives in static maps, so it is shared by every server in this JVM and kept
 * only in memory. A new put for the same UUID replaces the earlier entry, so re-running a timed
 * prank restarts its timer instead of stacking it.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {

    /**
     * One unseeded Random is shared by every prank, so bee and chicken yaws and hotbar orders
     * differ on each run.
     */
    private static final Random RANDOM = new Random();

    private static final Map<UUID, IntimidationState> INTIMIDATION_STATES = new HashMap<>();
    private static final Map<UUID, Long> SPIN_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> STUMBLE_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> REVERSE_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, PumpkinPrankState> PUMPKIN_PRANKS = new HashMap<>();
    private static final Set<UUID> PRANK_MOB_IDS = new HashSet<>();

    /**
     * Order matters here. The enabled check comes first, then the cooldown check, and the cooldown
     * is applied only after the effects are in place. Sources that are not a player, such as the
     * console or a command block, skip the cooldown entirely.
     */
    private static int intimidate(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "intimidate")) return 0;

        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();

        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(server, executor, "intimidate")) return 0;
        }

        long now = server.m_129921_();

        // 20 * 30 = 600 ticks, which is 30 seconds at 20 ticks per second. It uses amplifier 0, is
        // not ambient, and shows both particles and an icon.
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 20 * 30, 0, false, true, true));
        playWardenSound(target, "entity.warden.emerge", 2.0F, 1.0F);
        playWardenSound(target, "entity.warden.roar", 1.6F, 0.95F);
        // The state ends at now + 600, matching the effect above. The first scheduled sound is at
        // now + 40, two seconds after the opening emerge and roar.
        INTIMIDATION_STATES.put(target.m_20148_(), new IntimidationState(now + 20 * 30, now + 40, false));

        if (executorEntity instanceof ServerPlayer cooldownPlayer) {
            applyCooldown(server, cooldownPlayer, "intimidate");
        }

        target.m_213846_(Component.m_237113_("The darkness closes in around you...")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        source.m_288197_(() -> Component.m_237113_("Intimidated " + target.m_36316_().getName() + " for 30 seconds.")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Follows the same enabled, cooldown and apply-cooldown order as intimidate.
     */
    private static int beeAttack(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "bee")) return 0;

        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();

        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(server, executor, "bee")) return 0;
        }

        ServerLevel level = target.m_284548_();
        // Title timings are in ticks: 10 fade-in, 55 stay and 15 fade-out, which is 0.5 s, 2.75 s
        // and 0.75 s. The animation packet is sent before the text so the text uses these timings.
        target.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 55, 15));
        target.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("You like jazz?")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)));
        target.m_213846_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD));

        int spawned = 0;
        // Twenty bees sit on a ring in 18-degree steps. The radius cycles 1.25, 1.5, 1.75, 2.0 by
        // i % 4, and the height cycles +0.35, +0.7, +1.05 by i % 3, so the swarm is staggered
        // rather than stacked.
        for (int i = 0; i < 20; i++) {
            Bee bee = EntityType.f_20550_.m_20615_(level);
            // A failed create is skipped without retrying, so fewer than 20 bees may spawn. The
            // message reports the real count.
            if (bee == null) continue;

            double angle = (Math.PI * 2.0D) * i / 20.0D;
            double radius = 1.25D + (i % 4) * 0.25D;
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double y = target.m_20186_() + 0.35D + (i % 3) * 0.35D;
            double z = target.m_20189_() + Math.sin(angle) * radius;

            bee.m_7678_(x, y, z, RANDOM.nextFloat() * 360.0F, 0.0F);
            bee.m_6710_(target);
            bee.m_6925_(target.m_20148_());
            bee.m_7870_(20 * 60);
            bee.m_21557_(false);
            level.m_7967_(bee);
            spawned++;
        }

        if (executorEntity instanceof ServerPlayer cooldownPlayer) {
            applyCooldown(server, cooldownPlayer, "bee");
        }

        // The lambda needs an effectively final copy of the counter.
        int finalSpawned = spawned;
        source.m_288197_(() -> Component.m_237113_(
                "Spawned " + finalSpawned + " angry bees on " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * The cooldown is consumed here, before the prank runs. A prank that does nothing afterwards
     * still costs the executor its cooldown. Non-player sources never hit the cooldown.
     */
    private static boolean checkAdminPrank(CommandSourceStack source, String command) {
        if (!checkEnabled(source, command)) return false;

        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(source.m_81377_(), executor, command)) return false;
            applyCooldown(source.m_81377_(), executor, command);
        }
        return true;
    }

    /**
     * Builds the feedback as actionText, a space, the profile name and a period. It always returns
     * 1 as the command result.
     */
    private static int finishPrank(CommandSourceStack source, String command, ServerPlayer target, String actionText) {
        source.m_288197_(() -> Component.m_237113_(actionText + " " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }


    private static int prankChickenStorm(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "chickenstorm")) return 0;
        ServerLevel level = target.m_284548_();

        // Thirty chickens sit in 12-degree steps. The radius runs 2.0 to 3.4 in 0.35 steps by i %
        // 5, and the height runs +8 to +13 blocks by i % 6, so they drop in at different times.
        for (int i = 0; i < 30; i++) {
            Chicken chicken = EntityType.f_20555_.m_20615_(level);
            if (chicken == null) continue;

            double angle = (Math.PI * 2.0D) * i / 30.0D;
            double radius = 2.0D + (i % 5) * 0.35D;
            chicken.m_7678_(target.m_20185_() + Math.cos(angle) * radius,
                    target.m_20186_() + 8.0D + (i % 6),
                    target.m_20189_() + Math.sin(angle) * radius,
                    RANDOM.nextFloat() * 360.0F,
                    0.0F);
            level.m_7967_(chicken);
            // Every spawned prank mob's UUID is recorded in PRANK_MOB_IDS so it can be told apart
            // from ordinary mobs.
            PRANK_MOB_IDS.add(chicken.m_20148_());
        }

        playMinecraftSound(target, "entity.chicken.ambient", SoundSource.NEUTRAL, 1.4F, 1.0F);
        return finishPrank(source, "chickenstorm", target, "Dropped a chicken storm on");
    }

    private static int prankCowCircle(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "cowcircle")) return 0;
        ServerLevel level = target.m_284548_();

        for (int i = 0; i < 12; i++) {
            Cow cow = EntityType.f_20557_.m_20615_(level);
            if (cow == null) continue;

            double angle = (Math.PI * 2.0D) * i / 12.0D;
            double x = target.m_20185_() + Math.cos(angle) * 4.0D;
            double z = target.m_20189_() + Math.sin(angle) * 4.0D;
            // The yaw makes each cow face the target. For example, a cow 4 blocks east gets dx =
            // -4 and dz = 0, so atan2 gives 180 degrees, and 180 - 90 = 90 faces west toward the
            // player.
            cow.m_7678_(x, target.m_20186_(), z,
                    (float) Math.toDegrees(Math.atan2(target.m_20189_() - z, target.m_20185_() - x)) - 90.0F, 0.0F);
            cow.m_6593_(Component.m_237113_("Moo Jury"));
            cow.m_20340_(true);
            level.m_7967_(cow);
            PRANK_MOB_IDS.add(cow.m_20148_());
        }

        playMinecraftSound(target, "entity.cow.ambient", SoundSource.NEUTRAL, 1.5F, 0.9F);
        return finishPrank(source, "cowcircle", target, "Summoned a cow circle around");
    }

    private static int prankSheepJudge(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "sheepjudge")) return 0;
        ServerLevel level = target.m_284548_();
        DyeColor[] colors = DyeColor.values();

        for (int i = 0; i < 10; i++) {
            Sheep sheep = EntityType.f_20520_.m_20615_(level);
            if (sheep == null) continue;

            double angle = (Math.PI * 2.0D) * i / 10.0D;
            double x = target.m_20185_() + Math.cos(angle) * 3.5D;
            double z = target.m_20189_() + Math.sin(angle) * 3.5D;
            sheep.m_7678_(x, target.m_20186_(), z,
                    (float) Math.toDegrees(Math.atan2(target.m_20189_() - z, target.m_20185_() - x)) - 90.0F, 0.0F);
            // With 10 sheep, i % colors.length gives the first ten DyeColor values in enum order,
            // one each. The modulo only wraps if there are fewer colors than sheep.
            sheep.m_29855_(colors[i % colors.length]);
            sheep.m_6593_(Component.m_237113_("Judge"));
            sheep.m_20340_(true);
            level.m_7967_(sheep);
            PRANK_MOB_IDS.add(sheep.m_20148_());
        }

        target.m_213846_(Component.m_237113_("The sheep have judged you.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        return finishPrank(source, "sheepjudge", target, "Summoned sheep judges around");
    }

    private static int prankFishSlap(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fishslap")) return 0;
        Vec3 look = target.m_20154_();
        // The push goes opposite the look direction on X and Z, scaled by 0.9, plus a fixed 0.35
        // upward. The look vector's Y is ignored, so looking straight up or down gives almost no
        // sideways push.
        target.m_20256_(target.m_20184_().m_82520_(-look.f_82479_ * 0.9D, 0.35D, -look.f_82481_ * 0.9D));
        target.f_19864_ = true;
        playMinecraftSound(target, "entity.cod.flop", SoundSource.PLAYERS, 1.2F, 0.9F);
        playMinecraftSound(target, "entity.player.splash", SoundSource.PLAYERS, 0.8F, 1.2F);
        target.m_5661_(Component.m_237113_("Fish slap!").m_130940_(ChatFormatting.AQUA), true);
        return finishPrank(source, "fishslap", target, "Fish-slapped");
    }

    private static int prankVillagerCourt(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "villagercourt")) return 0;
        ServerLevel level = target.m_284548_();

        // Eight villagers form a 3-block ring, turned inward with the same yaw formula as the cow
        // circle.
        for (int i = 0; i < 8; i++) {
            Villager villager = EntityType.f_20492_.m_20615_(level);
            if (villager == null) continue;

            double angle = (Math.PI * 2.0D) * i / 8.0D;
            double x = target.m_20185_() + Math.cos(angle) * 3.0D;
            double z = target.m_20189_() + Math.sin(angle) * 3.0D;
            villager.m_7678_(x, target.m_20186_(), z,
                    (float) Math.toDegrees(Math.atan2(target.m_20189_() - z, target.m_20185_() - x)) - 90.0F, 0.0F);
            villager.m_6593_(Component.m_237113_("The Court"));
            villager.m_20340_(true);
            level.m_7967_(villager);
            PRANK_MOB_IDS.add(villager.m_20148_());
        }

        target.m_213846_(Component.m_237113_("The village court is now in session.").m_130940_(ChatFormatting.GOLD));
        playMinecraftSound(target, "entity.villager.no", SoundSource.NEUTRAL, 1.4F, 0.85F);
        return finishPrank(source, "villagercourt", target, "Opened villager court around");
    }

    private static int prankCreeperHiss(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "creeperhiss")) return 0;
        playMinecraftSound(target, "entity.creeper.primed", SoundSource.HOSTILE, 1.8F, 0.9F);
        target.m_5661_(Component.m_237113_("Sssss...").m_130940_(ChatFormatting.GREEN), true);
        return finishPrank(source, "creeperhiss", target, "Played a fake creeper hiss for");
    }

    private static int prankPhantomWhisper(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "phantomwhisper")) return 0;
        ServerLevel level = target.m_284548_();
        playMinecraftSoundAt(level, target.m_20185_(), target.m_20186_() + 8.0D, target.m_20189_(), "entity.phantom.ambient", SoundSource.HOSTILE, 1.5F, 0.8F);
        playMinecraftSoundAt(level, target.m_20185_() + 4.0D, target.m_20186_() + 5.0D, target.m_20189_() - 3.0D, "entity.phantom.swoop", SoundSource.HOSTILE, 1.2F, 1.0F);
        target.m_5661_(Component.m_237113_("Something circles above...").m_130940_(ChatFormatting.DARK_AQUA), true);
        return finishPrank(source, "phantomwhisper", target, "Played phantom whispers for");
    }

    private static int prankCaveBreath(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "cavebreath")) return 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 20 * 5, 0, false, true, true));
        playMinecraftSound(target, "ambient.cave", SoundSource.AMBIENT, 1.6F, 0.8F);
        target.m_5661_(Component.m_237113_("The cave breathes...").m_130940_(ChatFormatting.DARK_GRAY), true);
        return finishPrank(source, "cavebreath", target, "Used cave breath on");
    }

    private static int prankWardenBehind(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "wardenbehind")) return 0;
        Vec3 look = target.m_20154_();
        ServerLevel level = target.m_284548_();
        // The sounds play 3 blocks behind the player along the horizontal look direction, at foot
        // height. When looking nearly straight up or down this collapses onto the player's own
        // position.
        double x = target.m_20185_() - look.f_82479_ * 3.0D;
        double z = target.m_20189_() - look.f_82481_ * 3.0D;
        playMinecraftSoundAt(level, x, target.m_20186_(), z, "entity.warden.sniff", SoundSource.HOSTILE, 1.7F, 0.9F);
        playMinecraftSoundAt(level, x, target.m_20186_(), z, "entity.warden.heartbeat", SoundSource.HOSTILE, 1.2F, 0.8F);
        target.m_5661_(Component.m_237113_("Do not turn around.").m_130940_(ChatFormatting.DARK_PURPLE), true);
        return finishPrank(source, "wardenbehind", target, "Put a fake Warden behind");
    }

    private static int prankSpin(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "spin")) return 0;
        // Spin lasts 120 ticks (6 s) from the current server tick. Stumble uses 200 (10 s),
        // reverse uses 160 (8 s) and pumpkin uses 400 (20 s).
        SPIN_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 120);
        target.m_5661_(Component.m_237113_("Dizzy mode enabled.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return finishPrank(source, "spin", target, "Started spinning");
    }

    private static int prankLaunchLite(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "launchlite")) return 0;
        target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.85D, 0.0D));
        target.f_19864_ = true;
        playMinecraftSound(target, "entity.slime.jump", SoundSource.PLAYERS, 1.0F, 1.2F);
        target.m_5661_(Component.m_237113_("Boing!").m_130940_(ChatFormatting.GREEN), true);
        return finishPrank(source, "launchlite", target, "Light-launched");
    }

    private static int prankSlippery(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "slippery")) return 0;
        // 20 * 15 = 300 ticks at amplifier 2, which is level III. The second effect lasts 100
        // ticks at level I.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20 * 15, 2, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 20 * 5, 0, false, true, true));
        playMinecraftSound(target, "block.slime_block.step", SoundSource.BLOCKS, 1.0F, 1.1F);
        return finishPrank(source, "slippery", target, "Made the floor slippery for");
    }

    private static int prankStumble(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "stumble")) return 0;
        STUMBLE_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 200);
        target.m_5661_(Component.m_237113_("Your feet forgot the plan.").m_130940_(ChatFormatting.GRAY), true);
        return finishPrank(source, "stumble", target, "Made");
    }

    private static int prankReverse(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "reverse")) return 0;
        REVERSE_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 160);
        target.m_5661_(Component.m_237113_("Controls feel backwards...").m_130940_(ChatFormatting.RED), true);
        return finishPrank(source, "reverse", target, "Reversed movement for");
    }

    private static int prankPumpkin(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "pumpkin")) return 0;
        // A copy of the current helmet is taken before the slot is overwritten, so the stored
        // stack is independent of the one being replaced.
        ItemStack oldHelmet = target.m_6844_(EquipmentSlot.HEAD).m_41777_();
        PUMPKIN_PRANKS.put(target.m_20148_(), new PumpkinPrankState(source.m_81377_().m_129921_() + 400, oldHelmet));
        target.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42047_));
        target.m_5661_(Component.m_237113_("Pumpkin vision!").m_130940_(ChatFormatting.GOLD), true);
        return finishPrank(source, "pumpkin", target, "Put a temporary pumpkin on");
    }

    private static int prankHotbarShuffle(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "hotbarshuffle")) return 0;

        // Only slots 0 to 8 are shuffled. Copies are shuffled and written back, so empty slots
        // move too and no item is added or lost.
        List<ItemStack> hotbar = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            hotbar.add(target.m_150109_().f_35974_.get(i).m_41777_());
        }
        Collections.shuffle(hotbar, RANDOM);
        for (int i = 0; i < 9; i++) {
            target.m_150109_().f_35974_.set(i, hotbar.get(i));
        }
        target.m_150109_().m_6596_();
        target.m_5661_(Component.m_237113_("Your hotbar got shuffled.").m_130940_(ChatFormatting.YELLOW), true);
        playMinecraftSound(target, "ui.button.click", SoundSource.PLAYERS, 0.8F, 1.2F);
        return finishPrank(source, "hotbarshuffle", target, "Shuffled the hotbar of");
    }

    private static int prankFakeBreak(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakebreak")) return 0;
        ServerLevel level = target.m_284548_();
        // This is the block directly under the player's position. If it is air, the effect has
        // nothing visible to show.
        BlockPos pos = target.m_20183_().m_7495_();
        BlockState state = level.m_8055_(pos);
        // Level event 2001 plays the block-break particles without removing the block
        level.m_5898_(null, 2001, pos, Block.m_49956_(state));
        playMinecraftSound(target, "block.stone.break", SoundSource.BLOCKS, 1.0F, 1.0F);
        target.m_5661_(Component.m_237113_("That block sounded expensive.").m_130940_(ChatFormatting.GRAY), true);
        return finishPrank(source, "fakebreak", target, "Played fake block break under");
    }

    private static int prankFakeItem(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakeitem")) return 0;
        target.m_213846_(Component.m_237113_("You found Herobrine's Diamond.").m_130940_(ChatFormatting.AQUA));
        playMinecraftSound(target, "entity.item.pickup", SoundSource.PLAYERS, 1.0F, 1.4F);
        return finishPrank(source, "fakeitem", target, "Sent a fake item pickup to");
    }

    /**
     * endTick is fixed when the state is created. nextSoundTick and angerSoundNext are mutable so
     * the sound schedule can advance in place without putting a new entry in the map.
     */
    private static final class IntimidationState {
        private final long endTick;
        private long nextSoundTick;
        private boolean angerSoundNext;

        private IntimidationState(long endTick, long nextSoundTick, boolean angerSoundNext) {
            this.endTick = endTick;
            this.nextSoundTick = nextSoundTick;
            this.angerSoundNext = angerSoundNext;
        }
    }

    /**
     * Holds the tick at which the pumpkin prank ends and the copied helmet taken before the
     * pumpkin was equipped.
     */
    private record PumpkinPrankState(long endTick, ItemStack oldHelmet) {
    }
}
