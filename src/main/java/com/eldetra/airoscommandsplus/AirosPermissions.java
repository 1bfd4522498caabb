/*
 * Implements a per-world permission system for a Forge server. It has three parts: a saved store
 * of groups and per-player data, a set of management commands that edit that store, and a command
 * filter that checks a per-command node before a player's command runs. The management handlers
 * fetch the store through Data.get, change a GroupData or UserData map, then call m_77762_ on the
 * store. Every check goes through permissionState: the player's own nodes first, then their groups
 * in order, each walking its parents depth-first, with resolveMap handling exact, global and
 * prefix-wildcard nodes. has, isAdmin and onCommand build on that lookup and on flags read from
 * AirosCommandsConfig at each call.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes the static handlers to the Forge event bus, so registerCommands and onCommand run
 * without an instance; the private constructor keeps it that way.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosPermissions {
    /**
     * Node for full management rights: isAdmin, has and onCommand consult it, and ensureDefaults
     * grants it to the admin group.
     */
    private static final String NODE_ADMIN = "airos.admin";
    /**
     * onCommand appends the lowercased first word of the input to this prefix, so /home is checked
     * as airos.command.home; ensureDefaults grants airos.command.* to admin.
     */
    private static final String NODE_COMMAND_PREFIX = "airos.command.";

    private AirosPermissions() {
    }

    /**
     * Registers one identical tree under three top-level names and again beneath /airo perms;
     * onCommand exempts exactly these names from filtering, so renaming one here means changing it
     * there too.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(permsRoot("airoperms"));
        dispatcher.register(permsRoot("aperms"));
        dispatcher.register(permsRoot("permissions"));
        dispatcher.register(Commands.m_82127_("airo").then(permsRoot("perms")));
    }

    /**
     * Builds one copy of the management tree under the given name. The requires check on the root
     * applies isAdmin to every subcommand beneath it. Each leaf reads its arguments back by the
     * names declared here, so renaming an argument means changing its getter too. Names, nodes and
     * meta keys are single-word arguments, but meta values are greedy and take the rest of the
     * line, spaces included.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> permsRoot(String name) {
        // The bare name and help both print the usage list; handlers return 1 on success and 0
        // through fail, and that number becomes the command result.
        return Commands.m_82127_(name)
                .requires(AirosPermissions::isAdmin)
                .executes(c -> help(c.getSource()))
                .then(Commands.m_82127_("help").executes(c -> help(c.getSource())))
                .then(Commands.m_82127_("info").executes(c -> info(c.getSource())))
                .then(Commands.m_82127_("reload").executes(c -> reload(c.getSource())))
                .then(Commands.m_82127_("fixhandler").executes(c -> AirosLuckPermsHandlerFix.commandFix(c.getSource())))
                .then(Commands.m_82127_("handlerstatus").executes(c -> AirosLuckPermsHandlerFix.commandStatus(c.getSource())))
                .then(Commands.m_82127_("check")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("permission", StringArgumentType.word())
                                        .executes(c -> check(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "permission"))))))
                .then(Commands.m_82127_("group")
                        .then(Commands.m_82127_("list").executes(c -> listGroups(c.getSource())))
                        .then(Commands.m_82127_("create").then(Commands.m_82129_("group", StringArgumentType.word()).executes(c -> createGroup(c.getSource(), StringArgumentType.getString(c, "group")))))
                        .then(Commands.m_82127_("delete").then(Commands.m_82129_("group", StringArgumentType.word()).executes(c -> deleteGroup(c.getSource(), StringArgumentType.getString(c, "group")))))
                        .then(Commands.m_82129_("group", StringArgumentType.word())
                                .then(Commands.m_82127_("permission")
                                        .then(Commands.m_82127_("list").executes(c -> groupPermissions(c.getSource(), StringArgumentType.getString(c, "group"))))
                                        .then(Commands.m_82127_("set").then(Commands.m_82129_("permission", StringArgumentType.word()).then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> setGroupPermission(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "permission"), BoolArgumentType.getBool(c, "value"))))))
                                        .then(Commands.m_82127_("unset").then(Commands.m_82129_("permission", StringArgumentType.word()).executes(c -> unsetGroupPermission(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "permission"))))))
                                .then(Commands.m_82127_("parent")
                                        .then(Commands.m_82127_("list").executes(c -> groupParents(c.getSource(), StringArgumentType.getString(c, "group"))))
                                        .then(Commands.m_82127_("add").then(Commands.m_82129_("parent", StringArgumentType.word()).executes(c -> addGroupParent(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "parent")))))
                                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("parent", StringArgumentType.word()).executes(c -> removeGroupParent(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "parent"))))))
                                .then(Commands.m_82127_("meta")
                                        .then(Commands.m_82127_("list").executes(c -> groupMeta(c.getSource(), StringArgumentType.getString(c, "group"))))
                                        .then(Commands.m_82127_("set").then(Commands.m_82129_("key", StringArgumentType.word()).then(Commands.m_82129_("value", StringArgumentType.greedyString()).executes(c -> setGroupMeta(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))))
                                        .then(Commands.m_82127_("unset").then(Commands.m_82129_("key", StringArgumentType.word()).executes(c -> unsetGroupMeta(c.getSource(), StringArgumentType.getString(c, "group"), StringArgumentType.getString(c, "key"))))))))
                .then(Commands.m_82127_("user")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82127_("info").executes(c -> userInfo(c.getSource(), EntityArgument.m_91474_(c, "player"))))
                                .then(Commands.m_82127_("group")
                                        .then(Commands.m_82127_("list").executes(c -> userGroups(c.getSource(), EntityArgument.m_91474_(c, "player"))))
                                        .then(Commands.m_82127_("set").then(Commands.m_82129_("group", StringArgumentType.word()).executes(c -> setUserGroup(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "group")))))
                                        .then(Commands.m_82127_("add").then(Commands.m_82129_("group", StringArgumentType.word()).executes(c -> addUserGroup(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "group")))))
                                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("group", StringArgumentType.word()).executes(c -> removeUserGroup(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "group"))))))
                                .then(Commands.m_82127_("permission")
                                        .then(Commands.m_82127_("list").executes(c -> userPermissions(c.getSource(), EntityArgument.m_91474_(c, "player"))))
                                        .then(Commands.m_82127_("set").then(Commands.m_82129_("permission", StringArgumentType.word()).then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> setUserPermission(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "permission"), BoolArgumentType.getBool(c, "value"))))))
                                        .then(Commands.m_82127_("unset").then(Commands.m_82129_("permission", StringArgumentType.word()).executes(c -> unsetUserPermission(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "permission"))))))
                                .then(Commands.m_82127_("meta")
                                        .then(Commands.m_82127_("list").executes(c -> userMeta(c.getSource(), EntityArgument.m_91474_(c, "player"))))
                                        .then(Commands.m_82127_("set").then(Commands.m_82129_("key", StringArgumentType.word()).then(Commands.m_82129_("value", StringArgumentType.greedyString()).executes(c -> setUserMeta(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))))
                                        .then(Commands.m_82127_("unset").then(Commands.m_82129_("key", StringArgumentType.word()).executes(c -> unsetUserMeta(c.getSource(), EntityArgument.m_91474_(c, "player"), StringArgumentType.getString(c, "key"))))))));
    }

    /**
     * Runs at highest priority so a cancel lands before lower-priority listeners. Only sources
     * that yield a player are filtered; when m_81375_ throws, the command passes. An explicit
     * false always blocks, even for holders of airos.admin, because it is tested before the admin
     * fallback.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        // Both switches must be on; with either off, every command passes unfiltered.
        if (!AirosCommandsConfig.airoPermissionsEnabled || !AirosCommandsConfig.airoPermissionsCommandFilterEnabled) {
            return;
        }

        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException ignored) {
            return;
        }

        // Works on the full typed string and re-tokenizes it, rather than on the parsed command
        // nodes.
        String input = event.getParseResults().getReader().getString();
        String root = rootCommand(input);
        // A blank root means no first word could be read, so there is no node to check.
        if (root.isBlank()) {
            return;
        }

        // The permission management commands themselves are never filtered.
        if (root.equals("airoperms") || root.equals("aperms") || root.equals("permissions")) {
            return;
        }
        // Only the /airo perms branch is exempt; other /airo subcommands still need
        // airos.command.airo.
        if (root.equals("airo") && "perms".equals(secondToken(input))) {
            return;
        }

        // Example: input "/Home spawn" gives root home and node airos.command.home.
        String node = NODE_COMMAND_PREFIX + root;
        Boolean explicit = permissionState(player, node);
        // Stored values reach permissionState through autoboxing, which yields the canonical
        // Boolean constants, so these identity checks work; null means the node is unset.
        if (explicit == Boolean.FALSE) {
            event.setCanceled(true);
            source.m_81352_(Component.m_237113_("You do not have permission to use /" + root + ". Missing permission: " + node).m_130940_(ChatFormatting.RED));
            return;
        }
        // With explicit-command mode off, an unset node allows the command. With it on, an unset
        // node needs airos.admin through has, which also passes ops when the ops bypass is on.
        // Example: mode on, node unset, no admin node, not an op: nothing here returns, so the
        // command is cancelled below.
        if (!AirosCommandsConfig.airoPermissionsRequireExplicitCommandPerms || explicit == Boolean.TRUE || has(player, NODE_ADMIN)) {
            return;
        }

        event.setCanceled(true);
        source.m_81352_(Component.m_237113_("You do not have permission to use /" + root + ". Missing permission: " + node).m_130940_(ChatFormatting.RED));
    }

    /**
     * Gates the whole management tree. With the permission system off it is a plain
     * permission-level check. With it on, a source whose m_81375_ call throws passes. Players need
     * airos.admin, airos.command.admin, or the admin level together with the ops bypass flag.
     */
    public static boolean isAdmin(CommandSourceStack source) {
        if (!AirosCommandsConfig.airoPermissionsEnabled) {
            return source.m_6761_(AirosCommandsConfig.adminPermissionLevel);
        }
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException ignored) {
            return true;
        }
        // && binds tighter than ||, so the level check counts only when the ops bypass flag is
        // also set.
        return has(player, NODE_ADMIN) || has(player, "airos.command.admin") || source.m_6761_(AirosCommandsConfig.adminPermissionLevel) && AirosCommandsConfig.airoPermissionsOpsBypass;
    }

    /**
     * Returns true for a null player, a level check when the system is off, and true for ops when
     * the bypass is on. Otherwise only a resolved true grants; unset and false both deny.
     */
    public static boolean has(ServerPlayer player, String permission) {
        if (player == null) {
            return true;
        }
        if (!AirosCommandsConfig.airoPermissionsEnabled) {
            return player.m_20310_(AirosCommandsConfig.adminPermissionLevel);
        }
        if (AirosCommandsConfig.airoPermissionsOpsBypass && player.m_20310_(AirosCommandsConfig.adminPermissionLevel)) {
            return true;
        }
        Boolean state = permissionState(player, permission);
        return state == Boolean.TRUE;
    }

    /**
     * Returns TRUE, FALSE or null for unset; a null player, or one with no server, yields true.
     * data.user inserts an entry for a player not yet stored, so even a read-only check can add to
     * the users map.
     */
    public static Boolean permissionState(ServerPlayer player, String permission) {
        if (player == null || player.m_20194_() == null) {
            return true;
        }
        Data data = Data.get(player.m_20194_());
        // Nodes are only trimmed and lowercased, so dots and * survive; group names go through the
        // stricter normalizeName instead.
        String node = normalizeNode(permission);
        UserData user = data.user(player.m_20148_());

        // Player-specific nodes beat anything inherited from groups, including a group's explicit
        // value for the same node.
        Boolean direct = resolveMap(user.permissions, node);
        if (direct != null) {
            return direct;
        }

        // Copied so that the default-group fallback below never changes the stored set.
        LinkedHashSet<String> groups = new LinkedHashSet<>(user.groups);
        if (groups.isEmpty()) {
            groups.add(AirosCommandsConfig.airoPermissionsDefaultGroup);
        }

        // One visited set is shared across all of the player's groups. A group already reached as
        // a parent of an earlier group is not checked again, and parent cycles end instead of
        // recursing.
        Set<String> visited = new HashSet<>();
        // Groups are tried in insertion order and the first group with any answer wins, so a false
        // from an earlier group beats a true from a later one.
        for (String groupName : groups) {
            Boolean groupState = data.resolveGroupPermission(groupName, node, visited);
            if (groupState != null) {
                return groupState;
            }
        }
        return null;
    }

    /**
     * Checks the exact node first, then the global *, then prefix wildcards from shortest to
     * longest, stopping at the first key present. Example for airos.command.home:
     * airos.command.home, *, airos.*, airos.command.*. Because * comes before the prefixes, a map
     * holding *=false and airos.*=true denies. The last segment never becomes a wildcard, so a
     * one-segment node matches only exactly or through *.
     */
    private static Boolean resolveMap(Map<String, Boolean> map, String node) {
        if (map.containsKey(node)) {
            return map.get(node);
        }
        if (map.containsKey("*")) {
            return map.get("*");
        }
        String[] parts = node.split("\\.");
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            if (i > 0) {
                current.append('.');
            }
            current.append(parts[i]);
            String wildcard = current + ".*";
            if (map.containsKey(wildcard)) {
                return map.get(wildcard);
            }
        }
        return null;
    }

    /**
     * Prints a fixed summary in the /airo perms form; every registered alias accepts the same
     * subcommands.
     */
    private static int help(CommandSourceStack source) {
        send(source, ChatFormatting.GOLD, "Airo Permissions commands:");
        send(source, ChatFormatting.YELLOW, "/airo perms group create <group>, /airo perms group list");
        send(source, ChatFormatting.YELLOW, "/airo perms group <group> permission set <node> <true|false>");
        send(source, ChatFormatting.YELLOW, "/airo perms user <player> group set/add/remove <group>");
        send(source, ChatFormatting.YELLOW, "/airo perms user <player> permission set <node> <true|false>");
        send(source, ChatFormatting.YELLOW, "/airo perms check <player> <permission>");
        return 1;
    }

    /**
     * The user count includes any player touched by a lookup or a view, because data.user creates
     * entries on demand.
     */
    private static int info(CommandSourceStack source) {
        Data data = Data.get(source.m_81377_());
        send(source, ChatFormatting.AQUA, "Airo Permissions: " + data.groups.size() + " groups, " + data.users.size() + " users with custom data.");
        send(source, ChatFormatting.GRAY, "Command filter: " + AirosCommandsConfig.airoPermissionsCommandFilterEnabled + ", require explicit command perms: " + AirosCommandsConfig.airoPermissionsRequireExplicitCommandPerms);
        return 1;
    }

    /**
     * Reloads only the config values; the permission store lives in world save data and is not
     * re-read here.
     */
    private static int reload(CommandSourceStack source) {
        AirosCommandsConfig.reload();
        success(source, "Reloaded Airo's Commands+ config. Permission data is world-saved automatically.");
        return 1;
    }

    /**
     * Colours the raw lookup green for true, red for false and yellow for unset. It calls
     * permissionState, not has, so the ops bypass and the admin fallback are not reflected.
     */
    private static int check(CommandSourceStack source, ServerPlayer target, String permission) {
        Boolean state = permissionState(target, permission);
        send(source, state == Boolean.TRUE ? ChatFormatting.GREEN : state == Boolean.FALSE ? ChatFormatting.RED : ChatFormatting.YELLOW, target.m_36316_().getName() + " permission " + normalizeNode(permission) + " = " + (state == null ? "unset" : state));
        return 1;
    }

    private static int listGroups(CommandSourceStack source) {
        Data data = Data.get(source.m_81377_());
        send(source, ChatFormatting.AQUA, "Groups: " + String.join(", ", data.sortedGroups()));
        return 1;
    }

    /**
     * The name is normalized before the existence check, so Mod.Team and modteam are the same
     * group.
     */
    private static int createGroup(CommandSourceStack source, String group) {
        Data data = Data.get(source.m_81377_());
        String name = normalizeName(group);
        if (data.groups.containsKey(name)) {
            return fail(source, "Group already exists: " + name);
        }
        data.groups.put(name, new GroupData());
        data.m_77762_();
        success(source, "Created group " + name + ".");
        return 1;
    }

    /**
     * Refuses to delete the configured default group. The name is also stripped from every user's
     * groups and every group's parents, so no references remain. Built-in moderator, admin and
     * owner can be deleted, but ensureDefaults recreates them with their default nodes on the next
     * Data.get.
     */
    private static int deleteGroup(CommandSourceStack source, String group) {
        Data data = Data.get(source.m_81377_());
        String name = normalizeName(group);
        if (name.equals(AirosCommandsConfig.airoPermissionsDefaultGroup)) {
            return fail(source, "You cannot delete the default group.");
        }
        if (data.groups.remove(name) == null) {
            return fail(source, "Unknown group: " + name);
        }
        // A user left with no groups falls back to the default group the next time data.user reads
        // them.
        for (UserData user : data.users.values()) {
            user.groups.remove(name);
        }
        for (GroupData g : data.groups.values()) {
            g.parents.remove(name);
        }
        data.m_77762_();
        success(source, "Deleted group " + name + ".");
        return 1;
    }

    private static int groupPermissions(CommandSourceStack source, String group) {
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        send(source, ChatFormatting.AQUA, "Group " + normalizeName(group) + " permissions: " + mapText(g.permissions));
        return 1;
    }

    /**
     * Nodes keep dots and *, so a value such as airos.command.* is stored as a wildcard that
     * resolveMap honours.
     */
    private static int setGroupPermission(CommandSourceStack source, String group, String permission, boolean value) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        g.permissions.put(normalizeNode(permission), value);
        data.m_77762_();
        success(source, "Set " + normalizeName(group) + " permission " + normalizeNode(permission) + " = " + value + ".");
        return 1;
    }

    /**
     * Removing a node that isn't present is not an error and still reports success.
     */
    private static int unsetGroupPermission(CommandSourceStack source, String group, String permission) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        g.permissions.remove(normalizeNode(permission));
        data.m_77762_();
        success(source, "Unset " + normalizeName(group) + " permission " + normalizeNode(permission) + ".");
        return 1;
    }

    private static int groupParents(CommandSourceStack source, String group) {
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        send(source, ChatFormatting.AQUA, "Group " + normalizeName(group) + " parents: " + String.join(", ", g.parents));
        return 1;
    }

    /**
     * Both groups must exist. groupOrFail sends its own error, so two unknown names give two
     * messages. Only direct self-inheritance is refused; a loop such as a with parent b and b with
     * parent a is stored, and the visited set in resolveGroupPermission stops it recursing.
     */
    private static int addGroupParent(CommandSourceStack source, String group, String parent) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        GroupData p = groupOrFail(source, parent);
        if (g == null || p == null) return 0;
        String parentName = normalizeName(parent);
        if (normalizeName(group).equals(parentName)) {
            return fail(source, "A group cannot inherit itself.");
        }
        g.parents.add(parentName);
        data.m_77762_();
        success(source, "Added parent " + parentName + " to " + normalizeName(group) + ".");
        return 1;
    }

    /**
     * The parent need not exist. For moderator and admin, ensureDefaults re-adds their built-in
     * parent on the next Data.get, so removing it does not last.
     */
    private static int removeGroupParent(CommandSourceStack source, String group, String parent) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        g.parents.remove(normalizeName(parent));
        data.m_77762_();
        success(source, "Removed parent " + normalizeName(parent) + " from " + normalizeName(group) + ".");
        return 1;
    }

    private static int groupMeta(CommandSourceStack source, String group) {
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        send(source, ChatFormatting.AQUA, "Group " + normalizeName(group) + " meta: " + stringMapText(g.meta));
        return 1;
    }

    /**
     * Keys go through normalizeMeta and keep only a-z, 0-9, _ and -, while values are stored
     * exactly as typed from the greedy argument.
     */
    private static int setGroupMeta(CommandSourceStack source, String group, String key, String value) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        g.meta.put(normalizeMeta(key), value);
        data.m_77762_();
        success(source, "Set group meta " + normalizeMeta(key) + ".");
        return 1;
    }

    private static int unsetGroupMeta(CommandSourceStack source, String group, String key) {
        Data data = Data.get(source.m_81377_());
        GroupData g = groupOrFail(source, group);
        if (g == null) return 0;
        g.meta.remove(normalizeMeta(key));
        data.m_77762_();
        success(source, "Unset group meta " + normalizeMeta(key) + ".");
        return 1;
    }

    /**
     * Viewing a player through data.user creates their entry if missing, with the default group
     * filled in.
     */
    private static int userInfo(CommandSourceStack source, ServerPlayer player) {
        Data data = Data.get(source.m_81377_());
        UserData u = data.user(player.m_20148_());
        send(source, ChatFormatting.AQUA, player.m_36316_().getName() + " groups: " + String.join(", ", effectiveGroups(u)));
        send(source, ChatFormatting.AQUA, "Direct permissions: " + mapText(u.permissions));
        send(source, ChatFormatting.AQUA, "Meta: " + stringMapText(u.meta));
        return 1;
    }

    private static int userGroups(CommandSourceStack source, ServerPlayer player) {
        UserData u = Data.get(source.m_81377_()).user(player.m_20148_());
        send(source, ChatFormatting.AQUA, player.m_36316_().getName() + " groups: " + String.join(", ", effectiveGroups(u)));
        return 1;
    }

    /**
     * Replaces every group the player has with the one named group, which must already exist.
     */
    private static int setUserGroup(CommandSourceStack source, ServerPlayer player, String group) {
        Data data = Data.get(source.m_81377_());
        if (!data.groups.containsKey(normalizeName(group))) return fail(source, "Unknown group: " + normalizeName(group));
        UserData u = data.user(player.m_20148_());
        u.groups.clear();
        u.groups.add(normalizeName(group));
        data.m_77762_();
        success(source, "Set " + player.m_36316_().getName() + " primary group to " + normalizeName(group) + ".");
        return 1;
    }

    /**
     * Adds without removing others; the set ignores duplicates. Order matters: a player holding
     * default who is added to moderator has default tried first in permissionState.
     */
    private static int addUserGroup(CommandSourceStack source, ServerPlayer player, String group) {
        Data data = Data.get(source.m_81377_());
        if (!data.groups.containsKey(normalizeName(group))) return fail(source, "Unknown group: " + normalizeName(group));
        data.user(player.m_20148_()).groups.add(normalizeName(group));
        data.m_77762_();
        success(source, "Added " + player.m_36316_().getName() + " to group " + normalizeName(group) + ".");
        return 1;
    }

    /**
     * No existence check. Removing the last group leaves an empty set, which data.user refills
     * with the default group on the next read.
     */
    private static int removeUserGroup(CommandSourceStack source, ServerPlayer player, String group) {
        Data data = Data.get(source.m_81377_());
        data.user(player.m_20148_()).groups.remove(normalizeName(group));
        data.m_77762_();
        success(source, "Removed " + player.m_36316_().getName() + " from group " + normalizeName(group) + ".");
        return 1;
    }

    private static int userPermissions(CommandSourceStack source, ServerPlayer player) {
        UserData u = Data.get(source.m_81377_()).user(player.m_20148_());
        send(source, ChatFormatting.AQUA, player.m_36316_().getName() + " direct permissions: " + mapText(u.permissions));
        return 1;
    }

    /**
     * A user node overrides any group value for the same node in permissionState.
     */
    private static int setUserPermission(CommandSourceStack source, ServerPlayer player, String permission, boolean value) {
        Data data = Data.get(source.m_81377_());
        data.user(player.m_20148_()).permissions.put(normalizeNode(permission), value);
        data.m_77762_();
        success(source, "Set " + player.m_36316_().getName() + " permission " + normalizeNode(permission) + " = " + value + ".");
        return 1;
    }

    private static int unsetUserPermission(CommandSourceStack source, ServerPlayer player, String permission) {
        Data data = Data.get(source.m_81377_());
        data.user(player.m_20148_()).permissions.remove(normalizeNode(permission));
        data.m_77762_();
        success(source, "Unset " + player.m_36316_().getName() + " permission " + normalizeNode(permission) + ".");
        return 1;
    }

    private static int userMeta(CommandSourceStack source, ServerPlayer player) {
        UserData u = Data.get(source.m_81377_()).user(player.m_20148_());
        send(source, ChatFormatting.AQUA, player.m_36316_().getName() + " meta: " + stringMapText(u.meta));
        return 1;
    }

    /**
     * Same key rules as group meta: the key is normalized, the value kept verbatim.
     */
    private static int setUserMeta(CommandSourceStack source, ServerPlayer player, String key, String value) {
        Data data = Data.get(source.m_81377_());
        data.user(player.m_20148_()).meta.put(normalizeMeta(key), value);
        data.m_77762_();
        success(source, "Set user meta " + normalizeMeta(key) + ".");
        return 1;
    }

    private static int unsetUserMeta(CommandSourceStack source, ServerPlayer player, String key) {
        Data data = Data.get(source.m_81377_());
        data.user(player.m_20148_()).meta.remove(normalizeMeta(key));
        data.m_77762_();
        success(source, "Unset user meta " + normalizeMeta(key) + ".");
        return 1;
    }

    /**
     * Looks the group up by normalized name and, when absent, sends the error itself and returns
     * null; callers then return 0 without a second message.
     */
    private static GroupData groupOrFail(CommandSourceStack source, String group) {
        Data data = Data.get(source.m_81377_());
        GroupData g = data.groups.get(normalizeName(group));
        if (g == null) fail(source, "Unknown group: " + normalizeName(group));
        return g;
    }

    /**
     * Display-only fallback matching permissionState: an empty set shows the configured default
     * group.
     */
    private static List<String> effectiveGroups(UserData user) {
        if (user.groups.isEmpty()) {
            return List.of(AirosCommandsConfig.airoPermissionsDefaultGroup);
        }
        return new ArrayList<>(user.groups);
    }

    private static String rootCommand(String input) {
        String clean = input == null ? "" : input.trim();
        if (clean.startsWith("/")) clean = clean.substring(1);
        try {
            StringReader reader = new StringReader(clean);
            return reader.readUnquotedString().toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Splits on runs of whitespace with a limit of 3, so only the first two words are separated.
     * Example: "/airo Perms user x" gives perms; a one-word input gives an empty string.
     */
    private static String secondToken(String input) {
        String clean = input == null ? "" : input.trim();
        if (clean.startsWith("/")) clean = clean.substring(1);
        String[] parts = clean.split("\\s+", 3);
        return parts.length > 1 ? parts[1].toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Lowercases and drops every character outside a-z, 0-9, _ and -. Example: " Mod.Team! "
     * becomes modteam.
     */
    private static String normalizeName(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "");
    }

    private static String normalizeNode(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Meta keys share the group-name rules, so a.b is stored as ab.
     */
    private static String normalizeMeta(String value) {
        return normalizeName(value);
    }

    /**
     * Keeps insertion order from the LinkedHashMap; an empty map prints none.
     */
    private static String mapText(Map<String, Boolean> map) {
        if (map.isEmpty()) return "none";
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            out.add(e.getKey() + "=" + e.getValue());
        }
        return String.join(", ", out);
    }

    private static String stringMapText(Map<String, String> map) {
        if (map.isEmpty()) return "none";
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.add(e.getKey() + "=" + e.getValue());
        }
        return String.join(", ", out);
    }

    /**
     * Carries all non-error output, success messages included; errors go through fail instead.
     */
    private static void send(CommandSourceStack source, ChatFormatting color, String message) {
        source.m_288197_(() -> Component.m_237113_(message).m_130940_(color), false);
    }

    private static void success(CommandSourceStack source, String message) {
        send(source, ChatFormatting.GREEN, message);
    }

    /**
     * Returns 0 so handlers can return the result straight from a command.
     */
    private static int fail(CommandSourceStack source, String message) {
        source.m_81352_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
        return 0;
    }

    /**
     * Saved world data holding all groups and users. get both loads or creates the instance and
     * runs ensureDefaults, so callers always see the built-in groups.
     */
    public static class Data extends SavedData {
        private static final String DATA_NAME = "airoscommandsplus_permissions";

        /**
         * LinkedHashMap keeps group order for saving; sortedGroups sorts only for display.
         */
        private final Map<String, GroupData> groups = new LinkedHashMap<>();
        /**
         * Keyed by player UUID, written as its string form and parsed back in load.
         */
        private final Map<UUID, UserData> users = new HashMap<>();

        /**
         * Every handler and permission lookup comes through here, so ensureDefaults runs on each
         * call.
         */
        public static Data get(MinecraftServer server) {
            Data data = server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, DATA_NAME);
            data.ensureDefaults();
            return data;
        }

        /**
         * Group keys are normalized on load, so two saved keys that normalize alike collapse into
         * one entry. Node keys and name lists are normalized by the helper loaders.
         */
        public static Data load(CompoundTag tag) {
            Data data = new Data();
            CompoundTag groupsTag = tag.m_128469_("Groups");
            for (String key : groupsTag.m_128431_()) {
                data.groups.put(normalizeName(key), GroupData.fromTag(groupsTag.m_128469_(key)));
            }
            CompoundTag usersTag = tag.m_128469_("Users");
            for (String key : usersTag.m_128431_()) {
                try {
                    data.users.put(UUID.fromString(key), UserData.fromTag(usersTag.m_128469_(key)));
                } catch (IllegalArgumentException ignored) {
                    // Skip entries whose key is not a valid UUID.
                }
            }
            // Runs after reading so a save that lacks the built-in groups gets them back.
            data.ensureDefaults();
            return data;
        }

        /**
         * Writes groups and users as two compound tags, the inverse of load; ensureDefaults runs
         * first so the built-in groups are always written.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ensureDefaults();
            CompoundTag groupsTag = new CompoundTag();
            for (Map.Entry<String, GroupData> e : groups.entrySet()) {
                groupsTag.m_128365_(e.getKey(), e.getValue().toTag());
            }
            tag.m_128365_("Groups", groupsTag);

            CompoundTag usersTag = new CompoundTag();
            for (Map.Entry<UUID, UserData> e : users.entrySet()) {
                usersTag.m_128365_(e.getKey().toString(), e.getValue().toTag());
            }
            tag.m_128365_("Users", usersTag);
            return tag;
        }

        /**
         * Creates the entry on first use and gives an empty group set the configured default name
         * as written in config; resolveGroupPermission normalizes names when it looks groups up.
         */
        private UserData user(UUID id) {
            UserData user = users.computeIfAbsent(id, ignored -> new UserData());
            if (user.groups.isEmpty()) {
                user.groups.add(AirosCommandsConfig.airoPermissionsDefaultGroup);
            }
            return user;
        }

        /**
         * Creates default, moderator, admin and owner if absent, chained admin to moderator to
         * default. Nodes use putIfAbsent, so edits to them survive, but parents.add re-adds each
         * built-in parent on every call. A configured default that normalizes to empty falls back
         * to default.
         */
        private void ensureDefaults() {
            String def = normalizeName(AirosCommandsConfig.airoPermissionsDefaultGroup);
            if (def.isEmpty()) def = "default";
            groups.computeIfAbsent(def, ignored -> new GroupData());

            GroupData moderator = groups.computeIfAbsent("moderator", ignored -> new GroupData());
            moderator.parents.add(def);
            moderator.permissions.putIfAbsent("airos.command.staffchat", true);
            moderator.permissions.putIfAbsent("airos.command.vanish", true);

            GroupData admin = groups.computeIfAbsent("admin", ignored -> new GroupData());
            admin.parents.add("moderator");
            admin.permissions.putIfAbsent(NODE_ADMIN, true);
            admin.permissions.putIfAbsent(NODE_COMMAND_PREFIX + "*", true);

            GroupData owner = groups.computeIfAbsent("owner", ignored -> new GroupData());
            // Owner needs no parent: * matches every node in resolveMap.
            owner.permissions.putIfAbsent("*", true);
        }

        private List<String> sortedGroups() {
            List<String> list = new ArrayList<>(groups.keySet());
            Collections.sort(list);
            return list;
        }

        /**
         * Depth-first: the group's own nodes, then each parent in insertion order, returning the
         * first non-null answer. visited.add returns false for a group already seen, ending cycles
         * and repeats. Unknown names give null. Example: admin checking airos.command.vanish
         * matches its own airos.command.* and never reaches moderator.
         */
        private Boolean resolveGroupPermission(String groupName, String node, Set<String> visited) {
            String key = normalizeName(groupName);
            if (!visited.add(key)) {
                return null;
            }
            GroupData group = groups.get(key);
            if (group == null) {
                return null;
            }
            Boolean direct = resolveMap(group.permissions, node);
            if (direct != null) {
                return direct;
            }
            for (String parent : group.parents) {
                Boolean inherited = resolveGroupPermission(parent, node, visited);
                if (inherited != null) {
                    return inherited;
                }
            }
            return null;
        }
    }

    /**
     * A group's nodes, parent names and free-text meta, written as three tags by toTag and read
     * back by fromTag.
     */
    private static class GroupData {
        private final Map<String, Boolean> permissions = new LinkedHashMap<>();
        private final Set<String> parents = new LinkedHashSet<>();
        private final Map<String, String> meta = new LinkedHashMap<>();

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Permissions", savePermMap(permissions));
            tag.m_128365_("Parents", saveStringSet(parents));
            tag.m_128365_("Meta", saveStringMap(meta));
            return tag;
        }

        /**
         * Reads the three tags written by toTag; node keys, parent names and meta keys are
         * renormalized on the way in.
         */
        private static GroupData fromTag(CompoundTag tag) {
            GroupData data = new GroupData();
            loadPermMap(tag.m_128469_("Permissions"), data.permissions);
            loadStringSet(tag.m_128437_("Parents", 8), data.parents);
            loadStringMap(tag.m_128469_("Meta"), data.meta);
            return data;
        }
    }

    /**
     * Per-player nodes, group names and meta, stored in the same three-tag layout as GroupData
     * with Groups in place of Parents.
     */
    private static class UserData {
        private final Map<String, Boolean> permissions = new LinkedHashMap<>();
        private final Set<String> groups = new LinkedHashSet<>();
        private final Map<String, String> meta = new LinkedHashMap<>();

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Permissions", savePermMap(permissions));
            tag.m_128365_("Groups", saveStringSet(groups));
            tag.m_128365_("Meta", saveStringMap(meta));
            return tag;
        }

        private static UserData fromTag(CompoundTag tag) {
            UserData data = new UserData();
            loadPermMap(tag.m_128469_("Permissions"), data.permissions);
            loadStringSet(tag.m_128437_("Groups", 8), data.groups);
            loadStringMap(tag.m_128469_("Meta"), data.meta);
            return data;
        }
    }

    /**
     * One boolean entry per node key, in the map's insertion order.
     */
    private static CompoundTag savePermMap(Map<String, Boolean> map) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            tag.m_128379_(e.getKey(), e.getValue());
        }
        return tag;
    }

    private static void loadPermMap(CompoundTag tag, Map<String, Boolean> map) {
        for (String key : tag.m_128431_()) {
            map.put(normalizeNode(key), tag.m_128471_(key));
        }
    }

    private static ListTag saveStringSet(Set<String> set) {
        ListTag list = new ListTag();
        for (String value : set) {
            list.add(StringTag.m_129297_(value));
        }
        return list;
    }

    /**
     * Each name passes through normalizeName, so stored group and parent names match the form
     * lookups use.
     */
    private static void loadStringSet(ListTag list, Set<String> set) {
        for (int i = 0; i < list.size(); i++) {
            set.add(normalizeName(list.m_128778_(i)));
        }
    }

    private static CompoundTag saveStringMap(Map<String, String> map) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, String> e : map.entrySet()) {
            tag.m_128359_(e.getKey(), e.getValue());
        }
        return tag;
    }

    /**
     * Keys are renormalized as meta keys; values are read back unchanged.
     */
    private static void loadStringMap(CompoundTag tag, Map<String, String> map) {
        for (String key : tag.m_128431_()) {
            map.put(normalizeMeta(key), tag.m_128461_(key));
        }
    }
}
