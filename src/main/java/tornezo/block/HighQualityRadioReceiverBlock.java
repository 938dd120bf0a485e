package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Receiver without the old-radio colouring: same block, screen and tuning, its own block entity
 * type so RadioVoicechatPlugin and the clients can tell it apart.
 */
public class HighQualityRadioReceiverBlock extends RadioReceiverBlock {

    public HighQualityRadioReceiverBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HighQualityRadioReceiverBlockEntity(pos, state);
    }

    @Override
    protected String getReceiverTooltipKey() {
        return "tooltip.glaidens_radio_mod.high_quality_radio_receiver.desc";
    }
}
