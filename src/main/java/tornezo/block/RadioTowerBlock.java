/*
 * Defines a tower block with one fixed shape and no facing property. It creates a
 * RadioTowerBlockEntity and shows three tooltip lines, the first taken from an overridable key.
 * When the block at a position becomes a different block, the tower entity's onRemoved runs where
 * level.f_46443_ is false, before the parent removal logic.
 */
package tornezo.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RadioTowerBlock extends BaseEntityBlock {

    public RadioTowerBlock(BlockBehaviour.Properties props) {
        super(props);
    }


    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadioTowerBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState s) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The description key comes from getTowerTooltipKey, so a subclass can swap it while
        // keeping the range and chain lines.
        tooltip.add(Component.m_237115_(getTowerTooltipKey()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.radio_tower.range").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.common.chain").m_130940_(ChatFormatting.DARK_GRAY));
    }

    protected String getTowerTooltipKey(){
        return "tooltip.glaidens_radio_mod.radio_tower.desc";
    }

    /**
     * The shape is a 16×5×16 base, then a column 4 wide from y 5 to 15, then a mast 2 wide from y
     * 15 to 32. The mast therefore reaches a full 16 units above the block's own height.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0, 0, 0, 16, 5, 16),
            Block.m_49796_(6, 5, 6, 10, 15, 10),
            Block.m_49796_(7, 15, 7, 9, 32, 9)
    );

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The tower entity's onRemoved runs only when state.m_60713_ is false for newState's
        // block, and before super.m_6810_.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioTowerBlockEntity tower && !level.f_46443_) {
                tower.onRemoved();
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
