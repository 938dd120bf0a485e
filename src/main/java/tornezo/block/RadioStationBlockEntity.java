/*
 * Stores a station's mode, FM or VHF, and a frequency kept inside that mode's range. It publishes
 * both to RadioStationRegistry under the dimension key string and the position. setMode and
 * setFrequency each clamp, call m_6596_ and sync(), then register again. onLoad registers and
 * m_7651_ unregisters, both only where f_46443_ is false. Mode and frequency go into saved data
 * and the m_5995_ tag through m_183515_.
 */
package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.init.ModBlockEntities;
import tornezo.voice.RadioStationRegistry;

public class RadioStationBlockEntity extends BlockEntity {

    public static final int   MODE_FM  = 0;
    public static final int   MODE_VHF = 1;
    /**
     * FM covers 88–108 and VHF covers 130–170; the two ranges do not overlap.
     */
    public static final float FM_MIN   = 88.0f,  FM_MAX   = 108.0f,  FM_STEP   = 0.1f;
    public static final float VHF_MIN  = 130.0f, VHF_MAX  = 170.0f,  VHF_STEP  = 0.5f;

    private int   mode      = MODE_FM;
    private float frequency = FM_MIN;

    public RadioStationBlockEntity(BlockPos pos, BlockState st) {
        super(ModBlockEntities.RADIO_STATION.get(), pos, st);
    }

    public int   getMode()      { return mode; }
    public float getFrequency() { return frequency; }

    public void setMode(int mode) {
        // Any other int is ignored: no state change, save, sync or registry update.
        if (mode != MODE_FM && mode != MODE_VHF) return;
        this.mode = mode;
        // A frequency outside the new mode's range resets to that range's minimum. For example, FM
        // 100.0 switched to VHF becomes 130, and VHF 150 switched to FM becomes 88; a frequency
        // already in range is kept.
        if (mode == MODE_VHF && (frequency < VHF_MIN || frequency > VHF_MAX))
            frequency = VHF_MIN;
        if (mode == MODE_FM && (frequency < FM_MIN || frequency > FM_MAX))
            frequency = FM_MIN;
        m_6596_();
        sync();
        registerInRegistry();
    }

    public void setFrequency(float f) {
        // The clamp uses the current mode, so setMode must come first. In FM mode,
        // setFrequency(150) stores 108. No rounding is applied.
        if (mode == MODE_VHF) frequency = clamp(f, VHF_MIN, VHF_MAX);
        else                   frequency = clamp(f, FM_MIN,  FM_MAX);
        m_6596_();
        sync();
        registerInRegistry();
    }

    /** Publica a posição, o modo e a frequência desta estação no registro da dimensão. */
    private void registerInRegistry() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Registry entries are keyed by the dimension's location string plus the position.
            RadioStationRegistry.update(
                    f_58857_.m_46472_().m_135782_().toString(),
                    f_58858_,
                    mode,
                    frequency);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        registerInRegistry();
    }

    @Override
    public void m_7651_() {
        // The registry entry is removed before the parent call, and only where f_46443_ is false.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            RadioStationRegistry.unregister(
                    f_58857_.m_46472_().m_135782_().toString(),
                    f_58858_);
        }
        super.m_7651_();
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
    private void sync() {
        if (f_58857_ != null && !f_58857_.f_46443_)
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("mode",         mode);
        tag.m_128350_("frequency",  frequency);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loaded values are not checked against the mode's range; missing keys fall back to FM and
        // 88.
        mode      = tag.m_128441_("mode")        ? tag.m_128451_("mode")         : MODE_FM;
        frequency = tag.m_128441_("frequency") ? tag.m_128457_("frequency")  : FM_MIN;
    }

    /**
     * The client tag carries the same mode and frequency as saved data.
     */
    @Override public CompoundTag m_5995_() { var t = super.m_5995_(); m_183515_(t); return t; }
    @Nullable @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
