// Stand-in for the game's LevelAccessor (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** setBlock; flags: 1 notify neighbours, 2 send to clients, 16 no neighbour shape updates. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
