// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command and where: the message target, position, rotation, level, permission level,
 * names, server and entity (null for the console). Success and failure messages go to the source.
 */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level,
                              int permissionLevel, String textName, Component displayName, MinecraftServer server,
                              Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getEntity: the entity running the command, null for the console. */
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    /** getTextName. */
    public String m_81368_() {
        return textName;
    }

    /** hasPermission(level): true when this source's permission level is at least the one asked. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess(Supplier&lt;Component&gt;, allowLogging): the message reaches the source if it accepts success. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // The allowLogging flag is ignored. Minecraft would also pass the message to operators and
        // the server log when it is true, while here only the source gets it.
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }

    /** sendSystemMessage: straight to the player running the command, else to the source. */
    public void m_243053_(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            source.sendSystemMessage(message);
        }
    }

    /** sendFailure: the message, in red, reaches the source if it accepts failures. */
    public void m_81352_(Component message) {
        if (source.acceptsFailure()) {
            // There is no silent flag here, so every source that accepts failures gets the
            // message.
            source.sendSystemMessage(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
