// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    /** BlockPos.ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    public static final BlockPos ZERO = f_121853_;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** containing(double, double, double): the block holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(double x, double y, double z) {
        return m_274561_(x, y, z);
    }

    /** containing(Position) */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    public static BlockPos containing(Position p) {
        return m_274446_(p);
    }

    /** offset(int, int, int) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return m_7918_(dx, dy, dz);
    }

    /** relative(Direction, int) */
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    /** relative(Direction) */
    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    public BlockPos relative(Direction d) {
        return m_121945_(d);
    }

    /** above() */
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    /** above(int) */
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    /** below() */
    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    /** below(int) */
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    /** north() */
    public BlockPos m_122012_() {
        return m_122013_(1);
    }

    /** north(int) */
    public BlockPos m_122013_(int n) {
        return m_7918_(0, 0, -n);
    }

    /** south() */
    public BlockPos m_122019_() {
        return m_122020_(1);
    }

    /** south(int) */
    public BlockPos m_122020_(int n) {
        return m_7918_(0, 0, n);
    }

    /** west() */
    public BlockPos m_122024_() {
        return m_122025_(1);
    }

    /** west(int) */
    public BlockPos m_122025_(int n) {
        return m_7918_(-n, 0, 0);
    }

    /** east() */
    public BlockPos m_122029_() {
        return m_122030_(1);
    }

    /** east(int) */
    public BlockPos m_122030_(int n) {
        return m_7918_(n, 0, 0);
    }

    public BlockPos above() {
        return m_7494_();
    }

    public BlockPos below() {
        return m_7495_();
    }

    /** immutable(): a fixed copy (a mutable position is copied). */
    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos immutable() {
        return m_7949_();
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /**
     * Prints the class as BlockPos, even for a MutableBlockPos; vanilla builds this text from the
     * runtime class name, so a mutable position prints as MutableBlockPos{x=..., y=..., z=...}.
     */
    @Override
    public String toString() {
        return "BlockPos{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(int, int, int) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(int x, int y, int z) {
            return m_122178_(x, y, z);
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }
    }
}
