// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level: id, UUID, level, position, rotation, motion and a few flags, all plain fields.
 * Getters are the single source of truth for position/rotation/level so a subclass (the client's
 * LocalPlayer) can mirror another entity by overriding them.
 */
public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * One instance shared by all entities; the game takes damage sources from the entity's level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    /** yRotO: the yaw at the previous tick. */
    public float f_19859_;
    /** xRotO: the pitch at the previous tick. */
    public float xRotO;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    /** fallDistance */
    public float f_19789_;
    /** hurtMarked: motion changed by the server and to be sent to the client. */
    public boolean f_19864_;
    /** tickCount */
    public int f_19797_;
    private boolean onGround = true;
    private boolean shiftKeyDown;
    private boolean invisible;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }

    /** tick: called once per server tick. */
    public void m_8119_() {
        // Only counters move here; the game's tick also burns the entity, handles fluids and
        // portals and records the old position.
        f_19797_++;
        f_19859_ = m_146908_();
        xRotO = m_146909_();
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    // ---- identity

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    // ---- level

    /** level() */
    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    /** Puts the entity in another level (the caller moves it between the levels' entity lists). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        Level current = m_9236_();
        return current == null ? null : current.m_7654_();
    }

    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    // ---- position

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    public double getX() {
        return m_20185_();
    }

    public double getY() {
        return m_20186_();
    }

    public double getZ() {
        return m_20189_();
    }

    /** position() */
    public Vec3 m_20182_() {
        return new Vec3(m_20185_(), m_20186_(), m_20189_());
    }

    public Vec3 position() {
        return m_20182_();
    }

    /** blockPosition() */
    public BlockPos m_20183_() {
        return new BlockPos(m_146903_(), m_146904_(), m_146907_());
    }

    public BlockPos blockPosition() {
        return m_20183_();
    }

    /** chunkPosition() */
    public ChunkPos m_146902_() {
        return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4);
    }

    /** getBlockX */
    public int m_146903_() {
        return (int) Math.floor(m_20185_());
    }

    /** getBlockY */
    public int m_146904_() {
        return (int) Math.floor(m_20186_());
    }

    /** getBlockZ */
    public int m_146907_() {
        return (int) Math.floor(m_20189_());
    }

    /**
     * Only the fields change; the game also rebuilds its stored bounding box and updates the
     * entity's chunk section.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo: position and rotation at once. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        f_19859_ = yRot;
        xRotO = xRot;
    }

    /** teleportTo within the same level. */
    public void teleportTo(double x, double y, double z) {
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    // ---- rotation

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /**
     * Any value is stored; the game refuses a non-finite yaw.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    public void setXRot(float xRot) {
        // Clamped to [-90, 90] on every set, e.g. 120 gives 90; the game's setXRot clamps nothing,
        // only refusing non-finite values.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** getDirection: the horizontal facing from the yaw. */
    public Direction m_6350_() {
        int quarter = (int) Math.floor(m_146908_() / 90.0D + 0.5D) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored; the game interpolates from the previous-tick rotation unless it
        // is exactly 1.
        double pitch = m_146909_() * (Math.PI / 180.0D);
        double yaw = -m_146908_() * (Math.PI / 180.0D);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public float getEyeHeight() {
        // Every type gets 0.85 of its height, the game's default, though the game gives some kinds
        // their own, such as 1.62 for a standing player.
        return type.standinHeight() * 0.85F;
    }

    /** getEyePosition() */
    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20186_() + getEyeHeight(), m_20189_());
    }

    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partialTick) {
        return m_146892_();
    }

    // ---- motion and state

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /**
     * Starts true and nothing here changes it; the game sets it from collisions as the entity
     * moves.
     */
    public boolean onGround() {
        return onGround;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public boolean isShiftKeyDown() {
        return m_6144_();
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** clearFire */
    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /** isInvisibleTo: hidden from that player (spectators see everything). */
    public boolean m_20177_(Player player) {
        // Teams are not consulted and a null player is allowed; the game lets teammates see
        // friendly invisibles and dereferences the player.
        if (player != null && player.m_5833_()) {
            return false;
        }
        return isInvisible();
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !m_213877_();
    }

    // ---- box and distances

    /** getBoundingBox: the type's width and height around the feet position. */
    public AABB m_20191_() {
        double half = type.standinWidth() / 2.0D;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half,
                m_20185_() + half, m_20186_() + type.standinHeight(), m_20189_() + half);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        return distanceToSqr(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- removal

    /** discard */
    public void m_146870_() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        // Only the first reason is kept; the game also ends riding and tells the level's entity
        // callback.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    // ---- names

    public Component getName() {
        return customName != null ? customName : Component.m_237113_(type.standinName());
    }

    /** getDisplayName */
    public Component m_5446_() {
        return getName();
    }

    public Component getDisplayName() {
        return m_5446_();
    }

    public Component getCustomName() {
        return customName;
    }

    /** setCustomName */
    public void m_6593_(Component name) {
        this.customName = name;
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- commands and packets

    /** getPermissionLevel: 0 for plain entities. */
    protected int getPermissionLevel() {
        return 0;
    }

    /** createCommandSourceStack: a source standing at this entity. */
    public CommandSourceStack m_20203_() {
        Level current = m_9236_();
        return new CommandSourceStack(this, m_20182_(), new Vec2(m_146909_(), m_146908_()),
                current instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getName().getString(), m_5446_(), m_20194_(), this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return m_20203_();
    }

    /** getAddEntityPacket: the packet that shows this entity to a client. */
    public Packet<?> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /** sendSystemMessage: plain entities ignore messages. */
    public void m_213846_(Component message) {
    }

    @Override
    public void sendSystemMessage(Component message) {
        m_213846_(message);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + m_20185_()
                + ", y=" + m_20186_() + ", z=" + m_20189_() + "]";
    }
}
