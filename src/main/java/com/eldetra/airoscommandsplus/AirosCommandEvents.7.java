package com.eldetra.airoscommandsplus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    /**
     * These three maps are keyed by player UUID and hold the tick at which each effect ends.
     */
    private static final Map<UUID, Long> SPIN_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> STUMBLE_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> REVERSE_UNTIL_TICK = new HashMap<>();
    /**
     * Holds, for each player, the end tick and the helmet to put back.
     */
    private static final Map<UUID, PumpkinPrankState> PUMPKIN_PRANKS = new HashMap<>();
    /**
     * An entry stays until its removal tick passes or an undo near it removes it.
     */
    private static final List<TemporaryBlockPrank> TEMPORARY_PRANK_BLOCKS = new ArrayList<>();
    /**
     * Ids are removed only when a peace sweep finds the entity.
     */
    private static final Set<UUID> PRANK_MOB_IDS = new HashSet<>();
    private static final Random RANDOM = new Random();

        @FunctionalInterface
    private interface PlayerPrankTick {
        void accept(ServerPlayer player, long now);
    }

        private record PumpkinPrankState(long endTick, ItemStack oldHelmet) {}

        /**
         * removeTick is the server tick at or after which oldState is put back.
         */
        private record TemporaryBlockPrank(ResourceKey<Level> dimension, BlockPos pos, BlockState oldState,
                                       BlockState placedState, long removeTick) {}

        private static int prankToast(CommandSourceStack source, ServerPlayer target, String message) {
        // The admin check runs before any effect and returns 0 when it fails.
        if (!checkAdminPrank(source, "toast")) return 0;

        // A null or blank message uses the default text. Anything else is trimmed.
        String safe = message == null || message.isBlank() ? "A Mild Inconvenience" : message.trim();
        target.m_213846_(Component.m_237113_("[Advancement Made!] ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(safe)
                        .m_130940_(ChatFormatting.GOLD)));
        target.m_5661_(Component.m_237113_("Advancement Made! " + safe).m_130940_(ChatFormatting.GOLD), true);
        playMinecraftSound(target, "ui.toast.challenge_complete", SoundSource.PLAYERS, 1.0f, 1.0f);
        return finishPrank(source, "toast", target, "Sent a fake toast to");
    }

        private static int prankWebbed(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "webbed")) return 0;

        ServerLevel level = target.m_284548_();
        // Blocks are scheduled for removal 160 ticks after the current server tick.
        long removeTick = source.m_81377_().m_129921_() + 160L;
        int placed = 0;
        BlockPos base = target.m_20183_();
        BlockPos[] spots = {
                base,
                base.m_7494_(),
                base.m_122012_(),
                base.m_122019_(),
                base.m_122029_(),
                base.m_122024_()
        };
        for (BlockPos spot : spots) {
            // Only spots passing this check get a block, so placed can be 0.
            if (level.m_46859_(spot)) {
                BlockState oldState = level.m_8055_(spot);
                BlockState newState = Blocks.f_50033_.m_49966_();
                level.m_7731_(spot, newState, 3);
                TEMPORARY_PRANK_BLOCKS.add(new TemporaryBlockPrank(
                        level.m_46472_(), spot.m_7949_(), oldState, newState, removeTick));
                placed++;
            }
        }

        target.m_5661_(Component.m_237113_("Webbed!").m_130940_(ChatFormatting.WHITE), true);
        return finishPrank(source, "webbed", target, "Placed " + placed + " temporary cobwebs around");
    }

        private static int prankSnowGlobe(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "snowglobe")) return 0;
        // Lasts 120 ticks at amplifier 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, true, true));
        playMinecraftSound(target, "block.powder_snow.step", SoundSource.BLOCKS, 1.5f, 0.9f);
        playMinecraftSound(target, "weather.rain", SoundSource.WEATHER, 0.8f, 1.6f);
        target.m_5661_(Component.m_237113_("You are inside a snow globe.").m_130940_(ChatFormatting.AQUA), true);
        return finishPrank(source, "snowglobe", target, "Put");
    }

        private static int prankTorchPanic(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "torchpanic")) return 0;

        ServerLevel level = target.m_284548_();
        // Torches are removed 100 ticks after placement.
        long removeTick = source.m_81377_().m_129921_() + 100L;
        int placed = 0;
        BlockPos base = target.m_20183_();
        // Eight spots around base. None of them is base itself.
        BlockPos[] spots = {
                base.m_122013_(2),
                base.m_122020_(2),
                base.m_122030_(2),
                base.m_122025_(2),
                base.m_122012_().m_122029_(),
                base.m_122012_().m_122024_(),
                base.m_122019_().m_122029_(),
                base.m_122019_().m_122024_()
        };
        for (BlockPos raw : spots) {
            BlockPos spot = raw;
            // A spot is used only if both level checks pass and the state's own check at line 130
            // passes. Skipped spots are not counted.
            if (level.m_46859_(spot) && level.m_8055_(spot.m_7495_()).m_280555_()) {
                BlockState oldState = level.m_8055_(spot);
                BlockState newState = Blocks.f_50081_.m_49966_();
                if (newState.m_60710_(level, spot)) {
                    level.m_7731_(spot, newState, 3);
                    TEMPORARY_PRANK_BLOCKS.add(new TemporaryBlockPrank(
                            level.m_46472_(), spot.m_7949_(), oldState, newState, removeTick));
                    placed++;
                }
            }
        }
        playMinecraftSound(target, "block.fire.ambient", SoundSource.BLOCKS, 0.9f, 1.4f);
        return finishPrank(source, "torchpanic", target, "Flash-placed " + placed + " temporary torches around");
    }

        private static int prankDoorHaunt(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "doorhaunt")) return 0;
        for (int i = 0; i < 5; i++) {
            // Offsets range from -4 to 4 inclusive on each axis. Height stays at the player's.
            double x = target.m_20185_() + RANDOM.nextInt(9) - 4;
            double z = target.m_20189_() + RANDOM.nextInt(9) - 4;
            playMinecraftSoundAt(target.m_284548_(), x, target.m_20186_(), z,
                    i % 2 == 0 ? "block.wooden_door.open" : "block.wooden_door.close",
                    SoundSource.BLOCKS, 1.0f, 0.8f + RANDOM.nextFloat() * 0.4f);
        }
        target.m_5661_(Component.m_237113_("The doors are awake.").m_130940_(ChatFormatting.DARK_GRAY), true);
        return finishPrank(source, "doorhaunt", target, "Haunted doors around");
    }

        private static int prankBellPanic(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "bellpanic")) return 0;
        for (int i = 0; i < 6; i++) {
            // Offsets range from -6 to 6 inclusive.
            double x = target.m_20185_() + RANDOM.nextInt(13) - 6;
            double z = target.m_20189_() + RANDOM.nextInt(13) - 6;
            playMinecraftSoundAt(target.m_284548_(), x, target.m_20186_(), z,
                    "block.bell.use", SoundSource.BLOCKS, 1.2f, 0.85f + RANDOM.nextFloat() * 0.25f);
        }
        target.m_5661_(Component.m_237113_("The bells know.").m_130940_(ChatFormatting.GOLD), true);
        return finishPrank(source, "bellpanic", target, "Started bell panic around");
    }

        private static int prankOminous(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "ominous")) return 0;
        target.m_213846_(Component.m_237113_("Something has noticed you...").m_130940_(ChatFormatting.DARK_RED));
        playMinecraftSound(target, "ambient.cave", SoundSource.AMBIENT, 1.0f, 0.6f);
        return finishPrank(source, "ominous", target, "Sent an ominous warning to");
    }

        private static int prankFakeOp(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakeop")) return 0;
        target.m_213846_(Component.m_237113_("You are now op!").m_130940_(ChatFormatting.YELLOW));
        target.m_213846_(Component.m_237113_("Just kidding.").m_130940_(ChatFormatting.GRAY));
        playMinecraftSound(target, "entity.experience_orb.pickup", SoundSource.PLAYERS, 1.0f, 1.5f);
        return finishPrank(source, "fakeop", target, "Sent fake OP messages to");
    }

        private static int prankJazz(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "jazz")) return 0;
        target.m_5661_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD), true);
        target.m_213846_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD));
        playMinecraftSound(target, "entity.bee.loop_aggressive", SoundSource.NEUTRAL, 1.2f, 1.0f);
        return finishPrank(source, "jazz", target, "Asked an important question to");
    }

        private static int prankCurse(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "curse")) return 0;
        target.m_213846_(Component.m_237113_("You have been mildly inconvenienced.").m_130940_(ChatFormatting.DARK_PURPLE));
        // Lasts 400 ticks at amplifier 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 400, 0, false, true, true));
        return finishPrank(source, "curse", target, "Mildly cursed");
    }

        private static int prankWhisper(CommandSourceStack source, ServerPlayer target, String message) {
        if (!checkAdminPrank(source, "whisper")) return 0;
        // A null or blank message becomes "...".
        String safe = message == null || message.isBlank() ? "..." : message.trim();
        target.m_213846_(Component.m_237113_("<whisper> " + safe).m_130940_(ChatFormatting.DARK_GRAY));
        playMinecraftSound(target, "entity.warden.listening", SoundSource.HOSTILE, 0.7f, 1.3f);
        return finishPrank(source, "whisper", target, "Whispered to");
    }

        private static int prankRandom(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "prankrandom")) return 0;
        String[] choices = {
                "creeperhiss", "phantomwhisper", "cavebreath", "wardenbehind",
                "fishslap", "launchlite", "slippery", "stumble", "pumpkin",
                "fakebreak", "fakeitem", "webbed", "snowglobe", "torchpanic",
                "doorhaunt", "bellpanic", "ominous", "fakeop", "jazz", "curse",
                "chickenstorm", "cowcircle", "sheepjudge", "villagercourt"
        };
        // Picks uniformly among the 24 names. Each one has a case in runPrankByName.
        String choice = choices[RANDOM.nextInt(choices.length)];
        // The chosen prank runs its own checks, so it can still return 0 after the prankrandom
        // check passed.
        return runPrankByName(source, target, choice);
    }

        private static int prankAll(CommandSourceStack source) {
        if (!checkEnabled(source, "prankall")) return 0;

        Entity executorEntity = source.m_81373_();
        // The cooldown is checked and applied only when a player runs the command. Other sources
        // skip it.
        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(source.m_81377_(), executor, "prankall")) return 0;
            applyCooldown(source.m_81377_(), executor, "prankall");
        }

        int count = 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            // The return value is ignored, so count includes players for whom the prank returned
            // 0.
            runPrankByName(source, player, "creeperhiss");
            count++;
        }

        // The lambda below needs an effectively final copy of count.
        int finalCount = count;
        source.m_288197_(() -> Component.m_237113_("Ran a harmless prank on " + finalCount + " player(s).").m_130940_(ChatFormatting.YELLOW), true);
        // Returns 1 if at least one player was online, else 0.
        return count > 0 ? 1 : 0;
    }

        private static int runPrankByName(CommandSourceStack source, ServerPlayer target, String choice) {
        return switch (choice) {
            case "creeperhiss" -> prankCreeperHiss(source, target);
            case "phantomwhisper" -> prankPhantomWhisper(source, target);
            case "cavebreath" -> prankCaveBreath(source, target);
            case "wardenbehind" -> prankWardenBehind(source, target);
            case "fishslap" -> prankFishSlap(source, target);
            case "launchlite" -> prankLaunchLite(source, target);
            case "slippery" -> prankSlippery(source, target);
            case "stumble" -> prankStumble(source, target);
            case "pumpkin" -> prankPumpkin(source, target);
            case "fakebreak" -> prankFakeBreak(source, target);
            case "fakeitem" -> prankFakeItem(source, target);
            case "webbed" -> prankWebbed(source, target);
            case "snowglobe" -> prankSnowGlobe(source, target);
            case "torchpanic" -> prankTorchPanic(source, target);
            case "doorhaunt" -> prankDoorHaunt(source, target);
            case "bellpanic" -> prankBellPanic(source, target);
            case "ominous" -> prankOminous(source, target);
            case "fakeop" -> prankFakeOp(source, target);
            case "jazz" -> prankJazz(source, target);
            case "curse" -> prankCurse(source, target);
            case "chickenstorm" -> prankChickenStorm(source, target);
            case "cowcircle" -> prankCowCircle(source, target);
            case "sheepjudge" -> prankSheepJudge(source, target);
            case "villagercourt" -> prankVillagerCourt(source, target);
            // Any unknown name falls back to creeperhiss.
            default -> prankCreeperHiss(source, target);
        };
    }

        private static int prankUndo(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "prankundo")) return 0;
        // false keeps nearby prank mobs. prankPeace passes true to remove them as well.
        clearActivePranksFor(source.m_81377_(), target, false);
        return finishPrank(source, "prankundo", target, "Cleared active prank effects from");
    }

        private static int prankPeace(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "prankpeace")) return 0;
        clearActivePranksFor(source.m_81377_(), target, true);
        return finishPrank(source, "prankpeace", target, "Cleaned prank mobs/effects around");
    }

        private static void clearActivePranksFor(MinecraftServer server, ServerPlayer target, boolean removeNearbyPrankMobs) {
        SPIN_UNTIL_TICK.remove(target.m_20148_());
        STUMBLE_UNTIL_TICK.remove(target.m_20148_());
        REVERSE_UNTIL_TICK.remove(target.m_20148_());
        restorePumpkin(target);
        target.m_21195_(MobEffects.f_216964_);
        target.m_21195_(MobEffects.f_19604_);
        target.m_21195_(MobEffects.f_19596_);
        target.m_21195_(MobEffects.f_19597_);
        target.m_21195_(MobEffects.f_19590_);
        // Only temporary blocks within 12 of the player in the same dimension are restored early.
        // The rest wait for their removal tick.
        restoreTemporaryBlocks(server, target.m_284548_(), target.m_20183_(), 12);

        if (removeNearbyPrankMobs) {
            // Searches 32 around the player's box.
            AABB area = target.m_20191_().m_82400_(32.0);
            for (Entity entity : target.m_284548_().m_45933_(target, area)) {
                // remove() runs first, so a listed id is always dropped from the set. Bees whose
                // target is this player are discarded too, even if they were never listed.
                if (PRANK_MOB_IDS.remove(entity.m_20148_()) || entity instanceof Bee bee && target.equals(bee.m_5448_())) {
                    entity.m_146870_();
                }
            }
        }
    }

        /**
         * Blocks are restored before pumpkin and movement pranks are advanced, all with the same
         * tick value.
         */
        private static void tickPranks(MinecraftServer server) {
        long now = server.m_129921_();
        tickTemporaryBlocks(server, now);
        tickPumpkinPranks(server, now);
        tickTimedPlayerMovementPranks(server, now);
    }

        private static void tickTemporaryBlocks(MinecraftServer server, long now) {
        Iterator<TemporaryBlockPrank> iterator = TEMPORARY_PRANK_BLOCKS.iterator();
        while (iterator.hasNext()) {
            TemporaryBlockPrank prank = iterator.next();
            // Only entries whose removal tick has arrived are handled. Later entries stay in the
            // list and are checked again on the next tick.
            if (now < prank.removeTick()) continue;
            ServerLevel level = server.m_129880_(prank.dimension());
            // The old state goes back only if the spot still holds the placed block. If something
            // else replaced it, that block is kept. The entry is removed either way, even when the
            // dimension lookup returns null.
            if (level != null && level.m_8055_(prank.pos()).m_60713_(prank.placedState().m_60734_())) {
                level.m_7731_(prank.pos(), prank.oldState(), 3);
            }
            iterator.remove();
        }
    }

        private static void restoreTemporaryBlocks(MinecraftServer server, ServerLevel targetLevel, BlockPos center, int radius) {
        Iterator<TemporaryBlockPrank> iterator = TEMPORARY_PRANK_BLOCKS.iterator();
        while (iterator.hasNext()) {
            TemporaryBlockPrank prank = iterator.next();
            // Compares squared distance against the squared radius, so radius 12 covers a squared
            // distance of up to 144. Entries in other dimensions are left untouched.
            if (!prank.dimension().equals(targetLevel.m_46472_()) || prank.pos().m_123331_(center) > radius * radius) {
                continue;
            }
            ServerLevel level = server.m_129880_(prank.dimension());
            if (level != null && level.m_8055_(prank.pos()).m_60713_(prank.placedState().m_60734_())) {
                level.m_7731_(prank.pos(), prank.oldState(), 3);
            }
            iterator.remove();
        }
    }

        private static void tickPumpkinPranks(MinecraftServer server, long now) {
        List<ServerPlayer> expiredOnline = new ArrayList<>();
        Iterator<Map.Entry<UUID, PumpkinPrankState>> iterator = PUMPKIN_PRANKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PumpkinPrankState> entry = iterator.next();
            if (now < entry.getValue().endTick()) continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Offline players lose their entry without getting the old helmet back.
            if (player != null) expiredOnline.add(player);
            else iterator.remove();
        }
        // restorePumpkin removes the map entry itself, so it runs after iterating
        for (ServerPlayer player : expiredOnline) {
            restorePumpkin(player);
        }
    }

        private static void restorePumpkin(ServerPlayer player) {
        // The entry is removed before anything else, so a second call for the same player does
        // nothing and returns here.
        PumpkinPrankState state = PUMPKIN_PRANKS.remove(player.m_20148_());
        if (state == null) return;
        ItemStack current = player.m_6844_(EquipmentSlot.HEAD);
        // If the head slot still holds that item, the stored old helmet goes back there, even when
        // it is empty. Otherwise a non-empty old helmet goes to the inventory. If the inventory
        // refuses it, it is dropped.
        if (current.m_150930_(Items.f_42047_)) {
            player.m_8061_(EquipmentSlot.HEAD, state.oldHelmet().m_41777_());
        } else if (!state.oldHelmet().m_41619_() && !player.m_150109_().m_36054_(state.oldHelmet().m_41777_())) {
            player.m_36176_(state.oldHelmet().m_41777_(), false);
        }
    }

        private static void tickTimedPlayerMovementPranks(MinecraftServer server, long now) {
        tickTimedMap(server, now, SPIN_UNTIL_TICK, AirosCommandEvents::tickSpinPlayer);
        tickTimedMap(server, now, STUMBLE_UNTIL_TICK, AirosCommandEvents::tickStumblePlayer);
        tickTimedMap(server, now, REVERSE_UNTIL_TICK, AirosCommandEvents::tickReversePlayer);
    }

        private static void tickTimedMap(MinecraftServer server, long now, Map<UUID, Long> map, PlayerPrankTick tick) {
        Iterator<Map.Entry<UUID, Long>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // Expired and offline entries are removed, so an effect does not resume when a player
            // rejoins.
            if (now >= entry.getValue()) {
                iterator.remove();
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                iterator.remove();
                continue;
            }
            tick.accept(player, now);
        }
    }

        private static void tickSpinPlayer(ServerPlayer player, long now) {
        // Runs on ticks divisible by 4, which is 5 times per 20 ticks. Each run adds 35.0 to the
        // first angle and keeps the second.
        if (now % 4L != 0L) return;
        player.m_8999_(
                player.m_284548_(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_() + 35.0f,
                player.m_146909_()
        );
    }

        private static void tickStumblePlayer(ServerPlayer player, long now) {
        if (now % 8L != 0L) return;
        // Each horizontal nudge falls in [-0.275, 0.275). It is applied every 8th tick, and
        // vertical motion is not changed.
        double x = (RANDOM.nextDouble() - 0.5) * 0.55;
        double z = (RANDOM.nextDouble() - 0.5) * 0.55;
        player.m_20256_(player.m_20184_().m_82520_(x, 0.0, z));
        player.f_19864_ = true;
    }

        private static void tickReversePlayer(ServerPlayer player, long now) {
        if (now % 3L != 0L) return;
        Vec3 look = player.m_20154_();
        // Every 3rd tick, adds the negated first and third look components scaled by 0.11. The
        // middle component gets 0.0.
        player.m_20256_(player.m_20184_().m_82520_(-look.f_82479_ * 0.11, 0.0, -look.f_82481_ * 0.11));
        player.f_19864_ = true;
    }

        private static void playMinecraftSound(ServerPlayer player, String soundId, SoundSource source, float volume, float pitch) {
        playMinecraftSoundAt(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), soundId, source, volume, pitch);
    }
}
