/*
 * Stores the on/off flag of a microphone and mirrors it in two places on the server: the
 * MicrophoneManager registry, keyed by dimension id string and position with the block below as
 * the second position, and the ACTIVE property of the block state. The flag is saved to and loaded
 * from NBT. onLoad registers again after loading, and setRemoved always unregisters.
 */
package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;
import tornezo.voice.MicrophoneManager;

/**
 * MicrophoneBlockEntity — block entity for the microphone broadcaster.
 *
 * State: ACTIVE (on/off, toggled by player right-click).
 * Capture radius: CAPTURE_RADIUS = 3 blocks.
 *
 * Registers with MicrophoneManager on load/activate and unregisters on
 * deactivate/removal.
 */
public class MicrophoneBlockEntity extends BlockEntity {

    /** Voice capture radius (blocks). */
    public static final int CAPTURE_RADIUS = 3;

    /**
     * This field is persisted; the ACTIVE block state is derived from it in setActive.
     */
    private boolean active = false;

    public MicrophoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MICROPHONE.get(), pos, state);
    }

    public boolean isActive() { return active; }

    public void setActive(boolean active) {
        // Returning early when nothing changes avoids a second register call, a block-state write
        // and a needless save mark.
        if (this.active == active) return;
        this.active = active;
        m_6596_();

        if (f_58857_ != null && !f_58857_.f_46443_) {
            // The block directly beneath the microphone is passed to the manager along with the
            // microphone's own position.
            BlockPos txPos = f_58858_.m_7495_();
            if (active) {
                MicrophoneManager.register(
                        f_58857_.m_46472_().m_135782_().toString(), f_58858_, txPos);
            } else {
                MicrophoneManager.unregister(
                        f_58857_.m_46472_().m_135782_().toString(), f_58858_);
            }
        }

        // Sync rendered block state only when this BE is attached to a real state.
        if (f_58857_ != null && !f_58857_.f_46443_ && m_58900_().m_61138_(MicrophoneBlock.ACTIVE)) {
            // Flag 3 updates neighbours and sends the new state to clients. The property check
            // above skips this when the current state has no ACTIVE property.
            f_58857_.m_7731_(f_58858_,
                    m_58900_().m_61124_(MicrophoneBlock.ACTIVE, active), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only active microphones are registered again after loading; inactive ones stay out of
        // the manager.
        if (f_58857_ != null && !f_58857_.f_46443_ && active) {
            MicrophoneManager.register(
                    f_58857_.m_46472_().m_135782_().toString(), f_58858_, f_58858_.m_7495_());
        }
    }

    @Override
    public void m_7651_() {
        // Unregistering does not depend on active, so it also runs for a microphone that was never
        // registered.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            MicrophoneManager.unregister(
                    f_58857_.m_46472_().m_135782_().toString(), f_58858_);
        }
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("active", active);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing "active" key reads as false, so older or empty tags load as OFF.
        active = tag.m_128471_("active");
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the active flag, so clients receive it when the chunk is sent.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }
}
