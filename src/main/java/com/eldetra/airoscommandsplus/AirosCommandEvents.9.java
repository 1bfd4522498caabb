package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {
    /**
     * Cooldowns per player UUID, then per command key, holding the tick a cooldown runs until.
     * Removing a player's entry clears all of that player's cooldowns at once.
     */
    private static final Map<UUID, Map<String, Long>> COOLDOWN_UNTIL_TICK = new HashMap<>();

    private static int airoPlayerInfo(CommandSourceStack source, ServerPlayer target) {
        // Every handler returns 0 when its command key is disabled or a check fails, and 1 on
        // success. This is the command result count.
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
     * This handler is not gated by a checkEnabled key. It clears every cooldown key for the target
     * together.
     */
    private static int resetCooldowns(CommandSourceStack source, ServerPlayer target) {
        COOLDOWN_UNTIL_TICK.remove(target.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Reset cooldowns for " + target.m_36316_().getName() + ".")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> teamCommands() {
        // Root of the /airo team tree. The bare literal and "help" both show the help text. word()
        // arguments take one token with no spaces, and greedyString() takes the rest of the line.
        // accept, deny and info with no team pass null, which their handlers resolve from the
        // player's own state. The admin subtree is only usable when isAdmin accepts the source.
        // pvp is an alias that runs the same friendly-fire handler.
        return Commands.m_82127_("team")
                .executes(context -> teamHelp(context.getSource()))
                .then(Commands.m_82127_("help")
                        .executes(context -> teamHelp(context.getSource())))
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(context -> teamCreate(context.getSource(), StringArgumentType.getString(context, "name")))))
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

    private static int teamHelp(CommandSourceStack source) {
        if (!checkEnabled(source, "airoteam")) {
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Airo Teams: create, invite, accept, deny, leave, info, list, members, chat, home, sethome, delhome, friendlyfire, color, rank. Team GUI opens with the '-' key.")
                .m_130940_(ChatFormatting.AQUA), false);
        source.m_288197_(() -> Component.m_237113_("Team wars: /war request <team>, /war accept <team>, /war deny <team>, /war list, /war status.")
                .m_130940_(ChatFormatting.RED), false);
        // The admin command line is shown only to sources that isAdmin accepts, matching the
        // requires gate on the admin subtree.
        if (isAdmin(source)) {
            source.m_288197_(() -> Component.m_237113_("Admin: /airo team admin disband|rename|add|remove|setowner|friendlyfire|sethome.")
                    .m_130940_(ChatFormatting.GOLD), false);
        }
        return 1;
    }

    private static int teamCreate(CommandSourceStack source, String name) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamcreate")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        // The normalized form is used for the blank check, the existence check and all messages. A
        // name that normalizes to blank is rejected before anything is stored.
        String normalized = AirosCommandsData.normalizeTeamName(name);
        if (normalized.isBlank()) {
            fail(player, "Team name cannot be empty.");
            return 0;
        }
        // A player belongs to at most one team, so creating a team requires having none.
        if (data.getTeamName(player.m_20148_()).isPresent()) {
            fail(player, "You are already in a team. Leave it first.");
            return 0;
        }
        // A false result from createTeam is reported as a name clash with the normalized name.
        if (!data.createTeam(player, normalized)) {
            fail(player, "A team named '" + normalized + "' already exists.");
            return 0;
        }
        success(player, "Created team '" + normalized + "'.");
        return 1;
    }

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
        // The name is kept in a local so the announcement below can still use it after deleteTeam.
        String name = team.get();
        data.deleteTeam(name);
        // The announcement is sent through the server rather than broadcastToTeam, because the
        // team was just deleted.
        source.m_81377_().m_6846_().m_240416_(Component.m_237113_("Team '" + name + "' was disbanded.").m_130940_(ChatFormatting.RED), false);
        return 1;
    }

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
        // Inviting needs a rank that canInviteTeam accepts, which is narrower than just being a
        // member.
        if (!data.canInviteTeam(team.get(), inviter.m_20148_())) {
            fail(inviter, "Only Asim, Sage, Maven, or Monarch ranks can invite players.");
            return 0;
        }
        // Players already in a team are rejected before an invite is stored.
        if (data.getTeamName(target.m_20148_()).isPresent()) {
            fail(inviter, target.m_36316_().getName() + " is already in a team.");
            return 0;
        }

        // The invite is stored before either player is told. The target's message names the exact
        // accept and deny commands for this team.
        data.inviteToTeam(team.get(), target.m_20148_());
        success(inviter, "Invited " + target.m_36316_().getName() + " to team '" + team.get() + "'.");
        target.m_213846_(Component.m_237113_(inviter.m_36316_().getName() + " invited you to join team '" + team.get() + "'. Use /airo team accept " + team.get() + " or /airo team deny " + team.get() + ".")
                .m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int teamAccept(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamaccept")) {
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        // With a null name, the player's single pending invite is used. On null the player has
        // already been told why, so only 0 is returned.
        String team = resolveInviteName(player, data, teamName);
        if (team == null) {
            return 0;
        }
        // acceptTeamInvite can still refuse after the invite was found. The join is announced only
        // on success.
        if (!data.acceptTeamInvite(player, team)) {
            fail(player, "Could not join team '" + team + "'.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team, Component.m_237113_(player.m_36316_().getName() + " joined the team.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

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
        // Denying only acts on an invite that resolveInviteName found, so the success message
        // always names a real invite.
        data.denyTeamInvite(player.m_20148_(), team);
        success(player, "Denied team invite from '" + team + "'.");
        return 1;
    }

    // Picks the invite to act on: the named one, or the only pending one; null after telling the player why not.
    private static String resolveInviteName(ServerPlayer player, AirosCommandsData data, String teamName) {
        Set<String> invites = data.getTeamInvites(player.m_20148_());
        if (teamName != null) {
            // The typed name is normalized the same way as at team creation, so the lookup
            // compares like with like.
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
        // With 2 or more invites and no name given, nothing is guessed. The player gets the full
        // invite list to pick from.
        if (invites.size() > 1) {
            fail(player, "You have multiple invites. Use /airo team accept <team>. Invites: " + String.join(", ", invites));
            return null;
        }
        // Exactly one invite remains here.
        return invites.iterator().next();
    }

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
        // An owner may leave only when they are the sole member. With 2 or more members, ownership
        // must move first, so the team never keeps members without its owner.
        if (data.isTeamOwner(team.get(), player.m_20148_()) && data.getTeamMemberIds(team.get()).size() > 1) {
            fail(player, "Transfer ownership before leaving your team.");
            return 0;
        }
        // The player is removed before the team is told. The leaver's own notice comes first, and
        // the team message follows.
        data.removeFromTeam(player.m_20148_());
        success(player, "You left team '" + team.get() + "'.");
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(player.m_36316_().getName() + " left the team.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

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
        // Kicking needs canManageTeam, so officers can kick as well as the owner.
        if (!data.canManageTeam(team.get(), player.m_20148_())) {
            fail(player, "Only the team owner or officers can kick members.");
            return 0;
        }
        // This is checked before team membership, so naming the owner of any team, not just this
        // one, gives this message.
        if (data.isTeamOwner(team.get(), target.m_20148_())) {
            fail(player, "You cannot kick the team owner.");
            return 0;
        }
        // Optional equality holds only when both hold the same name. Since team is present here, a
        // target with no team (empty) also fails this check.
        if (!team.equals(data.getTeamName(target.m_20148_()))) {
            fail(player, target.m_36316_().getName() + " is not in your team.");
            return 0;
        }
        // The target is removed before the notices are sent. The kicked player gets a direct
        // message, and the team gets a broadcast.
        data.removeFromTeam(target.m_20148_());
        fail(target, "You were kicked from team '" + team.get() + "'.");
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was kicked from the team.").m_130940_(ChatFormatting.RED));
        return 1;
    }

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
        // Promotion and demotion are owner-only, unlike kicking.
        if (!data.isTeamOwner(team.get(), player.m_20148_())) {
            fail(player, "Only the Monarch can promote team members.");
            return 0;
        }
        if (!team.equals(data.getTeamName(target.m_20148_()))) {
            fail(player, target.m_36316_().getName() + " is not in your team.");
            return 0;
        }
        // An empty result means the member is already at the highest rank they can reach.
        // Otherwise it holds the new rank, which is used in the broadcast.
        Optional<AirosCommandsData.TeamRank> rank = data.promoteTeamMember(team.get(), target.m_20148_());
        if (rank.isEmpty()) {
            fail(player, "That player cannot be promoted further.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was promoted to " + rank.get().displayName() + ".").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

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
        // An empty result means the member is already at the lowest rank. Otherwise the new rank's
        // display name is announced to the team.
        Optional<AirosCommandsData.TeamRank> rank = data.demoteTeamMember(team.get(), target.m_20148_());
        if (rank.isEmpty()) {
            fail(player, "That player cannot be demoted.");
            return 0;
        }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " was demoted to " + rank.get().displayName() + ".").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

}
