// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.ChatText;
import standin.Out;

/**
 * The client's player. It mirrors the ServerPlayer it stands for: position, rotation, motion,
 * health, food, inventory and permissions are read from that player; plain fields the mod reads
 * are copied by {@link #standinSync()} (called on every client tick). While the Player constructor
 * runs (before the server player is set) the getters give the inherited values.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    /** connection */
    public final ClientPacketListener f_108617_;
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_20183_(), serverPlayer.m_146908_(), serverPlayer.m_36316_());
        this.minecraft = minecraft;
        this.f_108617_ = connection;
        this.serverPlayer = serverPlayer;
        standinSync();
    }

    /** Host: the server player this client player stands for. */
    public ServerPlayer standinServerPlayer() {
        return serverPlayer;
    }

    /** Host: copies the server player's plain fields the mod reads on the client player. */
    public void standinSync() {
        this.f_36078_ = serverPlayer.f_36078_;
        this.f_19859_ = serverPlayer.f_19859_;
        this.f_36096_ = serverPlayer.f_36096_;
        this.f_19797_ = serverPlayer.f_19797_;
    }

    /** displayClientMessage: shown to this player only (chat, or the action bar when overlay). */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        Out.say(m_36316_().getName(), overlay ? "action bar" : "", ChatText.render(message));
        if (!overlay) {
            // Overlay messages are only printed here, while Minecraft shows them on the action bar
            // through the GUI.
            minecraft.f_91065_.m_93076_().m_93785_(message);
        }
    }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() {
        PlayerInfo info = f_108617_.m_104949_(m_20148_());
        return info == null ? DefaultPlayerSkin.m_118627_(m_20148_()) : info.m_105337_();
    }

    @Override
    public ClientLevel m_9236_() {
        return minecraft.f_91073_;
    }

    @Override
    public java.util.UUID m_20148_() {
        return serverPlayer == null ? super.m_20148_() : serverPlayer.m_20148_();
    }

    @Override
    public double m_20185_() {
        // Like the other overridden getters, this reads the server player's current value
        // directly, so none of the delay or interpolation a Minecraft client player would have
        // from position packets appears here.
        return serverPlayer == null ? super.m_20185_() : serverPlayer.m_20185_();
    }

    @Override
    public double m_20186_() {
        return serverPlayer == null ? super.m_20186_() : serverPlayer.m_20186_();
    }

    @Override
    public double m_20189_() {
        return serverPlayer == null ? super.m_20189_() : serverPlayer.m_20189_();
    }

    @Override
    public BlockPos m_20183_() {
        return serverPlayer == null ? super.m_20183_() : serverPlayer.m_20183_();
    }

    @Override
    public int m_146903_() {
        return serverPlayer == null ? super.m_146903_() : serverPlayer.m_146903_();
    }

    @Override
    public int m_146904_() {
        return serverPlayer == null ? super.m_146904_() : serverPlayer.m_146904_();
    }

    @Override
    public int m_146907_() {
        return serverPlayer == null ? super.m_146907_() : serverPlayer.m_146907_();
    }

    @Override
    public ChunkPos m_146902_() {
        return serverPlayer == null ? super.m_146902_() : serverPlayer.m_146902_();
    }

    @Override
    public float m_146908_() {
        return serverPlayer == null ? super.m_146908_() : serverPlayer.m_146908_();
    }

    @Override
    public float m_146909_() {
        return serverPlayer == null ? super.m_146909_() : serverPlayer.m_146909_();
    }

    @Override
    public Direction m_6350_() {
        return serverPlayer == null ? super.m_6350_() : serverPlayer.m_6350_();
    }

    @Override
    public Vec3 m_20184_() {
        return serverPlayer == null ? super.m_20184_() : serverPlayer.m_20184_();
    }

    @Override
    public AABB m_20191_() {
        return serverPlayer == null ? super.m_20191_() : serverPlayer.m_20191_();
    }

    @Override
    public Vec3 m_20299_(float partialTick) {
        return serverPlayer == null ? super.m_20299_(partialTick) : serverPlayer.m_20299_(partialTick);
    }

    @Override
    public Vec3 m_146892_() {
        return serverPlayer == null ? super.m_146892_() : serverPlayer.m_146892_();
    }

    @Override
    public Vec3 m_20252_(float partialTick) {
        return serverPlayer == null ? super.m_20252_(partialTick) : serverPlayer.m_20252_(partialTick);
    }

    @Override
    public Vec3 m_20154_() {
        return serverPlayer == null ? super.m_20154_() : serverPlayer.m_20154_();
    }

    @Override
    public float m_21223_() {
        return serverPlayer == null ? super.m_21223_() : serverPlayer.m_21223_();
    }

    @Override
    public float m_21233_() {
        return serverPlayer == null ? super.m_21233_() : serverPlayer.m_21233_();
    }

    @Override
    public FoodData m_36324_() {
        return serverPlayer == null ? super.m_36324_() : serverPlayer.m_36324_();
    }

    @Override
    public Inventory m_150109_() {
        return serverPlayer == null ? super.m_150109_() : serverPlayer.m_150109_();
    }

    /** hasPermissions: the op level the server gives this player. */
    public boolean m_20310_(int level) {
        // While the server player is unset this gives false. Minecraft instead checks a permission
        // level the server sent to the client.
        return serverPlayer != null && serverPlayer.m_20310_(level);
    }

    @Override
    public boolean m_5833_() {
        return serverPlayer == null ? super.m_5833_() : serverPlayer.m_5833_();
    }

    @Override
    public boolean m_6144_() {
        return serverPlayer == null ? super.m_6144_() : serverPlayer.m_6144_();
    }

    /** hasLineOfSight, as the server player (the client level mirrors its level). */
    @Override
    public boolean m_142582_(net.minecraft.world.entity.Entity other) {
        return serverPlayer == null ? super.m_142582_(other) : serverPlayer.m_142582_(other);
    }
}
