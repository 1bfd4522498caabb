package com.eldetra.airoscommandsplus;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;

/**
 * Command handlers for teams and team wars. Each handler returns 0 on any rejection and a positive
 * count on success. checkEnabled always runs first, so a disabled command stops before any data is
 * read or changed.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AirosCommandEvents {

    // ---------------------------------------------------------------------
    // Team
    // ---------------------------------------------------------------------

    private static int teamTransfer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamtransfer")) return 0;
        ServerPlayer player = source.m_81375_();
        // The data is fetched per call from the server, so each handler works on the current saved
        // state.
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.isTeamOwner(team.get(), player.m_20148_())) { fail(player, "Only the team owner can transfer ownership."); return 0; }
        // Optional.equals needs both sides present with equal values. A target who is in no team
        // gives an empty Optional, which is never equal to the caller's team, so that target is
        // rejected too.
        if (!team.equals(data.getTeamName(target.m_20148_()))) { fail(player, target.m_36316_().getName() + " is not in your team."); return 0; }
        data.setTeamOwner(team.get(), target);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " is now the team owner.").m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * teamName is null when no team argument was given. In that case the caller's own team is
     * used.
     */
    private static int teamInfo(CommandSourceStack source, String teamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteaminfo")) return 0;
        ServerPlayer player = null;
        // A throwing m_81375_ is swallowed so that a source without a player can still name a team
        // explicitly. player then stays null.
        try { player = source.m_81375_(); } catch (Exception ignored) {}
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        // The caller's own team is only used when no name is given and a player exists. Otherwise
        // the argument (or an empty string when null) is normalized and checked below like any
        // other name.
        String team = teamName == null && player != null ? data.getTeamName(player.m_20148_()).orElse(null) : AirosCommandsData.normalizeTeamName(teamName == null ? "" : teamName);
        if (team == null || !data.teamExists(team)) { source.m_81352_(Component.m_237113_("Team not found.")); return 0; }
        // The info lookup can still come back empty after teamExists, so both checks report the
        // same "not found" message.
        AirosCommandsData.TeamInfo info = data.getTeamInfo(team).orElse(null);
        if (info == null) { source.m_81352_(Component.m_237113_("Team not found.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Team '" + info.name() + "' | Monarch: " + info.ownerName() + " | members: " + info.memberCount() + " | Mavens: " + info.officerCount() + " | friendly fire: " + info.friendlyFire() + " | color: " + info.color()).m_130940_(ChatFormatting.AQUA), false);
        Set<String> wars = data.getActiveWars(info.name());
        if (!wars.isEmpty()) source.m_288197_(() -> Component.m_237113_("Active wars: " + String.join(", ", wars)).m_130940_(ChatFormatting.RED), false);
        if (info.hasHome()) source.m_288197_(() -> Component.m_237113_("Team home: " + info.homeText()).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int teamList(CommandSourceStack source) {
        if (!checkEnabled(source, "airoteamlist")) return 0;
        List<String> names = new ArrayList<>(AirosCommandsData.get(source.m_81377_()).getTeamNames());
        // Sorted case-insensitively so the list order does not depend on how the names were
        // capitalised.
        names.sort(String::compareToIgnoreCase);
        if (names.isEmpty()) { source.m_81352_(Component.m_237113_("No teams exist yet.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Teams: " + String.join(", ", names)).m_130940_(ChatFormatting.AQUA), false);
        // Returns the number of teams, not 1, so the result reflects how many were listed.
        return names.size();
    }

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

    private static int teamHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamhome")) return 0;
        ServerPlayer player = source.m_81375_();
        // The cooldown is only checked here. It is applied further down, after a teleport is
        // actually scheduled. Rejections for having no team or no home therefore do not use up the
        // cooldown.
        if (!checkCooldown(source.m_81377_(), player, "airoteamhome")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        Optional<AirosCommandsData.SavedLocation> home = data.getTeamHome(team.get());
        if (home.isEmpty()) { fail(player, "Your team does not have a home set."); return 0; }
        scheduleTeleport(player, TeleportDestination.fixed(home.get()), "airoteamhome", "Teleporting to team home in %s...");
        // Applied after scheduleTeleport, so only a successful request starts the cooldown.
        applyCooldown(source.m_81377_(), player, "airoteamhome");
        return 1;
    }

    private static int teamSetHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamsethome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        // Setting, deleting, friendly fire and color are allowed for managers (canManageTeam).
        // Transfer and rank changes need the owner (isTeamOwner).
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can set team home."); return 0; }
        data.setTeamHome(team.get(), AirosCommandsData.SavedLocation.fromPlayer(player));
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team home was set by " + player.m_36316_().getName() + ".").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int teamDelHome(CommandSourceStack source) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamdelhome")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can delete team home."); return 0; }
        // Passing null to setTeamHome is how the home is cleared.
        data.setTeamHome(team.get(), null);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team home was deleted.").m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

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

    private static int teamColor(CommandSourceStack source, String color) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamcolor")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        if (!data.canManageTeam(team.get(), player.m_20148_())) { fail(player, "Only the team owner or officers can change color."); return 0; }
        // Locale.ROOT keeps lowercasing the same on every server locale. The normalized value is
        // both stored and shown in the broadcast.
        String normalized = color.toLowerCase(Locale.ROOT);
        data.setTeamColor(team.get(), normalized);
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_("Team color changed to " + normalized + ".").m_130940_(ChatFormatting.AQUA));
        return 1;
    }

    private static int teamRank(CommandSourceStack source, ServerPlayer target, String rankName) throws CommandSyntaxException {
        if (!checkEnabled(source, "airoteamrank")) return 0;
        ServerPlayer player = source.m_81375_();
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> team = data.getTeamName(player.m_20148_());
        if (team.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        // Unlike the manager-level commands above, direct rank changes are restricted to the
        // owner.
        if (!data.isTeamOwner(team.get(), player.m_20148_())) { fail(player, "Only the Monarch can set ranks directly."); return 0; }
        if (!team.equals(data.getTeamName(target.m_20148_()))) { fail(player, target.m_36316_().getName() + " is not in your team."); return 0; }
        AirosCommandsData.TeamRank rank = AirosCommandsData.TeamRank.fromString(rankName);
        // MONARCH is refused here so that ownership only ever changes through the transfer path,
        // which also updates the owner through setTeamOwner.
        if (rank == AirosCommandsData.TeamRank.MONARCH) { fail(player, "Use /airo team transfer <player> to transfer Monarch."); return 0; }
        // A false result from setTeamRank is reported generically, because the reason is not
        // returned.
        if (!data.setTeamRank(team.get(), target.m_20148_(), rank)) { fail(player, "Could not set rank."); return 0; }
        broadcastToTeam(source.m_81377_(), data, team.get(), Component.m_237113_(target.m_36316_().getName() + " is now " + rank.displayName() + ".").m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    /**
     * The admin commands below share the single enable key "airoteamadmin". They act on any team
     * by name, without checking the caller's own team or rank.
     */
    private static int teamAdminDisband(CommandSourceStack source, String teamName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        // Names are normalized before lookup. The messages then show the normalized form, which
        // may differ from what was typed.
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).deleteTeam(team)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Disbanded team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int teamAdminRename(CommandSourceStack source, String oldName, String newName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String oldTeam = AirosCommandsData.normalizeTeamName(oldName);
        String newTeam = AirosCommandsData.normalizeTeamName(newName);
        // A single false covers both a missing old team and a taken new name, so the message names
        // both causes.
        if (!AirosCommandsData.get(source.m_81377_()).renameTeam(oldTeam, newTeam)) { source.m_81352_(Component.m_237113_("Could not rename team. Make sure the old team exists and the new name is unused.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Renamed team '" + oldTeam + "' to '" + newTeam + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int teamAdminAdd(CommandSourceStack source, ServerPlayer target, String teamName) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        // A false result is reported as a missing team, and the target is only notified after the
        // add succeeds.
        if (!AirosCommandsData.get(source.m_81377_()).adminAddToTeam(target, team)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        target.m_213846_(Component.m_237113_("You were added to team '" + team + "' by an admin.").m_130940_(ChatFormatting.AQUA));
        source.m_288197_(() -> Component.m_237113_("Added " + target.m_36316_().getName() + " to team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int teamAdminRemove(CommandSourceStack source, ServerPlayer target) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        // A false result here means the target was in no team.
        if (!AirosCommandsData.get(source.m_81377_()).removeFromTeam(target.m_20148_())) { source.m_81352_(Component.m_237113_(target.m_36316_().getName() + " is not in a team.")); return 0; }
        target.m_213846_(Component.m_237113_("You were removed from your team by an admin.").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> Component.m_237113_("Removed " + target.m_36316_().getName() + " from their team.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int teamAdminSetOwner(CommandSourceStack source, String teamName, ServerPlayer target) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).setTeamOwner(team, target)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Set " + target.m_36316_().getName() + " as owner of team '" + team + "'.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int teamAdminFriendlyFire(CommandSourceStack source, String teamName, boolean enabled) {
        if (!checkEnabled(source, "airoteamadmin")) return 0;
        String team = AirosCommandsData.normalizeTeamName(teamName);
        if (!AirosCommandsData.get(source.m_81377_()).setTeamFriendlyFire(team, enabled)) { source.m_81352_(Component.m_237113_("Team '" + team + "' does not exist.")); return 0; }
        source.m_288197_(() -> Component.m_237113_("Set team '" + team + "' friendly fire to " + enabled + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * This can throw for a source without a player, because the home is taken from the caller's
     * own position via fromPlayer.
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
        // Every team argument uses StringArgumentType.word(), so a team name cannot contain
        // spaces. "list" and "requests" both run warList. "status" with no argument passes null to
        // warStatus.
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

    private static int warHelp(CommandSourceStack source) {
        // The help text is gated by the "war" key, separately from each subcommand's own key.
        if (!checkEnabled(source, "war")) return 0;
        source.m_288197_(() -> Component.m_237113_("Team War commands: /war request <team>, /war accept <team>, /war deny <team>, /war list, /war cancel <team>, /war status [team].").m_130940_(ChatFormatting.RED), false);
        source.m_288197_(() -> Component.m_237113_("Only Monarch and Maven can request, accept, deny, or cancel wars. Open the Team GUI with '-' to view war tools.").m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int warRequest(CommandSourceStack source, String targetTeamName) throws CommandSyntaxException {
        if (!checkEnabled(source, "warrequest")) return 0;
        ServerPlayer player = source.m_81375_();
        // As with team home, the cooldown is checked first but only applied after the request
        // succeeds.
        if (!checkCooldown(source.m_81377_(), player, "warrequest")) return 0;
        AirosCommandsData data = AirosCommandsData.get(source.m_81377_());
        Optional<String> ownTeam = data.getTeamName(player.m_20148_());
        if (ownTeam.isEmpty()) { fail(player, "You are not in a team."); return 0; }
        // Requesting a war needs canLeadTeamWar, which is separate from canManageTeam.
        if (!data.canLeadTeamWar(ownTeam.get(), player.m_20148_())) { fail(player, "Only Monarch and Maven can request wars."); return 0; }

        String targetTeam = AirosCommandsData.normalizeTeamName(targetTeamName);
        // The existence check comes before requestWar so a missing team gets its own message. Any
        // later false result from requestWar is reported with the combined reasons below.
        if (!data.teamExists(targetTeam)) { fail(player, "Team '" + targetTeam + "' does not exist."); return 0; }
        if (!data.requestWar(ownTeam.get(), targetTeam, player.m_36316_().getName())) { fail(player, "Could not send war request. A request/war may already exist, or the request list is full."); return 0; }

        // The cooldown starts only after the request is stored. The sender is told before the
        // decision makers are notified.
        applyCooldown(source.m_81377_(), player, "warrequest");
        success(player, "War request sent to team '" + targetTeam + "'.");
        notifyWarDecisionMakers(source.m_81377_(), data, ownTeam.get(), targetTeam, player.m_36316_().getName());
        return 1;
    }

}
