/*
 * Registers the mod's player and admin commands and handles the Forge events behind them: homes,
 * warps, spawns, teleport requests, coordinates, admin and prank tools, the item blacklist, AFK,
 * teams and wars. Most handlers check the config switch, then the caller's cooldown, then read or
 * change AirosCommandsData, and finally either act or queue a delayed teleport and start the
 * cooldown. Timed state sits in static maps and lists, and onServerTick advances it at the end of
 * each tick. A delayed teleport that completes saves the spot being left as the /back location.
 * Handlers return 0 when they refuse and 1 or a count otherwise.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * RegisterCommandsEvent is posted on the FORGE bus. A subscriber on the mod bus would never
 * receive it.
 *
 * Forge event subscriber for the "airoscommandsplus" mod id. Teleport, cooldown and freeze state
 * here lives in static in-memory maps keyed by player UUID.
 *
 * Player-keyed state lives in static maps, so it is shared by every server in this JVM and kept
 * only in memory. A new put for the same UUID replaces the earlier entry, so re-running a timed
 * prank restarts its timer instead of stacking it.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {

    /**
     * Decides which player moves once a request goes through. REQUESTER_TO_TARGET sends the
     * requester to the target, as /tpa does. TARGET_TO_REQUESTER sends the target to the
     * requester, as /tpahere, /rescue and /tpaall do. performTpa reads it to pick the moving
     * player. sendTpaMessage also uses it to word the prompt, except for /rescue, which has its
     * own text.
     */
    private enum TpaMode {
        REQUESTER_TO_TARGET,
        TARGET_TO_REQUESTER
    }

    /**
     * A teleport waiting out its delay before it runs. The destination and the command name are fixed at creation, while ticksLeft is mutable and
     * is decremented in place by the tick loop. The command is stored without its leading slash.
     */
    private static final class PendingTeleport {
        private final TeleportDestination destination;
        private final String command;
        /**
         * tickTeleportTimers lowers this by one on each server tick and runs the teleport on the
         * tick it reaches zero or less. A start value of 0 or 1 therefore fires on the first tick
         * after scheduling, and 60 (a 3-second delay) fires on the 60th tick. /teleportstatus
         * divides it by 20 to show seconds.
         */
        private int ticksLeft;

        /**
         * The argument order differs from the field order: ticksLeft comes before command. Every
         * caller builds it through scheduleTeleport, which passes the delay in ticks and the
         * command key without a slash.
         */
        private PendingTeleport(TeleportDestination destination, int ticksLeft, String command) {
            this.destination = destination;
            this.ticksLeft = ticksLeft;
            this.command = command;
        }

        private TeleportDestination destination() {
            return destination;
        }

        private String command() {
            return command;
        }

        private int ticksLeft() {
            return ticksLeft;
        }
    }

    /**
     * A teleport request waiting for the target to accept or deny it. Snapshot of a request taken when it is sent. The requester's name is stored here so messages
     * can show it without looking the player up again.
     */
    private static final class PendingTpaRequest {
        /**
         * The requester is looked up by this id when the request is accepted, denied, cancelled or
         * expires. If the requester is offline, acceptance fails with a message to the accepter.
         * Denial and expiry simply skip the requester's message.
         */
        private final UUID requesterId;
        private final String requesterName;
        private final TpaMode mode;
        /**
         * The command name that created the request: tpa, tpahere, rescue or tpaall.
         * acceptTeleport passes it to performTpa and then to scheduleTeleport, so the teleport
         * delay configured for that command applies after acceptance, not the delay of /tpaccept.
         */
        private final String command;
        /**
         * Starts at tpaExpireSeconds * 20 and drops by one each server tick in tickTpaRequests.
         * The request expires on the tick this reaches zero or less. /tpqueue shows it as whole
         * seconds, floored, with 1 as the lowest value shown.
         */
        private int ticksLeft;

        /**
         * The argument order is requester id, name, mode, ticks, then command. requestTeleport and
         * tpaAll are the only places that build requests, and both take the tick count from
         * secondsToTicks of tpaExpireSeconds.
         */
        private PendingTpaRequest(UUID requesterId, String requesterName, TpaMode mode, int ticksLeft, String command) {
            this.requesterId = requesterId;
            this.requesterName = requesterName;
            this.mode = mode;
            this.ticksLeft = ticksLeft;
            this.command = command;
        }

        private UUID requesterId() {
            return requesterId;
        }

        private String requesterName() {
            return requesterName;
        }

        private TpaMode mode() {
            return mode;
        }

        private String command() {
            return command;
        }

        private int ticksLeft() {
            return ticksLeft;
        }
    }

    /**
     * endTick is the absolute server tick from which tickPumpkinPranks gives the helmet back.
     * oldHelmet is a copy of what the player wore before the first of any overlapping pumpkin
     * pranks. restorePumpkin hands out copies of it, so the stored stack itself is never placed in
     * an inventory.
     */
    private record PumpkinPrankState(long endTick, ItemStack oldHelmet) {}

    /**
     * BlockPos carries no level, so the dimension key is stored with it to act on the right world
     * later. removeTick is the server tick at or after which oldState is put back.
     */
    private record TemporaryBlockPrank(ResourceKey<Level> dimension, BlockPos pos, BlockState oldState,
            BlockState placedState, long removeTick) {}

    /**
     * endTick is fixed at creation, and only the sound-schedule fields change afterwards. They are
     * mutable so the sound schedule can advance in place without putting a new entry in the map.
     */
    private static final class IntimidationState {
        /**
         * Intimidation ends on the first tick at or after this value. intimidate sets it 600 ticks
         * (30 seconds) ahead, the same length as the effect it applies, so the sounds stop about
         * when the effect runs out.
         */
        private final long endTick;
        /**
         * The tick at which tickIntimidation next plays a pair of sounds. intimidate sets it 40
         * ticks after the start, after the opening emerge and roar sounds, and every pair moves it
         * 40 ticks past the tick it played on.
         */
        private long nextSoundTick;
        /**
         * Chooses which pair plays next and flips after each pair. intimidate starts it as false,
         * so the first repeat is the sniff pair, then the angry pair, and so on in turn.
         */
        private boolean angerSoundNext;

        private IntimidationState(long endTick, long nextSoundTick, boolean angerSoundNext) {
            this.endTick = endTick;
            this.nextSoundTick = nextSoundTick;
            this.angerSoundNext = angerSoundNext;
        }
    }

    /**
     * 1200 ticks is one minute at 20 ticks per second, the gap between full blacklist sweeps in
     * tickItemBlacklist. Online players are also purged about once a second in onPlayerTick, and
     * new item entities are caught by onEntityJoinLevel, so this sweep mostly finds item entities
     * that were already in the world.
     */
    private static final int ITEM_BLACKLIST_SCAN_TICKS = 20 * 60;

    /**
     * These maps are keyed by player UUID and live only in static memory, so their contents do not
     * survive a server restart: pending teleports, TPA requests and cooldowns are lost when the
     * server stops.
     *
     * The map is keyed by player UUID, so each player holds at most one pending teleport. Putting
     * a new one replaces the earlier entry rather than queuing behind it. Cancelling is simply
     * removal from this map.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    /**
     * There is at most one pending request per UUID key, and a second request under the same key
     * overwrites the first.
     *
     * Keyed by the target's UUID (the player who must answer), so each player holds at most one
     * incoming request. A new request to the same target silently replaces the earlier one, and
     * the earlier requester is not told. One requester can still have requests pending with
     * several targets at once.
     */
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();
    /**
     * The outer key is the player and the inner key a command string, so each command keeps its
     * own value per player. Removing the outer entry clears every command for that player at once.
     *
     * The value is the absolute server tick at which that command's cooldown ends. Entries at or
     * before the current tick count as expired, but reading them does not remove them.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();
    /**
     * The tick until which a repeat /back or /return counts as confirmation. goBack sets it to now
     * + 200 (10 seconds) on the first call and removes it on the confirmed call. It is read only
     * when the player has back confirmation turned on in AirosCommandsData.
     */
    private static final Map<UUID, Long> BACK_CONFIRM_UNTIL_TICK = new HashMap<>();
    /**
     * Both maps hold at most one saved location per player UUID, and a later put replaces the
     * earlier location.
     *
     * FROZEN_POSITIONS holds the position captured when a player is frozen. freeze() adds and
     * removes entries only together with the stored frozen flag.
     */
    private static final Map<UUID, AirosCommandsData.SavedLocation> FROZEN_POSITIONS = new HashMap<>();
    /**
     * Having a key here is what makes a player AFK, because isAfk only checks containsKey. The
     * value is the anchor that onPlayerTick keeps pulling the player back to. Entries are removed
     * on /afk off and on logout, so AFK never survives a reconnect.
     */
    private static final Map<UUID, AirosCommandsData.SavedLocation> AFK_POSITIONS = new HashMap<>();
    /**
     * One running intimidation per target. A new /intimidate on the same player replaces the
     * state, so both the 30-second end and the sound schedule start over.
     */
    private static final Map<UUID, IntimidationState> INTIMIDATION_STATES = new HashMap<>();
    /**
     * Each of these three maps holds one long per player UUID: the tick at which each effect
     * ends. Putting a value again replaces the earlier one rather than adding to it.
     */
    private static final Map<UUID, Long> SPIN_UNTIL_TICK = new HashMap<>();
    /**
     * Filled by prankStumble with now + 200. Until then, tickStumblePlayer gives the player a
     * small random push every 8th tick.
     */
    private static final Map<UUID, Long> STUMBLE_UNTIL_TICK = new HashMap<>();
    /**
     * Filled by prankReverse with now + 160. Until then, tickReversePlayer pushes the player
     * against the direction they look every 3rd tick.
     */
    private static final Map<UUID, Long> REVERSE_UNTIL_TICK = new HashMap<>();
    /**
     * Unlike the three movement maps, these entries are kept while the player is offline.
     * tickPumpkinPranks restores the helmet only for online players, so the saved helmet is not
     * lost when someone logs out mid-prank.
     */
    private static final Map<UUID, PumpkinPrankState> PUMPKIN_PRANKS = new HashMap<>();
    /**
     * This is a list rather than a map keyed by player, so several temporary blocks can be tracked
     * at once, including more than one for the same player. An entry stays until its removal tick
     * passes or an undo near it removes it.
     */
    private static final List<TemporaryBlockPrank> TEMPORARY_PRANK_BLOCKS = new ArrayList<>();
    /**
     * Being a set, adding the same mob UUID twice has no effect, and removing an absent one is
     * harmless. Ids are removed only when a peace sweep finds the entity.
     */
    private static final Set<UUID> PRANK_MOB_IDS = new HashSet<>();
    /**
     * This is a single unseeded generator shared by every caller, so results differ from run to
     * run: bee and chicken yaws and hotbar orders differ on each run.
     */
    private static final Random RANDOM = new Random();
    /**
     * SimpleDateFormat holds mutable formatting state and is not thread-safe. This single instance
     * is shared, so it must only be used from one thread at a time.
     *
     * SimpleDateFormat uses the JVM default time zone, so seen times print in server-local time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * This is one counter for the whole server, not one per player, and it lives as long as the
     * class stays loaded. It counts ticks toward the next blacklist scan.
     */
    private static int itemBlacklistScanTicks = 0;
    /**
     * Players waiting for a wilderness spawn, mapped to the number of failed tries so far. Because
     * it is a LinkedHashMap, iteration follows the order players were queued, and tickRandomSpawns
     * only ever works on the first entry, so players are served one at a time in join order.
     */
    private static final Map<UUID, Integer> RANDOM_SPAWN_QUEUE = new LinkedHashMap<>();
    /**
     * Counts server ticks so that tickRandomSpawns does work only on every 20th tick while the
     * queue has entries. It is not reset when the queue empties, so counting resumes from the
     * value it stopped at.
     */
    private static int randomSpawnThrottle = 0;
    /**
     * Half the width of the square, centred on x = 0 and z = 0, from which wilderness spawn
     * coordinates are drawn. The square is always centred on the origin, wherever the world spawn
     * is.
     */
    private static final int RANDOM_SPAWN_RADIUS = 10000;
    /**
     * Failed tries before a queued player is dropped and left where they are. At one try every 20
     * ticks, a player alone in the queue gives up after about 12 seconds; with others ahead of
     * them it takes longer, because only the head of the queue is tried.
     */
    private static final int RANDOM_SPAWN_MAX_ATTEMPTS = 12;

    /**
     * Adds every command tree to the dispatcher supplied by the event. Trees marked with
     * .requires(AirosCommandEvents::isAdmin) are hidden from and refused to sources that fail that
     * check, and the rest are open to all players. Nearly every handler still calls checkEnabled,
     * so each command can also be turned off in the config. AirosVanishManager,
     * AirosAtlasGeneration and AirosPerformanceEngine add their own nodes, and the /airo root
     * collects several subtrees.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // With no argument the home is named "home", the same default that bare /delhome and bare
        // /home use, so the three bare commands all act on one home. StringArgumentType.word()
        // takes a single unquoted word, so home names cannot contain spaces.
        dispatcher.register(Commands.m_82127_("sethome")
                .executes(context -> setHome(context.getSource(), "home"))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setHome(context.getSource(), StringArgumentType.getString(context, "name")))));

        // Bare /delhome deletes the default home "home". The named form passes the word through
        // deleteHome, which normalises it the same way setHome does.
        dispatcher.register(Commands.m_82127_("delhome")
                .executes(context -> deleteHome(context.getSource(), "home"))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> deleteHome(context.getSource(), StringArgumentType.getString(context, "name")))));

        // /home has fixed subcommands (set, rename, limit, invite, public) next to a free name
        // argument. Brigadier tries literal children before arguments, so /home limit always shows
        // the limit and never visits a home named "limit". Bare /home goes to the default "home".
        dispatcher.register(Commands.m_82127_("home")
                .executes(context -> goHome(context.getSource(), "home"))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> setHome(context.getSource(), StringArgumentType.getString(context, "name")))))
                .then(Commands.m_82127_("rename")
                        .then(Commands.m_82129_("oldname", StringArgumentType.word())
                                .then(Commands.m_82129_("newname", StringArgumentType.word())
                                        .executes(context -> renameHome(context.getSource(), StringArgumentType.getString(context, "oldname"), StringArgumentType.getString(context, "newname"))))))
                .then(Commands.m_82127_("limit")
                        .executes(context -> homeLimit(context.getSource())))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("home", StringArgumentType.word())
                                        .executes(context -> homeInvite(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "home"))))))
                .then(Commands.m_82127_("public")
                        .then(Commands.m_82129_("home", StringArgumentType.word())
                                .then(Commands.m_82129_("truefalse", BoolArgumentType.bool())
                                        .executes(context -> homePublic(context.getSource(), StringArgumentType.getString(context, "home"), BoolArgumentType.getBool(context, "truefalse")))))
                )
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> goHome(context.getSource(), StringArgumentType.getString(context, "name")))));

        // Lists the caller's own home names, sorted. It takes no argument; other players' homes
        // are shown only through /publichomes.
        dispatcher.register(Commands.m_82127_("homes")
                .executes(context -> listHomes(context.getSource())));

        // Bare form lists the caller's own public homes. The player form lists another player's
        // public homes and has no requires, so any player may use it. Both forms check the
        // publichomes switch.
        dispatcher.register(Commands.m_82127_("publichomes")
                .executes(context -> publicHomes(context.getSource()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> publicHomesOf(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Both arguments are required. The owner argument resolves to a ServerPlayer, so only a
        // player on the server can be named, even though homes themselves belong to stored player
        // ids.
        dispatcher.register(Commands.m_82127_("visit")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("home", StringArgumentType.word())
                                .executes(context -> visitHome(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "home"))))));

        // Warp lookups normalise with normalizeName in goWarp, the same normaliser /setwarp,
        // /delwarp and /renamewarp use, so every warp command agrees on the key.
        dispatcher.register(Commands.m_82127_("warp")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> goWarp(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("warps")
                .executes(context -> listWarps(context.getSource())));

        // Creating, deleting and renaming warps are admin-only through requires. Each handler
        // still checks its own config switch, so an admin can be refused by a disabled switch too.
        dispatcher.register(Commands.m_82127_("setwarp")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setWarp(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("delwarp")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> delWarp(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("renamewarp")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("old", StringArgumentType.word())
                        .then(Commands.m_82129_("new", StringArgumentType.word())
                                .executes(context -> renameWarp(context.getSource(), StringArgumentType.getString(context, "old"), StringArgumentType.getString(context, "new"))))));

        // Teleports to one of the admin-defined random spawn points. This is separate from the
        // wilderness search on first join, which lives in tickRandomSpawns.
        dispatcher.register(Commands.m_82127_("randomspawn")
                .executes(context -> randomSpawn(context.getSource())));

        dispatcher.register(Commands.m_82127_("setrandomspawn")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setRandomSpawn(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("delrandomspawn")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> delRandomSpawn(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("randomspawns")
                .executes(context -> listRandomSpawns(context.getSource())));

        // /spawn prefers the custom spawn from /setspawn and otherwise uses the spawn block of the
        // level from m_129783_.
        dispatcher.register(Commands.m_82127_("spawn")
                .executes(context -> goSpawn(context.getSource())));

        dispatcher.register(Commands.m_82127_("setspawn")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setSpawn(context.getSource())));

        // Goes to the player's own respawn position rather than the world spawn, and fails when
        // none is set.
        dispatcher.register(Commands.m_82127_("spawnpoint")
                .executes(context -> goSpawnPoint(context.getSource())));

        // The set child has its own requires, so every player can run /servermobfarm but only
        // admins can move it. Neither handler checks a config switch or a cooldown, and travel
        // there is immediate.
        dispatcher.register(Commands.m_82127_("servermobfarm")
                .executes(context -> goServerMobFarm(context.getSource()))
                .then(Commands.m_82127_("set").requires(AirosCommandEvents::isAdmin)
                        .executes(context -> setServerMobFarm(context.getSource()))));

        // The hub is a single stored location, and /hubinfo shows it without teleporting.
        dispatcher.register(Commands.m_82127_("hub")
                .executes(context -> goHub(context.getSource())));

        dispatcher.register(Commands.m_82127_("sethub")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setHub(context.getSource())));

        // Read-only reports. They use the command source for replies, so they also work from the
        // console.
        dispatcher.register(Commands.m_82127_("spawninfo")
                .executes(context -> spawnInfo(context.getSource())));

        dispatcher.register(Commands.m_82127_("hubinfo")
                .executes(context -> hubInfo(context.getSource())));

        // Only the setspawn child exists, so bare /firstjoin is not a complete command. The spot
        // saved here is used by onPlayerLogin instead of the wilderness queue for brand-new
        // players.
        dispatcher.register(Commands.m_82127_("firstjoin")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("setspawn")
                        .executes(context -> firstJoinSetSpawn(context.getSource()))));

        // /tutorial is open to all players, while /settutorial is admin-only.
        dispatcher.register(Commands.m_82127_("tutorial")
                .executes(context -> goTutorial(context.getSource())));

        dispatcher.register(Commands.m_82127_("settutorial")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setTutorial(context.getSource())));

        // Both read semicolon-separated text from the config and print one line per piece.
        dispatcher.register(Commands.m_82127_("rules")
                .executes(context -> showRules(context.getSource())));

        dispatcher.register(Commands.m_82127_("motd")
                .executes(context -> showMotd(context.getSource())));

        // The command name passed as the last argument picks the config switch, cooldown and
        // teleport delay. /tpa and /tpahere share requestTeleport and differ only in mode and key.
        dispatcher.register(Commands.m_82127_("tpa")
                .then(Commands.m_82129_("playername", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "playername"), TpaMode.REQUESTER_TO_TARGET, "tpa"))));

        dispatcher.register(Commands.m_82127_("tpahere")
                .then(Commands.m_82129_("playername", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "playername"), TpaMode.TARGET_TO_REQUESTER, "tpahere"))));

        // Takes no argument. Each player holds at most one incoming request, so accept, deny and
        // /tpqueue all work on whichever request is stored under the caller.
        dispatcher.register(Commands.m_82127_("tpaccept")
                .executes(context -> acceptTeleport(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpdeny")
                .executes(context -> denyTeleport(context.getSource())));

        // Cancels a request the caller has sent, searching by requester rather than by key.
        dispatcher.register(Commands.m_82127_("tpacancel")
                .executes(context -> cancelTeleportRequest(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpatoggle")
                .executes(context -> toggleTpa(context.getSource())));

        // Trusts the named player. Their later /tpa, /tpahere or /rescue requests to the caller
        // skip the prompt and go straight to a delayed teleport.
        dispatcher.register(Commands.m_82127_("tpauto")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> trustTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpuntrust")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> untrustTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Blocks and unblocks are checked by requestTeleport before trust is, so a player who is
        // both blocked and trusted is refused.
        dispatcher.register(Commands.m_82127_("tpblock")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> blockTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpunblock")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> unblockTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Status and listing commands for the TPA system. They do not change any state.
        dispatcher.register(Commands.m_82127_("tpignorelist")
                .executes(context -> teleportIgnoreList(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpstatus")
                .executes(context -> teleportStatus(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpqueue")
                .executes(context -> teleportQueue(context.getSource())));

        // Admin-only. Sends a teleport-here request to every other online player, honouring each
        // player's toggle and block list but not their trust list.
        dispatcher.register(Commands.m_82127_("tpaall")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> tpaAll(context.getSource())));

        // Admin-only and immediate: there is no request, no delay and no cooldown.
        dispatcher.register(Commands.m_82127_("tphere")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> tpHere(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Runs the same flow as /tpahere under its own key, with its own prompt wording in
        // sendTpaMessage.
        dispatcher.register(Commands.m_82127_("rescue")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "player"), TpaMode.TARGET_TO_REQUESTER, "rescue"))));

        // /back and /return share goBack but keep separate switches, cooldowns and delays because
        // the command key differs.
        dispatcher.register(Commands.m_82127_("back")
                .executes(context -> goBack(context.getSource(), "back")));

        dispatcher.register(Commands.m_82127_("return")
                .executes(context -> goBack(context.getSource(), "return")));

        // Death commands read the locations onLivingDeath saves. /deathclear removes them through
        // AirosCommandsData.clearDeath.
        dispatcher.register(Commands.m_82127_("deathpoint")
                .executes(context -> goDeathPoint(context.getSource())));

        dispatcher.register(Commands.m_82127_("lastdeath")
                .executes(context -> showLastDeath(context.getSource())));

        dispatcher.register(Commands.m_82127_("deathhistory")
                .executes(context -> deathHistory(context.getSource())));

        dispatcher.register(Commands.m_82127_("deathclear")
                .executes(context -> deathClear(context.getSource())));

        // Turns on or off whether /back and /return need a second call within 10 seconds.
        dispatcher.register(Commands.m_82127_("backconfirm")
                .executes(context -> toggleBackConfirm(context.getSource())));

        // Searches straight up from the player's own block for a safe place to stand.
        dispatcher.register(Commands.m_82127_("unstuck")
                .executes(context -> unstuck(context.getSource())));

        // /wild and /rtp run the same search under two keys, each with its own switch, cooldown
        // and delay.
        dispatcher.register(Commands.m_82127_("wild")
                .executes(context -> randomTeleport(context.getSource(), "wild")));

        dispatcher.register(Commands.m_82127_("rtp")
                .executes(context -> randomTeleport(context.getSource(), "rtp")));

        // /near and /nearby likewise share one handler with separate keys.
        dispatcher.register(Commands.m_82127_("near")
                .executes(context -> near(context.getSource(), "near")));

        dispatcher.register(Commands.m_82127_("nearby")
                .executes(context -> near(context.getSource(), "nearby")));

        // Shows the caller their own position; nothing is stored.
        dispatcher.register(Commands.m_82127_("coords")
                .executes(context -> coords(context.getSource())));

        // The target receives the coordinates at once and can read them back later with
        // /replycoords.
        dispatcher.register(Commands.m_82127_("sendcoords")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> sendCoords(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("replycoords")
                .executes(context -> replyCoords(context.getSource())));

        dispatcher.register(Commands.m_82127_("coordshistory")
                .executes(context -> coordsHistory(context.getSource())));

        // Saved coordinates are per player and keyed by the normalised name.
        dispatcher.register(Commands.m_82127_("savecoords")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> saveCoords(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("savedcoords")
                .executes(context -> listSavedCoords(context.getSource())));

        dispatcher.register(Commands.m_82127_("delcoords")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> delCoords(context.getSource(), StringArgumentType.getString(context, "name")))));

        // Shares one of the caller's saved coordinates with another player, not their current
        // position.
        dispatcher.register(Commands.m_82127_("sharecoords")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> shareCoords(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "name"))))));

        dispatcher.register(Commands.m_82127_("broadcastcoords")
                .executes(context -> broadcastCoords(context.getSource())));

        // Shows the caller's own active cooldowns only.
        dispatcher.register(Commands.m_82127_("cooldowns")
                .executes(context -> showCooldowns(context.getSource())));

        // Both act on the single pending delayed teleport the caller may have.
        dispatcher.register(Commands.m_82127_("cancelteleport")
                .executes(context -> cancelPendingTeleport(context.getSource())));

        dispatcher.register(Commands.m_82127_("teleportstatus")
                .executes(context -> pendingTeleportStatus(context.getSource())));

        // Only the toggle child is registered, so bare /safeteleport is not a complete command.
        dispatcher.register(Commands.m_82127_("safeteleport")
                .then(Commands.m_82127_("toggle")
                        .executes(context -> toggleSafeTeleport(context.getSource()))));

        dispatcher.register(Commands.m_82127_("ping")
                .executes(context -> ping(context.getSource())));

        // Takes a plain word instead of a player argument, so offline players can be looked up by
        // their stored name.
        dispatcher.register(Commands.m_82127_("seen")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(context -> seen(context.getSource(), StringArgumentType.getString(context, "player")))));

        // The bare form passes null, which playtime reads as the caller.
        dispatcher.register(Commands.m_82127_("playtime")
                .executes(context -> playtime(context.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> playtime(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("online")
                .executes(context -> online(context.getSource())));

        dispatcher.register(Commands.m_82127_("distance")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> distance(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("dimension")
                .executes(context -> dimension(context.getSource())));

        // greedyString takes the rest of the input, spaces included, so the message must be the
        // last argument.
        dispatcher.register(Commands.m_82127_("sudochat")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(context -> sudoChat(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "message"))))));

        dispatcher.register(Commands.m_82127_("broadcast")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(context -> broadcast(context.getSource(), StringArgumentType.getString(context, "message")))));

        dispatcher.register(Commands.m_82127_("clearchat")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> clearChat(context.getSource())));

        dispatcher.register(Commands.m_82127_("staffchat")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(context -> staffChat(context.getSource(), StringArgumentType.getString(context, "message")))));

        // The vanish commands are registered by AirosVanishManager rather than built here.
        AirosVanishManager.register(dispatcher);

        // /freeze and /unfreeze both call freeze with a flag. The flag also picks the config key,
        // so the two can be turned off separately.
        dispatcher.register(Commands.m_82127_("freeze")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> freeze(context.getSource(), EntityArgument.m_91474_(context, "player"), true))));

        dispatcher.register(Commands.m_82127_("unfreeze")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> freeze(context.getSource(), EntityArgument.m_91474_(context, "player"), false))));

        // Admin-only. It opens a chest-style menu backed by the target's inventory.
        dispatcher.register(Commands.m_82127_("invsee")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> invSee(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // The bare form heals the caller; the player form heals the named player and also reports
        // to the source.
        dispatcher.register(Commands.m_82127_("heal")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> heal(context.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> heal(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Admin-only. Without an argument it opens the caller's own ender chest.
        dispatcher.register(Commands.m_82127_("enderchest")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> enderChest(context.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> enderChest(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Admin-only. The cooldown applies only when the source is a player.
        dispatcher.register(Commands.m_82127_("smite")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> smite(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Open to every player, unlike the admin tools around it. It is limited only by its switch
        // and cooldown.
        dispatcher.register(Commands.m_82127_("map")
                .executes(context -> giveEmptyMaps(context.getSource())));

        // Admin-only. It drops three anvils over the target.
        dispatcher.register(Commands.m_82127_("anvil")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> anvilDrop(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Admin-only. It starts a 30-second effect and sound sequence on the target.
        dispatcher.register(Commands.m_82127_("intimidate")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> intimidate(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Admin-only. It spawns angry bees around the target.
        dispatcher.register(Commands.m_82127_("bee")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> beeAttack(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Each prank command from here on is admin-only and takes one online player. Its handler
        // calls checkAdminPrank with the same name as the literal, so the switch and cooldown keys
        // always equal the command name.
        dispatcher.register(Commands.m_82127_("chickenstorm")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankChickenStorm(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("cowcircle")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankCowCircle(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("sheepjudge")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankSheepJudge(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("fishslap")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankFishSlap(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("villagercourt")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankVillagerCourt(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("creeperhiss")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankCreeperHiss(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("phantomwhisper")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankPhantomWhisper(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("cavebreath")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankCaveBreath(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("wardenbehind")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankWardenBehind(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("spin")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankSpin(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("launchlite")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankLaunchLite(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("slippery")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankSlippery(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("stumble")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankStumble(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("reverse")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankReverse(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("pumpkin")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankPumpkin(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("hotbarshuffle")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankHotbarShuffle(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("fakebreak")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankFakeBreak(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("fakeitem")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankFakeItem(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // The message is greedy and must come last. prankToast uses a default text when it is
        // blank.
        dispatcher.register(Commands.m_82127_("toast")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(context -> prankToast(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "message"))))));

        dispatcher.register(Commands.m_82127_("webbed")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankWebbed(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("snowglobe")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankSnowGlobe(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("torchpanic")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankTorchPanic(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("doorhaunt")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankDoorHaunt(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("bellpanic")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankBellPanic(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("ominous")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankOminous(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("fakeop")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankFakeOp(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("jazz")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankJazz(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("curse")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankCurse(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // The whisper text is greedy like the toast message. prankWhisper shows "..." when it is
        // blank.
        dispatcher.register(Commands.m_82127_("whisper")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(context -> prankWhisper(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "message"))))));

        // Picks one prank at random from a fixed list and runs it on the target.
        dispatcher.register(Commands.m_82127_("prankrandom")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankRandom(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Runs a prank on every online player; it takes no target.
        dispatcher.register(Commands.m_82127_("prankall")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> prankAll(context.getSource())));

        // /prankundo clears timed effects and temporary blocks. /prankpeace does the same and also
        // removes recorded prank mobs nearby.
        dispatcher.register(Commands.m_82127_("prankundo")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankUndo(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("prankpeace")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankPeace(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // The blacklist tree is registered under two spellings of its root, lowercase and
        // capitalised, and both lead to the same handlers and the same itemblacklist switch.
        dispatcher.register(itemBlacklistCommands("itemblacklist"));
        dispatcher.register(itemBlacklistCommands("Itemblacklist"));

        // The pickup, AFK, nametag and war trees are built by helper methods further down.
        dispatcher.register(itemPickupCommands());

        dispatcher.register(afkCommands());
        dispatcher.register(nametagCommands());
        dispatcher.register(warCommands());

        // Admin tree that edits the runtime config. Switches, cooldowns and delays are keyed by
        // the same command names the handlers pass to checkEnabled, applyCooldown and
        // scheduleTeleport. None of these handlers call checkEnabled, so the controls cannot be
        // turned off through the config they edit. Cooldown and delay seconds start at 0, and the
        // home count starts at 1.
        dispatcher.register(Commands.m_82127_("commandfeatures")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("reload")
                        .executes(context -> reloadConfig(context.getSource())))
                .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("command", StringArgumentType.word())
                                .then(Commands.m_82129_("truefalse", BoolArgumentType.bool())
                                        .executes(context -> setCommandEnabled(context.getSource(), StringArgumentType.getString(context, "command"), BoolArgumentType.getBool(context, "truefalse"))))))
                .then(Commands.m_82127_("cooldown")
                        .then(Commands.m_82129_("command", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(context -> setCommandCooldown(context.getSource(), StringArgumentType.getString(context, "command"), IntegerArgumentType.getInteger(context, "seconds"))))))
                .then(Commands.m_82127_("delay")
                        .then(Commands.m_82129_("command", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(context -> setCommandDelay(context.getSource(), StringArgumentType.getString(context, "command"), IntegerArgumentType.getInteger(context, "seconds"))))))
                .then(Commands.m_82127_("sethomecount")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(context -> setHomeCount(context.getSource(), EntityArgument.m_91474_(context, "player"), IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("resetplayer")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> resetPlayer(context.getSource(), EntityArgument.m_91474_(context, "player"))))));

        // The root /airo is open to all; each admin child carries its own requires. reload,
        // setdelay and setcooldown call the same handlers as /commandfeatures. help, commandlist
        // and features share the single "airo" switch.
        dispatcher.register(Commands.m_82127_("airo")
                .then(Commands.m_82127_("help").executes(context -> airoHelp(context.getSource())))
                .then(Commands.m_82127_("commandlist").executes(context -> airoCommandList(context.getSource())))
                .then(Commands.m_82127_("features").executes(context -> airoFeatureStatus(context.getSource())))
                .then(teamCommands())
                .then(AirosVanishManager.airoVanishCommands())
                .then(AirosAtlasGeneration.commands())
                .then(AirosPerformanceEngine.commands())
                .then(Commands.m_82127_("reload").requires(AirosCommandEvents::isAdmin).executes(context -> reloadConfig(context.getSource())))
                .then(Commands.m_82127_("playerinfo").requires(AirosCommandEvents::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> airoPlayerInfo(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("resetcooldowns").requires(AirosCommandEvents::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> resetCooldowns(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("setdelay").requires(AirosCommandEvents::isAdmin)
                        .then(Commands.m_82129_("command", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(context -> setCommandDelay(context.getSource(), StringArgumentType.getString(context, "command"), IntegerArgumentType.getInteger(context, "seconds"))))))
                .then(Commands.m_82127_("setcooldown").requires(AirosCommandEvents::isAdmin)
                        .then(Commands.m_82129_("command", StringArgumentType.word())
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                                        .executes(context -> setCommandCooldown(context.getSource(), StringArgumentType.getString(context, "command"), IntegerArgumentType.getInteger(context, "seconds"))))))
        );
    }

    /**
     * Forge posts this event twice per server tick, once per phase. Returning on every phase but
     * END makes each step below run once per tick, after the world has ticked.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Each step owns separate static state, so this order decides what happens first within a
        // tick. For example, a wilderness spawn is placed before pending teleports are counted
        // down.
        tickRandomSpawns(event.getServer());
        tickTeleportTimers(event.getServer());
        tickTpaRequests(event.getServer());
        tickItemBlacklist(event.getServer());
        tickIntimidation(event.getServer());
        tickPranks(event.getServer());
        // The server tick counter taken modulo 20 runs war-request expiry once per second rather
        // than every tick.
        if (event.getServer().m_129921_() % 20 == 0) {
            AirosCommandsData.get(event.getServer()).expireOldWarRequests();
        }
        // Vanish state is ticked last, after every step belonging to this class.
        AirosVanishManager.tick(event.getServer());
    }

    /**
     * Runs on each player tick, server side only. It does the per-player blacklist purge and holds
     * frozen and AFK players in place.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only ServerPlayer instances get past the pattern check, so this never runs for
        // client-side players, and only the END phase is used.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // When player.f_19797_ is a multiple of 20, the inventory and ender chest are purged,
        // provided the feature is on and the list has entries. Because the count belongs to each
        // player, the purges fall on different server ticks for different players.
        if (player.f_19797_ % 20 == 0
                && AirosCommandsConfig.isEnabled("itemblacklist")
                && !data.getItemBlacklist().isEmpty()) {
            purgeBlacklistedFromPlayer(player, data);
        }

        // Frozen state comes from AirosCommandsData; AFK comes from AFK_POSITIONS through isAfk.
        boolean frozen = data.isFrozen(player.m_20148_());
        boolean afk = isAfk(player);
        // A player who is neither frozen nor AFK loses both anchors, so the next freeze or AFK
        // captures a fresh position.
        if (!frozen && !afk) {
            FROZEN_POSITIONS.remove(player.m_20148_());
            AFK_POSITIONS.remove(player.m_20148_());
            return;
        }

        // Frozen wins when a player is both frozen and AFK. computeIfAbsent keeps the first
        // captured position, and when no anchor is stored yet, the position on this tick becomes
        // the anchor.
        AirosCommandsData.SavedLocation anchor = frozen
                ? FROZEN_POSITIONS.computeIfAbsent(player.m_20148_(), ignored -> AirosCommandsData.SavedLocation.fromPlayer(player))
                : AFK_POSITIONS.computeIfAbsent(player.m_20148_(), ignored -> AirosCommandsData.SavedLocation.fromPlayer(player));
        // The player is put back on the anchor on each of their ticks, and m_20334_ and f_19789_
        // are reset right after. Any movement is therefore undone within one tick.
        teleportToSaved(player, anchor);
        player.m_20334_(0.0, 0.0, 0.0);
        player.f_19789_ = 0.0F;
    }

    /**
     * Saves the death position as both the death point and the /back location. It also drops any
     * delayed teleport, so it cannot fire after death.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only player deaths are recorded; other living entities return here.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromPlayer(player);
        data.setLastDeathLocation(player.m_20148_(), location);
        data.setLastBackLocation(player.m_20148_(), location);
        // Only the pending teleport is dropped. A TPA request to or from the player keeps waiting
        // for its own expiry.
        PENDING_TELEPORTS.remove(player.m_20148_());
    }

    /**
     * Cancels damage in three cases: the victim is AFK, the attacker is an AFK player, or both are
     * players in the same team with friendly fire off. All other damage passes through untouched.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        if (isAfk(victim)) {
            event.setCanceled(true);
            return;
        }

        // The AFK-attacker and team rules apply only when the entity returned by m_7639_ is a
        // player. Damage from mobs or from no entity only meets the AFK-victim rule above.
        Entity attackerEntity = event.getSource().m_7639_();
        if (attackerEntity instanceof ServerPlayer afkAttacker && isAfk(afkAttacker)) {
            event.setCanceled(true);
            return;
        }

        if (!(attackerEntity instanceof ServerPlayer attacker)) {
            return;
        }

        MinecraftServer server = attacker.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        Optional<String> attackerTeam = data.getTeamName(attacker.m_20148_());
        Optional<String> victimTeam = data.getTeamName(victim.m_20148_());
        // attackerTeam.equals(victimTeam) compares the Optionals, so both must hold the same team
        // name. Example: both players in team "red" with friendly fire false, so the hit is
        // cancelled; set to true, the hit lands. A victim in no team never matches.
        if (attackerTeam.isPresent() && attackerTeam.equals(victimTeam) && !data.isTeamFriendlyFireEnabled(attackerTeam.get())) {
            event.setCanceled(true);
        }
    }

    /**
     * Keeps blacklisted items from existing as item entities in any server level. A matching
     * entity is both discarded and has its join cancelled.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client levels are skipped; the blacklist is enforced only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }

        MinecraftServer server = level.m_7654_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // The stack carried by the item entity is tested by registry id through
        // isBlacklistedStack.
        if (isBlacklistedStack(data, itemEntity.m_32055_())) {
            itemEntity.m_146870_();
            event.setCanceled(true);
        }
    }

    /**
     * First, a blacklisted item on pickup is deleted and the player is told. Then, in custom
     * pickup mode with the cancel option on, normal pickup is stopped, unless sneak pickup is
     * allowed and m_6144_ is true for the player.
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        ItemEntity itemEntity = event.getItem();
        // The item entity is removed before the pickup is cancelled, so the item is gone rather
        // than left on the ground.
        if (isBlacklistedStack(data, itemEntity.m_32055_())) {
            itemEntity.m_146870_();
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("That item is blacklisted on this server and was deleted.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // All three config conditions must hold. In vanilla mode, or with the cancel option off,
        // this handler does not change pickup.
        if (AirosCommandsConfig.isEnabled("itempickup")
                && AirosCommandsConfig.isCustomItemPickupMode()
                && AirosCommandsConfig.itemPickupCancelVanillaInCustomMode) {
            if (AirosCommandsConfig.itemPickupAllowSneakPickupInCustomMode && player.m_6144_()) {
                return;
            }
            event.setCanceled(true);
        }
    }

    /**
     * This handler and the six after it each cancel one kind of world action for AFK players:
     * breaking, placing, left and right clicks on blocks, using items, and two kinds of entity
     * interaction. Together with onLivingHurt and onPlayerTick they keep an AFK player fully
     * inert.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * The placer comes from the event's entity, so placements by anything that is not a
     * ServerPlayer are never affected.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getEntity() instanceof ServerPlayer player && isAfk(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * On a player's first join, sends them to the first-join spawn if one is set, otherwise queues
     * the wilderness search, and sends a first-join packet. On every join it records the player as
     * seen, syncs vanish, nametag and pickup settings, and shows the MOTD.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        AirosCommandsData data = AirosCommandsData.get(server);
        // hasSeenPlayer must be read before markSeen runs below; otherwise every join would look
        // like a return visit.
        boolean firstSeen = !data.hasSeenPlayer(player.m_20148_());
        // A first-join spawn set with /firstjoin setspawn takes precedence over the wilderness
        // queue.
        Optional<AirosCommandsData.SavedLocation> firstJoinSpawn = data.getFirstJoinSpawn();
        if (firstSeen && firstJoinSpawn.isPresent()) {
            teleportToSaved(player, firstJoinSpawn.get());
        } else if (firstSeen) {
            queueRandomSpawn(player);
        }

        if (firstSeen) {
            // The packet goes only to the joining player, and only on their first join.
            AirosNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), new AirosDhFirstJoinPacket());
        }
        data.markSeen(player);
        AirosVanishManager.syncOnLogin(player);
        AirosNetwork.syncNametagPreset(player);
        AirosNetwork.syncItemPickupMode(player);
        // The MOTD appears only when its switch is on and the text is not blank. sendTextLines
        // splits it on semicolons.
        if (AirosCommandsConfig.isEnabled("motd") && !AirosCommandsConfig.motdText.isBlank()) {
            sendTextLines(player, "MOTD", AirosCommandsConfig.motdText, ChatFormatting.GOLD);
        }
    }

    /**
     * Updates the seen record and clears AFK and any queued wilderness spawn. Frozen state,
     * pending teleports, TPA requests and prank timers are handled elsewhere: the tick loops drop
     * or keep them on their own.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        // The seen record is only written when the player still has a server reference; the
        // in-memory entries below are cleared either way.
        if (server != null) {
            AirosCommandsData.get(server).markSeen(player);
        }
        AFK_POSITIONS.remove(player.m_20148_());
        RANDOM_SPAWN_QUEUE.remove(player.m_20148_());
    }

    /**
     * Skipped when the respawn follows leaving the End. A player without a personal respawn
     * position (m_8961_ is null) is queued for a wilderness spawn again instead of using the world
     * spawn.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) {
            return;
        }
        if (player.m_8961_() == null) {
            queueRandomSpawn(player);
        }
    }

    /**
     * putIfAbsent keeps the try count of a player already in the queue instead of resetting it to
     * 0. The standby flag sent through AirosNetwork is cleared again by tickRandomSpawns, on
     * success or on final failure.
     */
    private static void queueRandomSpawn(ServerPlayer player) {
        RANDOM_SPAWN_QUEUE.putIfAbsent(player.m_20148_(), 0);
        AirosNetwork.setSpawnStandby(player, true);
        player.m_213846_(Component.m_237113_("Finding a safe wilderness spawn...")
                .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Tries one wilderness position for the first queued player every 20 ticks. Success teleports
     * them to the level from m_129783_ and removes them from the queue. Failure counts a try, and
     * at RANDOM_SPAWN_MAX_ATTEMPTS the player is removed and stays where they are.
     */
    private static void tickRandomSpawns(MinecraftServer server) {
        if (RANDOM_SPAWN_QUEUE.isEmpty()) {
            return;
        }

        // Pre-increment: counting up from 0, the 20th call gets through, and the counter is then
        // set back to 0.
        if (++randomSpawnThrottle < 20) {
            return;
        }
        randomSpawnThrottle = 0;

        // it.next() is safe because an empty queue returned earlier. The iterator is kept so the
        // head entry can be removed in place.
        Iterator<Map.Entry<UUID, Integer>> it = RANDOM_SPAWN_QUEUE.entrySet().iterator();
        Map.Entry<UUID, Integer> task = it.next();
        UUID id = task.getKey();
        ServerPlayer player = server.m_6846_().m_11259_(id);
        // A queued player who is no longer online is removed without counting a try; the next
        // player is served after another 20 ticks.
        if (player == null) {
            it.remove();
            return;
        }

        ServerLevel level = server.m_129783_();
        // Each axis gets -10000 to 10000 inclusive. The fixed y of 64
        // in the next check only serves that check; the real height comes from findSafeSurface.
        int x = RANDOM.nextInt(RANDOM_SPAWN_RADIUS * 2 + 1) - RANDOM_SPAWN_RADIUS;
        int z = RANDOM.nextInt(RANDOM_SPAWN_RADIUS * 2 + 1) - RANDOM_SPAWN_RADIUS;
        BlockPos pos = null;
        // A position outside the world border yields no candidate and counts as a failed try.
        if (level.m_6857_().m_61937_(new BlockPos(x, 64, z))) {
            pos = findSafeSurface(level, x, z);
            // Even after isSafeStandingSpot accepts a spot, it is rejected when the block below is
            // any of Blocks.f_50450_, f_50128_, f_50683_ or f_50684_.
            if (pos != null && (level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50450_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50128_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50683_)
                    || level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50684_))) {
                pos = null;
            }
        }

        if (pos != null) {
            it.remove();
            // Adding 0.5 centres the player on the block in x and z. Yaw is random from 0 to 360
            // and pitch is level.
            player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    RANDOM.nextFloat() * 360.0F, 0.0F);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            AirosNetwork.setSpawnStandby(player, false);
            player.m_213846_(Component.m_237113_("You have spawned in the wilderness.")
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            // The stored count plus this failure. Example: 11 stored becomes 12, which reaches the
            // limit and ends the search; 3 stored becomes 4 and the player waits for another try.
            int attempts = task.getValue() + 1;
            if (attempts >= RANDOM_SPAWN_MAX_ATTEMPTS) {
                it.remove();
                AirosNetwork.setSpawnStandby(player, false);
                player.m_213846_(Component.m_237113_("No safe wilderness location found; using world spawn. An admin can pregenerate the overworld for better random spawning.")
                        .m_130940_(ChatFormatting.YELLOW));
            } else {
                // setValue changes the entry in place, so the player keeps their place at the head
                // of the queue.
                task.setValue(attempts);
            }
        }
    }

    /**
     * The predicate behind every requires(...) in this class. It defers entirely to
     * AirosPermissions.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return AirosPermissions.isAdmin(source);
    }

    /**
     * Saves the caller's position under the normalised name. AirosCommandsData.setHome returns
     * false at the home limit, and that is the only refusal reported here. Setting a home has no
     * cooldown or delay.
     */
    private static int setHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "sethome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String homeName = AirosCommandsData.normalizeHomeName(name);
        if (!data.setHome(player, homeName)) {
            fail(player, "You reached your home limit. Use /home limit to check your limit.");
            return 0;
        }
        success(player, "Home '" + homeName + "' set.");
        return 1;
    }

    /**
     * Normalises the name the same way setHome does, so the two meet on one key, then reports
     * whether deleteHome found it.
     */
    private static int deleteHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "delhome")) return 0;
        ServerPlayer player = source.m_81375_();
        String homeName = AirosCommandsData.normalizeHomeName(name);
        if (!AirosCommandsData.get(source.m_81377_()).deleteHome(player.m_20148_(), homeName)) {
            fail(player, "Home '" + homeName + "' does not exist.");
            return 0;
        }
        success(player, "Deleted home '" + homeName + "'.");
        return 1;
    }

    /**
     * Uses the "home" config key, not one of its own, so turning /home off also stops renaming.
     * Both names are normalised before the data call, which alone decides whether the rename
     * succeeds.
     */
    private static int renameHome(CommandSourceStack source, String oldName, String newName) throws CommandSyntaxException {
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        String oldHome = AirosCommandsData.normalizeHomeName(oldName);
        String newHome = AirosCommandsData.normalizeHomeName(newName);
        if (!AirosCommandsData.get(source.m_81377_()).renameHome(player.m_20148_(), oldHome, newHome)) {
            fail(player, "Could not rename home. Make sure '" + oldHome + "' exists.");
            return 0;
        }
        success(player, "Renamed home '" + oldHome + "' to '" + newHome + "'.");
        return 1;
    }

    /**
     * Order: switch, cooldown, lookup, schedule, then cooldown. The cooldown starts only when a
     * teleport is actually scheduled, so asking for a missing home costs nothing. The wait uses
     * the delay configured for "home".
     */
    private static int goHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "home")) return 0;
        String homeName = AirosCommandsData.normalizeHomeName(name);
        Optional<AirosCommandsData.SavedLocation> home = AirosCommandsData.get(source.m_81377_()).getHome(player.m_20148_(), homeName);
        if (home.isEmpty()) {
            fail(player, "You do not have a home named '" + homeName + "'. Use /sethome or /home set <name> first.");
            return 0;
        }
        // The home's coordinates are copied into a fixed destination now. Moving or deleting the
        // home during the delay does not change where the player lands.
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "home", "Teleporting to home '" + homeName + "' in %s...");
        applyCooldown(source.m_81377_(), player, "home");
        return 1;
    }

    /**
     * Sorted case-insensitively for display. The return value is the number of homes, and 0 when
     * there are none, which Brigadier treats as the command result.
     */
    private static int listHomes(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "homes")) return 0;
        ServerPlayer player = source.m_81375_();
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getHomeNames(player.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            fail(player, "You do not have any homes set.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Homes: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        return names.size();
    }

    /**
     * Shows homes used against the limit, for example "Homes used: 2/3". Both numbers come from
     * AirosCommandsData.
     */
    private static int homeLimit(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "home")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        player.m_213846_(Component.m_237113_("Homes used: " + data.getHomeNames(player.m_20148_()).size()
                        + "/" + data.getHomeLimit(player.m_20148_()))
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Has its own switch, "homeinvite". It only checks that the owner has the home; inviteToHome
     * stores the invite and visitHome later asks canVisitHome. The invitee gets a ready-made
     * /visit line with the owner's name and the home.
     */
    private static int homeInvite(CommandSourceStack source, ServerPlayer target, String homeName) throws CommandSyntaxException {
        if (!checkEnabled(source, "homeinvite")) return 0;
        ServerPlayer owner = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        if (data.getHome(owner.m_20148_(), name).isEmpty()) {
            fail(owner, "You do not have a home named '" + name + "'.");
            return 0;
        }
        data.inviteToHome(owner.m_20148_(), target.m_20148_(), name);
        success(owner, "Invited " + target.m_36316_().getName() + " to visit home '" + name + "'.");
        target.m_213846_(Component.m_237113_(owner.m_36316_().getName() + " invited you to /visit " + owner.m_36316_().getName() + " " + name)
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Has its own switch, "homepublic". It refuses a missing home before changing the flag, so
     * setHomePublic is only called for homes that exist.
     */
    private static int homePublic(CommandSourceStack source, String homeName, boolean isPublic) throws CommandSyntaxException {
        if (!checkEnabled(source, "homepublic")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        if (data.getHome(player.m_20148_(), name).isEmpty()) {
            fail(player, "You do not have a home named '" + name + "'.");
            return 0;
        }
        data.setHomePublic(player.m_20148_(), name, isPublic);
        success(player, "Home '" + name + "' is now " + (isPublic ? "public" : "private") + ".");
        return 1;
    }

    /**
     * Checks the switch here and again inside publicHomesOf, which the player form of /publichomes
     * calls directly.
     */
    private static int publicHomes(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "publichomes")) return 0;
        ServerPlayer player = source.m_81375_();
        return publicHomesOf(source, player);
    }

    /**
     * Replies through the command source, so it also works when no player runs it. The return
     * value is the number of public homes listed.
     */
    private static int publicHomesOf(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "publichomes")) return 0;
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getPublicHomeNames(target.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " has no public homes."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + " public homes: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    /**
     * Checks cooldown first, then permission, then existence. Because permission comes first, a
     * missing home the visitor may not see is reported as private rather than missing. The visit
     * uses the "visit" delay and cooldown.
     */
    private static int visitHome(CommandSourceStack source, ServerPlayer owner, String homeName) throws CommandSyntaxException {
        if (!checkEnabled(source, "visit")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "visit")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String name = AirosCommandsData.normalizeHomeName(homeName);
        if (!data.canVisitHome(owner.m_20148_(), player.m_20148_(), name)) {
            fail(player, "That home is private. The owner must invite you or make it public.");
            return 0;
        }
        Optional<AirosCommandsData.SavedLocation> home = data.getHome(owner.m_20148_(), name);
        if (home.isEmpty()) {
            fail(player, "That home does not exist.");
            return 0;
        }
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "visit", "Visiting home '" + name + "' in %s...");
        applyCooldown(source.m_81377_(), player, "visit");
        return 1;
    }

    /**
     * Same flow as goHome: switch, cooldown, lookup, a fixed destination copied now, then the
     * cooldown.
     */
    private static int goWarp(CommandSourceStack source, String warpName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warp")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "warp")) {
            return 0;
        }

        // The same normaliser is used by every warp handler, so the key always matches what
        // /setwarp stored.
        String key = AirosCommandsData.normalizeName(warpName);
        Optional<AirosCommandsData.SavedLocation> warp = AirosCommandsData.get(source.m_81377_()).getWarp(key);
        if (warp.isEmpty()) {
            fail(player, "Warp '" + key + "' does not exist.");
            return 0;
        }

        scheduleTeleport(player, TeleportDestination.fixed(warp.get()), "warp", "Warping to '" + key + "' in %s...");
        applyCooldown(source.m_81377_(), player, "warp");
        return 1;
    }

    /**
     * Replies through the command source. It returns the number of warps, or 0 when there are
     * none.
     */
    private static int listWarps(CommandSourceStack source) {
        if (!checkEnabled(source, "warps")) {
            return 0;
        }

        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getWarpNames());
        names.sort(String::compareToIgnoreCase);

        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_("No warps are set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Warps: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);

        return names.size();
    }

    /**
     * Saves the admin's current position under the normalised key. It needs a player source, since
     * it reads that player's position.
     */
    private static int setWarp(CommandSourceStack source, String warpName) throws CommandSyntaxException {
        if (!checkEnabled(source, "setwarp")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        String key = AirosCommandsData.normalizeName(warpName);
        AirosCommandsData.get(source.m_81377_()).setWarp(key, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Warp '" + key + "' set.");
        return 1;
    }

    /**
     * Reports through the source, so the console can delete warps. The true flag on the success
     * reply is the same as in other admin actions in this class.
     */
    private static int delWarp(CommandSourceStack source, String warpName) {
        if (!checkEnabled(source, "delwarp")) {
            return 0;
        }

        String key = AirosCommandsData.normalizeName(warpName);
        boolean deleted = AirosCommandsData.get(source.m_81377_()).deleteWarp(key);
        if (!deleted) {
            source.m_81352_(Component.m_237113_("Warp '" + key + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Deleted warp '" + key + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    /**
     * Whether the rename can happen is left to renameWarp. The failure text here assumes the old
     * key was missing.
     */
    private static int renameWarp(CommandSourceStack source, String oldName, String newName) {
        if (!checkEnabled(source, "renamewarp")) {
            return 0;
        }

        String oldKey = AirosCommandsData.normalizeName(oldName);
        String newKey = AirosCommandsData.normalizeName(newName);
        boolean renamed = AirosCommandsData.get(source.m_81377_()).renameWarp(oldKey, newKey);
        if (!renamed) {
            source.m_81352_(Component.m_237113_("Warp '" + oldKey + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Renamed warp '" + oldKey + "' to '" + newKey + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    /**
     * Picks uniformly among the saved points with RANDOM.nextInt(size); with 3 points, each has a
     * 1 in 3 chance. The point is copied into a fixed destination, and the "randomspawn" delay and
     * cooldown apply.
     */
    private static int randomSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "randomspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "randomspawn")) {
            return 0;
        }

        List<AirosCommandsData.SavedLocation> pool = AirosCommandsData.get(source.m_81377_()).getRandomSpawns();
        if (pool.isEmpty()) {
            fail(player, "No random spawn points are set.");
            return 0;
        }

        AirosCommandsData.SavedLocation target = pool.get(RANDOM.nextInt(pool.size()));
        scheduleTeleport(player, TeleportDestination.fixed(target), "randomspawn", "Teleporting to a random spawn in %s...");
        applyCooldown(source.m_81377_(), player, "randomspawn");
        return 1;
    }

    /**
     * Saves the admin's position under the normalised name in the random spawn pool used by
     * /randomspawn.
     */
    private static int setRandomSpawn(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "setrandomspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        String key = AirosCommandsData.normalizeName(name);
        AirosCommandsData.get(source.m_81377_()).setRandomSpawn(key, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Random spawn '" + key + "' set.");
        return 1;
    }

    /**
     * Removes one named point from the pool. It is reported through the source, so it works from
     * the console.
     */
    private static int delRandomSpawn(CommandSourceStack source, String name) {
        if (!checkEnabled(source, "delrandomspawn")) {
            return 0;
        }

        String key = AirosCommandsData.normalizeName(name);
        boolean removed = AirosCommandsData.get(source.m_81377_()).deleteRandomSpawn(key);
        if (!removed) {
            source.m_81352_(Component.m_237113_("Random spawn '" + key + "' does not exist."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Deleted random spawn '" + key + "'.")
                .m_130940_(ChatFormatting.GREEN), true);

        return 1;
    }

    /**
     * Lists point names, sorted case-insensitively, and returns how many there are.
     */
    private static int listRandomSpawns(CommandSourceStack source) {
        if (!checkEnabled(source, "randomspawns")) {
            return 0;
        }

        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getRandomSpawnNames());
        names.sort(String::compareToIgnoreCase);

        if (names.isEmpty()) {
            source.m_81352_(Component.m_237113_("No random spawns are set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Random spawns: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA), false);

        return names.size();
    }

    /**
     * Teleports to the custom spawn when one is set, otherwise to the spawn block of the level
     * from m_129783_.
     */
    private static int goSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "spawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "spawn")) {
            return 0;
        }

        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> saved = data.getCustomSpawn();
        TeleportDestination destination;

        if (saved.isPresent()) {
            destination = TeleportDestination.fixed(saved.get());
        } else {
            // The fallback uses that level's spawn block, centred with +0.5 on x and z, its
            // m_220361_ value as yaw, and a pitch of 0.
            ServerLevel overworld = source.m_81377_().m_129783_();
            BlockPos spawnPos = overworld.m_220360_();
            destination = TeleportDestination.fixed(AirosCommandsData.SavedLocation.fromLevel(
                    overworld.m_46472_(),
                    spawnPos.m_123341_() + 0.5D,
                    spawnPos.m_123342_(),
                    spawnPos.m_123343_() + 0.5D,
                    overworld.m_220361_(),
                    0.0F
            ));
        }

        scheduleTeleport(player, destination, "spawn", "Teleporting to spawn in %s...");
        applyCooldown(source.m_81377_(), player, "spawn");
        return 1;
    }

    /**
     * Stores the admin's exact position, facing included, as the custom spawn used by /spawn and
     * /spawninfo.
     */
    private static int setSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "setspawn")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setCustomSpawn(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Custom /spawn location set.");
        return 1;
    }

    /**
     * Uses the player's respawn block and dimension (m_8961_ and m_8963_), centred on the block,
     * with m_8962_ as yaw.
     */
    private static int goSpawnPoint(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "spawnpoint")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "spawnpoint")) {
            return 0;
        }

        BlockPos respawn = player.m_8961_();
        if (respawn == null) {
            fail(player, "You do not have a personal spawn point set.");
            return 0;
        }

        ResourceKey<Level> dimension = player.m_8963_();
        AirosCommandsData.SavedLocation target = AirosCommandsData.SavedLocation.fromLevel(
                dimension,
                respawn.m_123341_() + 0.5D,
                respawn.m_123342_(),
                respawn.m_123343_() + 0.5D,
                player.m_8962_(),
                0.0F
        );

        scheduleTeleport(player, TeleportDestination.fixed(target), "spawnpoint", "Teleporting to your spawnpoint in %s...");
        applyCooldown(source.m_81377_(), player, "spawnpoint");
        return 1;
    }

    /**
     * Unlike the other destinations, this teleports at once through teleportToSaved. There is no
     * switch, no cooldown and no delay, and it does not set the /back location.
     */
    private static int goServerMobFarm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.SavedLocation> location = AirosCommandsData.get(source.m_81377_()).getServerMobFarm();
        if (location.isEmpty()) {
            fail(player, "The server mob farm location has not been set by an admin.");
            return 0;
        }

        teleportToSaved(player, location.get());
        success(player, "Teleported to the server mob farm.");
        return 1;
    }

    /**
     * Admin-only through the requires on its node, with no switch check. It stores the admin's
     * current position.
     */
    private static int setServerMobFarm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setServerMobFarm(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Server mob farm location updated. All players will teleport here with /servermobfarm.");
        return 1;
    }

    /**
     * Same flow as goHome, with the "hub" switch, cooldown and delay.
     */
    private static int goHub(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "hub")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "hub")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> hub = AirosCommandsData.get(source.m_81377_()).getHub();
        if (hub.isEmpty()) {
            fail(player, "No hub has been set yet.");
            return 0;
        }

        scheduleTeleport(player, TeleportDestination.fixed(hub.get()), "hub", "Teleporting to hub in %s...");
        applyCooldown(source.m_81377_(), player, "hub");
        return 1;
    }

    /**
     * Stores the admin's current position as the hub.
     */
    private static int setHub(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "sethub")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setHub(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Hub location set.");
        return 1;
    }

    /**
     * Reports the same choice goSpawn makes: the custom spawn if set, otherwise the spawn block
     * shown without the +0.5 centring.
     */
    private static int spawnInfo(CommandSourceStack source) {
        if (!checkEnabled(source, "spawninfo")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> custom = AirosCommandsData.get(source.m_81377_()).getCustomSpawn();
        if (custom.isPresent()) {
            source.m_288197_(() -> Component.m_237113_("Custom spawn: " + custom.get().shortText()).m_130940_(ChatFormatting.AQUA), false);
        } else {
            ServerLevel level = source.m_81377_().m_129783_();
            BlockPos pos = level.m_220360_();
            source.m_288197_(() -> Component.m_237113_("World spawn: " + level.m_46472_().m_135782_() + " " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_())
                    .m_130940_(ChatFormatting.AQUA), false);
        }

        return 1;
    }

    /**
     * Prints the stored hub through SavedLocation.shortText, or an error when none is set.
     */
    private static int hubInfo(CommandSourceStack source) {
        if (!checkEnabled(source, "hubinfo")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> hub = AirosCommandsData.get(source.m_81377_()).getHub();
        if (hub.isEmpty()) {
            source.m_81352_(Component.m_237113_("No hub has been set."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Hub: " + hub.get().shortText()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Stores the admin's position. onPlayerLogin uses it only for players with no seen record.
     */
    private static int firstJoinSetSpawn(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "firstjoin")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setFirstJoinSpawn(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "First-join spawn location set.");
        return 1;
    }

    /**
     * Stores the admin's position as the single tutorial location.
     */
    private static int setTutorial(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "settutorial")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setTutorial(AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Tutorial location set.");
        return 1;
    }

    /**
     * Same flow as goHome, with the "tutorial" switch, cooldown and delay.
     */
    private static int goTutorial(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tutorial")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "tutorial")) {
            return 0;
        }

        Optional<AirosCommandsData.SavedLocation> tutorial = AirosCommandsData.get(source.m_81377_()).getTutorial();
        if (tutorial.isEmpty()) {
            fail(player, "No tutorial location has been set.");
            return 0;
        }

        scheduleTeleport(player, TeleportDestination.fixed(tutorial.get()), "tutorial", "Teleporting to tutorial in %s...");
        applyCooldown(source.m_81377_(), player, "tutorial");
        return 1;
    }

    /**
     * The rules are one config string split on semicolons. Blank pieces are skipped and each piece
     * is trimmed, so "No griefing; Be kind;" shows a header and two lines.
     */
    private static int showRules(CommandSourceStack source) {
        if (!checkEnabled(source, "rules")) {
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Server Rules").m_130940_(ChatFormatting.GOLD), false);
        for (String rule : AirosCommandsConfig.rulesText.split(";")) {
            if (!rule.isBlank()) {
                source.m_288197_(() -> Component.m_237113_("- " + rule.trim()).m_130940_(ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    /**
     * Same splitting as showRules, but the lines have no "- " prefix. onPlayerLogin shows the same
     * text through sendTextLines.
     */
    private static int showMotd(CommandSourceStack source) {
        if (!checkEnabled(source, "motd")) {
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("MOTD").m_130940_(ChatFormatting.GOLD), false);
        for (String line : AirosCommandsConfig.motdText.split(";")) {
            if (!line.isBlank()) {
                source.m_288197_(() -> Component.m_237113_(line.trim()).m_130940_(ChatFormatting.YELLOW), false);
            }
        }
        return 1;
    }

    /**
     * Check order: switch, self-request, vanish visibility, cooldown, the target's toggle, the
     * target's block list, then trust. A trusted requester skips the prompt and the delayed
     * teleport starts now. Anyone else stores a request under the target that expires after
     * tpaExpireSeconds. The cooldown is charged in both successful paths and never on a refusal.
     */
    private static int requestTeleport(CommandSourceStack source, ServerPlayer target, TpaMode mode, String commandName) throws CommandSyntaxException {
        if (!checkEnabled(source, commandName)) {
            return 0;
        }

        ServerPlayer requester = source.m_81375_();
        if (requester.m_20148_().equals(target.m_20148_())) {
            fail(requester, "You cannot send a teleport request to yourself.");
            return 0;
        }

        // When vanish hiding is on, a target the requester cannot see gets the same reply as an
        // unavailable player.
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(requester, target)) {
            fail(requester, "That player is not available.");
            return 0;
        }

        if (!checkCooldown(source.m_81377_(), requester, commandName)) {
            return 0;
        }

        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        if (data.isTpaDisabled(target.m_20148_())) {
            fail(requester, target.m_36316_().getName() + " is not accepting teleport requests.");
            return 0;
        }

        if (data.isBlockedForTpa(target.m_20148_(), requester.m_20148_())) {
            fail(requester, target.m_36316_().getName() + " has blocked your teleport requests.");
            return 0;
        }

        if (data.isTrustedForTpa(target.m_20148_(), requester.m_20148_())) {
            performTpa(source.m_81377_(), requester, target, mode, commandName);
            applyCooldown(source.m_81377_(), requester, commandName);
            return 1;
        }

        // Expiry is tpaExpireSeconds * 20 ticks, so 60 seconds gives 1200. A negative setting
        // becomes 0 ticks, and the request then expires on the next tick.
        PENDING_TPA_REQUESTS.put(target.m_20148_(), new PendingTpaRequest(
                requester.m_20148_(),
                requester.m_36316_().getName(),
                mode,
                secondsToTicks(AirosCommandsConfig.tpaExpireSeconds),
                commandName
        ));

        sendTpaMessage(target, requester, mode, commandName);
        success(requester, "Teleport request sent to " + target.m_36316_().getName() + ".");
        applyCooldown(source.m_81377_(), requester, commandName);
        return 1;
    }

    /**
     * The request is removed before the requester is checked, so a request from an offline
     * requester is used up either way. The teleport uses the delay of the original command, and
     * the accepter is charged no cooldown.
     */
    private static int acceptTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpaccept")) {
            return 0;
        }

        ServerPlayer accepter = source.m_81375_();
        PendingTpaRequest request = PENDING_TPA_REQUESTS.remove(accepter.m_20148_());
        if (request == null) {
            fail(accepter, "You do not have a pending teleport request.");
            return 0;
        }

        // The requester is looked up among online players by the stored id.
        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.requesterId());
        if (requester == null) {
            fail(accepter, "The requester is no longer online.");
            return 0;
        }

        // performTpa picks who moves: the requester for /tpa, and the accepter for /tpahere,
        // /rescue and /tpaall.
        performTpa(source.m_81377_(), requester, accepter, request.mode(), request.command());
        success(accepter, "Accepted teleport request from " + request.requesterName() + ".");
        return 1;
    }

    /**
     * Removes the request and tells the requester if they are online. No cooldown is involved.
     */
    private static int denyTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpdeny")) {
            return 0;
        }

        ServerPlayer target = source.m_81375_();
        PendingTpaRequest request = PENDING_TPA_REQUESTS.remove(target.m_20148_());
        if (request == null) {
            fail(target, "You do not have a pending teleport request.");
            return 0;
        }

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.requesterId());
        if (requester != null) {
            fail(requester, target.m_36316_().getName() + " denied your teleport request.");
        }

        success(target, "Teleport request denied.");
        return 1;
    }

    /**
     * Scans every stored request for one sent by the caller and removes the first match in HashMap
     * order. If several targets hold requests from the caller, each call cancels one of them.
     */
    private static int cancelTeleportRequest(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpacancel")) {
            return 0;
        }

        ServerPlayer requester = source.m_81375_();
        UUID requesterId = requester.m_20148_();
        Iterator<Map.Entry<UUID, PendingTpaRequest>> iterator = PENDING_TPA_REQUESTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTpaRequest> entry = iterator.next();
            PendingTpaRequest request = entry.getValue();
            if (request.requesterId().equals(requesterId)) {
                iterator.remove();
                ServerPlayer target = source.m_81377_().m_6846_().m_11259_(entry.getKey());
                if (target != null) {
                    fail(target, requester.m_36316_().getName() + " cancelled their teleport request.");
                }
                success(requester, "Cancelled your teleport request.");
                return 1;
            }
        }

        fail(requester, "You do not have an outgoing teleport request.");
        return 0;
    }

    /**
     * The moving player gets a follow destination that is resolved when the delay ends, not now.
     * They land where the other player stands at that moment, in that player's level.
     */
    private static void performTpa(MinecraftServer server, ServerPlayer requester, ServerPlayer target, TpaMode mode, String commandName) {
        if (mode == TpaMode.REQUESTER_TO_TARGET) {
            scheduleTeleport(requester, TeleportDestination.followPlayer(target.m_20148_()), commandName, "Teleporting in %s...");
        } else {
            scheduleTeleport(target, TeleportDestination.followPlayer(requester.m_20148_()), commandName, "Teleporting in %s...");
        }
    }

    /**
     * toggleTpa returns the new state, with true meaning requests are now disabled.
     */
    private static int toggleTpa(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpatoggle")) {
            return 0;
        }

        ServerPlayer player = source.m_81375_();
        boolean disabled = AirosCommandsData.get(source.m_81377_()).toggleTpa(player.m_20148_());
        success(player, disabled ? "TPA requests disabled." : "TPA requests enabled.");
        return 1;
    }

    /**
     * Stored on the caller's side: requests from the trusted player to the caller are the ones
     * that get auto-accepted.
     */
    private static int trustTeleport(CommandSourceStack source, ServerPlayer trusted) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpauto")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).trustTpa(player.m_20148_(), trusted.m_20148_());
        success(player, "You will now auto-accept TPA requests from " + trusted.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * untrustTpa returns false when the player was not on the trust list, and that case gets the
     * refusal message.
     */
    private static int untrustTeleport(CommandSourceStack source, ServerPlayer trusted) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpuntrust")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).untrustTpa(player.m_20148_(), trusted.m_20148_())) {
            fail(player, trusted.m_36316_().getName() + " was not trusted.");
            return 0;
        }
        success(player, "Removed " + trusted.m_36316_().getName() + " from auto-accept.");
        return 1;
    }

    /**
     * Stored on the caller's side, like trust. requestTeleport and tpaAll both honour it.
     */
    private static int blockTeleport(CommandSourceStack source, ServerPlayer blocked) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpblock")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).blockTpa(player.m_20148_(), blocked.m_20148_());
        success(player, "Blocked TPA requests from " + blocked.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * unblockTpa returns false when the player was not blocked.
     */
    private static int unblockTeleport(CommandSourceStack source, ServerPlayer blocked) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpunblock")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).unblockTpa(player.m_20148_(), blocked.m_20148_())) {
            fail(player, blocked.m_36316_().getName() + " was not blocked.");
            return 0;
        }
        success(player, "Unblocked TPA requests from " + blocked.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Names are only found for online players, so offline blocked players are listed by their raw
     * id. The command returns the number listed, and 1 for an empty list.
     */
    private static int teleportIgnoreList(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpignorelist")) return 0;
        ServerPlayer player = source.m_81375_();
        Set<UUID> blocked = AirosCommandsData.get(source.m_81377_()).getBlockedTpaPlayers(player.m_20148_());
        if (blocked.isEmpty()) {
            success(player, "Your TPA block list is empty.");
            return 1;
        }
        List<String> names = new ArrayList<>();
        for (UUID uuid : blocked) {
            ServerPlayer online = source.m_81377_().m_6846_().m_11259_(uuid);
            names.add(online == null ? uuid.toString() : online.m_36316_().getName());
        }
        player.m_213846_(Component.m_237113_("Blocked TPA players: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        return names.size();
    }

    /**
     * Shows the caller's toggle state and the size of their block list.
     */
    private static int teleportStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        player.m_213846_(Component.m_237113_("TPA requests: " + (data.isTpaDisabled(player.m_20148_()) ? "disabled" : "enabled"))
                .m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237113_("Blocked players: " + data.getBlockedTpaPlayers(player.m_20148_()).size())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Shows the incoming request stored under the caller, then scans all requests for outgoing
     * ones the caller sent. Seconds are ticksLeft / 20, floored, with 1 as the lowest shown: 39
     * ticks reads 1 and 40 reads 2. Targets who are offline are shown by id.
     */
    private static int teleportQueue(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpqueue")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTpaRequest incoming = PENDING_TPA_REQUESTS.get(player.m_20148_());
        boolean any = false;
        if (incoming != null) {
            any = true;
            player.m_213846_(Component.m_237113_("Incoming request from " + incoming.requesterName()
                            + " with " + Math.max(1, incoming.ticksLeft() / 20) + " seconds left.")
                    .m_130940_(ChatFormatting.AQUA));
        }
        for (Map.Entry<UUID, PendingTpaRequest> entry : PENDING_TPA_REQUESTS.entrySet()) {
            if (entry.getValue().requesterId().equals(player.m_20148_())) {
                any = true;
                ServerPlayer target = source.m_81377_().m_6846_().m_11259_(entry.getKey());
                player.m_213846_(Component.m_237113_("Outgoing request to "
                                + (target == null ? entry.getKey() : target.m_36316_().getName()) + ".")
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
        if (!any) {
            success(player, "You have no pending TPA requests.");
        }
        return any ? 1 : 0;
    }

    /**
     * Stores one request per eligible online player, each replacing that player's earlier incoming
     * request. Every prompt uses the "wants you to teleport to them" wording. The admin's cooldown
     * is neither checked nor charged, and the return value is the number of players asked.
     */
    private static int tpaAll(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "tpaall")) return 0;
        ServerPlayer admin = source.m_81375_();
        int count = 0;
        for (ServerPlayer target : source.m_81377_().m_6846_().m_11314_()) {
            if (target.m_20148_().equals(admin.m_20148_())) {
                continue;
            }
            AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
            if (data.isTpaDisabled(target.m_20148_()) || data.isBlockedForTpa(target.m_20148_(), admin.m_20148_())) {
                continue;
            }
            PENDING_TPA_REQUESTS.put(target.m_20148_(), new PendingTpaRequest(admin.m_20148_(), admin.m_36316_().getName(),
                    TpaMode.TARGET_TO_REQUESTER, secondsToTicks(AirosCommandsConfig.tpaExpireSeconds), "tpaall"));
            sendTpaMessage(target, admin, TpaMode.TARGET_TO_REQUESTER, "tpaall");
            count++;
        }
        success(admin, "Sent teleport-here requests to " + count + " players.");
        return count;
    }

    /**
     * Immediate: saves the target's current spot as their /back location, then moves them to the
     * admin's level, position and facing. The target is told who moved them.
     */
    private static int tpHere(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "tphere")) return 0;
        ServerPlayer admin = source.m_81375_();
        AirosCommandsData.get(source.m_81377_()).setLastBackLocation(target.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(target));
        target.m_8999_(admin.m_284548_(), admin.m_20185_(), admin.m_20186_(), admin.m_20189_(), admin.m_146908_(), admin.m_146909_());
        success(admin, "Teleported " + target.m_36316_().getName() + " to you.");
        success(target, "You were teleported to " + admin.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * With back confirmation on, the first call only opens a 200-tick window and fails. A second
     * call within the window goes ahead. Example: a first call at tick 1000 stores 1200; a call at
     * 1150 or at 1200 teleports, and a call at 1201 opens a new window instead.
     */
    private static int goBack(CommandSourceStack source, String command) throws CommandSyntaxException {
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> back = data.getLastBackLocation(player.m_20148_());
        if (back.isEmpty()) {
            fail(player, "No back location saved yet.");
            return 0;
        }
        // The cooldown check above runs before confirmation, and the cooldown is charged only
        // after the teleport is scheduled.
        if (data.isBackConfirmEnabled(player.m_20148_())) {
            long now = source.m_81377_().m_129921_();
            long until = BACK_CONFIRM_UNTIL_TICK.getOrDefault(player.m_20148_(), 0L);
            if (until < now) {
                BACK_CONFIRM_UNTIL_TICK.put(player.m_20148_(), now + 200L);
                fail(player, "Run /" + command + " again within 10 seconds to confirm.");
                return 0;
            }
            BACK_CONFIRM_UNTIL_TICK.remove(player.m_20148_());
        }
        // When the delayed teleport fires, tickTeleportTimers saves the spot being left as the new
        // back location, so repeated /back calls swap between two places.
        scheduleTeleport(player, TeleportDestination.fixed(back.get()), command, "Teleporting back in %s...");
        applyCooldown(source.m_81377_(), player, command);
        return 1;
    }

    /**
     * Same flow as goHome, with the last death location from onLivingDeath as the fixed
     * destination.
     */
    private static int goDeathPoint(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathpoint")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "deathpoint")) return 0;
        Optional<AirosCommandsData.SavedLocation> death = AirosCommandsData.get(source.m_81377_()).getLastDeathLocation(player.m_20148_());
        if (death.isEmpty()) {
            fail(player, "No death point saved yet.");
            return 0;
        }
        scheduleTeleport(player, TeleportDestination.fixed(death.get()), "deathpoint", "Teleporting to death point in %s...");
        applyCooldown(source.m_81377_(), player, "deathpoint");
        return 1;
    }

    /**
     * Prints the last death location without teleporting and without a cooldown.
     */
    private static int showLastDeath(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "lastdeath")) return 0;
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.SavedLocation> death = AirosCommandsData.get(source.m_81377_()).getLastDeathLocation(player.m_20148_());
        if (death.isEmpty()) {
            fail(player, "No death point saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Last death: " + death.get().shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Numbers the entries from 1 in the order getDeathHistory returns them, and returns how many
     * there are.
     */
    private static int deathHistory(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathhistory")) return 0;
        ServerPlayer player = source.m_81375_();
        List<AirosCommandsData.SavedLocation> history = AirosCommandsData.get(source.m_81377_()).getDeathHistory(player.m_20148_());
        if (history.isEmpty()) {
            fail(player, "No death history saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Death history:").m_130940_(ChatFormatting.GOLD));
        for (int i = 0; i < history.size(); i++) {
            player.m_213846_(Component.m_237113_((i + 1) + ". " + history.get(i).shortText())
                    .m_130940_(ChatFormatting.AQUA));
        }
        return history.size();
    }

    /**
     * clearDeath returns false when there was nothing to clear, which this reports as a refusal.
     */
    private static int deathClear(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "deathclear")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!AirosCommandsData.get(source.m_81377_()).clearDeath(player.m_20148_())) {
            fail(player, "You did not have death data saved.");
            return 0;
        }
        success(player, "Cleared your death location and death history.");
        return 1;
    }

    /**
     * toggleBackConfirm returns the new state, with true meaning confirmation is required.
     */
    private static int toggleBackConfirm(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "backconfirm")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean enabled = AirosCommandsData.get(source.m_81377_()).toggleBackConfirm(player.m_20148_());
        success(player, "Back confirmation " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    /**
     * Scans upward from the player's own block, offset 0 first, up to unstuckMaxUp blocks
     * inclusive, and schedules a teleport to the first spot isSafeStandingSpot accepts. A setting
     * of 10 means 11 checks. The current block counts, so a player already standing safely is
     * teleported in place.
     */
    private static int unstuck(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "unstuck")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "unstuck")) return 0;
        ServerLevel level = player.m_284548_();
        BlockPos base = player.m_20183_();
        for (int y = 0; y <= AirosCommandsConfig.unstuckMaxUp; y++) {
            BlockPos candidate = base.m_6630_(y);
            if (isSafeStandingSpot(level, candidate)) {
                // The spot is centred on the block in x and z and keeps the player's current
                // facing.
                AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromLevel(level.m_46472_(), candidate.m_123341_() + 0.5,
                        candidate.m_123342_(), candidate.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                scheduleTeleport(player, TeleportDestination.fixed(location), "unstuck", "Unstucking in %s...");
                applyCooldown(source.m_81377_(), player, "unstuck");
                return 1;
            }
        }
        fail(player, "Could not find a safe spot above you.");
        return 0;
    }

    /**
     * Tries up to rtpAttempts random columns in a square of side 2 * radius + 1 around the
     * player's x and z, always in the level from m_129783_. A column is skipped when it lies
     * within min on both axes: with min 500, offset (100, -300) is skipped and (100, 700) is
     * tried.
     */
    private static int randomTeleport(CommandSourceStack source, String command) throws CommandSyntaxException {
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        ServerLevel level = source.m_81377_().m_129783_();
        int radius = AirosCommandsConfig.rtpRadius;
        int min = AirosCommandsConfig.rtpMinDistance;
        BlockPos origin = player.m_20183_();
        for (int attempt = 0; attempt < AirosCommandsConfig.rtpAttempts; attempt++) {
            int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            if (Math.abs(x - origin.m_123341_()) < min && Math.abs(z - origin.m_123343_()) < min) continue;
            BlockPos safe = findSafeSurface(level, x, z);
            // Players who have turned safe teleport off take the raw heightmap top when no safe
            // spot is found. With it on, such columns are skipped and the next attempt is made.
            if (safe == null && !AirosCommandsData.get(source.m_81377_()).usesSafeTeleport(player.m_20148_())) {
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                safe = new BlockPos(x, y, z);
            }
            if (safe == null) continue;
            AirosCommandsData.SavedLocation location = AirosCommandsData.SavedLocation.fromLevel(level.m_46472_(), safe.m_123341_() + 0.5,
                    safe.m_123342_(), safe.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
            scheduleTeleport(player, TeleportDestination.fixed(location), command, "Random teleporting in %s...");
            applyCooldown(source.m_81377_(), player, command);
            return 1;
        }
        fail(player, "Could not find a safe random location. Try again.");
        return 0;
    }

    /**
     * Searches a box around the player with size radius * 2 on each axis. It leaves out the caller
     * and, when vanish hiding is on, anyone the caller cannot see, then sorts nearest first. Each
     * distance is the rounded square root of m_20280_. The cooldown is charged only when someone
     * is found.
     */
    private static int near(CommandSourceStack source, String command) throws CommandSyntaxException {
        if (!checkEnabled(source, command)) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, command)) return 0;
        int radius = AirosCommandsConfig.nearRadius;
        List<ServerPlayer> nearby = player.m_284548_().m_6443_(ServerPlayer.class,
                        AABB.m_165882_(player.m_20182_(), radius * 2D, radius * 2D, radius * 2D),
                        other -> !other.m_20148_().equals(player.m_20148_())
                                && (!AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSee(player, other)))
                .stream()
                .sorted(Comparator.comparingDouble(player::m_20280_))
                .toList();
        if (nearby.isEmpty()) {
            fail(player, "No players nearby within " + radius + " blocks.");
            return 0;
        }
        List<String> text = new ArrayList<>();
        for (ServerPlayer other : nearby) {
            text.add(other.m_36316_().getName() + " (" + Math.round(Math.sqrt(player.m_20280_(other))) + "m)");
        }
        player.m_213846_(Component.m_237113_("Nearby players: " + String.join(", ", text))
                .m_130940_(ChatFormatting.AQUA));
        applyCooldown(source.m_81377_(), player, command);
        return nearby.size();
    }

    /**
     * Prints the caller's position through SavedLocation.shortText; nothing is stored.
     */
    private static int coords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "coords")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Coords: " + AirosCommandsData.SavedLocation.fromPlayer(player).shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Stores the message as the target's last received coordinates, which /replycoords shows them
     * later, and tells the target at once. Vanish hiding can refuse a target the sender cannot
     * see.
     */
    private static int sendCoords(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "sendcoords")) return 0;
        ServerPlayer sender = source.m_81375_();
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(sender, target)) {
            fail(sender, "That player is not available.");
            return 0;
        }
        AirosCommandsData.CoordMessage message = new AirosCommandsData.CoordMessage(
                sender.m_20148_(), sender.m_36316_().getName(), AirosCommandsData.SavedLocation.fromPlayer(sender));
        AirosCommandsData.get(source.m_81377_()).setLastCoordMessage(target.m_20148_(), message);
        target.m_213846_(Component.m_237113_(sender.m_36316_().getName() + " sent coords: "
                + message.location().shortText()).m_130940_(ChatFormatting.AQUA));
        success(sender, "Sent your coordinates to " + target.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Shows the caller the last coordinates someone sent or shared with them. Nothing is sent to
     * the other player.
     */
    private static int replyCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "replycoords")) return 0;
        ServerPlayer player = source.m_81375_();
        Optional<AirosCommandsData.CoordMessage> last = AirosCommandsData.get(source.m_81377_()).getLastCoordMessage(player.m_20148_());
        if (last.isEmpty()) {
            fail(player, "No one has sent you coordinates yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_(last.get().senderName() + " sent: "
                        + last.get().location().shortText())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Prints every stored coordinate message for the caller, numbered from 1, and returns how many
     * there are.
     */
    private static int coordsHistory(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "coordshistory")) return 0;
        ServerPlayer player = source.m_81375_();
        List<AirosCommandsData.CoordMessage> history = AirosCommandsData.get(source.m_81377_()).getCoordHistory(player.m_20148_());
        if (history.isEmpty()) {
            fail(player, "No coordinate history saved yet.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Coordinate history:").m_130940_(ChatFormatting.GOLD));
        for (int i = 0; i < history.size(); i++) {
            player.m_213846_(Component.m_237113_((i + 1) + ". " + history.get(i).senderName()
                            + ": " + history.get(i).location().shortText())
                    .m_130940_(ChatFormatting.AQUA));
        }
        return history.size();
    }

    /**
     * Saves the caller's current position under a normalised name; saving under a name again goes
     * to the same key.
     */
    private static int saveCoords(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "savecoords")) return 0;
        ServerPlayer player = source.m_81375_();
        String coordName = AirosCommandsData.normalizeName(name);
        AirosCommandsData.get(source.m_81377_()).saveCoords(player.m_20148_(), coordName, AirosCommandsData.SavedLocation.fromPlayer(player));
        success(player, "Saved coords '" + coordName + "'.");
        return 1;
    }

    /**
     * Lists saved names, sorted case-insensitively, and returns how many there are.
     */
    private static int listSavedCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "savedcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getSavedCoordNames(player.m_20148_()));
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) {
            fail(player, "You have no saved coordinates.");
            return 0;
        }
        player.m_213846_(Component.m_237113_("Saved coords: " + String.join(", ", names))
                .m_130940_(ChatFormatting.AQUA));
        return names.size();
    }

    /**
     * Normalises the name before deleting so it matches the key saveCoords used.
     */
    private static int delCoords(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "delcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        String normalized = AirosCommandsData.normalizeName(name);
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        if (!data.deleteSavedCoords(player.m_20148_(), normalized)) {
            fail(player, "Saved coords '" + normalized + "' do not exist.");
            return 0;
        }
        success(player, "Deleted saved coords '" + normalized + "'.");
        return 1;
    }

    /**
     * Sends a saved location rather than the current one. It replaces the target's last received
     * coordinates, just as /sendcoords does.
     */
    private static int shareCoords(CommandSourceStack source, ServerPlayer targetPlayer, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "sharecoords")) return 0;
        ServerPlayer player = source.m_81375_();
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(player, targetPlayer)) {
            fail(player, "That player is not available.");
            return 0;
        }
        String normalized = AirosCommandsData.normalizeName(name);
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<AirosCommandsData.SavedLocation> saved = data.getSavedCoords(player.m_20148_(), normalized);
        if (saved.isEmpty()) {
            fail(player, "Saved coords '" + normalized + "' do not exist.");
            return 0;
        }

        AirosCommandsData.CoordMessage message = new AirosCommandsData.CoordMessage(
                player.m_20148_(),
                player.m_36316_().getName(),
                saved.get()
        );
        data.setLastCoordMessage(targetPlayer.m_20148_(), message);
        targetPlayer.m_213846_(Component.m_237113_(player.m_36316_().getName() + " shared coords '"
                + normalized + "': " + saved.get().shortText()).m_130940_(ChatFormatting.AQUA));
        success(player, "Shared coords '" + normalized + "' with " + targetPlayer.m_36316_().getName() + ".");
        return 1;
    }

    /**
     * Sends the caller's position to every online player. There is no vanish filter and no
     * cooldown.
     */
    private static int broadcastCoords(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "broadcastcoords")) return 0;
        ServerPlayer player = source.m_81375_();
        String text = player.m_36316_().getName() + " coordinates: "
                + AirosCommandsData.SavedLocation.fromPlayer(player).shortText();
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_(text).m_130940_(ChatFormatting.AQUA),
                false
        );
        return 1;
    }

    /**
     * Lists only entries still in the future; expired ones stay in the map but are skipped. Each
     * value is an absolute end tick, so 25 ticks left shows as (25 + 19) / 20 = 2 seconds.
     */
    private static int showCooldowns(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "cooldowns")) return 0;
        ServerPlayer player = source.m_81375_();
        Map<String, Long> cooldowns = COOLDOWN_UNTIL_TICK.getOrDefault(player.m_20148_(), Map.of());
        long now = source.m_81377_().m_129921_();
        List<String> active = new ArrayList<>();

        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            if (entry.getValue() <= now) continue;
            // Remaining ticks rounded up to whole seconds
            long seconds = Math.max(1L, (entry.getValue() - now + 19L) / 20L);
            active.add("/" + entry.getKey() + " " + seconds + "s");
        }

        if (active.isEmpty()) {
            success(player, "You have no active command cooldowns.");
            return 1;
        }

        player.m_213846_(Component.m_237113_("Cooldowns: " + String.join(", ", active)).m_130940_(ChatFormatting.AQUA));
        return active.size();
    }

    /**
     * Removing the entry is the whole cancellation. The cooldown already charged when the teleport
     * was scheduled stays.
     */
    private static int cancelPendingTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "cancelteleport")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTeleport removed = PENDING_TELEPORTS.remove(player.m_20148_());
        if (removed == null) {
            fail(player, "You do not have a pending teleport.");
            return 0;
        }
        success(player, "Cancelled your pending teleport.");
        return 1;
    }

    /**
     * Seconds are ticksLeft / 20, floored, with 1 as the lowest shown.
     */
    private static int pendingTeleportStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "teleportstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        PendingTeleport pending = PENDING_TELEPORTS.get(player.m_20148_());
        if (pending == null) {
            fail(player, "You do not have a pending teleport.");
            return 0;
        }

        player.m_213846_(Component.m_237113_("Teleport /" + pending.command()
                + " activates in " + Math.max(1, pending.ticksLeft() / 20) + " seconds.")
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * toggleSafeTeleport returns the new state, which randomTeleport reads through
     * usesSafeTeleport.
     */
    private static int toggleSafeTeleport(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "safeteleport")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean enabled = AirosCommandsData.get(source.m_81377_()).toggleSafeTeleport(player.m_20148_());
        success(player, "Safe teleport checks " + (enabled ? "enabled" : "disabled") + ".");
        return 1;
    }

    /**
     * Reports the value held in the player's f_8943_ field as milliseconds.
     */
    private static int ping(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "ping")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Ping: " + player.f_8943_ + "ms").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * An online player the source may see is reported as online. A player hidden by vanish falls
     * through to the stored record, so they look offline. Stored times go through the shared
     * DATE_FORMAT.
     */
    private static int seen(CommandSourceStack source, String playerName) {
        if (!checkEnabled(source, "seen")) return 0;
        ServerPlayer online = source.m_81377_().m_6846_().m_11255_(playerName);
        if (online != null && (!AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSourceSeePlayer(source, online))) {
            source.m_288197_(() -> Component.m_237113_(online.m_36316_().getName() + " is online now.").m_130940_(ChatFormatting.GREEN), false);
            return 1;
        }

        Optional<AirosCommandsData.SeenEntry> seen = AirosCommandsData.get(source.m_81377_()).getSeenByName(playerName);
        if (seen.isEmpty()) {
            source.m_81352_(Component.m_237113_("No seen data for " + playerName + "."));
            return 0;
        }

        String date = DATE_FORMAT.format(new Date(seen.get().lastSeenMillis()));
        source.m_288197_(() -> Component.m_237113_(seen.get().playerName() + " was last seen around " + date + ".").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Reads a custom statistic from the player's stats and turns ticks into whole hours and
     * minutes. Example: 90000 ticks is 4500 seconds, so 1 h 15 m. Vanish hiding can refuse a named
     * target.
     */
    private static int playtime(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "playtime")) return 0;
        ServerPlayer player = target == null ? source.m_81375_() : target;
        if (target != null && AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSourceSeePlayer(source, target)) {
            source.m_81352_(Component.m_237113_("That player is not available."));
            return 0;
        }
        int ticks = player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_));
        long seconds = ticks / 20L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        source.m_288197_(() -> Component.m_237113_(player.m_36316_().getName() + " playtime: " + hours + "h " + minutes + "m").m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * When vanish hiding is on, only players the source may see are counted. The count in brackets
     * and the return value both use that filtered list.
     */
    private static int online(CommandSourceStack source) {
        if (!checkEnabled(source, "online")) return 0;
        List<String> names = source.m_81377_().m_6846_().m_11314_().stream()
                .filter(player -> !AirosCommandsConfig.vanishHideFromAiroLists || AirosVanishManager.canSourceSeePlayer(source, player))
                .map(player -> player.m_36316_().getName())
                .sorted(String::compareToIgnoreCase)
                .toList();
        source.m_288197_(() -> Component.m_237113_("Online (" + names.size() + "): " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    /**
     * Straight-line distance in blocks, rounded. Players in different levels are refused before
     * any distance is computed.
     */
    private static int distance(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "distance")) return 0;
        ServerPlayer player = source.m_81375_();
        if (AirosCommandsConfig.vanishHideFromAiroLists && !AirosVanishManager.canSee(player, target)) {
            fail(player, "That player is not available.");
            return 0;
        }
        if (player.m_284548_() != target.m_284548_()) {
            fail(player, target.m_36316_().getName() + " is in another dimension.");
            return 0;
        }
        long distance = Math.round(Math.sqrt(player.m_20280_(target)));
        player.m_213846_(Component.m_237113_(target.m_36316_().getName() + " is about "
                + distance + " blocks away.").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Prints the key of the caller's current level.
     */
    private static int dimension(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "dimension")) return 0;
        ServerPlayer player = source.m_81375_();
        player.m_213846_(Component.m_237113_("Dimension: " + player.m_284548_().m_46472_().m_135782_())
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * Sends everyone a gray line made to look like chat from the target; the target sends nothing
     * themselves.
     */
    private static int sudoChat(CommandSourceStack source, ServerPlayer target, String message) {
        if (!checkEnabled(source, "sudochat")) return 0;
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_("<" + target.m_36316_().getName() + "> " + message)
                        .m_130940_(ChatFormatting.GRAY),
                false
        );
        return 1;
    }

    /**
     * Sends a gold line to every online player, prefixed with "[Broadcast]".
     */
    private static int broadcast(CommandSourceStack source, String message) {
        if (!checkEnabled(source, "broadcast")) return 0;
        source.m_81377_().m_6846_().m_240416_(
                Component.m_237113_("[Broadcast] " + message).m_130940_(ChatFormatting.GOLD),
                false
        );
        return 1;
    }

    /**
     * Sends each online player 100 blank lines and then a notice; their chat logs are not touched
     * otherwise.
     */
    private static int clearChat(CommandSourceStack source) {
        if (!checkEnabled(source, "clearchat")) return 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            // Push earlier messages out of view with blank lines
            for (int i = 0; i < 100; i++) {
                player.m_213846_(Component.m_237113_(""));
            }
            player.m_213846_(Component.m_237113_("Chat was cleared by staff.").m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Goes to each online player who meets the configured admin permission level or holds
     * "airos.admin". The sender sees it only if they qualify as well.
     */
    private static int staffChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        if (!checkEnabled(source, "staffchat")) return 0;
        ServerPlayer sender = source.m_81375_();
        Component text = Component.m_237113_("[Staff] " + sender.m_36316_().getName() + ": " + message)
                .m_130940_(ChatFormatting.LIGHT_PURPLE);
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (!player.m_20310_(AirosCommandsConfig.adminPermissionLevel)
                    && !AirosPermissions.has(player, "airos.admin")) {
                continue;
            }
            player.m_213846_(text);
        }
        return 1;
    }

    private static int vanish(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "vanish")) return 0;
        ServerPlayer player = source.m_81375_();
        boolean vanished = AirosCommandsData.get(source.m_81377_()).toggleVanished(player.m_20148_());
        if (vanished) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, false, false, false));
            success(player, "Vanish enabled.");
        } else {
            player.m_21195_(MobEffects.f_19609_);
            success(player, "Vanish disabled.");
        }
        return 1;
    }

    /**
     * Toggles the stored frozen flag only when it differs from the requested state, so the toggle
     * always lands on the requested value. Freezing captures the anchor at once, and onPlayerTick
     * then holds the player there. Freezing a frozen player, or unfreezing one who is not frozen,
     * returns 0 with a message.
     */
    private static int freeze(CommandSourceStack source, ServerPlayer target, boolean freeze) {
        if (!checkEnabled(source, freeze ? "freeze" : "unfreeze")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        boolean currentlyFrozen = data.isFrozen(target.m_20148_());
        if (freeze && !currentlyFrozen) {
            data.toggleFrozen(target.m_20148_());
            FROZEN_POSITIONS.put(target.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(target));
            target.m_213846_(Component.m_237113_("You have been frozen by staff.").m_130940_(ChatFormatting.RED));
            source.m_288197_(() -> Component.m_237113_("Froze " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }
        if (!freeze && currentlyFrozen) {
            data.toggleFrozen(target.m_20148_());
            FROZEN_POSITIONS.remove(target.m_20148_());
            target.m_213846_(Component.m_237113_("You have been unfrozen.").m_130940_(ChatFormatting.GREEN));
            source.m_288197_(() -> Component.m_237113_("Unfroze " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }

        source.m_81352_(Component.m_237113_(target.m_36316_().getName() + (freeze ? " is already frozen." : " is not frozen.")));
        return 0;
    }

    /**
     * The menu is built for the viewer each time the provider is asked, around an
     * AirosViewedPlayerInventory of the target.
     */
    private static int invSee(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "invsee")) return 0;

        ServerPlayer viewer = source.m_81375_();
        String targetName = target.m_36316_().getName();

        // Five-row chest view backed by the target's inventory
        viewer.m_5893_(new SimpleMenuProvider(
                (windowId, playerInventory, menuPlayer) -> new ChestMenu(
                        MenuType.f_39961_,
                        windowId,
                        playerInventory,
                        new AirosViewedPlayerInventory(target),
                        5
                ),
                Component.m_237113_(targetName + "'s Inventory")
        ));

        source.m_288197_(() -> Component.m_237113_("Opened " + targetName + "'s inventory.")
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Sets health to m_21233_, both food values to 20, calls m_20095_, and removes four effects.
     * With a target named, the target is told and the source also gets a report.
     */
    private static int heal(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "heal")) return 0;
        ServerPlayer player = target == null ? source.m_81375_() : target;

        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_20095_();

        player.m_21195_(MobEffects.f_19614_);
        player.m_21195_(MobEffects.f_19615_);
        player.m_21195_(MobEffects.f_19612_);
        player.m_21195_(MobEffects.f_19604_);

        success(player, "You have been healed.");
        if (target != null) {
            source.m_288197_(() -> Component.m_237113_("Healed " + player.m_36316_().getName() + ".")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        return 1;
    }

    /**
     * Opens the container from owner.m_36327_() directly, so items the viewer moves go into that
     * player's storage. Without a target, the viewer sees their own.
     */
    private static int enderChest(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "enderchest")) return 0;
        ServerPlayer viewer = source.m_81375_();
        ServerPlayer owner = target == null ? viewer : target;
        viewer.m_5893_(new SimpleMenuProvider(
                (windowId, playerInventory, player) -> ChestMenu.m_39237_(windowId, playerInventory, owner.m_36327_()),
                Component.m_237113_(owner.m_36316_().getName() + "'s Ender Chest")
        ));
        return 1;
    }

    /**
     * The cooldown is checked before the bolt is made and charged after it is added to the level.
     * Console and command block sources have no cooldown. A null bolt returns 0 with a message and
     * charges no cooldown.
     */
    private static int smite(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "smite")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "smite")) return 0;

        ServerLevel level = target.m_284548_();
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning == null) {
            source.m_81352_(Component.m_237113_("Could not create lightning bolt."));
            return 0;
        }

        lightning.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
        if (executorEntity instanceof ServerPlayer executor) {
            lightning.m_20879_(executor);
        }
        level.m_7967_(lightning);
        if (executorEntity instanceof ServerPlayer executor) {
            applyCooldown(server, executor, "smite");
        }
        target.m_213846_(Component.m_237113_("You have been smited by lightning.").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> Component.m_237113_("Smited " + target.m_36316_().getName() + " with lightning.")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Adds one stack of 64 empty maps through m_36054_. The menu is then synced and the cooldown
     * charged.
     */
    private static int giveEmptyMaps(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "map")) return 0;
        ServerPlayer player = source.m_81375_();
        MinecraftServer server = source.m_81377_();
        if (!checkCooldown(server, player, "map")) return 0;

        ItemStack maps = new ItemStack(Items.f_42676_, 64);
        player.m_150109_().m_36054_(maps);
        // Whatever did not fit in the inventory is dropped at the player
        if (!maps.m_41619_()) {
            player.m_36176_(maps.m_41777_(), false);
        }
        player.f_36096_.m_38946_();
        applyCooldown(server, player, "map");
        source.m_288197_(() -> Component.m_237113_("Received 64 empty maps.").m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Spawns three falling anvils stacked straight above the target, starting 98 blocks up,
     * lowered when that would pass maxSpawnY. Example: a target at y 300 with m_151558_ at 320
     * gives 398, above 317, so baseY becomes 317 and the anvils sit at 317, 318 and 319.
     */
    private static int anvilDrop(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "anvil")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "anvil")) return 0;

        ServerLevel level = target.m_284548_();
        BlockPos targetPos = target.m_20183_();
        int maxSpawnY = level.m_151558_() - 1;
        int baseY = targetPos.m_123342_() + 98;

        // Keep all three anvils below the build limit
        if (baseY + 2 > maxSpawnY) {
            baseY = Math.max(level.m_141937_(), maxSpawnY - 2);
        }

        BlockState anvilState = Blocks.f_50322_.m_49966_();

        int spawned = 0;
        // The loop always runs three times, so the reported count is always 3.
        for (int offset = 0; offset < 3; offset++) {
            BlockPos spawnPos = new BlockPos(targetPos.m_123341_(), baseY + offset, targetPos.m_123343_());
            FallingBlockEntity fallingAnvil = FallingBlockEntity.m_201971_(level, spawnPos, anvilState);
            fallingAnvil.m_149656_(2.0F, 40);
            fallingAnvil.f_31942_ = 1;
            fallingAnvil.f_31943_ = false;
            spawned++;
        }

        if (executorEntity instanceof ServerPlayer executor) {
            applyCooldown(server, executor, "anvil");
        }
        target.m_213846_(Component.m_237113_("Anvils are falling from above!").m_130940_(ChatFormatting.RED));
        int finalSpawned = spawned;
        String targetName = target.m_36316_().getName();
        source.m_288197_(() -> Component.m_237113_("Dropped " + finalSpawned + " anvils over " + targetName + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Applies a 30-second effect, plays two sounds now, and registers a state so tickIntimidation
     * keeps playing alternating sound pairs every 40 ticks until the 30 seconds are up. The
     * cooldown is checked and charged only when the source is a player.
     */
    private static int intimidate(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "intimidate")) return 0;

        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();

        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(server, executor, "intimidate")) return 0;
        }

        long now = server.m_129921_();

        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 20 * 30, 0, false, true, true));
        playWardenSound(target, "entity.warden.emerge", 2.0F, 1.0F);
        playWardenSound(target, "entity.warden.roar", 1.6F, 0.95F);
        // Ends at now + 600, with the first repeat at now + 40, sniff pair first. It replaces any
        // running intimidation of the same target.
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
     * Sends a title (fade timings 10, 55 and 15 ticks) and a chat line, then spawns 20 bees in a
     * ring around the target, each set on the target. Angles step by 18 degrees. The radius cycles
     * 1.25, 1.5, 1.75, 2.0 with i % 4, and the height cycles 0.35, 0.7, 1.05 above the feet with i
     * % 3.
     */
    private static int beeAttack(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "bee")) return 0;

        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();

        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(server, executor, "bee")) return 0;
        }

        ServerLevel level = target.m_284548_();
        target.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 55, 15));
        target.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("You like jazz?")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)));
        target.m_213846_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD));

        int spawned = 0;
        for (int i = 0; i < 20; i++) {
            Bee bee = EntityType.f_20550_.m_20615_(level);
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
            // These bees are not added to PRANK_MOB_IDS. clearActivePranksFor finds them instead
            // because their m_5448_ is the target.
            level.m_7967_(bee);
            spawned++;
        }

        if (executorEntity instanceof ServerPlayer cooldownPlayer) {
            applyCooldown(server, cooldownPlayer, "bee");
        }

        int finalSpawned = spawned;
        source.m_288197_(() -> Component.m_237113_(
                "Spawned " + finalSpawned + " angry bees on " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Gate for the prank handlers. It checks the switch and, for a player source, checks and then
     * immediately charges the cooldown before the prank runs. Non-player sources are never limited
     * by cooldowns.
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
     * Sends "<actionText> <target name>." to the source and returns 1 for Brigadier.
     */
    private static int finishPrank(CommandSourceStack source, String command, ServerPlayer target, String actionText) {
        source.m_288197_(() -> Component.m_237113_(actionText + " " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        return 1;
    }


    /**
     * 30 chickens on a ring 8 to 13 blocks above the target's feet. The radius cycles from 2.0 to
     * 3.4 in steps of 0.35 with i % 5, and the height adds i % 6. Each id goes into PRANK_MOB_IDS
     * so /prankpeace can remove them.
     */
    private static int prankChickenStorm(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "chickenstorm")) return 0;
        ServerLevel level = target.m_284548_();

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
            PRANK_MOB_IDS.add(chicken.m_20148_());
        }

        playMinecraftSound(target, "entity.chicken.ambient", SoundSource.NEUTRAL, 1.4F, 1.0F);
        return finishPrank(source, "chickenstorm", target, "Dropped a chicken storm on");
    }

    /**
     * 12 cows on a 4-block ring, one every 30 degrees, each named and passed true through
     * m_20340_. Yaw is the atan2 angle toward the target minus 90 degrees. Example: a cow 4 blocks
     * toward +x gets atan2(0, -4) = 180, so yaw 90, which faces back toward the target.
     */
    private static int prankCowCircle(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "cowcircle")) return 0;
        ServerLevel level = target.m_284548_();

        for (int i = 0; i < 12; i++) {
            Cow cow = EntityType.f_20557_.m_20615_(level);
            if (cow == null) continue;

            double angle = (Math.PI * 2.0D) * i / 12.0D;
            double x = target.m_20185_() + Math.cos(angle) * 4.0D;
            double z = target.m_20189_() + Math.sin(angle) * 4.0D;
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

    /**
     * 10 sheep on a 3.5-block ring, facing the target as the cows do. Colours are taken in
     * DyeColor order, and i % length wraps around if there are fewer colours than sheep.
     */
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
            sheep.m_29855_(colors[i % colors.length]);
            sheep.m_6593_(Component.m_237113_("Judge"));
            sheep.m_20340_(true);
            level.m_7967_(sheep);
            PRANK_MOB_IDS.add(sheep.m_20148_());
        }

        target.m_213846_(Component.m_237113_("The sheep have judged you.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        return finishPrank(source, "sheepjudge", target, "Summoned sheep judges around");
    }

    /**
     * Pushes the player back from where they look by 0.9 times the look vector's x and z, and up
     * by 0.35, then sets f_19864_. No mob or block is created.
     */
    private static int prankFishSlap(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fishslap")) return 0;
        Vec3 look = target.m_20154_();
        target.m_20256_(target.m_20184_().m_82520_(-look.f_82479_ * 0.9D, 0.35D, -look.f_82481_ * 0.9D));
        target.f_19864_ = true;
        playMinecraftSound(target, "entity.cod.flop", SoundSource.PLAYERS, 1.2F, 0.9F);
        playMinecraftSound(target, "entity.player.splash", SoundSource.PLAYERS, 0.8F, 1.2F);
        target.m_5661_(Component.m_237113_("Fish slap!").m_130940_(ChatFormatting.AQUA), true);
        return finishPrank(source, "fishslap", target, "Fish-slapped");
    }

    /**
     * 8 villagers on a 3-block ring, one every 45 degrees, facing the target as in prankCowCircle
     * and recorded for /prankpeace.
     */
    private static int prankVillagerCourt(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "villagercourt")) return 0;
        ServerLevel level = target.m_284548_();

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

    /**
     * A sound and an overlay message only; nothing is spawned or changed.
     */
    private static int prankCreeperHiss(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "creeperhiss")) return 0;
        playMinecraftSound(target, "entity.creeper.primed", SoundSource.HOSTILE, 1.8F, 0.9F);
        target.m_5661_(Component.m_237113_("Sssss...").m_130940_(ChatFormatting.GREEN), true);
        return finishPrank(source, "creeperhiss", target, "Played a fake creeper hiss for");
    }

    /**
     * Two sounds placed away from the player, at +8 y and at offset (+4, +5, -3), so they come
     * from above and to one side.
     */
    private static int prankPhantomWhisper(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "phantomwhisper")) return 0;
        ServerLevel level = target.m_284548_();
        playMinecraftSoundAt(level, target.m_20185_(), target.m_20186_() + 8.0D, target.m_20189_(), "entity.phantom.ambient", SoundSource.HOSTILE, 1.5F, 0.8F);
        playMinecraftSoundAt(level, target.m_20185_() + 4.0D, target.m_20186_() + 5.0D, target.m_20189_() - 3.0D, "entity.phantom.swoop", SoundSource.HOSTILE, 1.2F, 1.0F);
        target.m_5661_(Component.m_237113_("Something circles above...").m_130940_(ChatFormatting.DARK_AQUA), true);
        return finishPrank(source, "phantomwhisper", target, "Played phantom whispers for");
    }

    /**
     * Applies the same effect as /intimidate but for only 100 ticks, with one sound and no sound
     * schedule.
     */
    private static int prankCaveBreath(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "cavebreath")) return 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 20 * 5, 0, false, true, true));
        playMinecraftSound(target, "ambient.cave", SoundSource.AMBIENT, 1.6F, 0.8F);
        target.m_5661_(Component.m_237113_("The cave breathes...").m_130940_(ChatFormatting.DARK_GRAY), true);
        return finishPrank(source, "cavebreath", target, "Used cave breath on");
    }

    /**
     * Both sounds play 3 blocks behind the target, along the reverse of the look vector's x and z,
     * at the target's height.
     */
    private static int prankWardenBehind(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "wardenbehind")) return 0;
        Vec3 look = target.m_20154_();
        ServerLevel level = target.m_284548_();
        double x = target.m_20185_() - look.f_82479_ * 3.0D;
        double z = target.m_20189_() - look.f_82481_ * 3.0D;
        playMinecraftSoundAt(level, x, target.m_20186_(), z, "entity.warden.sniff", SoundSource.HOSTILE, 1.7F, 0.9F);
        playMinecraftSoundAt(level, x, target.m_20186_(), z, "entity.warden.heartbeat", SoundSource.HOSTILE, 1.2F, 0.8F);
        target.m_5661_(Component.m_237113_("Do not turn around.").m_130940_(ChatFormatting.DARK_PURPLE), true);
        return finishPrank(source, "wardenbehind", target, "Put a fake Warden behind");
    }

    /**
     * 120 ticks of spin. tickSpinPlayer turns the player 35 degrees every 4th tick, so about 30
     * turns, or roughly three full circles.
     */
    private static int prankSpin(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "spin")) return 0;
        SPIN_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 120L);
        target.m_5661_(Component.m_237113_("Dizzy mode enabled.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return finishPrank(source, "spin", target, "Started spinning");
    }

    /**
     * Adds 0.85 upward to the current motion instead of replacing it, so a falling player is
     * slowed rather than launched far.
     */
    private static int prankLaunchLite(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "launchlite")) return 0;
        target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.85D, 0.0D));
        target.f_19864_ = true;
        playMinecraftSound(target, "entity.slime.jump", SoundSource.PLAYERS, 1.0F, 1.2F);
        target.m_5661_(Component.m_237113_("Boing!").m_130940_(ChatFormatting.GREEN), true);
        return finishPrank(source, "launchlite", target, "Light-launched");
    }

    /**
     * Two effects, one of amplifier 2 for 300 ticks and one for 100 ticks, plus a sound.
     */
    private static int prankSlippery(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "slippery")) return 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20 * 15, 2, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 20 * 5, 0, false, true, true));
        playMinecraftSound(target, "block.slime_block.step", SoundSource.BLOCKS, 1.0F, 1.1F);
        return finishPrank(source, "slippery", target, "Made the floor slippery for");
    }

    /**
     * 200 ticks. tickStumblePlayer adds a random push of up to 0.275 on x and z every 8th tick,
     * about 25 pushes.
     */
    private static int prankStumble(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "stumble")) return 0;
        STUMBLE_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 200L);
        target.m_5661_(Component.m_237113_("Your feet forgot the plan.").m_130940_(ChatFormatting.GRAY), true);
        return finishPrank(source, "stumble", target, "Made");
    }

    /**
     * 160 ticks. tickReversePlayer pushes 0.11 against the look direction every 3rd tick, about 53
     * pushes.
     */
    private static int prankReverse(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "reverse")) return 0;
        REVERSE_UNTIL_TICK.put(target.m_20148_(), source.m_81377_().m_129921_() + 160L);
        target.m_5661_(Component.m_237113_("Controls feel backwards...").m_130940_(ChatFormatting.RED), true);
        return finishPrank(source, "reverse", target, "Reversed movement for");
    }

    private static int prankPumpkin(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "pumpkin")) return 0;
        // A copy of the current helmet is taken before the slot is overwritten, so the stored
        // stack is independent of the one being replaced. A pumpkin prank still running keeps
        // the helmet it saved, not its own pumpkin.
        PumpkinPrankState running = PUMPKIN_PRANKS.get(target.m_20148_());
        ItemStack oldHelmet = running != null ? running.oldHelmet() : target.m_6844_(EquipmentSlot.HEAD).m_41777_();
        // The new end is 400 ticks (20 seconds) from now, so repeating the prank restarts the
        // timer.
        PUMPKIN_PRANKS.put(target.m_20148_(), new PumpkinPrankState(source.m_81377_().m_129921_() + 400, oldHelmet));
        // The head slot is overwritten without dropping its item. The copy in PUMPKIN_PRANKS is
        // the only record of the old helmet until restorePumpkin runs.
        target.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42047_));
        target.m_5661_(Component.m_237113_("Pumpkin vision!").m_130940_(ChatFormatting.GOLD), true);
        return finishPrank(source, "pumpkin", target, "Put a temporary pumpkin on");
    }

    /**
     * Copies slots 0 to 8 of the inventory list f_35974_, shuffles the copies with the shared
     * RANDOM and writes them back, so only their order changes. m_6596_ is then called on the
     * inventory.
     */
    private static int prankHotbarShuffle(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "hotbarshuffle")) return 0;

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

    /**
     * Uses the block under the target's feet for the particle state. The block itself stays, and
     * only a sound and particles are produced.
     */
    private static int prankFakeBreak(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakebreak")) return 0;
        ServerLevel level = target.m_284548_();
        BlockPos pos = target.m_20183_().m_7495_();
        BlockState state = level.m_8055_(pos);
        // Level event 2001 plays the block-break particles without removing the block
        level.m_5898_(null, 2001, pos, Block.m_49956_(state));
        playMinecraftSound(target, "block.stone.break", SoundSource.BLOCKS, 1.0F, 1.0F);
        target.m_5661_(Component.m_237113_("That block sounded expensive.").m_130940_(ChatFormatting.GRAY), true);
        return finishPrank(source, "fakebreak", target, "Played fake block break under");
    }

    /**
     * A chat line and a sound only; no item is given.
     */
    private static int prankFakeItem(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakeitem")) return 0;
        target.m_213846_(Component.m_237113_("You found Herobrine's Diamond.").m_130940_(ChatFormatting.AQUA));
        playMinecraftSound(target, "entity.item.pickup", SoundSource.PLAYERS, 1.0F, 1.4F);
        return finishPrank(source, "fakeitem", target, "Sent a fake item pickup to");
    }

    /**
     * The message is trimmed, and null or blank text gives a default line. It goes out as chat and
     * as an overlay with a sound; no real advancement is granted.
     */
    private static int prankToast(CommandSourceStack source, ServerPlayer target, String message) {
        if (!checkAdminPrank(source, "toast")) return 0;

        String safe = message == null || message.isBlank() ? "A Mild Inconvenience" : message.trim();
        target.m_213846_(Component.m_237113_("[Advancement Made!] ")
                .m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(safe)
                        .m_130940_(ChatFormatting.GOLD)));
        target.m_5661_(Component.m_237113_("Advancement Made! " + safe).m_130940_(ChatFormatting.GOLD), true);
        playMinecraftSound(target, "ui.toast.challenge_complete", SoundSource.PLAYERS, 1.0f, 1.0f);
        return finishPrank(source, "toast", target, "Sent a fake toast to");
    }

    /**
     * Places the default state of Blocks.f_50033_ in up to six spots: the target's block, the one
     * above, and four horizontal neighbours, but only where m_46859_ accepts. Each placement is
     * recorded with its old state and a removal tick 160 ticks ahead. The message reports how many
     * were placed.
     */
    private static int prankWebbed(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "webbed")) return 0;

        ServerLevel level = target.m_284548_();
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

    /**
     * Applies one effect for 120 ticks at amplifier 1 and plays two sounds; nothing is placed.
     */
    private static int prankSnowGlobe(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "snowglobe")) return 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, true, true));
        playMinecraftSound(target, "block.powder_snow.step", SoundSource.BLOCKS, 1.5f, 0.9f);
        playMinecraftSound(target, "weather.rain", SoundSource.WEATHER, 0.8f, 1.6f);
        target.m_5661_(Component.m_237113_("You are inside a snow globe.").m_130940_(ChatFormatting.AQUA), true);
        return finishPrank(source, "snowglobe", target, "Put");
    }

    /**
     * Eight spots: four at distance 2 along the axes and four diagonal neighbours. Each needs an
     * accepting m_46859_, a block below that passes m_280555_, and m_60710_ for the new state.
     * Accepted spots are restored after 100 ticks.
     */
    private static int prankTorchPanic(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "torchpanic")) return 0;

        ServerLevel level = target.m_284548_();
        long removeTick = source.m_81377_().m_129921_() + 100L;
        int placed = 0;
        BlockPos base = target.m_20183_();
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
        for (BlockPos spot : spots) {
            // A spot is used only if both level checks pass and the torch can survive there.
            // Skipped spots are not counted.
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

    /**
     * Five sounds at random offsets from -4 to 4 blocks on x and z (nextInt(9) - 4), alternating
     * the open and close ids, with pitch from 0.8 up to 1.2.
     */
    private static int prankDoorHaunt(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "doorhaunt")) return 0;
        for (int i = 0; i < 5; i++) {
            double x = target.m_20185_() + RANDOM.nextInt(9) - 4;
            double z = target.m_20189_() + RANDOM.nextInt(9) - 4;
            playMinecraftSoundAt(target.m_284548_(), x, target.m_20186_(), z,
                    i % 2 == 0 ? "block.wooden_door.open" : "block.wooden_door.close",
                    SoundSource.BLOCKS, 1.0f, 0.8f + RANDOM.nextFloat() * 0.4f);
        }
        target.m_5661_(Component.m_237113_("The doors are awake.").m_130940_(ChatFormatting.DARK_GRAY), true);
        return finishPrank(source, "doorhaunt", target, "Haunted doors around");
    }

    /**
     * Six bell sounds at offsets from -6 to 6 blocks (nextInt(13) - 6), with pitch from 0.85 up to
     * 1.1.
     */
    private static int prankBellPanic(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "bellpanic")) return 0;
        for (int i = 0; i < 6; i++) {
            double x = target.m_20185_() + RANDOM.nextInt(13) - 6;
            double z = target.m_20189_() + RANDOM.nextInt(13) - 6;
            playMinecraftSoundAt(target.m_284548_(), x, target.m_20186_(), z,
                    "block.bell.use", SoundSource.BLOCKS, 1.2f, 0.85f + RANDOM.nextFloat() * 0.25f);
        }
        target.m_5661_(Component.m_237113_("The bells know.").m_130940_(ChatFormatting.GOLD), true);
        return finishPrank(source, "bellpanic", target, "Started bell panic around");
    }

    /**
     * A chat line and a low-pitched ambient sound only.
     */
    private static int prankOminous(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "ominous")) return 0;
        target.m_213846_(Component.m_237113_("Something has noticed you...").m_130940_(ChatFormatting.DARK_RED));
        playMinecraftSound(target, "ambient.cave", SoundSource.AMBIENT, 1.0f, 0.6f);
        return finishPrank(source, "ominous", target, "Sent an ominous warning to");
    }

    /**
     * Two chat lines and a sound; the player's permissions are not changed.
     */
    private static int prankFakeOp(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "fakeop")) return 0;
        target.m_213846_(Component.m_237113_("You are now op!").m_130940_(ChatFormatting.YELLOW));
        target.m_213846_(Component.m_237113_("Just kidding.").m_130940_(ChatFormatting.GRAY));
        playMinecraftSound(target, "entity.experience_orb.pickup", SoundSource.PLAYERS, 1.0f, 1.5f);
        return finishPrank(source, "fakeop", target, "Sent fake OP messages to");
    }

    /**
     * An overlay line, a chat line and a sound; no bees are spawned, unlike /bee.
     */
    private static int prankJazz(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "jazz")) return 0;
        target.m_5661_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD), true);
        target.m_213846_(Component.m_237113_("You like jazz?").m_130940_(ChatFormatting.GOLD));
        playMinecraftSound(target, "entity.bee.loop_aggressive", SoundSource.NEUTRAL, 1.2f, 1.0f);
        return finishPrank(source, "jazz", target, "Asked an important question to");
    }

    /**
     * A message and MobEffects.f_19590_ for 400 ticks, which clearActivePranksFor also removes.
     */
    private static int prankCurse(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "curse")) return 0;
        target.m_213846_(Component.m_237113_("You have been mildly inconvenienced.").m_130940_(ChatFormatting.DARK_PURPLE));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19590_, 400, 0, false, true, true));
        return finishPrank(source, "curse", target, "Mildly cursed");
    }

    /**
     * The text is trimmed, or "..." when blank, and shown with a "<whisper>" prefix and a sound.
     */
    private static int prankWhisper(CommandSourceStack source, ServerPlayer target, String message) {
        if (!checkAdminPrank(source, "whisper")) return 0;
        String safe = message == null || message.isBlank() ? "..." : message.trim();
        target.m_213846_(Component.m_237113_("<whisper> " + safe).m_130940_(ChatFormatting.DARK_GRAY));
        playMinecraftSound(target, "entity.warden.listening", SoundSource.HOSTILE, 0.7f, 1.3f);
        return finishPrank(source, "whisper", target, "Whispered to");
    }

    /**
     * Only the prankrandom switch is checked here. The chosen prank then runs its own
     * checkAdminPrank, so that prank's switch or cooldown can still refuse it. The pick is uniform
     * over the 24 names, a 1 in 24 chance each.
     */
    private static int prankRandom(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "prankrandom")) return 0;
        String[] choices = {
                "creeperhiss", "phantomwhisper", "cavebreath", "wardenbehind",
                "fishslap", "launchlite", "slippery", "stumble", "pumpkin",
                "fakebreak", "fakeitem", "webbed", "snowglobe", "torchpanic",
                "doorhaunt", "bellpanic", "ominous", "fakeop", "jazz", "curse",
                "chickenstorm", "cowcircle", "sheepjudge", "villagercourt"
        };
        String choice = choices[RANDOM.nextInt(choices.length)];
        return runPrankByName(source, target, choice);
    }

    /**
     * Charges the prankall cooldown for a player source, then runs the creeper-hiss prank on each
     * online player. count is the number of players tried, whatever each prank returned.
     */
    private static int prankAll(CommandSourceStack source) {
        if (!checkEnabled(source, "prankall")) return 0;

        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor) {
            if (!checkCooldown(source.m_81377_(), executor, "prankall")) return 0;
            applyCooldown(source.m_81377_(), executor, "prankall");
        }

        int count = 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            runPrankByName(source, player, "creeperhiss");
            count++;
        }

        int finalCount = count;
        source.m_288197_(() -> Component.m_237113_("Ran a harmless prank on " + finalCount + " player(s).").m_130940_(ChatFormatting.YELLOW), true);
        return count > 0 ? 1 : 0;
    }

    /**
     * Maps a prank name to its handler. Names not listed fall back to creeperhiss.
     */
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
            default -> prankCreeperHiss(source, target);
        };
    }

    /**
     * Clears movement timers, the pumpkin, five effects and temporary blocks within 12 blocks, but
     * leaves spawned mobs in place.
     */
    private static int prankUndo(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "prankundo")) return 0;
        clearActivePranksFor(source.m_81377_(), target, false);
        return finishPrank(source, "prankundo", target, "Cleared active prank effects from");
    }

    /**
     * Same as /prankundo, plus removal of recorded prank mobs and of bees whose m_5448_ is the
     * target, within 32 blocks.
     */
    private static int prankPeace(CommandSourceStack source, ServerPlayer target) {
        if (!checkAdminPrank(source, "prankpeace")) return 0;
        clearActivePranksFor(source.m_81377_(), target, true);
        return finishPrank(source, "prankpeace", target, "Cleaned prank mobs/effects around");
    }

    /**
     * Gives the pumpkin helmet back at once, removes the effects the pranks apply, and restores
     * temporary blocks in the target's level within 12 blocks of their position. Timed map entries
     * are simply removed, so the effects stop on the next tick.
     */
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
        // Distances are compared against radius * radius, 144 here. A block 10 blocks across and 8
        // up (100 + 64 = 164) is out of range and stays until its own timer.
        restoreTemporaryBlocks(server, target.m_284548_(), target.m_20183_(), 12);

        if (removeNearbyPrankMobs) {
            AABB area = target.m_20191_().m_82400_(32.0);
            for (Entity entity : target.m_284548_().m_45933_(target, area)) {
                // PRANK_MOB_IDS.remove both tests and forgets the id, and the bee test runs only
                // when that returns false. Recorded mobs outside the box stay recorded.
                if (PRANK_MOB_IDS.remove(entity.m_20148_()) || entity instanceof Bee bee && target.equals(bee.m_5448_())) {
                    entity.m_146870_();
                }
            }
        }
    }

    /**
     * Reads the tick once so all three prank timers compare against the same value.
     */
    private static void tickPranks(MinecraftServer server) {
        long now = server.m_129921_();
        tickTemporaryBlocks(server, now);
        tickPumpkinPranks(server, now);
        tickTimedPlayerMovementPranks(server, now);
    }

    /**
     * Once a removal tick is reached, the old state is put back only if the spot still holds a
     * block of the placed type. A block that was mined or replaced in the meantime is left alone.
     * The entry is dropped either way, including when the level is missing.
     */
    private static void tickTemporaryBlocks(MinecraftServer server, long now) {
        Iterator<TemporaryBlockPrank> iterator = TEMPORARY_PRANK_BLOCKS.iterator();
        while (iterator.hasNext()) {
            TemporaryBlockPrank prank = iterator.next();
            if (now < prank.removeTick()) continue;
            ServerLevel level = server.m_129880_(prank.dimension());
            if (level != null && level.m_8055_(prank.pos()).m_60713_(prank.placedState().m_60734_())) {
                level.m_7731_(prank.pos(), prank.oldState(), 3);
            }
            iterator.remove();
        }
    }

    /**
     * Same restore rule as tickTemporaryBlocks, but ignoring removal ticks and limited to one
     * level and a radius. Entries elsewhere keep their timers.
     */
    private static void restoreTemporaryBlocks(MinecraftServer server, ServerLevel targetLevel, BlockPos center, int radius) {
        Iterator<TemporaryBlockPrank> iterator = TEMPORARY_PRANK_BLOCKS.iterator();
        while (iterator.hasNext()) {
            TemporaryBlockPrank prank = iterator.next();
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

    /**
     * Runs every tick over all pumpkin entries; nothing happens to an entry before its endTick.
     */
    private static void tickPumpkinPranks(MinecraftServer server, long now) {
        List<ServerPlayer> expiredOnline = new ArrayList<>();
        Iterator<Map.Entry<UUID, PumpkinPrankState>> iterator = PUMPKIN_PRANKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PumpkinPrankState> entry = iterator.next();
            if (now < entry.getValue().endTick()) continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Offline players keep their entry, so the old helmet comes back at the first tick
            // after they log in again.
            if (player != null) expiredOnline.add(player);
        }
        // restorePumpkin removes the map entry itself, so it runs after iterating
        for (ServerPlayer player : expiredOnline) {
            restorePumpkin(player);
        }
    }

    /**
     * If the player still wears the prank item (Items.f_42047_), it is swapped back for the saved
     * helmet, which may be empty. If they have put on something else, the saved helmet goes into
     * the inventory and is dropped when it does not fit, and the worn item is left alone.
     */
    private static void restorePumpkin(ServerPlayer player) {
        PumpkinPrankState state = PUMPKIN_PRANKS.remove(player.m_20148_());
        if (state == null) return;
        ItemStack current = player.m_6844_(EquipmentSlot.HEAD);
        if (current.m_150930_(Items.f_42047_)) {
            player.m_8061_(EquipmentSlot.HEAD, state.oldHelmet().m_41777_());
        } else if (!state.oldHelmet().m_41619_() && !player.m_150109_().m_36054_(state.oldHelmet().m_41777_())) {
            player.m_36176_(state.oldHelmet().m_41777_(), false);
        }
    }

    /**
     * The three movement pranks share tickTimedMap and differ only in their map and per-player
     * step.
     */
    private static void tickTimedPlayerMovementPranks(MinecraftServer server, long now) {
        tickTimedMap(server, now, SPIN_UNTIL_TICK, AirosCommandEvents::tickSpinPlayer);
        tickTimedMap(server, now, STUMBLE_UNTIL_TICK, AirosCommandEvents::tickStumblePlayer);
        tickTimedMap(server, now, REVERSE_UNTIL_TICK, AirosCommandEvents::tickReversePlayer);
    }

    /**
     * Drops an entry once now reaches its end tick, or at once when the player is offline, so an
     * effect never resumes after a reconnect. Otherwise it runs the per-player step for this tick.
     */
    private static void tickTimedMap(MinecraftServer server, long now, Map<UUID, Long> map, PlayerPrankTick tick) {
        Iterator<Map.Entry<UUID, Long>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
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

    /**
     * Gated on now % 4, so every spinning player turns on the same ticks. It teleports the player
     * to their own position in their own level with 35 degrees added to the yaw.
     */
    private static void tickSpinPlayer(ServerPlayer player, long now) {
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

    /**
     * Every 8th tick, adds (nextDouble - 0.5) * 0.55 on x and z, from -0.275 up to 0.275, to the
     * current motion, then sets f_19864_.
     */
    private static void tickStumblePlayer(ServerPlayer player, long now) {
        if (now % 8L != 0L) return;
        double x = (RANDOM.nextDouble() - 0.5) * 0.55;
        double z = (RANDOM.nextDouble() - 0.5) * 0.55;
        player.m_20256_(player.m_20184_().m_82520_(x, 0.0, z));
        player.f_19864_ = true;
    }

    /**
     * Every 3rd tick, subtracts 0.11 times the look vector's x and z from the motion, pushing the
     * player back from where they face.
     */
    private static void tickReversePlayer(ServerPlayer player, long now) {
        if (now % 3L != 0L) return;
        Vec3 look = player.m_20154_();
        player.m_20256_(player.m_20184_().m_82520_(-look.f_82479_ * 0.11, 0.0, -look.f_82481_ * 0.11));
        player.f_19864_ = true;
    }

    /**
     * Plays the sound at the player's position in the player's level.
     */
    private static void playMinecraftSound(ServerPlayer player, String soundId, SoundSource source, float volume, float pitch) {
        playMinecraftSoundAt(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), soundId, source, volume, pitch);
    }

    /**
     * Sound ids are plain paths such as "entity.cow.ambient", and the "minecraft" namespace is
     * added here. An id missing from the registry plays nothing and raises no error.
     */
    private static void playMinecraftSoundAt(ServerLevel level, double x, double y, double z, String soundId, SoundSource source, float volume, float pitch) {
        ResourceLocation id = new ResourceLocation("minecraft", soundId);
        Optional<SoundEvent> sound = BuiltInRegistries.f_256894_.m_6612_(id);
        sound.ifPresent(soundEvent -> level.m_6263_(null, x, y, z, soundEvent, source, volume, pitch));
    }


    /**
     * Drops a state when the player is offline or the end tick is reached; otherwise it plays a
     * sound pair when one is due. Pitch is 0.9 plus up to 0.15 at random, so from 0.9 to just
     * under 1.05.
     */
    private static void tickIntimidation(MinecraftServer server) {
        if (INTIMIDATION_STATES.isEmpty()) return;
        long now = server.m_129921_();
        Iterator<Map.Entry<UUID, IntimidationState>> iterator = INTIMIDATION_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, IntimidationState> entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            IntimidationState state = entry.getValue();
            if (player == null || now >= state.endTick) {
                iterator.remove();
                continue;
            }
            if (now >= state.nextSoundTick) {
                // Alternate between anger and sniff sounds every 40 ticks
                if (state.angerSoundNext) {
                    playWardenSound(player, "entity.warden.angry", 1.4F, 0.9F + RANDOM.nextFloat() * 0.15F);
                    playWardenSound(player, "entity.warden.agitated", 1.1F, 0.9F + RANDOM.nextFloat() * 0.15F);
                } else {
                    playWardenSound(player, "entity.warden.sniff", 1.2F, 0.9F + RANDOM.nextFloat() * 0.15F);
                    playWardenSound(player, "entity.warden.listening_angry", 0.9F, 0.9F + RANDOM.nextFloat() * 0.15F);
                }
                state.angerSoundNext = !state.angerSoundNext;
                state.nextSoundTick = now + 40L;
            }
        }
    }

    /**
     * Same registry lookup as playMinecraftSoundAt, always with SoundSource.HOSTILE at the
     * player's position.
     */
    private static void playWardenSound(ServerPlayer player, String soundId, float volume, float pitch) {
        ResourceLocation id = new ResourceLocation("minecraft", soundId);
        Optional<SoundEvent> sound = BuiltInRegistries.f_256894_.m_6612_(id);
        sound.ifPresent(soundEvent -> player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), soundEvent, SoundSource.HOSTILE, volume, pitch));
    }

    /**
     * Admin tree; the two literals name the modes directly, so no argument is parsed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> itemPickupCommands() {
        return Commands.m_82127_("itempickup")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("vanilla")
                        .executes(ctx -> setItemPickupMode(ctx.getSource(), "vanilla")))
                .then(Commands.m_82127_("custom")
                        .executes(ctx -> setItemPickupMode(ctx.getSource(), "custom")));
    }

    /**
     * Normalises the mode, stores it in the config, and pushes it to every online client through
     * AirosNetwork. onItemPickup reads the mode on each pickup, and joining players get it in
     * onPlayerLogin.
     */
    private static int setItemPickupMode(CommandSourceStack source, String mode) {
        if (!checkEnabled(source, "itempickup")) return 0;
        String normalized = AirosCommandsConfig.normalizeItemPickupMode(mode);
        AirosCommandsConfig.setItemPickupMode(normalized);
        AirosNetwork.syncItemPickupModeToAll(source.m_81377_());
        Component message = Component.m_237113_("Airo item pickup mode set to " + normalized + ".")
                .m_130940_("custom".equals(normalized) ? ChatFormatting.AQUA : ChatFormatting.GREEN);
        source.m_288197_(() -> message, true);
        return 1;
    }

    /**
     * Bare /afk reports the state, and on and off set it. There is no requires, so all players may
     * use it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> afkCommands() {
        return Commands.m_82127_("afk")
                .executes(ctx -> afkStatus(ctx.getSource()))
                .then(Commands.m_82127_("on")
                        .executes(ctx -> setAfk(ctx.getSource(), true)))
                .then(Commands.m_82127_("off")
                        .executes(ctx -> setAfk(ctx.getSource(), false)));
    }

    /**
     * Both the text and the colour ask isAfk separately; the answer comes from AFK_POSITIONS.
     */
    private static int afkStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "afk")) return 0;
        ServerPlayer player = source.m_81375_();
        source.m_288197_(() -> Component.m_237113_("AFK mode is " + (isAfk(player) ? "ON" : "OFF") + ".")
                .m_130940_(isAfk(player) ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Entering AFK stores the current position as the anchor that onPlayerTick holds the player
     * to, while the other AFK handlers block damage and interaction. Leaving only removes the
     * anchor. Asking for the current state again returns 0 with a message.
     */
    private static int setAfk(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        if (!checkEnabled(source, "afk")) return 0;
        ServerPlayer player = source.m_81375_();
        if (enabled) {
            if (isAfk(player)) {
                source.m_81352_(Component.m_237113_("AFK mode is already on."));
                return 0;
            }
            AFK_POSITIONS.put(player.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(player));
            // The player's motion and fall distance are zeroed as AFK starts.
            player.m_20334_(0.0D, 0.0D, 0.0D);
            player.f_19789_ = 0.0F;
            player.m_213846_(Component.m_237113_("AFK mode enabled. You cannot move, interact, or take damage until you use /afk off.")
                    .m_130940_(ChatFormatting.GREEN));
            return 1;
        }

        if (!isAfk(player)) {
            source.m_81352_(Component.m_237113_("AFK mode is already off."));
            return 0;
        }
        AFK_POSITIONS.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("AFK mode disabled.")
                .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Null-safe. A player counts as AFK exactly when AFK_POSITIONS holds their id.
     */
    private static boolean isAfk(ServerPlayer player) {
        return player != null && AFK_POSITIONS.containsKey(player.m_20148_());
    }

    /**
     * Admin tree with only the airo-preset on/off leaves.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> nametagCommands() {
        return Commands.m_82127_("nametag")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("settings")
                        .then(Commands.m_82127_("airo-preset")
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> setNametagAiroPreset(ctx.getSource(), true)))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> setNametagAiroPreset(ctx.getSource(), false)))));
    }

    /**
     * Updates the config and the shared runtime flag, then re-syncs each online player. Players
     * who join later get the preset from onPlayerLogin.
     */
    private static int setNametagAiroPreset(CommandSourceStack source, boolean enabled) {
        if (!checkEnabled(source, "nametag")) return 0;
        AirosCommandsConfig.setNametagAiroPresetEnabled(enabled);
        AirosNametagRuntime.setSyncedAiroPresetEnabled(enabled);
        MinecraftServer server = source.m_81377_();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            AirosNetwork.syncNametagPreset(player);
        }
        source.m_288197_(() -> Component.m_237113_("Airo nametag preset is now " + (enabled ? "ON" : "OFF") + ".")
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return 1;
    }

    /**
     * Builds the same tree for any root name. remove takes a greedy string because Brigadier's
     * single word does not accept the colon in namespaced ids.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> itemBlacklistCommands(String rootName) {
        return Commands.m_82127_(rootName)
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("hand")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> itemBlacklistHand(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> itemBlacklistList(ctx.getSource())))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("itemid", StringArgumentType.greedyString())
                                .executes(ctx -> itemBlacklistRemove(ctx.getSource(), StringArgumentType.getString(ctx, "itemid")))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> itemBlacklistClear(ctx.getSource())));
    }

    /**
     * Blacklists the item in the target's m_21205_ slot, then sweeps all online players and every
     * item entity in all levels, reporting how many stacks were deleted. That count includes the
     * held stack itself. The cooldown applies only to player sources.
     */
    private static int itemBlacklistHand(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        MinecraftServer server = source.m_81377_();
        Entity executorEntity = source.m_81373_();
        if (executorEntity instanceof ServerPlayer executor && !checkCooldown(server, executor, "itemblacklist")) return 0;

        ItemStack held = target.m_21205_();
        if (held.m_41619_()) {
            source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " is not holding an item in their main hand."));
            return 0;
        }

        // The id and display name are read before the purge, since the purge empties the held
        // slot.
        String itemId = itemId(held);
        AirosCommandsData data = AirosCommandsData.get(server);
        boolean added = data.addBlacklistedItem(itemId);
        int removed = purgeBlacklistedItems(server, data);
        if (executorEntity instanceof ServerPlayer executor) applyCooldown(server, executor, "itemblacklist");
        String itemName = held.m_41786_().getString();
        source.m_288197_(() -> Component.m_237113_((added ? "Blacklisted " : "Already blacklisted ") + itemId + " (" + itemName + "). Deleted " + removed + " matching stack(s) from players and dropped items.")
                .m_130940_(ChatFormatting.RED), true);
        return 1;
    }

    /**
     * Replies through the source. It returns the number of entries, or 0 when the list is empty.
     */
    private static int itemBlacklistList(CommandSourceStack source) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        Set<String> items = AirosCommandsData.get(source.m_81377_()).getItemBlacklist();
        if (items.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Item blacklist is empty.").m_130940_(ChatFormatting.YELLOW), false);
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Blacklisted items: " + String.join(", ", items)).m_130940_(ChatFormatting.RED), false);
        return items.size();
    }

    /**
     * Normalises the id the same way itemId does, so typed ids match stored ones.
     */
    private static int itemBlacklistRemove(CommandSourceStack source, String itemId) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        String normalized = AirosCommandsData.normalizeItemId(itemId);
        if (AirosCommandsData.get(source.m_81377_()).removeBlacklistedItem(normalized)) {
            source.m_288197_(() -> Component.m_237113_("Removed " + normalized + " from the item blacklist.").m_130940_(ChatFormatting.GREEN), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_(normalized + " is not on the item blacklist."));
        return 0;
    }

    /**
     * The reply picks "entry" or "entries" by count. The return value is the number removed.
     */
    private static int itemBlacklistClear(CommandSourceStack source) {
        if (!checkEnabled(source, "itemblacklist")) return 0;
        int removed = AirosCommandsData.get(source.m_81377_()).clearItemBlacklist();
        source.m_288197_(() -> Component.m_237113_("Cleared " + removed + " item blacklist entr" + (removed == 1 ? "y" : "ies") + ".").m_130940_(ChatFormatting.GREEN), true);
        return removed;
    }

    /**
     * The counter advances only while the feature is on, so turning it off pauses the countdown.
     * Every 1200 counted ticks it sweeps, unless the list is empty.
     */
    private static void tickItemBlacklist(MinecraftServer server) {
        if (!AirosCommandsConfig.isEnabled("itemblacklist")) return;
        itemBlacklistScanTicks++;
        if (itemBlacklistScanTicks < ITEM_BLACKLIST_SCAN_TICKS) return;
        itemBlacklistScanTicks = 0;

        AirosCommandsData data = AirosCommandsData.get(server);
        if (data.getItemBlacklist().isEmpty()) return;
        purgeBlacklistedItems(server, data);
    }

    /**
     * Returns how many stacks and entities were removed, not how many items: a stack of 64 counts
     * as 1.
     */
    private static int purgeBlacklistedItems(MinecraftServer server, AirosCommandsData data) {
        int removed = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            removed += purgeBlacklistedFromPlayer(player, data);
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity itemEntity && isBlacklistedStack(data, itemEntity.m_32055_())) {
                    itemEntity.m_146870_();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * Empties matching slots in both containers (m_150109_ and m_36327_). If anything was removed,
     * it marks both as changed and syncs the menu once.
     */
    private static int purgeBlacklistedFromPlayer(ServerPlayer player, AirosCommandsData data) {
        int removed = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isBlacklistedStack(data, stack)) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                removed++;
            }
        }
        for (int i = 0; i < player.m_36327_().m_6643_(); i++) {
            ItemStack stack = player.m_36327_().m_8020_(i);
            if (isBlacklistedStack(data, stack)) {
                player.m_36327_().m_6836_(i, ItemStack.f_41583_);
                removed++;
            }
        }
        if (removed > 0) {
            player.m_150109_().m_6596_();
            player.m_36327_().m_6596_();
            player.f_36096_.m_38946_();
        }
        return removed;
    }

    /**
     * Null and empty stacks never match, so callers may pass any slot's contents.
     */
    private static boolean isBlacklistedStack(AirosCommandsData data, ItemStack stack) {
        return stack != null && !stack.m_41619_() && data.isItemBlacklisted(itemId(stack));
    }

    /**
     * The item's registry id as text, passed through normalizeItemId so it matches entries saved
     * through the same normaliser.
     */
    private static String itemId(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return AirosCommandsData.normalizeItemId(id.toString());
    }

    /**
     * No switch check, so a reload is always possible for admins.
     */
    private static int reloadConfig(CommandSourceStack source) {
        AirosCommandsConfig.reload();
        source.m_288197_(() -> Component.m_237113_("Reloaded Airo's Commands+ config.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * setEnabled returns false for a key it does not know, and the error then lists the known
     * keys.
     */
    private static int setCommandEnabled(CommandSourceStack source, String command, boolean enabled) {
        if (!AirosCommandsConfig.setEnabled(command, enabled)) {
            source.m_81352_(Component.m_237113_("Unknown command key '" + command + "'. Known: " + AirosCommandsConfig.knownCommandsText()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " enabled=" + enabled + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Values are whole seconds, at least 0 by the argument type; applyCooldown turns them into
     * ticks when a cooldown starts.
     */
    private static int setCommandCooldown(CommandSourceStack source, String command, int seconds) {
        if (!AirosCommandsConfig.setCooldownSeconds(command, seconds)) {
            source.m_81352_(Component.m_237113_("Unknown command key '" + command + "'. Known: " + AirosCommandsConfig.knownCommandsText()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " cooldown to " + seconds + " seconds.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Delays are whole seconds. scheduleTeleport converts them to ticks and shows "now" for 0.
     */
    private static int setCommandDelay(CommandSourceStack source, String command, int seconds) {
        if (!AirosCommandsConfig.setDelaySeconds(command, seconds)) {
            source.m_81352_(Component.m_237113_("Unknown command key '" + command + "'. Known: " + AirosCommandsConfig.knownCommandsText()));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Set /" + command.toLowerCase(Locale.ROOT) + " teleport delay to " + seconds + " seconds.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The reply reads the limit back from the data after setting it, so it shows what was actually
     * stored.
     */
    private static int setHomeCount(CommandSourceStack source, ServerPlayer target, int amount) {
        AirosCommandsData.get(source.m_81377_()).setHomeLimit(target.m_20148_(), amount);
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + "'s home limit to " + AirosCommandsData.get(source.m_81377_()).getHomeLimit(target.m_20148_()) + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Clears the player's stored data and this class's in-memory entries for them: pending
     * teleport, their incoming TPA request, cooldowns, back confirmation and the freeze anchor.
     * Requests they sent to others, AFK, and prank timers are not part of this reset.
     */
    private static int resetPlayer(CommandSourceStack source, ServerPlayer target) {
        AirosCommandsData.get(source.m_81377_()).resetPlayer(target.m_20148_());
        PENDING_TELEPORTS.remove(target.m_20148_());
        PENDING_TPA_REQUESTS.remove(target.m_20148_());
        COOLDOWN_UNTIL_TICK.remove(target.m_20148_());
        BACK_CONFIRM_UNTIL_TICK.remove(target.m_20148_());
        FROZEN_POSITIONS.remove(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Reset Airo's Commands+ data for " + target.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The help text is fixed, and the three /airo info commands share the "airo" switch.
     */
    private static int airoHelp(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Airo's Commands+ help: use /airo commandlist, /airo team help, /homes, /warps, /tpa, /spawn, /rtp, /coords, /rules, /motd.")
                .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int airoCommandList(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Known command keys: " + AirosCommandsConfig.knownCommandsText()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Prints fixed lines plus the current values of several client-helper config fields.
     */
    private static int airoFeatureStatus(CommandSourceStack source) {
        if (!checkEnabled(source, "airo")) return 0;
        source.m_288197_(() -> Component.m_237113_("Airo feature status:").m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Server commands: ACTIVE. Homes/TPA/warps/teams/wars/claims/item blacklist/smite/anvil/intimidate/bee/prank commands/heal are server-side systems.")
                .m_130940_(ChatFormatting.GREEN), false);
        source.m_288197_(() -> Component.m_237113_("Client helpers require Airo's Commands+ installed on each player's client: chat faces, durability tooltips, clean combat, nametag preset, click-to-pick HUD, and the Airo F3 overlay.")
                .m_130940_(ChatFormatting.YELLOW), false);
        source.m_288197_(() -> Component.m_237113_("Current client-helper config: chatFaces=" + AirosCommandsConfig.airoChatFacesEnabled
                        + ", cleanCombat=" + AirosCommandsConfig.airoCleanCombatEnabled
                        + ", durabilityTooltip=" + AirosCommandsConfig.airoDurabilityTooltipEnabled
                        + ", itemPickupMode=" + AirosCommandsConfig.itemPickupMode
                        + ", nametagPreset=" + AirosCommandsConfig.nametagAiroPresetEnabled
                        + ", f3Overlay=" + AirosCommandsConfig.airoF3MenuEnabled)
                .m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Xaero map integration was removed; vanilla PlayerInfo/tab-list is not modified by Airo map logic.")
                .m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Admin-only through its node. It shows the home count and limit, the TPA state and the number
     * of saved coordinates.
     */
    private static int airoPlayerInfo(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "airo")) {
            return 0;
        }
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + ": homes "
                + data.getHomeNames(target.m_20148_()).size() + "/" + data.getHomeLimit(target.m_20148_())
                + ", TPA " + (data.isTpaDisabled(target.m_20148_()) ? "disabled" : "enabled")
                + ", saved coords " + data.getSavedCoordNames(target.m_20148_()).size())
                .m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * No switch check. It removes all of the player's cooldowns at once.
     */
    private static int resetCooldowns(CommandSourceStack source, ServerPlayer target) {
        COOLDOWN_UNTIL_TICK.remove(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Reset cooldowns for " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * The colour form of create runs teamCreate and sets the colour only when creation returned a
     * non-zero result. friendlyfire and pvp are two names for one handler. requests and war reuse
     * the /war handlers. The admin subtree carries its own requires.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> teamCommands() {
        return Commands.m_82127_("team")
                .executes(context -> teamHelp(context.getSource()))
                .then(Commands.m_82127_("help")
                        .executes(context -> teamHelp(context.getSource())))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> teamCreate(context.getSource(), StringArgumentType.getString(context, "name")))
                                .then(Commands.m_82129_("color", StringArgumentType.word())
                                        .executes(context -> teamCreate(context.getSource(), StringArgumentType.getString(context, "name")) == 0 ? 0 : teamColor(context.getSource(), StringArgumentType.getString(context, "color"))))))
                .then(Commands.m_82127_("rename")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> teamRename(context.getSource(), StringArgumentType.getString(context, "name")))))
                .then(Commands.m_82127_("disband")
                        .executes(context -> teamDisband(context.getSource())))
                .then(Commands.m_82127_("invite")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> teamInvite(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("accept")
                        .executes(context -> teamAccept(context.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(context -> teamAccept(context.getSource(), StringArgumentType.getString(context, "team")))))
                .then(Commands.m_82127_("deny")
                        .executes(context -> teamDeny(context.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(context -> teamDeny(context.getSource(), StringArgumentType.getString(context, "team")))))
                .then(Commands.m_82127_("leave")
                        .executes(context -> teamLeave(context.getSource())))
                .then(Commands.m_82127_("kick")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> teamKick(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("promote")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> teamPromote(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("demote")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> teamDemote(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("transfer")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> teamTransfer(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                .then(Commands.m_82127_("info")
                        .executes(context -> teamInfo(context.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(context -> teamInfo(context.getSource(), StringArgumentType.getString(context, "team")))))
                .then(Commands.m_82127_("list")
                        .executes(context -> teamList(context.getSource())))
                .then(Commands.m_82127_("members")
                        .executes(context -> teamMembers(context.getSource())))
                .then(Commands.m_82127_("chat")
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(context -> teamChat(context.getSource(), StringArgumentType.getString(context, "message")))))
                .then(Commands.m_82127_("home")
                        .executes(context -> teamHome(context.getSource())))
                .then(Commands.m_82127_("sethome")
                        .executes(context -> teamSetHome(context.getSource())))
                .then(Commands.m_82127_("delhome")
                        .executes(context -> teamDelHome(context.getSource())))
                .then(Commands.m_82127_("friendlyfire")
                        .then(Commands.m_82129_("truefalse", BoolArgumentType.bool())
                                .executes(context -> teamFriendlyFire(context.getSource(), BoolArgumentType.getBool(context, "truefalse")))))
                .then(Commands.m_82127_("pvp")
                        .then(Commands.m_82129_("truefalse", BoolArgumentType.bool())
                                .executes(context -> teamFriendlyFire(context.getSource(), BoolArgumentType.getBool(context, "truefalse")))))
                .then(Commands.m_82127_("color")
                        .then(Commands.m_82129_("color", StringArgumentType.word())
                                .executes(context -> teamColor(context.getSource(), StringArgumentType.getString(context, "color")))))
                .then(Commands.m_82127_("rank")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("rank", StringArgumentType.word())
                                        .executes(context -> teamRank(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "rank"))))))
                .then(Commands.m_82127_("requests")
                        .executes(context -> warList(context.getSource())))
                .then(Commands.m_82127_("war")
                        .executes(context -> warStatus(context.getSource(), null)))
                .then(Commands.m_82127_("admin")
                        .requires(AirosCommandEvents::isAdmin)
                        .then(Commands.m_82127_("disband")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .executes(context -> teamAdminDisband(context.getSource(), StringArgumentType.getString(context, "team")))))
                        .then(Commands.m_82127_("rename")
                                .then(Commands.m_82129_("old", StringArgumentType.word())
                                        .then(Commands.m_82129_("new", StringArgumentType.word())
                                                .executes(context -> teamAdminRename(context.getSource(), StringArgumentType.getString(context, "old"), StringArgumentType.getString(context, "new"))))))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                                .executes(context -> teamAdminAdd(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "team"))))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> teamAdminRemove(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("setowner")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> teamAdminSetOwner(context.getSource(), StringArgumentType.getString(context, "team"), EntityArgument.m_91474_(context, "player"))))))
                        .then(Commands.m_82127_("friendlyfire")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .then(Commands.m_82129_("truefalse", BoolArgumentType.bool())
                                                .executes(context -> teamAdminFriendlyFire(context.getSource(), StringArgumentType.getString(context, "team"), BoolArgumentType.getBool(context, "truefalse"))))))
                        .then(Commands.m_82127_("sethome")
                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                        .executes(context -> teamAdminSetHome(context.getSource(), StringArgumentType.getString(context, "team"))))));
    }

    /**
     * The admin line is added only for sources that pass isAdmin.
     */
    private static int teamHelp(CommandSourceStack source) {
        if (!checkEnabled(source, "airoteam")) {
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Airo Teams: create, invite, accept, deny, leave, info, list, members, chat, home, sethome, delhome, friendlyfire, color, rank. Team GUI opens with the '-' key.")
                .m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Team wars: /war request <team>, /war accept <team>, /war deny <team>, /war list, /war status.")
                .m_130940_(ChatFormatting.RED), false);
        if (isAdmin(source)) {
            source.m_288197_(() -> Component.m_237113_("Admin: /airo team admin disband|rename|add|remove|setowner|friendlyfire|sethome.")
                    .m_130940_(ChatFormatting.GOLD), false);
        }
        return 1;
    }

    /**
     * Rejects a blank normalised name and players already in a team before calling createTeam. A
     * false result from createTeam is read as a name clash.
     */
    private static int teamCreate(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamcreate")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String normalized = AirosCommandsData.normalizeTeamName(name);
        if (normalized.isBlank()) {
            fail(player, "Team name cannot be empty.");
            return 0;
        }
        if (data.getTeamName(player.m_20148_()).isPresent()) {
            fail(player, "You are already in a team. Leave it first.");
            return 0;
        }
        if (!data.createTeam(player, normalized)) {
            fail(player, "A team named '" + normalized + "' already exists.");
            return 0;
        }
        success(player, "Created team '" + normalized + "'.");
        return 1;
    }

    /**
     * Owner only. The disband is announced to the whole server, not just the team.
     */
    private static int teamDisband(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamdisband")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) {
            fail(player, "Only the team owner can disband the team.");
            return 0;
        }
        String name = team.get();
        data.deleteTeam(name);
        source.m_81377_().m_6846_().m_240416_(Component.m_237113_("Team '" + name + "' was disbanded.").m_130940_(ChatFormatting.RED), false);
        return 1;
    }

    /**
     * canInviteTeam decides who may invite. A player already in any team cannot be invited. The
     * invitee gets the exact accept and deny commands.
     */
    private static int teamInvite(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteaminvite")) {
            return 0;
        }
        ServerPlayer inviter = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(inviter.m_20148_());
        if (team.isEmpty()) {
            fail(inviter, "You are not in a team.");
            return 0;
        }
        if (!data.canInviteTeam(team.get(), inviter.m_20148_())) {
            fail(inviter, "Only Asim, Sage, Maven, or Monarch ranks can invite players.");
            return 0;
        }
        if (data.getTeamName(target.m_20148_()).isPresent()) {
            fail(inviter, target.m_36316_().getName() + " is already in a team.");
            return 0;
        }

        data.inviteToTeam(team.get(), target.m_20148_());
        success(inviter, "Invited " + target.m_36316_().getName() + " to team '" + team.get() + "'.");
        target.m_213846_(Component.m_237113_(inviter.m_36316_().getName() + " invited you to join team '" + team.get() + "'. Use /airo team accept " + team.get() + " or /airo team deny " + team.get() + ".")
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * resolveInviteName picks the invite or reports why it could not. The join is announced to the
     * team after acceptTeamInvite succeeds.
     */
    private static int teamAccept(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamaccept")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String team = resolveInviteName(player, data, teamName);
        if (team == null) {
            return 0;
        }
        if (!data.acceptTeamInvite(player, team)) {
            fail(player, "Could not join team '" + team + "'.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team, Component.m_237113_(player.m_36316_().getName() + " joined the team.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Denying removes the invite through denyTeamInvite; no one but the caller is told.
     */
    private static int teamDeny(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamdeny")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String team = resolveInviteName(player, data, teamName);
        if (team == null) {
            return 0;
        }
        data.denyTeamInvite(player.m_20148_(), team);
        success(player, "Denied team invite from '" + team + "'.");
        return 1;
    }

    // Picks the invite to act on: the named one, or the only pending one; null after telling the player why not.
    private static String resolveInviteName(ServerPlayer player, AirosCommandsData data, String teamName) {
        Set<String> invites = data.getTeamInvites(player.m_20148_());
        if (teamName != null) {
            String normalized = AirosCommandsData.normalizeTeamName(teamName);
            if (!invites.contains(normalized)) {
                fail(player, "You do not have an invite from team '" + normalized + "'.");
                return null;
            }
            return normalized;
        }
        if (invites.isEmpty()) {
            fail(player, "You do not have any team invites.");
            return null;
        }
        if (invites.size() > 1) {
            fail(player, "You have multiple invites. Use /airo team accept <team>. Invites: " + String.join(", ", invites));
            return null;
        }
        // With exactly one invite, its only element is used.
        return invites.iterator().next();
    }

    /**
     * An owner may leave only when they are the last member. The leave notice goes to the members
     * who remain, since removal happens first.
     */
    private static int teamLeave(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamleave")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (data.isTeamOwner(team.get(), player.m_20148_()) && data.getTeamMemberIds(team.get()).size() > 1) {
            fail(player, "Transfer ownership before leaving your team.");
            return 0;
        }
        data.removeFromTeam(player.m_20148_());
        success(player, "You left team '" + team.get() + "'.");
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(player.m_36316_().getName() + " left the team.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Checks in order: the caller is in a team, can manage it, the target is not the owner, and
     * the target is in the same team. The owner check comes first, so naming another team's owner
     * also gets the owner message.
     */
    private static int teamKick(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamkick")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canManageTeam(team.get(), player.m_20148_())) {
            fail(player, "Only the team owner or officers can kick members.");
            return 0;
        }
        if (data.isTeamOwner(team.get(), target.m_20148_())) {
            fail(player, "You cannot kick the team owner.");
            return 0;
        }
        if (!team.equals(data.getTeamName(target.m_20148_()))) {
            fail(player, target.m_36316_().getName() + " is not in your team.");
            return 0;
        }
        data.removeFromTeam(target.m_20148_());
        fail(target, "You were kicked from team '" + team.get() + "'.");
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was kicked from the team.").m_130940_(ChatFormatting.RED));
        return 1;
    }

    /**
     * Only the owner may promote. promoteTeamMember returns the new rank, or empty when the member
     * is already at the top.
     */
    private static int teamPromote(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteampromote")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) {
            fail(player, "Only the Monarch can promote team members.");
            return 0;
        }
        if (!team.equals(data.getTeamName(target.m_20148_()))) {
            fail(player, target.m_36316_().getName() + " is not in your team.");
            return 0;
        }
        Optional<AirosCommandsData.TeamRank> rank = data.promoteTeamMember(team.get(), target.m_20148_());
        if (rank.isEmpty()) {
            fail(player, "That player cannot be promoted further.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was promoted to " + rank.get().displayName() + ".").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Only the owner may demote. An empty result means the member cannot go lower.
     */
    private static int teamDemote(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamdemote")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) {
            fail(player, "Only the Monarch can demote team members.");
            return 0;
        }
        if (!team.equals(data.getTeamName(target.m_20148_()))) {
            fail(player, target.m_36316_().getName() + " is not in your team.");
            return 0;
        }
        Optional<AirosCommandsData.TeamRank> rank = data.demoteTeamMember(team.get(), target.m_20148_());
        if (rank.isEmpty()) {
            fail(player, "That player cannot be demoted.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was demoted to " + rank.get().displayName() + ".").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /*
     * Command handlers for teams and team wars. Each handler returns 0 on any rejection and a positive
     * count on success. checkEnabled always runs first, so a disabled command stops before any data is
     * read or changed.
     */
    // ---------------------------------------------------------------------
    // Team
    // ---------------------------------------------------------------------

    private static int teamTransfer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        // Owner only, and the target must be in the same team. setTeamOwner does the change, and
        // the whole team is told.
        if (!checkEnabled(source, "airoteamtransfer")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) { fail(player, "Only the team owner can transfer ownership."); return 0; }
        if (!team.equals(data.getTeamName(target.m_20148_()))) { fail(player, target.m_36316_().getName() + " is not in your team."); return 0; }
        data.setTeamOwner(team.get(), target);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " is now the team owner.").m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * Also works for non-player sources: the player lookup is wrapped so a failure leaves player
     * null. With no team name, the caller's own team is used, and a caller with no team gets "Team
     * not found."
     */
    private static int teamInfo(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteaminfo")) return 0;
        ServerPlayer player = null;
        try { player = source.m_81375_(); } catch (Exception ignored) {}
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        String team = teamName == null && player != null ? data.getTeamName(player.m_20148_()).orElse(null) : AirosCommandsData.normalizeTeamName(teamName == null ? "" : teamName);
        if (team == null || !data.teamExists(team)) { source.m_81352_(Component.m_237113_("Team not found.")); return 0; }
        AirosCommandsData.TeamInfo info = data.getTeamInfo(team).orElse(null);
        if (info == null) { source.m_81352_(Component.m_237113_("Team not found.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Team '" + info.name() + "' | Monarch: " + info.ownerName() + " | members: " + info.memberCount() + " | Mavens: " + info.officerCount() + " | friendly fire: " + info.friendlyFire() + " | color: " + info.color()).m_130940_(ChatFormatting.AQUA), false);
        Set<String> wars = data.getActiveWars(info.name());
        // Active wars and the team home are printed only when present.
        if (!wars.isEmpty()) source.m_288197_(() -> Component.m_237113_("Active wars: " + String.join(", ", wars)).m_130940_(ChatFormatting.RED), false);
        if (info.hasHome()) source.m_288197_(() -> Component.m_237113_("Team home: " + info.homeText()).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Lists every team name, sorted case-insensitively, and returns how many there are.
     */
    private static int teamList(CommandSourceStack source) {
        if (!checkEnabled(source, "airoteamlist")) return 0;
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getTeamNames());
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) { source.m_81352_(Component.m_237113_("No teams exist yet.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Teams: " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        return names.size();
    }

    /**
     * Lists the names of the caller's team members, sorted, and returns the count.
     */
    private static int teamMembers(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteammembers")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        List<String> members = new ArrayList<>(data.getTeamMemberNames(team.get()));
        members.sort(String::compareToIgnoreCase);
        player.m_213846_(Component.m_237113_("Team members: " + String.join(", ", members)).m_130940_(ChatFormatting.AQUA));
        return members.size();
    }

    /**
     * Delivered only to online members of the caller's team, the sender included.
     */
    private static int teamChat(CommandSourceStack source, String message) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamchat")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        Component component = Component.m_237113_("[Team] " + player.m_36316_().getName() + ": " + message).m_130940_(ChatFormatting.LIGHT_PURPLE);
        broadcastToTeam(source.m_81377_(), data, team.get(), component);
        return 1;
    }

    /**
     * Same flow as goHome, with the team's home as a fixed destination and the "airoteamhome"
     * delay and cooldown.
     */
    private static int teamHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamhome")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "airoteamhome")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        Optional<AirosCommandsData.SavedLocation> home = data.getTeamHome(team.get());
        if (home.isEmpty()) { fail(player, "Your team does not have a home set."); return 0; }
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "airoteamhome", "Teleporting to team home in %s...");
        applyCooldown(source.m_81377_(), player, "airoteamhome");
        return 1;
    }

    /**
     * canManageTeam decides who may set it; the home is the caller's current position.
     */
    private static int teamSetHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamsethome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can set team home."); return 0; }
        data.setTeamHome(team.get(), AirosCommandsData.SavedLocation.fromPlayer(player));
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team home was set by " + player.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /**
     * Passes null to setTeamHome to clear the home.
     */
    private static int teamDelHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamdelhome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can delete team home."); return 0; }
        data.setTeamHome(team.get(), null);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team home was deleted.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Reached from both /airo team friendlyfire and /airo team pvp. onLivingHurt reads the flag on
     * every player hit.
     */
    private static int teamFriendlyFire(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamfriendlyfire")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can change friendly fire."); return 0; }
        data.setTeamFriendlyFire(team.get(), enabled);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team friendly fire is now " + enabled + ".").m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * The colour is only lower-cased here; whether it is a valid colour is left to setTeamColor.
     */
    private static int teamColor(CommandSourceStack source, String color) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamcolor")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can change color."); return 0; }
        String normalized = color.toLowerCase(Locale.ROOT);
        data.setTeamColor(team.get(), normalized);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team color changed to " + normalized + ".").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    /**
     * TeamRank.fromString turns the text into a rank. MONARCH is refused, so ownership changes
     * only through transfer.
     */
    private static int teamRank(CommandSourceStack source, ServerPlayer target, String rankName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamrank")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) { fail(player, "Only the Monarch can set ranks directly."); return 0; }
        if (!team.equals(data.getTeamName(target.m_20148_()))) { fail(player, target.m_36316_().getName() + " is not in your team."); return 0; }
        AirosCommandsData.TeamRank rank = AirosCommandsData.TeamRank.fromString(rankName);
        if (rank == AirosCommandsData.TeamRank.MONARCH) { fail(player, "Use /airo team transfer <player> to transfer Monarch."); return 0; }
        if (!data.setTeamRank(team.get(), target.m_20148_(), rank)) { fail(player, "Could not set rank."); return 0; }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " is now " + rank.displayName() + ".").m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * Admin-only through the tree. It deletes a team by normalised name, whoever owns it.
     */
    private static int teamAdminDisband(CommandSourceStack source, String teamName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).deleteTeam(team)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Disbanded team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // The owner's rename from the Settings section: the admin rename of the owner's own team.
    private static int teamRename(CommandSourceStack source, String newName) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty() || !data.isTeamOwner(team.get(), player.m_20148_())) { fail(player, "Only the team owner can rename the team."); return 0; }
        // Goes through teamAdminRename, so the airoteamadmin switch applies to owners too, and
        // faction references follow the rename.
        return teamAdminRename(source, team.get(), newName);
    }

    /**
     * After a successful rename, AirosFactionData rewrites its stored references from the old name
     * to the new one.
     */
    private static int teamAdminRename(CommandSourceStack source, String oldName, String newName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String oldTeam = AirosCommandsData.normalizeTeamName(oldName);
        String newTeam = AirosCommandsData.normalizeTeamName(newName);
        if (!AirosCommandsData.get(source.m_81377_()).renameTeam(oldTeam, newTeam)) { source.m_81352_(Component.m_237113_("Could not rename team. Make sure the old team exists and the new name is unused.")); return 0; }
        AirosFactionData.get(source.m_81377_()).renameTeamReferences(oldTeam, newTeam);
        source.m_288197_(() -> Component.m_237113_("Renamed team '" + oldTeam + "' to '" + newTeam + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * adminAddToTeam returns false when the team does not exist, which is the only refusal
     * reported.
     */
    private static int teamAdminAdd(CommandSourceStack source, ServerPlayer target, String teamName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).adminAddToTeam(target, team)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        target.m_213846_(Component.m_237113_("You were added to team '" + team + "' by an admin.").m_130940_(ChatFormatting.AQUA));
        source.m_288197_(() -> Component.m_237113_("Added " + target.m_36316_().getName() + " to team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * removeFromTeam returns false when the player is in no team.
     */
    private static int teamAdminRemove(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        if (!AirosCommandsData.get(source.m_81377_()).removeFromTeam(target.m_20148_())) { source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " is not in a team.")); return 0; }
        target.m_213846_(Component.m_237113_("You were removed from your team by an admin.").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> Component.m_237113_("Removed " + target.m_36316_().getName() + " from their team.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sets the owner without the membership check that teamTransfer makes.
     */
    private static int teamAdminSetOwner(CommandSourceStack source, String teamName, ServerPlayer target) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).setTeamOwner(team, target)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + " as owner of team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Changes friendly fire for any team by name, without a rank check.
     */
    private static int teamAdminFriendlyFire(CommandSourceStack source, String teamName, boolean enabled) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).setTeamFriendlyFire(team, enabled)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Set team '" + team + "' friendly fire to " + enabled + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Needs a player source, because the home is that admin's current position.
     */
    private static int teamAdminSetHome(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        ServerPlayer player = source.m_81375_();
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).setTeamHome(team, AirosCommandsData.SavedLocation.fromPlayer(player))) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Set home for team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ---------------------------------------------------------------------
    // Team Wars
    // ---------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> warCommands() {
        // Bare /war and /war help show help. list and requests are two names for one handler.
        // status takes an optional team.
        return Commands.m_82127_("war")
                .executes(ctx -> warHelp(ctx.getSource()))
                .then(Commands.m_82127_("help")
                        .executes(ctx -> warHelp(ctx.getSource())))
                .then(Commands.m_82127_("request")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(ctx -> warRequest(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(ctx -> warAccept(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.m_82127_("deny")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(ctx -> warDeny(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> warList(ctx.getSource())))
                .then(Commands.m_82127_("requests")
                        .executes(ctx -> warList(ctx.getSource())))
                .then(Commands.m_82127_("cancel")
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(ctx -> warCancel(ctx.getSource(), StringArgumentType.getString(ctx, "team")))))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> warStatus(ctx.getSource(), null))
                        .then(Commands.m_82129_("team", StringArgumentType.word())
                                .executes(ctx -> warStatus(ctx.getSource(), StringArgumentType.getString(ctx, "team")))));
    }

    /**
     * Fixed help text under the "war" switch.
     */
    private static int warHelp(CommandSourceStack source) {
        if (!checkEnabled(source, "war")) return 0;
        source.m_288197_(() -> Component.m_237113_("Team War commands: /war request <team>, /war accept <team>, /war deny <team>, /war list, /war cancel <team>, /war status [team].").m_130940_(ChatFormatting.RED), false);
        source.m_288197_(() -> Component.m_237113_("Only Monarch and Maven can request, accept, deny, or cancel wars. Open the Team GUI with '-' to view war tools.").m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * The cooldown is charged only after requestWar accepts. The target team's war decision makers
     * who are online get clickable accept and deny buttons.
     */
    private static int warRequest(CommandSourceStack source, String targetTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warrequest")) return 0;
        ServerPlayer player = source.m_81375_();
        if (!checkCooldown(source.m_81377_(), player, "warrequest")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) { fail(player, "Only Monarch and Maven can request wars."); return 0; }

        String targetTeam = AirosCommandsData.normalizeTeamName(targetTeamName);
        if (!data.teamExists(targetTeam)) { fail(player, "Team '" + targetTeam + "' does not exist."); return 0; }
        if (!data.requestWar(ownTeam.get(), targetTeam, player.m_36316_().getName())) { fail(player, "Could not send war request. A request/war may already exist, or the request list is full."); return 0; }

        applyCooldown(source.m_81377_(), player, "warrequest");
        success(player, "War request sent to team '" + targetTeam + "'.");
        notifyWarDecisionMakers(source.m_81377_(), data, ownTeam.get(), targetTeam, player.m_36316_().getName());
        return 1;
    }

    /**
     * canLeadTeamWar decides who may accept. The announcement goes to both teams' online members.
     */
    private static int warAccept(CommandSourceStack source, String requestingTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "waraccept")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can accept wars.");
            return 0;
        }
        String requestingTeam = AirosCommandsData.normalizeTeamName(requestingTeamName);
        if (!data.acceptWar(ownTeam.get(), requestingTeam)) {
            fail(player, "No incoming war request from '" + requestingTeam + "'.");
            return 0;
        }
        Component message = Component.m_237113_(
                "WAR STARTED: " + ownTeam.get() + " accepted " + requestingTeam + "'s war request!"
        ).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
        broadcastToTeam(source.m_81377_(), data, ownTeam.get(), message);
        broadcastToTeam(source.m_81377_(), data, requestingTeam, message);
        return 1;
    }

    /**
     * Only the requesting team is told about the denial; the caller gets their own confirmation.
     */
    private static int warDeny(CommandSourceStack source, String requestingTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "wardeny")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can deny wars.");
            return 0;
        }
        String requestingTeam = AirosCommandsData.normalizeTeamName(requestingTeamName);
        if (!data.denyWar(ownTeam.get(), requestingTeam)) {
            fail(player, "No incoming war request from '" + requestingTeam + "'.");
            return 0;
        }
        success(player, "Denied war request from '" + requestingTeam + "'.");
        broadcastToTeam(source.m_81377_(), data, requestingTeam,
                Component.m_237113_("Team '" + ownTeam.get() + "' denied your war request.")
                        .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    /**
     * Cancels the caller team's outgoing request to the named team. The other team is not told.
     */
    private static int warCancel(CommandSourceStack source, String targetTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warcancel")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) {
            fail(player, "Only Monarch and Maven can cancel war requests.");
            return 0;
        }
        String targetTeam = AirosCommandsData.normalizeTeamName(targetTeamName);
        if (!data.cancelWarRequest(ownTeam.get(), targetTeam)) {
            fail(player, "No outgoing war request to '" + targetTeam + "'.");
            return 0;
        }
        success(player, "Cancelled war request to '" + targetTeam + "'.");
        return 1;
    }

    /**
     * Incoming lines get [ACCEPT] and [DENY] buttons that run /war accept or /war deny with the
     * requesting team when clicked. The return value is incoming plus outgoing.
     */
    private static int warList(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "warlist")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        List<AirosCommandsData.WarRequestInfo> incoming = data.getIncomingWarRequests(ownTeam.get());
        List<AirosCommandsData.WarRequestInfo> outgoing = data.getOutgoingWarRequests(ownTeam.get());
        player.m_213846_(Component.m_237113_("War requests for team '" + ownTeam.get() + "':").m_130940_(ChatFormatting.RED));
        if (incoming.isEmpty()) player.m_213846_(Component.m_237113_("Incoming: none").m_130940_(ChatFormatting.GRAY));
        for (AirosCommandsData.WarRequestInfo request : incoming) {
            MutableComponent accept = Component.m_237113_("[ACCEPT]").m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war accept " + request.fromTeam())));
            MutableComponent deny = Component.m_237113_("[DENY]").m_130938_(style -> style.m_131140_(ChatFormatting.RED).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war deny " + request.fromTeam())));
            player.m_213846_(Component.m_237113_("Incoming from " + request.fromTeam() + " by " + request.requesterName() + " (" + request.ageSeconds() + "s ago) ").m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(deny));
        }
        if (outgoing.isEmpty()) player.m_213846_(Component.m_237113_("Outgoing: none").m_130940_(ChatFormatting.GRAY));
        for (AirosCommandsData.WarRequestInfo request : outgoing) {
            player.m_213846_(Component.m_237113_("Outgoing to " + request.toTeam() + " (" + request.ageSeconds() + "s ago)").m_130940_(ChatFormatting.YELLOW));
        }
        return incoming.size() + outgoing.size();
    }

    /**
     * With a team named, it reports war or peace with that team; otherwise it lists all active
     * wars and returns how many there are.
     */
    private static int warStatus(CommandSourceStack source, String otherTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warstatus")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) {
            fail(player, "You are not in a team.");
            return 0;
        }
        if (otherTeamName != null) {
            String other = AirosCommandsData.normalizeTeamName(otherTeamName);
            player.m_213846_(Component.m_237113_("War status with " + other + ": " + (data.isAtWar(ownTeam.get(), other) ? "ACTIVE WAR" : "not at war")).m_130940_(data.isAtWar(ownTeam.get(), other) ? ChatFormatting.RED : ChatFormatting.GREEN));
            return 1;
        }
        Set<String> wars = data.getActiveWars(ownTeam.get());
        player.m_213846_(Component.m_237113_(wars.isEmpty() ? "Your team has no active wars." : "Active wars: " + String.join(", ", wars)).m_130940_(wars.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED));
        return wars.size();
    }

    /**
     * Each online decision maker gets the request line with hover-labelled buttons and a pointer
     * to the team GUI. Offline ones are skipped without a record.
     */
    private static void notifyWarDecisionMakers(MinecraftServer server, AirosCommandsData data, String fromTeam, String toTeam, String requesterName) {
        MutableComponent accept = Component.m_237113_("[ACCEPT]").m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war accept " + fromTeam)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Accept war from " + fromTeam))));
        MutableComponent deny = Component.m_237113_("[DENY]").m_130938_(style -> style.m_131140_(ChatFormatting.RED).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war deny " + fromTeam)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Deny war from " + fromTeam))));
        for (UUID id : data.getTeamWarDecisionMakers(toTeam)) {
            ServerPlayer online = server.m_6846_().m_11259_(id);
            if (online != null) {
                online.m_213846_(Component.m_237113_("Team '" + fromTeam + "' requested war with your team. Requested by " + requesterName + ". ").m_130940_(ChatFormatting.RED).m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(deny));
                online.m_213846_(Component.m_237113_("Open the Airo Team GUI with '-' and use the War Requests button to review requests.").m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    /**
     * Sends only to online members; offline members miss the message.
     */
    private static void broadcastToTeam(MinecraftServer server, AirosCommandsData data, String team, Component message) {
        for (UUID id : data.getTeamMemberIds(team)) {
            ServerPlayer online = server.m_6846_().m_11259_(id);
            if (online != null) online.m_213846_(message);
        }
    }

    /**
     * Sends the target two lines: the request with clickable [ACCEPT] and [DENY] buttons that run
     * /tpaccept and /tpdeny, then the expiry notice from the config. The /rescue wording takes
     * priority over the mode.
     */
    private static void sendTpaMessage(ServerPlayer target, ServerPlayer requester, TpaMode mode, String command) {
        String message;
        if ("rescue".equals(command)) {
            message = requester.m_36316_().getName() + " is asking you to rescue/teleport to them. ";
        } else {
            message = mode == TpaMode.REQUESTER_TO_TARGET
                    ? requester.m_36316_().getName() + " wants to teleport to you. "
                    : requester.m_36316_().getName() + " wants you to teleport to them. ";
        }
        MutableComponent accept = Component.m_237113_("[ACCEPT]")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Accept the teleport request"))));

        MutableComponent deny = Component.m_237113_("[DENY]")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Deny the teleport request"))));

        target.m_213846_(
                Component.m_237113_(message)
                        .m_7220_(accept)
                        .m_7220_(Component.m_237113_(" "))
                        .m_7220_(deny)
        );

        target.m_213846_(Component.m_237113_(
                "This request expires in " + AirosCommandsConfig.tpaExpireSeconds + " seconds. Use /tpatoggle to block requests."
        ).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Replaces any pending teleport of the player. The delay is delaySeconds(command) * 20 ticks.
     * The message shows "now" for 0, or whole seconds otherwise: 3 seconds gives 60 ticks and "3
     * seconds". The format string must hold exactly one %s.
     */
    private static void scheduleTeleport(
            ServerPlayer player,
            TeleportDestination destination,
            String command,
            String messageFormat
    ) {
        int delayTicks = secondsToTicks(AirosCommandsConfig.delaySeconds(command));
        PENDING_TELEPORTS.put(player.m_20148_(), new PendingTeleport(destination, delayTicks, command));
        String timeText = delayTicks == 0 ? "now" : (delayTicks / 20) + " seconds";
        player.m_213846_(Component.m_237113_(String.format(messageFormat, timeText)).m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Called by AirosAtlasAdminTeleportPacket: a delayed teleport to a fixed place, under the
     * switch, cooldown and delay of key and reported by /teleportstatus like the other commands'
     * teleports.
     */
    public static void scheduleAtlasTravel(ServerPlayer player, AirosCommandsData.SavedLocation target, String key) {
        // Refusals are reported to the player's own command source, and this method then returns
        // without any result to its caller.
        if (!checkEnabled(player.m_20203_(), key) || !checkCooldown(player.m_20194_(), player, key)) return;
        scheduleTeleport(player, TeleportDestination.fixed(target), key, "Atlas travel in %s...");
        applyCooldown(player.m_20194_(), player, key);
    }

    /**
     * Counts down every pending teleport each tick and runs those that reach zero. The entry is
     * removed first, so an offline player or a failed destination is never retried. Before moving,
     * the current position is saved as the /back location.
     */
    private static void tickTeleportTimers(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingTeleport>> iterator = PENDING_TELEPORTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = iterator.next();
            PendingTeleport pending = entry.getValue();
            pending.ticksLeft--;
            if (pending.ticksLeft > 0) continue;
            iterator.remove();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) continue;
            ResolvedTeleport resolved = pending.destination().resolve(server);
            if (resolved == null) {
                fail(player, "Teleport failed because the destination is no longer available.");
                continue;
            }
            AirosCommandsData.get(server).setLastBackLocation(player.m_20148_(), AirosCommandsData.SavedLocation.fromPlayer(player));
            player.m_8999_(resolved.level(), resolved.x(), resolved.y(), resolved.z(), resolved.yRot(), resolved.xRot());
            success(player, "Teleported.");
        }
    }

    /**
     * Counts down every request each tick. An expired one is removed, and both sides are told if
     * they are online.
     */
    private static void tickTpaRequests(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingTpaRequest>> iterator = PENDING_TPA_REQUESTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTpaRequest> entry = iterator.next();
            PendingTpaRequest request = entry.getValue();
            request.ticksLeft--;
            if (request.ticksLeft > 0) continue;
            iterator.remove();
            ServerPlayer requester = server.m_6846_().m_11259_(request.requesterId());
            if (requester != null) fail(requester, "Your teleport request expired.");
            ServerPlayer target = server.m_6846_().m_11259_(entry.getKey());
            if (target != null) fail(target, "The teleport request from " + request.requesterName() + " expired.");
        }
    }

    /**
     * Only switches are checked here; a refusal is sent to the source as an error with the command
     * name.
     */
    private static boolean checkEnabled(CommandSourceStack source, String command) {
        if (AirosCommandsConfig.isEnabled(command)) {
            return true;
        }
        source.m_81352_(Component.m_237113_("/" + command + " is disabled in the Airo's Commands+ config."));
        return false;
    }

    /**
     * Passes for a player with no entries, or with an entry at or before now. Otherwise it fails
     * with the time left rounded up: 21 ticks left shows as 2 seconds.
     */
    private static boolean checkCooldown(MinecraftServer server, ServerPlayer player, String command) {
        long now = server.m_129921_();
        Map<String, Long> cooldowns = COOLDOWN_UNTIL_TICK.getOrDefault(player.m_20148_(), Map.of());
        long until = cooldowns.getOrDefault(command, 0L);
        if (until <= now) {
            return true;
        }
        // Round the remaining ticks up to whole seconds.
        long secondsLeft = Math.max(1L, (until - now + 19L) / 20L);
        fail(player, "You must wait " + secondsLeft + " seconds before using /" + command + " again.");
        return false;
    }

    /**
     * A cooldown of 0 or less stores nothing. Otherwise the end tick is now + seconds * 20, so 30
     * seconds at tick 5000 gives 5600.
     */
    private static void applyCooldown(MinecraftServer server, ServerPlayer player, String command) {
        int seconds = AirosCommandsConfig.cooldownSeconds(command);
        if (seconds <= 0) {
            return;
        }
        COOLDOWN_UNTIL_TICK
                .computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>())
                .put(command, (long) server.m_129921_() + secondsToTicks(seconds));
    }

    /**
     * Negative input counts as 0; 3 seconds gives 60 ticks.
     */
    private static int secondsToTicks(int seconds) {
        return Math.max(0, seconds) * 20;
    }

    /**
     * Rejects columns outside the world border, calls m_6325_ with the chunk coordinates (x >> 4,
     * z >> 4; x = -17 gives -2), takes the MOTION_BLOCKING_NO_LEAVES height, and accepts that one
     * position only if isSafeStandingSpot does. No search is made above or below it.
     */
    private static BlockPos findSafeSurface(ServerLevel level, int x, int z) {
        if (!level.m_6857_().m_61937_(new BlockPos(x, level.m_141937_(), z))) {
            return null;
        }

        level.m_6325_(x >> 4, z >> 4);

        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos candidate = new BlockPos(x, y, z);
        return isSafeStandingSpot(level, candidate) ? candidate : null;
    }

    /**
     * All five tests must pass: the block below passes m_280555_ and its m_6425_ state passes
     * m_76178_, the feet and head positions pass m_46859_, and the feet's m_6425_ state passes
     * m_76178_.
     */
    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockState belowState = level.m_8055_(below);

        if (!belowState.m_280555_()) return false;
        if (!level.m_6425_(below).m_76178_()) return false;
        if (!level.m_46859_(feet)) return false;
        if (!level.m_46859_(feet.m_7494_())) return false;
        return level.m_6425_(feet).m_76178_();
    }

    /**
     * Immediate. An unknown dimension falls back to the level from m_129783_ at the same
     * coordinates. It does not record a /back location.
     */
    private static void teleportToSaved(ServerPlayer player, AirosCommandsData.SavedLocation location) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        ServerLevel level = server.m_129880_(location.dimensionKey());
        if (level == null) {
            level = server.m_129783_();
        }

        player.m_8999_(level, location.x(), location.y(), location.z(), location.yRot(), location.xRot());
    }

    /**
     * Sends a coloured title, then each non-blank semicolon-separated piece, trimmed, in yellow.
     */
    private static void sendTextLines(ServerPlayer player, String title, String text, ChatFormatting color) {
        player.m_213846_(Component.m_237113_(title).m_130940_(color));
        for (String line : text.split(";")) {
            if (!line.isBlank()) {
                player.m_213846_(Component.m_237113_(line.trim()).m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    /**
     * success and fail only pick the colour, green or red; both send a plain chat line to the
     * player.
     */
    private static void success(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GREEN));
    }

    private static void fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * Per-player step for tickTimedMap. It receives the current tick so it can gate its own work.
     */
    @FunctionalInterface
    private interface PlayerPrankTick {
        void accept(ServerPlayer player, long tick);
    }

    /**
     * Either a fixed place (followPlayerId is null) or a player to follow; in the follow case,
     * resolve ignores the stored position. It turns into a concrete level and position only when
     * the teleport fires.
     */
    private record TeleportDestination(
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            float yRot,
            float xRot,
            UUID followPlayerId
    ) {
        private static TeleportDestination fixed(AirosCommandsData.SavedLocation location) {
            return new TeleportDestination(location.dimensionKey(), location.x(), location.y(), location.z(), location.yRot(), location.xRot(), null);
        }

        private static TeleportDestination followPlayer(UUID playerId) {
            // The level key and zeros here are filler values that resolve never reads when
            // followPlayerId is set.
            return new TeleportDestination(Level.f_46428_, 0.0D, 0.0D, 0.0D, 0.0F, 0.0F, playerId);
        }

        /**
         * Returns null when the followed player is offline or the fixed dimension has no level on
         * this server. tickTeleportTimers reports that as an unavailable destination.
         */
        private ResolvedTeleport resolve(MinecraftServer server) {
            if (followPlayerId != null) {
                ServerPlayer target = server.m_6846_().m_11259_(followPlayerId);
                if (target == null) return null;
                return new ResolvedTeleport(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());
            }
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return null;
            return new ResolvedTeleport(level, x, y, z, yRot, xRot);
        }
    }

    /**
     * The concrete target handed to the player teleport in tickTeleportTimers.
     */
    private record ResolvedTeleport(
            ServerLevel level,
            double x,
            double y,
            double z,
            float yRot,
            float xRot
    ) {
    }
}
