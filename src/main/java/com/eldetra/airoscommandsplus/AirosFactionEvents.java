/*
 * Registers the faction chat commands and reacts to server ticks, player kills, block breaking and
 * placing, container use and name formatting, all through static Forge event handlers. Command
 * executors read team membership and wars from AirosCommandsData and faction state (alliances,
 * requests, claims, bank, power, war scores, prefixes) from AirosFactionData. Most state-changing
 * commands pass through rank first, and every reply goes through ok or fail, which send green or
 * red chat and return 1 or 0 as the command result. The tick handler drives the periodic work,
 * gated by the static last-run ticks. Break, place and container checks all funnel into
 * shouldBlockClaimEdit.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every handler is static, as the Forge bus subscription requires, and all of them listen on the
 * FORGE bus.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosFactionEvents {
    /**
     * Server tick of the last power grant. Starting at 0, the first grant happens when the counter
     * reaches 1200. It follows the same restart rule as lastNameRefreshTick.
     */
    private static long lastPowerTick = 0L;
    /**
     * Server tick of the last war-duration check. It uses the same 1200-tick cadence and restart
     * rule as lastPowerTick.
     */
    private static long lastWarDurationTick = 0L;
    /**
     * These are compared against the server tick counter. Starting from -1, the first name refresh
     * happens when the counter reaches 199. Being static, the values are shared by every server
     * started in this JVM, so a tick lower than a stored one (a later server) runs that step at once.
     */
    private static long lastNameRefreshTick = -1L;

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private AirosFactionEvents() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The command trees are rebuilt whenever the dispatcher fires this event, so the trees
        // below are the whole command surface of this class.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Only set and remove carry the permission level 2 requirement; get has none. The title is
        // a greedy string so it may contain spaces, and setPlayerTitle does the real validation.
        dispatcher.register(Commands.m_82127_("playertitle")
            .then(Commands.m_82127_("set").requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("title", StringArgumentType.greedyString()).executes(c -> setPlayerTitle(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "title"))))))
            .then(Commands.m_82127_("remove").requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> removePlayerTitle(c.getSource(), EntityArgument.m_91474_(c, "player")))))
            .then(Commands.m_82127_("get").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> getPlayerTitle(c.getSource(), EntityArgument.m_91474_(c, "player"))))));

        // The parser already limits the radius to 1..50. claimRadius clamps it again against the
        // configured maximum.
        dispatcher.register(Commands.m_82127_("claim").then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 50)).executes(c -> claimRadius(c.getSource(), IntegerArgumentType.getInteger(c, "radius")))));

        // Team arguments here are single unquoted words, so a team name that needs quoting cannot
        // be typed. Names are passed on raw, and each executor decides whether to normalize them.
        dispatcher.register(Commands.m_82127_("ally")
            .then(Commands.m_82127_("request").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> allyRequest(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("accept").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> allyAccept(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("deny").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> allyDeny(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("remove").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> allyRemove(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("list").executes(c -> allyList(c.getSource()))));

        dispatcher.register(Commands.m_82127_("relationship").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> relationship(c.getSource(), StringArgumentType.getString(c, "team")))));

        // Under score, the bare node passes null to warScore, which lists every active war. The
        // team child shows just one war.
        dispatcher.register(Commands.m_82127_("war")
            .then(Commands.m_82127_("peace").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> peaceRequest(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("peaceaccept").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> peaceAccept(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("peacedeny").then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> peaceDeny(c.getSource(), StringArgumentType.getString(c, "team")))))
            .then(Commands.m_82127_("score").executes(c -> warScore(c.getSource(), null)).then(Commands.m_82129_("team", StringArgumentType.word()).executes(c -> warScore(c.getSource(), StringArgumentType.getString(c, "team"))))));

        // The bank node runs on its own to show balances and also holds deposit and withdraw
        // children. Their amount must be at least 1, so zero and negative amounts never reach the
        // bank code.
        dispatcher.register(Commands.m_82127_("airo")
            .then(Commands.m_82127_("team")
                .then(Commands.m_82127_("power").executes(c -> teamPower(c.getSource())))
                .then(Commands.m_82127_("relations").executes(c -> teamRelations(c.getSource())))
                .then(Commands.m_82127_("claim").executes(c -> claim(c.getSource())))
                .then(Commands.m_82127_("unclaim").executes(c -> unclaim(c.getSource())))
                .then(Commands.m_82127_("claims").executes(c -> claims(c.getSource())))
                .then(Commands.m_82127_("claiminfo").executes(c -> claimInfo(c.getSource())))
                .then(Commands.m_82127_("bank").executes(c -> bank(c.getSource()))
                    .then(Commands.m_82127_("deposit").then(Commands.m_82129_("type", StringArgumentType.word()).then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(c -> bankDeposit(c.getSource(), StringArgumentType.getString(c, "type"), IntegerArgumentType.getInteger(c, "amount"))))))
                    .then(Commands.m_82127_("withdraw").then(Commands.m_82129_("type", StringArgumentType.word()).then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(c -> bankWithdraw(c.getSource(), StringArgumentType.getString(c, "type"), IntegerArgumentType.getInteger(c, "amount")))))))
                .then(Commands.m_82127_("prefix").then(Commands.m_82129_("prefix", StringArgumentType.greedyString()).executes(c -> teamPrefix(c.getSource(), StringArgumentType.getString(c, "prefix")))))
            ));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Each tick fires twice, once per phase, so only END is handled to keep every counter
        // below ticking once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // The server is handed to AirosFactionRuntime every tick, before the periodic work below
        // runs.
        AirosFactionRuntime.setServer(server);
        // Runs when the tick counter is a multiple of 20, so once a second at the normal tick
        // rate. Requests are expired before the scoreboard is synced.
        if (server.m_129921_() % 20 == 0) {
            AirosFactionData.get(server).expireRequests();
            syncScoreboardTeams(server);
        }
        // Every 200 ticks (about ten seconds) each online player's display and tab names are
        // recomputed. This lets onPlayerName and onTabListName pick up titles and data changed
        // without an explicit refresh.
        if (server.m_129921_() < lastNameRefreshTick || server.m_129921_() - lastNameRefreshTick >= 200) {
            lastNameRefreshTick = server.m_129921_();
            for (ServerPlayer online : server.m_6846_().m_11314_()) {
                online.refreshDisplayName();
                online.refreshTabListName();
            }
        }
        // 20 × 60 = 1200 ticks, one minute at 20 ticks a second. The stamp advances even while
        // power is disabled, so re-enabling it waits up to a minute before the next grant.
        if (server.m_129921_() < lastPowerTick || server.m_129921_() - lastPowerTick >= 20L * 60L) {
            lastPowerTick = server.m_129921_();
            if (AirosFactionConfig.isEnabled("power")) {
                addOnlinePower(server);
            }
        }
        // Same one-minute cadence as power. The war-duration toggle and the warDurationMinutes
        // check inside expireWars must both allow it before anything ends.
        if (server.m_129921_() < lastWarDurationTick || server.m_129921_() - lastWarDurationTick >= 20L * 60L) {
            lastWarDurationTick = server.m_129921_();
            if (AirosFactionConfig.isEnabled("war_duration")) {
                expireWars(server);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Only player deaths count. Mob kills, environmental deaths and non-player victims are
        // ignored.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // The damage source's entity must itself be a player, so a kill by a mob or an
        // unattributed kill records nothing.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        MinecraftServer server = victim.m_20194_();
        if (server == null) return;
        AirosCommandsData base = AirosCommandsData.get(server);
        Optional<String> killerTeam = base.getTeamName(killer.m_20148_());
        Optional<String> victimTeam = base.getTeamName(victim.m_20148_());
        // Score is recorded only when both players belong to teams that are at war with each
        // other; a kill between allies or neutral teams changes nothing. The chat line quotes the
        // configured point value, while addKillDeath performs the change itself.
        if (killerTeam.isPresent() && victimTeam.isPresent() && base.isAtWar(killerTeam.get(), victimTeam.get())) {
            AirosFactionData.get(server).addKillDeath(killerTeam.get(), victimTeam.get());
            killer.m_213846_(Component.m_237113_("+" + AirosFactionConfig.warScoreKillPoints + " war score for your team.").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks by non-server players, such as fake or client-side entities, pass through
        // unchecked.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (shouldBlockClaimEdit(player, player.m_284548_(), event.getPos())) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("This area is claimed by another team.").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // The place event also fires for non-player entities; only server players are checked
        // against claims.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (shouldBlockClaimEdit(player, player.m_284548_(), event.getPos())) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("This area is claimed by another team.").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // These flags are tested again inside shouldBlockClaimEdit. Checking them here also skips
        // the menu lookup when protection is off.
        if (!AirosFactionConfig.claimsEnabled || !AirosFactionConfig.protectClaims) return;
        // Only blocks that open a menu (containers) are guarded here
        if (level.m_8055_(event.getPos()).m_60750_(level, event.getPos()) == null) return;
        if (shouldBlockClaimEdit(player, level, event.getPos())) {
            event.setCanceled(true);
            // Setting FAIL as well as cancelling makes the interaction report failure instead of
            // falling back to a default result.
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_213846_(Component.m_237113_("This container is inside another team's claim.").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * Decides in a fixed order. Protection off or unclaimed means allow; a teamless player is
     * blocked; the owning team is allowed; allies and wartime enemies are allowed only when their
     * config flag is on. Example: an enemy at war with the owner is blocked unless
     * enemiesCanBuildInClaimsDuringWar is true.
     */
    private static boolean shouldBlockClaimEdit(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (level == null || !AirosFactionConfig.claimsEnabled || !AirosFactionConfig.protectClaims) return false;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        AirosCommandsData base = AirosCommandsData.get(server);
        AirosFactionData faction = AirosFactionData.get(server);
        Optional<String> owner = faction.claimedBy(level, pos);
        if (owner.isEmpty()) return false;
        Optional<String> team = base.getTeamName(player.m_20148_());
        if (team.isEmpty()) return true;
        if (owner.get().equals(team.get())) return false;
        if (AirosFactionConfig.alliesCanBuildInClaims && faction.areAllies(owner.get(), team.get())) return false;
        if (AirosFactionConfig.enemiesCanBuildInClaimsDuringWar && base.isAtWar(owner.get(), team.get())) return false;
        return true;
    }

    private static int allyRequest(CommandSourceStack source, String targetTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "ally_request")) return 0;
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        // Only the target name is normalized; the sender's team name is used as stored.
        // Self-alliance and unknown teams are refused before any request is written.
        String target = AirosFactionData.norm(targetTeam);
        if (own.isEmpty() || !base.teamExists(target) || own.get().equals(target)) return fail(sender, "Invalid target team.");
        AirosFactionData.get(source.m_81377_()).requestAlly(own.get(), target, sender.m_36316_().getName());
        // The notice names the sender's team so the receivers can paste it straight into /ally
        // accept or /ally deny.
        notifyTeam(source.m_81377_(), base, target, Component.m_237113_("Team '" + own.get() + "' requested an alliance. Use /ally accept " + own.get() + " or /ally deny " + own.get() + ".").m_130940_(ChatFormatting.AQUA));
        return ok(sender, "Alliance request sent to '" + target + "'.");
    }

    private static int allyAccept(CommandSourceStack source, String requestingTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "ally_request")) return 0;
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        // acceptAlly both checks and consumes the request. A false result, or a sender without a
        // team, gives the same message.
        if (own.isEmpty() || !AirosFactionData.get(source.m_81377_()).acceptAlly(own.get(), requestingTeam)) return fail(sender, "No ally request from that team.");
        notifyTeam(source.m_81377_(), base, requestingTeam, Component.m_237113_("Team '" + own.get() + "' accepted your alliance request.").m_130940_(ChatFormatting.GREEN));
        return ok(sender, "Alliance accepted.");
    }

    /**
     * Unlike request, accept and remove, denying has no rank check, so any team member can reject
     * a pending alliance.
     */
    private static int allyDeny(CommandSourceStack source, String requestingTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        if (own.isEmpty() || !AirosFactionData.get(source.m_81377_()).denyAlly(own.get(), requestingTeam)) return fail(sender, "No ally request from that team.");
        return ok(sender, "Alliance request denied.");
    }

    private static int allyRemove(CommandSourceStack source, String otherTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "ally_request")) return 0;
        Optional<String> own = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (own.isEmpty() || !AirosFactionData.get(source.m_81377_()).removeAlly(own.get(), otherTeam)) return fail(sender, "That team is not allied with yours.");
        return ok(sender, "Alliance removed.");
    }

    private static int allyList(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> own = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (own.isEmpty()) return fail(sender, "You are not in a team.");
        AirosFactionData faction = AirosFactionData.get(source.m_81377_());
        // Allies are printed first. Each pending incoming request then follows on its own line
        // with the requester and its age in seconds.
        sender.m_213846_(Component.m_237113_("Allies: " + (faction.allies(own.get()).isEmpty() ? "none" : String.join(", ", faction.allies(own.get())))).m_130940_(ChatFormatting.AQUA));
        for (AirosFactionData.TimedRequestInfo request : faction.incomingAllyRequests(own.get())) {
            sender.m_213846_(Component.m_237113_("Incoming ally request from " + request.fromTeam() + " by " + request.requester() + " (" + request.ageSeconds() + "s ago)").m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    private static int peaceRequest(CommandSourceStack source, String otherTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "war_peace")) return 0;
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        String other = AirosFactionData.norm(otherTeam);
        // Peace can only be requested for a war that base currently records between the two teams.
        if (own.isEmpty() || !base.isAtWar(own.get(), other)) return fail(sender, "Your team is not at war with that team.");
        AirosFactionData.get(source.m_81377_()).requestPeace(own.get(), other, sender.m_36316_().getName());
        // Clicking the button makes the receiver run /war peaceaccept with the sender's team name,
        // which is the requestingTeam that peaceAccept expects.
        MutableComponent accept = Component.m_237113_("[ACCEPT PEACE]").m_130938_(style -> style.m_131140_(ChatFormatting.GREEN).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/war peaceaccept " + own.get())));
        notifyTeam(source.m_81377_(), base, other, Component.m_237113_("Team '" + own.get() + "' requested peace. ").m_7220_(accept).m_130940_(ChatFormatting.YELLOW));
        return ok(sender, "Peace request sent.");
    }

    private static int peaceAccept(CommandSourceStack source, String requestingTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "war_peace")) return 0;
        MinecraftServer server = source.m_81377_();
        AirosCommandsData base = AirosCommandsData.get(server);
        AirosFactionData faction = AirosFactionData.get(server);
        Optional<String> own = base.getTeamName(sender.m_20148_());
        // The request is looked up from requester to receiver. It must exist and is removed in the
        // same call before the war is ended.
        if (own.isEmpty() || !faction.removePeaceRequest(requestingTeam, own.get())) return fail(sender, "No peace request from that team.");
        base.endWar(own.get(), requestingTeam);
        // Both sides are told, each message naming the other team.
        notifyTeam(server, base, own.get(), Component.m_237113_("Peace accepted. War with '" + AirosFactionData.norm(requestingTeam) + "' has ended.").m_130940_(ChatFormatting.GREEN));
        notifyTeam(server, base, requestingTeam, Component.m_237113_("Peace accepted. War with '" + own.get() + "' has ended.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int peaceDeny(CommandSourceStack source, String requestingTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> own = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (own.isEmpty()) return fail(sender, "You are not in a team.");
        // The result of the removal is ignored, so the sender is told the request was denied
        // whether or not one existed.
        AirosFactionData.get(source.m_81377_()).removePeaceRequest(requestingTeam, own.get());
        return ok(sender, "Peace request denied.");
    }

    private static int warScore(CommandSourceStack source, String otherTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        if (own.isEmpty()) return fail(sender, "You are not in a team.");
        // With no team argument every active war is shown. An empty set gets a single green note
        // instead of scores.
        if (otherTeam == null) {
            Set<String> wars = base.getActiveWars(own.get());
            if (wars.isEmpty()) return ok(sender, "Your team has no active wars.");
            for (String enemy : wars) showWarScore(sender, AirosFactionData.get(source.m_81377_()), own.get(), enemy);
        } else {
            showWarScore(sender, AirosFactionData.get(source.m_81377_()), own.get(), otherTeam);
        }
        return 1;
    }

    /**
     * Prints the teams in the order the score record stores them, which need not put the viewer's
     * team first.
     */
    private static void showWarScore(ServerPlayer sender, AirosFactionData faction, String own, String other) {
        Optional<AirosFactionData.WarScoreInfo> info = faction.getWarScore(own, other);
        if (info.isEmpty()) {
            sender.m_213846_(Component.m_237113_("No score recorded for war with " + AirosFactionData.norm(other) + ".").m_130940_(ChatFormatting.YELLOW));
            return;
        }
        AirosFactionData.WarScoreInfo score = info.get();
        sender.m_213846_(Component.m_237113_("War score: " + score.firstTeam() + " " + score.firstScore() + " - " + score.secondScore() + " " + score.secondTeam()).m_130940_(ChatFormatting.RED));
    }

    private static int teamPower(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // Shows the stored power against the configured ceiling, for example 37/100.
        return ok(sender, "Team power: " + AirosFactionData.get(source.m_81377_()).getPower(team.get()) + "/" + AirosFactionConfig.maxTeamPower);
    }

    private static int teamRelations(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        AirosFactionData faction = AirosFactionData.get(source.m_81377_());
        sender.m_213846_(Component.m_237113_("Allies: " + (faction.allies(team.get()).isEmpty() ? "none" : String.join(", ", faction.allies(team.get())))).m_130940_(ChatFormatting.AQUA));
        sender.m_213846_(Component.m_237113_("Enemies: " + (faction.enemies(team.get()).isEmpty() ? "none" : String.join(", ", faction.enemies(team.get())))).m_130940_(ChatFormatting.RED));
        return 1;
    }

    private static int relationship(CommandSourceStack source, String otherTeam) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        AirosFactionData faction = AirosFactionData.get(source.m_81377_());
        Optional<String> own = base.getTeamName(sender.m_20148_());
        if (own.isEmpty()) return fail(sender, "You are not in a team.");
        String other = AirosFactionData.norm(otherTeam);
        // War takes precedence over alliance, so a pair that is both allied and at war reads AT
        // WAR. The colour on the next line follows the same order.
        String state = base.isAtWar(own.get(), other) ? "AT WAR" : faction.areAllies(own.get(), other) ? "ALLY" : "NEUTRAL";
        sender.m_213846_(Component.m_237113_("Relationship with " + other + ": " + state).m_130940_(base.isAtWar(own.get(), other) ? ChatFormatting.RED : faction.areAllies(own.get(), other) ? ChatFormatting.AQUA : ChatFormatting.GRAY));
        return 1;
    }

    private static int claimRadius(CommandSourceStack source, int radius) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        // Both the general claims toggle and the radius toggle must be on. This is checked before
        // rank, so a disabled feature never reports a rank failure.
        if (!AirosFactionConfig.isEnabled("claims") || !AirosFactionConfig.isEnabled("radius_claims")) return fail(sender, "Radius claims are disabled.");
        if (!rank(source, sender, "claim_radius")) return 0;
        // The radius is clamped to 50, then to the configured maximum, then raised to at least 1.
        // Example: asking 40 with a maximum of 16 gives 16, and a maximum of 0 still gives 1.
        int actual = Math.max(1, Math.min(AirosFactionConfig.maxRadiusClaimBlocks, Math.min(50, radius)));
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // The radius is centred on the player's block position, whereas claim and unclaim work on
        // the chunk the player stands in.
        boolean ok = AirosFactionData.get(source.m_81377_()).claimRadius(sender.m_9236_(), sender.m_20183_(), actual, team.get());
        if (!ok) return fail(sender, "Could not claim that radius. It overlaps another team's claim, or your team reached the claim limit.");
        return ok(sender, "Claimed a " + actual + " block radius for your team. Team/ally access is protected.");
    }

    private static int claim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "claim")) return 0;
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        boolean ok = AirosFactionData.get(source.m_81377_()).claim(sender.m_9236_(), sender.m_146902_(), team.get());
        // A single false result covers both refusal reasons, so the message names both.
        return ok ? ok(sender, "Claimed this chunk for your team.") : fail(sender, "This chunk is already claimed, or your team reached the claim limit.");
    }

    private static int unclaim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "unclaim")) return 0;
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // Only the team that owns the current chunk can release it.
        return AirosFactionData.get(source.m_81377_()).unclaim(sender.m_9236_(), sender.m_146902_(), team.get()) ? ok(sender, "Unclaimed this chunk.") : fail(sender, "Your team does not own this chunk.");
    }

    private static int claims(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // Shows the used claim count against the configured per-team limit.
        return ok(sender, "Team claims: " + AirosFactionData.get(source.m_81377_()).claimCount(team.get()) + "/" + AirosFactionConfig.maxClaimsPerTeam);
    }

    private static int claimInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        // Needs no team membership. It looks up the exact block the player stands on.
        Optional<String> owner = AirosFactionData.get(source.m_81377_()).claimedBy(sender.m_9236_(), sender.m_20183_());
        return ok(sender, owner.map(t -> "This location is claimed by '" + t + "'.").orElse("This location is unclaimed."));
    }

    private static int bank(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        AirosFactionData.BankInfo bank = AirosFactionData.get(source.m_81377_()).bank(team.get());
        return ok(sender, "Team bank: " + bank.diamonds() + " diamonds, " + bank.emeralds() + " emeralds.");
    }

    private static int bankDeposit(CommandSourceStack source, String type, int amount) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "bank_deposit")) return 0;
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // currency accepts any word starting with diamond or emerald. Every other input stops here
        // before items are touched.
        String currency = currency(type);
        if (currency == null) return fail(sender, "Use diamond or emerald.");
        // Items are removed before the bank is credited. takeItems counts first, so a shortfall
        // fails without taking anything.
        if (!takeItems(sender, "emerald".equals(currency) ? Items.f_42616_ : Items.f_42415_, amount)) return fail(sender, "You do not have enough items.");
        AirosFactionData.get(source.m_81377_()).deposit(team.get(), currency, amount);
        return ok(sender, "Deposited " + amount + " " + currency + "(s).");
    }

    private static int bankWithdraw(CommandSourceStack source, String type, int amount) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "bank_withdraw")) return 0;
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        String currency = currency(type);
        if (currency == null) return fail(sender, "Use diamond or emerald.");
        // The bank is debited first. Items are handed out only if the withdrawal succeeded; what
        // does not fit in the inventory is dropped at the player.
        if (!AirosFactionData.get(source.m_81377_()).withdraw(team.get(), currency, amount)) return fail(sender, "Team bank does not have enough.");
        // Any currency other than emerald maps to the diamond item. This matches the only two
        // values currency returns.
        ItemStack items = new ItemStack("emerald".equals(currency) ? Items.f_42616_ : Items.f_42415_, amount);
        if (!sender.m_150109_().m_36054_(items)) sender.m_36176_(items, false);
        return ok(sender, "Withdrew " + amount + " " + currency + "(s).");
    }

    private static String currency(String type) {
        // Lower-casing uses the default locale, and only the prefix is checked, so "Diamonds" and
        // "emeralds" both match.
        String lowered = type.toLowerCase();
        if (lowered.startsWith("emerald")) return "emerald";
        if (lowered.startsWith("diamond")) return "diamond";
        return null;
    }

    private static void syncScoreboardTeams(MinecraftServer server) {
        // Mirrors the faction teams onto scoreboard teams, one per faction, named by scoreboardId.
        ServerScoreboard board = server.m_129896_();
        AirosCommandsData base = AirosCommandsData.get(server);
        AirosFactionData faction = AirosFactionData.get(server);
        Set<String> active = new HashSet<>();

        for (String teamName : base.getTeamNames()) {
            String id = scoreboardId(teamName);
            active.add(id);
            PlayerTeam scoreboardTeam = board.m_83489_(id);
            // A missing scoreboard team is created on demand, so a new faction appears at the next
            // one-second sync.
            if (scoreboardTeam == null) scoreboardTeam = board.m_83492_(id);

            String prefix = faction.prefix(teamName);
            // With no prefix, a blank prefix or prefixes disabled, the team gets an empty
            // component, which clears any prefix shown earlier.
            Component nameTag = (prefix == null || prefix.isBlank() || !AirosFactionConfig.teamPrefixesEnabled) ? Component.m_237119_() : Component.m_237113_("[" + prefix + "] ").m_130940_(ChatFormatting.GOLD);
            // The prefix is written only when it differs from the current one, so an unchanged
            // prefix is not rewritten every second.
            if (!scoreboardTeam.m_83370_().equals(nameTag)) scoreboardTeam.m_83360_(nameTag);

            for (UUID member : base.getTeamMemberIds(teamName)) {
                ServerPlayer onlineMember = server.m_6846_().m_11259_(member);
                // Offline members are skipped, so their scoreboard entries stay as they were until
                // they next appear online.
                if (onlineMember == null) continue;
                String user = onlineMember.m_36316_().getName();
                // A player is reassigned only when the scoreboard holds them on another team, or
                // on none.
                if (board.m_83500_(user) != scoreboardTeam) board.m_6546_(user, scoreboardTeam);
            }
        }

        // Drop scoreboard teams of this mod whose faction no longer exists
        for (PlayerTeam old : new ArrayList<>(board.m_83491_())) {
            // The loop above iterates a copy, which lets a team be removed during the iteration.
            // Only ids with this mod's prefix are ever touched.
            if (old.m_5758_().startsWith("airof_") && !active.contains(old.m_5758_())) board.m_83475_(old);
        }

        // Online players who have left every faction but still sit on one of this mod's teams are
        // removed from it. Teams made by others are left alone.
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            String user = online.m_36316_().getName();
            PlayerTeam current = board.m_83500_(user);
            if (current != null && current.m_5758_().startsWith("airof_") && base.getTeamName(online.m_20148_()).isEmpty()) {
                board.m_6519_(user, current);
            }
        }
    }

    private static String scoreboardId(String teamName) {
        // Names differing only in case map to the same id. Example: "a" hashes to 97, which is
        // "2p" in base 36, giving "airof_2p". Distinct names whose hashes match would share an id.
        int hash = teamName.toLowerCase(Locale.ROOT).hashCode();
        return "airof_" + Integer.toUnsignedString(hash, 36);
    }

    /**
     * Returns null when there is no server or the title is missing or blank. Callers then keep the
     * default name.
     */
    private static Component titledName(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return null;
        String title = AirosCommandsData.get(server).getPlayerTitle(player.m_20148_());
        if (title == null || title.isBlank()) return null;
        return Component.m_237113_("[" + title + "] ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(player.m_36316_().getName()).m_130940_(ChatFormatting.WHITE));
    }

    private static int setPlayerTitle(CommandSourceStack source, ServerPlayer target, String raw) {
        String title = raw.strip();
        // The stripped title must be 1 to 48 characters, with no line breaks and no section sign,
        // so it cannot carry formatting codes.
        if (title.isEmpty() || title.length() > 48 || title.contains("\n") || title.contains("\r") || title.indexOf('§') >= 0) {
            source.m_81352_(Component.m_237113_("Title must be between 1 and 48 characters without formatting codes."));
            return 0;
        }
        AirosCommandsData.get(source.m_81377_()).setPlayerTitle(target.m_20148_(), title);
        // Names are refreshed at once rather than waiting for the ten-second refresh in
        // onServerTick.
        target.refreshDisplayName();
        target.refreshTabListName();
        // The true flag broadcasts the success message to other operators as well. getPlayerTitle
        // passes false.
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + "'s title to [" + title + "]."), true);
        return 1;
    }

    private static int removePlayerTitle(CommandSourceStack source, ServerPlayer target) {
        // The removal reports whether a title existed, and a missing title is a command failure
        // with result 0.
        if (!AirosCommandsData.get(source.m_81377_()).removePlayerTitle(target.m_20148_())) {
            source.m_81352_(Component.m_237113_("That player has no custom title."));
            return 0;
        }
        target.refreshDisplayName();
        target.refreshTabListName();
        source.m_288197_(() -> Component.m_237113_("Removed title from " + target.m_36316_().getName() + "."), true);
        return 1;
    }

    private static int getPlayerTitle(CommandSourceStack source, ServerPlayer target) {
        String title = AirosCommandsData.get(source.m_81377_()).getPlayerTitle(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_(target.m_36316_().getName() + "'s title: " + (title == null ? "none" : "[" + title + "]")), false);
        return 1;
    }

    @SubscribeEvent
    public static void onPlayerName(PlayerEvent.NameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Component name = titledName(player);
            // The display name is overridden only when a title exists; otherwise other handlers'
            // or vanilla formatting stays.
            if (name != null) event.setDisplayname(name);
        }
    }

    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Component name = titledName(player);
            if (name != null) event.setDisplayName(name);
        }
    }

    /**
     * Grants power once per minute to each team with at least one online member. Example: 3 online
     * members with 2 power per member-minute gives 6.
     */
    private static void addOnlinePower(MinecraftServer server) {
        AirosCommandsData base = AirosCommandsData.get(server);
        AirosFactionData faction = AirosFactionData.get(server);
        for (String team : base.getTeamNames()) {
            int online = 0;
            for (UUID id : base.getTeamMemberIds(team)) if (server.m_6846_().m_11259_(id) != null) online++;
            // Math.max makes the grant at least 1 even if the configured rate is zero or negative.
            // Teams with nobody online gain nothing.
            if (online > 0) faction.addPower(team, Math.max(1, online * AirosFactionConfig.powerPerOnlineMemberMinute));
        }
    }

    private static void expireWars(MinecraftServer server) {
        // A duration of zero or less turns expiry off even when the war_duration toggle is on.
        if (AirosFactionConfig.warDurationMinutes <= 0) return;
        AirosCommandsData base = AirosCommandsData.get(server);
        AirosFactionData faction = AirosFactionData.get(server);
        // Minutes are turned into milliseconds to compare with the wall clock, for example 60
        // minutes becoming 3,600,000 ms.
        long limit = AirosFactionConfig.warDurationMinutes * 60_000L;
        long now = System.currentTimeMillis();
        Set<String> checked = new HashSet<>();
        for (String team : base.getTeamNames()) {
            for (String enemy : faction.enemies(team)) {
                String key = AirosFactionData.warKey(team, enemy);
                // Each warKey is handled only once per run, even when the loop reaches it again
                // from another team.
                if (!checked.add(key)) continue;
                Optional<AirosFactionData.WarScoreInfo> score = faction.getWarScore(team, enemy);
                // A war with no score record never expires here, because its start time is read
                // from that record.
                if (score.isPresent() && now - score.get().startedAtMillis() >= limit) {
                    // The war is ended in both stores, base and faction, and then each side is
                    // told.
                    base.endWar(team, enemy);
                    faction.endWar(team, enemy);
                    notifyTeam(server, base, team, Component.m_237113_("Your war with '" + enemy + "' has expired.").m_130940_(ChatFormatting.YELLOW));
                    notifyTeam(server, base, enemy, Component.m_237113_("Your war with '" + team + "' has expired.").m_130940_(ChatFormatting.YELLOW));
                }
            }
        }
    }

    /**
     * Returns true to allow. When it refuses, it has already sent the reason, so callers just
     * return 0.
     */
    private static boolean rank(CommandSourceStack source, ServerPlayer player, String command) {
        if (!AirosFactionConfig.isEnabled("rank_permissions")) return true;
        // Permission level 2 bypasses team rank entirely, including the team-membership check.
        if (source.m_6761_(2)) return true;
        AirosCommandsData base = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = base.getTeamName(player.m_20148_());
        if (team.isEmpty()) {
            fail(player, "You are not in a team.");
            return false;
        }
        // The minimum rank is looked up per command key, such as "claim" or "bank_withdraw".
        AirosCommandsData.TeamRank required = AirosFactionConfig.minTeamRank(command);
        if (!base.hasTeamRankAtLeast(team.get(), player.m_20148_(), required)) {
            fail(player, "You need team rank " + required.displayName() + " or higher to use this.");
            return false;
        }
        return true;
    }

    private static int teamPrefix(CommandSourceStack source, String prefix) throws CommandSyntaxException {
        ServerPlayer sender = source.m_81375_();
        if (!rank(source, sender, "prefix")) return 0;
        Optional<String> team = AirosCommandsData.get(source.m_81377_()).getTeamName(sender.m_20148_());
        if (team.isEmpty()) return fail(sender, "You are not in a team.");
        // The prefix is stored as typed. The scoreboard shows it within a second, at the next
        // sync, wrapped in brackets.
        AirosFactionData.get(source.m_81377_()).setPrefix(team.get(), prefix);
        return ok(sender, "Team prefix set to: " + prefix);
    }

    /**
     * Shared reply helpers. The returned 1 or 0 becomes the command's result.
     */
    private static int ok(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
        return 0;
    }

    /**
     * Only online members receive the message; nothing is queued for offline members.
     */
    private static void notifyTeam(MinecraftServer server, AirosCommandsData base, String team, Component msg) {
        for (UUID id : base.getTeamMemberIds(team)) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null) player.m_213846_(msg);
        }
    }

    /**
     * Works in two passes. The first counts every matching stack so a shortfall fails without
     * changing anything; the second shrinks stacks in order until the amount is gone. Example:
     * stacks of 10 and 64 with amount 20 take 10 from each.
     */
    private static boolean takeItems(ServerPlayer player, Item item, int amount) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(item)) count += stack.m_41613_();
        if (count < amount) return false;
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (remaining <= 0) break;
        }
        // Stacks were shrunk in place, so the inventory is flagged as changed afterwards.
        player.m_150109_().m_6596_();
        return true;
    }
}
