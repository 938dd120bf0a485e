// Stand-in for the game's BlockHitResult (host API not served by any registry): only what this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Where a player's look hits a block: the point, the face and the block (the stand-in's blocks read the block). */
public class BlockHitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this.blockPos = blockPos;
    }

    /** getBlockPos */
    public BlockPos m_82425_() { return blockPos; }
}
