package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;

/** A receiver entity of its own type; everything else is the standard receiver's. */
public class HighQualityRadioReceiverBlockEntity extends RadioReceiverBlockEntity {

    public HighQualityRadioReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HIGH_QUALITY_RADIO_RECEIVER.get(), pos, state);
    }
}
