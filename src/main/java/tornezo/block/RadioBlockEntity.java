package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModBlockEntities;

/**
 * Radio — plays streamed audio from a URL.
 * Stores the URL and playing flag across world reloads.
 * Syncs to nearby clients so they can start audio playback.
 */
public class RadioBlockEntity extends BlockEntity {

    private String  url       = "";
    private boolean playing   = false;
    private float   volume    = 1.0f;
    /**
     * Sent with the URL so clients can start playback from this time.
     */
    private long    startTime = 0L;   // playback start time, passed to clients on sync

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO.get(), pos, state);
    }

    /** Alternate constructor — allows subclasses with custom BE types. */
    protected RadioBlockEntity(BlockEntityType<?> type,
                               BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public String  getUrl()     { return url; }
    public boolean isPlaying()  { return playing; }
    public float   getVolume()  { return volume; }

    /**
     * None of these setters mark the entity changed or send an update.
     */
    public void setUrl(String url)     { this.url = url; }
    public void setPlaying(boolean p)  { this.playing = p; }
    /**
     * Clamped to 0–3; for example 5.0 becomes 3.0 and -1.0 becomes 0.
     */
    public void setVolume(float vol)   { this.volume = Math.max(0f, Math.min(3.0f, vol)); }

    public long getStartTime()              { return startTime; }
    public void setStartTime(long startTime){ this.startTime = startTime; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("url",       url);
        tag.m_128379_("playing",  playing);
        tag.m_128350_("volume",     volume);
        tag.m_128356_("startTime",   startTime);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing URL reads as an empty string, a missing playing flag as false, and a missing
        // start time as 0.
        url       = tag.m_128461_("url");
        playing   = tag.m_128471_("playing");
        // A missing volume falls back to 1.0 rather than 0, which would mute the radio.
        volume    = tag.m_128441_("volume") ? tag.m_128457_("volume") : 1.0f;
        startTime = tag.m_128454_("startTime");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    /** Triggered on client when block entity data is received from server. */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // The super call loads the new fields first, so playback uses the fresh values. Not
        // playing or an empty URL leaves any current client audio untouched here.
        super.handleUpdateTag(tag);
        if (f_58857_ != null && f_58857_.f_46443_ && playing && !url.isEmpty()) {
            RadioAudioManager.play(f_58858_, url, startTime);
            RadioAudioManager.setVolume(f_58858_, volume);
        }
    }

    /**
     * Called before this BE is removed (block broken / chunk unloaded).
     * Stops client-side playback at this position.
     */
    @Override
    public void m_7651_() {
        // Only the client stops audio; the server has nothing to release.
        if (f_58857_ != null && f_58857_.f_46443_) {
            RadioAudioManager.stop(f_58858_);
        }
        super.m_7651_();
    }
}
