// Stand-in for the game's BlockBehaviour (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does in the world; the host calls these, blocks override them. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** use: a player right-clicks the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onRemove: the state at pos was replaced by newState; a block entity goes when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.removeBlockEntity(pos);
    }

    /** neighborChanged: a neighbour (or the redstone signal next to it) changed. */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                        boolean movedByPiston) {
    }

    /** updateShape: the state this block takes after the neighbour on {@code dir} became neighborState. */
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** canSurvive */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** getShape */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.m_83144_();
    }

    /** rotate */
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    /** mirror */
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public static class Properties {
        MapColor mapColor;
        float hardness;
        SoundType soundType = SoundType.f_56743_;
        boolean requiresTool, occludes = true;

        /** of */
        public static Properties m_284310_() { return new Properties(); }
        /** mapColor */
        public Properties m_284180_(MapColor color) { mapColor = color; return this; }
        /** strength */
        public Properties m_60978_(float strength) { hardness = strength; return this; }
        /** sound */
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        /** requiresCorrectToolForDrops */
        public Properties m_60999_() { requiresTool = true; return this; }
        /** noOcclusion */
        public Properties m_60955_() { occludes = false; return this; }
    }
}
