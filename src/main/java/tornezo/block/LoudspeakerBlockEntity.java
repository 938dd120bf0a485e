package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModBlockEntities;
import tornezo.voice.LoudspeakerManager;

/**
 * Loudspeaker — tuned to a frequency in one of two bands.
 *
 * Three modes:
 *   OFF   (0) — not tuned
 *   VHF   (1) — VHF frequency (130.0–170.0 MHz)
 *   FM    (2) — FM frequency (88.0–108.0 MHz)
 *
 * Range: RANGE = 64 blocks (hardcoded).
 *
 * Syncs to LoudspeakerManager on load and on changes, unregisters on removal.
 */
public class LoudspeakerBlockEntity extends BlockEntity {

    // ── Mode constants ────────────────────────────────────────────────────
    public static final int MODE_OFF  = 0;
    /**
     * cycleMode depends on the modes being 0, 1 and 2 with no gaps.
     */
    public static final int MODE_VHF  = 1;
    public static final int MODE_FM   = 2;

    // ── Frequency range constants ────────────────────────────────────────
    public static final float VHF_MIN = 130.0f, VHF_MAX = 170.0f;
    public static final float FM_MIN  =  88.0f, FM_MAX  = 108.0f;

    /** Max range (blocks). Hardcoded — not user-configurable. */
    public static final int RANGE = 64;

    // ── Persistent state ──────────────────────────────────────────────────
    private int   mode      = MODE_OFF;
    /**
     * Matches VHF_MIN and the load fallback below.
     */
    private float frequency = VHF_MIN;

    public LoudspeakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOUDSPEAKER.get(), pos, state);
    }

    // ── Public accessors ──────────────────────────────────────────────────
    public int   getMode()      { return mode; }
    public float getFrequency() { return frequency; }

    // ── Setters ───────────────────────────────────────────────────────────
    public void setMode(int mode) {
        // Any int is stored as given. When switching band, an out-of-band frequency resets to that
        // band's minimum; for example 150.0 switched to FM becomes 88.0. OFF keeps the frequency
        // unchanged.
        this.mode = mode;
        // Clamp frequency to valid range when switching modes
        if (mode == MODE_VHF) {
            if (frequency < VHF_MIN || frequency > VHF_MAX) frequency = VHF_MIN;
        } else if (mode == MODE_FM) {
            if (frequency < FM_MIN  || frequency > FM_MAX)  frequency = FM_MIN;
        }
        m_6596_();
        syncToManager();
    }

    /**
     * Clamps rather than resets; for example 120.0 in FM becomes 108.0. In OFF mode the value is
     * stored unclamped.
     */
    public void setFrequency(float freq) {
        // Clamp to mode range
        if (mode == MODE_VHF)      frequency = Math.max(VHF_MIN, Math.min(VHF_MAX, freq));
        else if (mode == MODE_FM)  frequency = Math.max(FM_MIN,  Math.min(FM_MAX,  freq));
        else                       frequency = freq;
        m_6596_();
        syncToManager();
    }

    /** Cycles frequency by 0.5 MHz within the current mode's range (wraps around). */
    public void cycleFrequency() {
        // In OFF mode the frequency is not changed, marked or synced.
        if (mode == MODE_OFF) return;
        float min  = (mode == MODE_VHF) ? VHF_MIN : FM_MIN;
        float max  = (mode == MODE_VHF) ? VHF_MAX : FM_MAX;
        float next = frequency + 0.5f;
        // The 0.001 slack lets the band maximum itself be reached despite float error. For
        // example, FM steps 107.5 → 108.0, then wraps to 88.0.
        if (next > max + 0.001f) next = min;
        frequency = next;
        m_6596_();
        syncToManager();
    }

    /** Cycles mode OFF → VHF → FM → OFF. */
    public void cycleMode() {
        // Wraps 2 back to 0.
        setMode((mode + 1) % 3);
    }

    // ── Sync to LoudspeakerManager ────────────────────────────────────────
    private void syncToManager() {
        // Skips the update before a level is attached and on the client.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        LoudspeakerManager.update(
                f_58857_.m_46472_().m_135782_().toString(),
                f_58858_, mode, frequency);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers the restored mode and frequency once the entity is loaded on the server.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            LoudspeakerManager.update(
                    f_58857_.m_46472_().m_135782_().toString(),
                    f_58858_, mode, frequency);
        }
    }

    /**
     * On server, unregister from LoudspeakerManager when the block entity
     * is removed (block broken or chunk unloaded).
     * On client, stop any audio playing at this position.
     */
    @Override
    public void m_7651_() {
        if (f_58857_ != null) {
            if (f_58857_.f_46443_) {
                RadioAudioManager.stop(f_58858_);
            } else {
                LoudspeakerManager.unregister(
                        f_58857_.m_46472_().m_135782_().toString(), f_58858_);
            }
        }
        super.m_7651_();
    }

    // ── Persistence ───────────────────────────────────────────────────────
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("mode",      mode);
        tag.m_128350_("frequency", frequency);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key falls back to OFF and 130.0.
        mode      = tag.m_128441_("mode")      ? tag.m_128451_("mode")        : MODE_OFF;
        frequency = tag.m_128441_("frequency") ? tag.m_128457_("frequency") : VHF_MIN;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries mode and frequency, so clients get the saved values.
        m_183515_(tag);
        return tag;
    }
}
