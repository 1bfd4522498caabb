// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.ChatText;
import standin.Out;

/**
 * A player on the server: its connection, game mode, op level (read from the server), latency,
 * respawn point, stats, chat and action-bar messages (recorded through standin.Out).
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** latency: the ping in milliseconds. */
    public int f_8943_;
    private GameType gameMode = GameType.SURVIVAL;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private float respawnAngle;
    private boolean respawnForced;
    private boolean changingDimension;
    private boolean disconnected;
    private Component tabListDisplayName;
    private ServerStatsCounter stats;

    /** A player standing at the level's spawn, with its connection. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    /** teleportTo another (or the same) level: moves the player between the levels' entity lists. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        // Between levels only the entity lists change; the real method also resends the level to
        // the client and posts PlayerChangedDimensionEvent.
        ServerLevel current = m_284548_();
        if (level != null && level != current) {
            changingDimension = true;
            if (current != null) {
                current.standinRemoveEntity(this);
            }
            setLevel(level);
            m_7678_(x, y, z, yRot, xRot);
            level.m_7967_(this);
            changingDimension = false;
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8999_(level, x, y, z, yRot, xRot);
    }

    // ---- messages

    /** sendSystemMessage: a chat line to this player. */
    @Override
    public void m_213846_(Component message) {
        sendSystemMessage(message, false);
    }

    /** A chat line, or an action-bar line when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        Out.say(m_36316_().getName(), overlay ? "action bar" : "", ChatText.render(message));
        f_8906_.standinToClient(new ServerGamePacketListenerImpl.StandinChat(message, overlay));
    }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    // ---- permissions and commands

    /** The op level the server keeps for this profile. */
    @Override
    protected int getPermissionLevel() {
        return f_8924_.getProfilePermissions(m_36316_());
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    // ---- game mode

    /** setGameMode: false when it already was that mode. */
    public boolean m_143403_(GameType mode) {
        // Only the field changes; the real method also posts Forge's game-mode event, updates
        // abilities and tells the clients.
        if (mode == null || mode == gameMode) {
            return false;
        }
        gameMode = mode;
        return true;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    // ---- respawn point

    /** getRespawnPosition: null when the player has none of its own. */
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /** getRespawnAngle */
    public float m_8962_() {
        return respawnAngle;
    }

    /** Sets (or with a null pos clears) the player's own respawn point. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        // Forge's real method first posts PlayerSetSpawnEvent, which can cancel this, and sends a
        // translatable message; neither happens here.
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.f_46428_;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !pos.equals(respawnPosition)) {
            sendSystemMessage(Component.m_237113_("Respawn point set"), false);
        }
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    // ---- stats

    /** getStats: the counter the player list keeps for this player (saved with the world). */
    public ServerStatsCounter m_8951_() {
        if (stats == null) {
            stats = f_8924_.m_6846_().getPlayerStats(this);
        }
        return stats;
    }

    @Override
    public void m_6278_(Stat<?> stat, int amount) {
        // The real method also adds the amount to scoreboard objectives tracking this stat.
        m_8951_().increment(this, stat, amount);
    }

    // ---- names

    /** The tab-list name after PlayerEvent.TabListNameFormat (null: the plain name is shown). */
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    /** Posts PlayerEvent.TabListNameFormat and keeps the name it leaves. */
    public void refreshTabListName() {
        // The real method also sends the new name to all players; nothing is sent here.
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
    }

    // ---- connection state

    /** hasDisconnected */
    public boolean m_9232_() {
        return disconnected;
    }

    /** Marks the player as gone (the player list calls it when the player leaves). */
    public void disconnect() {
        disconnected = true;
        if (f_36096_ != f_36095_) {
            closeContainer();
        }
    }

    // ---- death

    /** Dies as a living entity does, then tells everyone. */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead) {
            // The real message is a translatable one from the combat tracker, sent only when
            // showDeathMessages is on; here this English line goes to m_240416_ regardless of
            // rules.
            f_8924_.m_6846_().m_240416_(Component.m_237113_(m_36316_().getName() + " " + deathMessage(source)), false);
        }
    }

    private static String deathMessage(DamageSource source) {
        if (source == null) {
            return "died";
        }
        if (source.m_7639_() != null) {
            return "was slain by " + source.m_7639_().getName().getString();
        }
        return switch (source.getMsgId()) {
            case "genericKill" -> "was killed";
            case "lightningBolt" -> "was struck by lightning";
            case "fall" -> "hit the ground too hard";
            default -> "died";
        };
    }
}
