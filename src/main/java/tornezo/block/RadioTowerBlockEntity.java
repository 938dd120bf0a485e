/*
 * Registers the tower with RadioFrequencyManager on load, passing false and 0f. It unregisters the
 * tower when RadioTowerBlock calls onRemoved. Both calls act only where f_46443_ is false, and the
 * class declares no fields of its own.
 */
package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;
import tornezo.radio.RadioFrequencyManager;

public class RadioTowerBlockEntity extends BlockEntity {

    public RadioTowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO_TOWER.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get()
                    .registerTower(f_58858_, f_58857_, false, 0f);
        }
    }

    public void onRemoved() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get().unregisterTower(f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        // This only delegates; unregistration happens through onRemoved, not here.
        super.m_7651_();
    }
}
