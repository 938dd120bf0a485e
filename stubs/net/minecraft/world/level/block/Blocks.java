// Stand-in for the game's Blocks (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    /** AIR: what an empty position holds. */
    public static final Block f_50016_ = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.INVISIBLE; }
        @Override public String toString() { return "Block{minecraft:air}"; }
    };

    private Blocks() {}
}
