// Stand-in for the game's ChunkPos (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** The column a block lies in, in chunk coordinates. */
public class ChunkPos {
    public final int f_45578_, f_45579_; // x, z

    public ChunkPos(BlockPos pos) {
        this.f_45578_ = pos.m_123341_() >> 4;
        this.f_45579_ = pos.m_123343_() >> 4;
    }
}
