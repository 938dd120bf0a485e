/*
 * Holds a receiver's frequency, volume and powered flag, plus a receiving flag that is never
 * saved. It keeps these in step with RadioFrequencyManager and with clients. Every setter except
 * setReceiving stores its value, then calls m_6596_ and sync(); setFrequency also pushes the
 * rounded value to the manager. onLoad registers the receiver and onRemoved, called from
 * RadioReceiverBlock, unregisters it; both act only where f_46443_ is false. The same fields
 * written by m_183515_ feed saved data and the m_5995_ tag, and m_142466_ reads them back with
 * defaults.
 */
package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import javax.annotation.Nullable;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModBlockEntities;
import tornezo.radio.RadioFrequencyManager;

public class RadioReceiverBlockEntity extends BlockEntity {

    /**
     * The start value of 88 matches the lower clamp in setFrequency and the load default.
     */
    private float   frequency = 88.0f;
    private float volume    = 1.0f;
    /**
     * m_183515_ never writes receiving, so after a load it is false again.
     */
    private boolean receiving = false;
    private boolean powered   = false;

    public RadioReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO_RECEIVER.get(), pos, state);
    }

    /**
     * Subclasses use this constructor to supply their own block entity type.
     */
    protected RadioReceiverBlockEntity(BlockEntityType<?> type,
                                       BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    //  Getters / Setters  

    public float   getFrequency()           { return frequency; }
    public float   getVolume()              { return volume; }
    public boolean isReceiving()            { return receiving; }
    public void    setReceiving(boolean r)  { this.receiving = r; }
    public boolean isPowered()              { return powered; }

    public void setPowered(boolean p) {
        this.powered = p;
        m_6596_();
        sync();
    }

    public void setFrequency(float freq) {
        // Rounds to one decimal: 95.34 becomes 953.4, Math.round gives 953, and dividing gives
        // 95.3.
        this.frequency = Math.round(freq * 10f) / 10f;
        // The clamp runs after rounding, so 120 becomes 108 and 80 becomes 88, and the result
        // stays within 88–108.
        this.frequency = Math.max(88f, Math.min(108f, this.frequency));
        m_6596_();
        sync();
        // The manager only hears about the new value where f_46443_ is false, and it gets the
        // clamped value, not the argument.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get()
                    .updateReceiverFrequency(f_58858_, this.frequency);
        }
    }

    public void setVolume(float vol) {
        // Volume is clamped but not rounded: 5 becomes 3 and −1 becomes 0.
        this.volume = Math.max(0f, Math.min(3f, vol));
        m_6596_();
        sync();
    }

    /** Sends the changed tuning to the players tracking this block. */
    private void sync() {
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    //  Lifecycle  

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // The object returned by registerReceiver gets highQuality set to true only for the
            // HighQualityRadioReceiverBlockEntity subclass.
            RadioFrequencyManager.get()
                    .registerReceiver(f_58858_, f_58857_, frequency).highQuality =
                    this instanceof HighQualityRadioReceiverBlockEntity;
        }
    }

    /**
     * Unregistration depends on RadioReceiverBlock calling this; m_7651_ below does not
     * unregister.
     */
    public void onRemoved() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioFrequencyManager.get().unregisterReceiver(f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        // Audio is stopped only where f_46443_ is set, which is the opposite side from the manager
        // calls, and this happens before the parent call.
        if (f_58857_ != null && f_58857_.f_46443_) {
            RadioAudioManager.stop(f_58858_);
            RadioAudioManager.stopNoise(f_58858_);
        }
        super.m_7651_();
    }

    //  NBT interno  

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("frequency", frequency);
        tag.m_128350_("volume",    volume);
        tag.m_128379_("powered", powered);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key falls back to 88 or 1; stored values are not clamped again.
        frequency = tag.m_128441_("frequency") ? tag.m_128457_("frequency") : 88f;
        volume    = tag.m_128441_("volume")    ? tag.m_128457_("volume")    : 1f;
        // Unlike the two floats, powered is read without a key check.
        powered   = tag.m_128471_("powered");
    }

    //  Sync cliente ↔ servidor  

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The client tag carries the same fields that m_183515_ writes to saved data.
        m_183515_(tag);
        return tag;
    }

    /** The packet carries the m_5995_ tag, so a block update brings the new tuning to clients. */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
    }
}
