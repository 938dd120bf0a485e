// Stand-in for the game's BlockPos (host API not served by any registry): only what this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** containing: the block holding the point. */
    public static BlockPos m_274446_(Vec3 v) {
        return new BlockPos((int) Math.floor(v.f_82479_), (int) Math.floor(v.f_82480_), (int) Math.floor(v.f_82481_));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    /** relative */
    public BlockPos m_121945_(Direction d) { return new BlockPos(x + d.stepX, y + d.stepY, z + d.stepZ); }
    /** below */
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }
    /** above */
    public BlockPos m_7494_() { return new BlockPos(x, y + 1, z); }
    /** immutable */
    public BlockPos m_7949_() { return this; }

    /** asLong: 26 bits x, 26 bits z, 12 bits y. */
    public long m_121878_() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** toShortString */
    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
