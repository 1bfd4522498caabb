package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * RegisterCommandsEvent is posted on the FORGE bus. A subscriber on the mod bus would never
 * receive it.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {

    /**
     * REQUESTER_TO_TARGET is used by /tpa. TARGET_TO_REQUESTER is used by /tpahere and /rescue,
     * which differ only in the command string passed along.
     */
    private enum TpaMode {
        REQUESTER_TO_TARGET,
        TARGET_TO_REQUESTER
    }

    // A teleport waiting out its delay before it runs.
    private static final class PendingTeleport {
        private final TeleportDestination destination;
        private final String command;
        /**
         * Only the countdown is non-final, so an entry can be ticked down in place without
         * replacing its map entry. The enclosing class can reach this private field directly.
         */
        private int ticksLeft;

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

    // A teleport request waiting for the target to accept or deny it.
    private static final class PendingTpaRequest {
        private final UUID requesterId;
        private final String requesterName;
        private final TpaMode mode;
        private final String command;
        /**
         * As with PendingTeleport, the countdown is the only field that changes after
         * construction.
         */
        private int ticksLeft;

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

    private record PumpkinPrankState(long endTick, ItemStack oldHelmet) {}

    /**
     * BlockPos carries no level, so the dimension key is stored with it to act on the right world
     * later.
     */
    private record TemporaryBlockPrank(ResourceKey<Level> dimension, BlockPos pos, BlockState oldState,
            BlockState placedState, long removeTick) {}

    /**
     * endTick is fixed at creation, and only the sound-schedule fields change afterwards.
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
     * The map is keyed by player UUID, so each player holds at most one pending teleport. Putting
     * a new one replaces the earlier entry rather than queuing behind it.
     */
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    /**
     * There is at most one pending request per UUID key, and a second request under the same key
     * overwrites the first.
     */
    private static final Map<UUID, PendingTpaRequest> PENDING_TPA_REQUESTS = new HashMap<>();
    /**
     * The outer key is the player and the inner key a command string, so each command keeps its
     * own value per player. Removing the outer entry clears every command for that player at once.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> BACK_CONFIRM_UNTIL_TICK = new HashMap<>();
    /**
     * Both maps hold at most one saved location per player UUID, and a later put replaces the
     * earlier location.
     */
    private static final Map<UUID, AirosCommandsData.SavedLocation> FROZEN_POSITIONS = new HashMap<>();
    private static final Map<UUID, AirosCommandsData.SavedLocation> AFK_POSITIONS = new HashMap<>();
    private static final Map<UUID, IntimidationState> INTIMIDATION_STATES = new HashMap<>();
    /**
     * Each of these three maps holds one long per player UUID. Putting a value again replaces the
     * earlier one rather than adding to it.
     */
    private static final Map<UUID, Long> SPIN_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> STUMBLE_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, Long> REVERSE_UNTIL_TICK = new HashMap<>();
    private static final Map<UUID, PumpkinPrankState> PUMPKIN_PRANKS = new HashMap<>();
    /**
     * This is a list rather than a map keyed by player, so several temporary blocks can be tracked
     * at once, including more than one for the same player.
     */
    private static final List<TemporaryBlockPrank> TEMPORARY_PRANK_BLOCKS = new ArrayList<>();
    /**
     * Being a set, adding the same mob UUID twice has no effect, and removing an absent one is
     * harmless.
     */
    private static final Set<UUID> PRANK_MOB_IDS = new HashSet<>();
    /**
     * This is a single unseeded generator shared by every caller, so results differ from run to
     * run.
     */
    private static final Random RANDOM = new Random();
    /**
     * SimpleDateFormat holds mutable formatting state and is not thread-safe. This single instance
     * is shared, so it must only be used from one thread at a time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * This is one counter for the whole server, not one per player, and it lives as long as the
     * class stays loaded.
     */
    private static int itemBlacklistScanTicks = 0;
    /**
     * LinkedHashMap keeps insertion order, so queued players come out oldest first. Putting a UUID
     * that is already present updates its value without moving it to the back.
     */
    private static final Map<UUID, Integer> RANDOM_SPAWN_QUEUE = new LinkedHashMap<>();
    /**
     * Like the scan counter, this throttle is shared by every queued player rather than kept per
     * player.
     */
    private static int randomSpawnThrottle = 0;
    private static final int RANDOM_SPAWN_RADIUS = 10000;
    private static final int RANDOM_SPAWN_MAX_ATTEMPTS = 12;

    /**
     * Forge posts RegisterCommandsEvent each time the server builds its command tree, which
     * includes server start and a data pack reload. Everything here must therefore be safe to run
     * more than once, and it should only describe commands, never touch player state. The method
     * is static because a class-level subscriber registers only static handlers.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Registering a literal that already exists on the root merges its children into the
        // existing node instead of replacing it. Two registrations of one name combine into a
        // single tree.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Bare /sethome, /delhome and /home all fall back to the name "home". Keeping the three
        // defaults identical is what lets the bare forms act on the same entry.
        dispatcher.register(Commands.m_82127_("sethome")
                .executes(context -> setHome(context.getSource(), "home"))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> setHome(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("delhome")
                .executes(context -> deleteHome(context.getSource(), "home"))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> deleteHome(context.getSource(), StringArgumentType.getString(context, "name")))));

        // When the next word matches a literal child, Brigadier tries only that literal and skips
        // the "name" argument. So a home called set, rename, limit, invite or public cannot be
        // reached with /home <name>, and /home set with nothing after it fails instead of falling
        // through to a home of that name. "set" has no executes of its own, so the default-name
        // form exists only as bare /sethome.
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

        dispatcher.register(Commands.m_82127_("homes")
                .executes(context -> listHomes(context.getSource())));

        dispatcher.register(Commands.m_82127_("publichomes")
                .executes(context -> publicHomes(context.getSource()))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> publicHomesOf(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // The owner is resolved through EntityArgument, so it has to be present on the server when
        // the command runs. The home name is a single word.
        dispatcher.register(Commands.m_82127_("visit")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("home", StringArgumentType.word())
                                .executes(context -> visitHome(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "home"))))));

        // No bare form is registered, so /warp needs a name and a single word is all it takes.
        dispatcher.register(Commands.m_82127_("warp")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> goWarp(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("warps")
                .executes(context -> listWarps(context.getSource())));

        // requires() hides the node from any source that fails isAdmin. Such a source can neither
        // run it nor sees it in the command tree sent to its client.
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

        // /randomspawn takes no arguments, while the commands that edit the named entries are
        // gated by isAdmin.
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

        dispatcher.register(Commands.m_82127_("spawn")
                .executes(context -> goSpawn(context.getSource())));

        dispatcher.register(Commands.m_82127_("setspawn")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setSpawn(context.getSource())));

        dispatcher.register(Commands.m_82127_("spawnpoint")
                .executes(context -> goSpawnPoint(context.getSource())));

        // The root has no requirement, so any player may run the plain form. Only the "set" child
        // is gated by isAdmin, and a source failing the check is not offered "set" at all.
        dispatcher.register(Commands.m_82127_("servermobfarm")
                .executes(context -> goServerMobFarm(context.getSource()))
                .then(Commands.m_82127_("set").requires(AirosCommandEvents::isAdmin)
                        .executes(context -> setServerMobFarm(context.getSource()))));

        dispatcher.register(Commands.m_82127_("hub")
                .executes(context -> goHub(context.getSource())));

        dispatcher.register(Commands.m_82127_("sethub")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setHub(context.getSource())));

        dispatcher.register(Commands.m_82127_("spawninfo")
                .executes(context -> spawnInfo(context.getSource())));

        dispatcher.register(Commands.m_82127_("hubinfo")
                .executes(context -> hubInfo(context.getSource())));

        // The whole root is gated by isAdmin, and setspawn is its only child, so bare /firstjoin
        // does nothing.
        dispatcher.register(Commands.m_82127_("firstjoin")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82127_("setspawn")
                        .executes(context -> firstJoinSetSpawn(context.getSource()))));

        dispatcher.register(Commands.m_82127_("tutorial")
                .executes(context -> goTutorial(context.getSource())));

        dispatcher.register(Commands.m_82127_("settutorial")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> setTutorial(context.getSource())));

        dispatcher.register(Commands.m_82127_("rules")
                .executes(context -> showRules(context.getSource())));

        dispatcher.register(Commands.m_82127_("motd")
                .executes(context -> showMotd(context.getSource())));

        // /tpa, /tpahere and /rescue all go through requestTeleport. The mode and the command
        // string are the only things that tell them apart.
        dispatcher.register(Commands.m_82127_("tpa")
                .then(Commands.m_82129_("playername", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "playername"), TpaMode.REQUESTER_TO_TARGET, "tpa"))));

        dispatcher.register(Commands.m_82127_("tpahere")
                .then(Commands.m_82129_("playername", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "playername"), TpaMode.TARGET_TO_REQUESTER, "tpahere"))));

        dispatcher.register(Commands.m_82127_("tpaccept")
                .executes(context -> acceptTeleport(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpdeny")
                .executes(context -> denyTeleport(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpacancel")
                .executes(context -> cancelTeleportRequest(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpatoggle")
                .executes(context -> toggleTpa(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpauto")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> trustTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpuntrust")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> untrustTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpblock")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> blockTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpunblock")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> unblockTeleport(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("tpignorelist")
                .executes(context -> teleportIgnoreList(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpstatus")
                .executes(context -> teleportStatus(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpqueue")
                .executes(context -> teleportQueue(context.getSource())));

        dispatcher.register(Commands.m_82127_("tpaall")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> tpaAll(context.getSource())));

        dispatcher.register(Commands.m_82127_("tphere")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> tpHere(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // This uses the same direction as /tpahere. Passing "rescue" instead of "tpahere" keeps
        // the request tagged with its own command string, which PendingTpaRequest stores.
        dispatcher.register(Commands.m_82127_("rescue")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> requestTeleport(context.getSource(), EntityArgument.m_91474_(context, "player"), TpaMode.TARGET_TO_REQUESTER, "rescue"))));

        // /back and /return share goBack. The string passed is the command the player actually
        // typed, so each name stays distinguishable downstream.
        dispatcher.register(Commands.m_82127_("back")
                .executes(context -> goBack(context.getSource(), "back")));

        dispatcher.register(Commands.m_82127_("return")
                .executes(context -> goBack(context.getSource(), "return")));

        dispatcher.register(Commands.m_82127_("deathpoint")
                .executes(context -> goDeathPoint(context.getSource())));

        dispatcher.register(Commands.m_82127_("lastdeath")
                .executes(context -> showLastDeath(context.getSource())));

        dispatcher.register(Commands.m_82127_("deathhistory")
                .executes(context -> deathHistory(context.getSource())));

        dispatcher.register(Commands.m_82127_("deathclear")
                .executes(context -> deathClear(context.getSource())));

        dispatcher.register(Commands.m_82127_("backconfirm")
                .executes(context -> toggleBackConfirm(context.getSource())));

        dispatcher.register(Commands.m_82127_("unstuck")
                .executes(context -> unstuck(context.getSource())));

        // /wild and /rtp are two names for one handler, told apart only by the string passed in.
        dispatcher.register(Commands.m_82127_("wild")
                .executes(context -> randomTeleport(context.getSource(), "wild")));

        dispatcher.register(Commands.m_82127_("rtp")
                .executes(context -> randomTeleport(context.getSource(), "rtp")));

        // /near and /nearby follow the same pattern, with one handler and the typed name passed
        // in.
        dispatcher.register(Commands.m_82127_("near")
                .executes(context -> near(context.getSource(), "near")));

        dispatcher.register(Commands.m_82127_("nearby")
                .executes(context -> near(context.getSource(), "nearby")));

        dispatcher.register(Commands.m_82127_("coords")
                .executes(context -> coords(context.getSource())));

        dispatcher.register(Commands.m_82127_("sendcoords")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> sendCoords(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("replycoords")
                .executes(context -> replyCoords(context.getSource())));

        dispatcher.register(Commands.m_82127_("coordshistory")
                .executes(context -> coordsHistory(context.getSource())));

        dispatcher.register(Commands.m_82127_("savecoords")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> saveCoords(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("savedcoords")
                .executes(context -> listSavedCoords(context.getSource())));

        dispatcher.register(Commands.m_82127_("delcoords")
                .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> delCoords(context.getSource(), StringArgumentType.getString(context, "name")))));

        dispatcher.register(Commands.m_82127_("sharecoords")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> shareCoords(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "name"))))));

        dispatcher.register(Commands.m_82127_("broadcastcoords")
                .executes(context -> broadcastCoords(context.getSource())));

        dispatcher.register(Commands.m_82127_("cooldowns")
                .executes(context -> showCooldowns(context.getSource())));

        dispatcher.register(Commands.m_82127_("cancelteleport")
                .executes(context -> cancelPendingTeleport(context.getSource())));

        dispatcher.register(Commands.m_82127_("teleportstatus")
                .executes(context -> pendingTeleportStatus(context.getSource())));

        // Only "toggle" is executable here, so /safeteleport on its own is an incomplete command.
        dispatcher.register(Commands.m_82127_("safeteleport")
                .then(Commands.m_82127_("toggle")
                        .executes(context -> toggleSafeTeleport(context.getSource()))));

        dispatcher.register(Commands.m_82127_("ping")
                .executes(context -> ping(context.getSource())));

        // This takes a plain word instead of an EntityArgument, so the name need not belong to an
        // entity currently loaded in the world.
        dispatcher.register(Commands.m_82127_("seen")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .executes(context -> seen(context.getSource(), StringArgumentType.getString(context, "player")))));

        // null stands for "no player argument given". heal and enderchest use the same convention,
        // so each handler must accept null as a target.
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

        // greedyString consumes the rest of the input, spaces included, so it must remain the last
        // argument in its branch. The same holds for broadcast, staffchat, toast and whisper.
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

        // The order of registration between different roots has no effect on parsing. This call
        // can move freely unless it registers a root name also used in this method, in which case
        // the two trees merge.
        AirosVanishManager.register(dispatcher);

        dispatcher.register(Commands.m_82127_("freeze")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> freeze(context.getSource(), EntityArgument.m_91474_(context, "player"), true))));

        dispatcher.register(Commands.m_82127_("unfreeze")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> freeze(context.getSource(), EntityArgument.m_91474_(context, "player"), false))));

        dispatcher.register(Commands.m_82127_("invsee")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> invSee(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("heal")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> heal(context.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> heal(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("enderchest")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> enderChest(context.getSource(), null))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> enderChest(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("smite")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> smite(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("map")
                .executes(context -> giveEmptyMaps(context.getSource())));

        dispatcher.register(Commands.m_82127_("anvil")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> anvilDrop(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("intimidate")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> intimidate(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("bee")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> beeAttack(context.getSource(), EntityArgument.m_91474_(context, "player")))));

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

        dispatcher.register(Commands.m_82127_("whisper")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                .executes(context -> prankWhisper(context.getSource(), EntityArgument.m_91474_(context, "player"), StringArgumentType.getString(context, "message"))))));

        dispatcher.register(Commands.m_82127_("prankrandom")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankRandom(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("prankall")
                .requires(AirosCommandEvents::isAdmin)
                .executes(context -> prankAll(context.getSource())));

        dispatcher.register(Commands.m_82127_("prankundo")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankUndo(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        dispatcher.register(Commands.m_82127_("prankpeace")
                .requires(AirosCommandEvents::isAdmin)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> prankPeace(context.getSource(), EntityArgument.m_91474_(context, "player")))));

        // Each call builds a fresh tree, so the two spellings never share node objects.
        dispatcher.register(itemBlacklistCommands("itemblacklist"));
        // Brigadier matches literals case-sensitively, so the capitalised spelling is a root of
        // its own. Calling the builder a second time gives that root an independent tree wired to
        // the same handlers, so any change to the builder reaches both spellings.
        dispatcher.register(itemBlacklistCommands("Itemblacklist"));

        dispatcher.register(itemPickupCommands());

        dispatcher.register(afkCommands());
        dispatcher.register(nametagCommands());
        dispatcher.register(warCommands());

        // These branches share handlers with /airo reload, setdelay and setcooldown. Argument
        // names and bounds should stay alike in both places, or one path will accept values the
        // other rejects. integer(0) rejects negative seconds at parse time, so the handlers never
        // see them, while 0 is still allowed. integer(1) means a home count below one cannot be
        // set through this command.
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

        // The /airo root has no executes of its own, so it is usable only with a sub-command.
        // help, commandlist and features carry no requirement, while the reload, playerinfo,
        // resetcooldowns, setdelay and setcooldown children each carry isAdmin.
        dispatcher.register(Commands.m_82127_("airo")
                .then(Commands.m_82127_("help").executes(context -> airoHelp(context.getSource())))
                .then(Commands.m_82127_("commandlist").executes(context -> airoCommandList(context.getSource())))
                .then(Commands.m_82127_("features").executes(context -> airoFeatureStatus(context.getSource())))
                .then(teamCommands())
                .then(AirosVanishManager.airoVanishCommands())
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


}
