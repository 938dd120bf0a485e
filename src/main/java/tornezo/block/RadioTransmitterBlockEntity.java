package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModBlockEntities;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork;
import tornezo.radio.RadioFrequencyManager;

/**
 * FM transmitter with a 27-cassette playlist. It plays one cassette at a time from startTime
 * (wall-clock ms, as clients expect); a track ends when a receiving client reports it. Every
 * change is copied into its TransmitterInfo and sent to the players tracking it.
 */
public class RadioTransmitterBlockEntity extends BlockEntity {

    public static final int SLOTS = 27;

    /**
     * Several clients report the end of the same track; reports this soon after a track started
     * belong to the track before and are ignored.
     */
    private static final long TRACK_END_GRACE_MS = 1000L;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // The current cassette swapped or taken out changes what is on air.
            if (slot == currentIndex) changed();
            else m_6596_();
        }
    };

    private float   frequency    = 88.0f;
    private float   volume       = 1.0f;
    private boolean playing      = false;
    private boolean repeat       = false;
    private boolean silenced     = false;
    private int     currentIndex = 0;
    private long    startTime    = 0L;
    private String  stationName  = "";

    public RadioTransmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO_TRANSMITTER.get(), pos, state);
    }

    public ItemStackHandler getInventory() { return inventory; }
    public float   getFrequency()    { return frequency; }
    public float   getVolume()       { return volume; }
    public boolean isPlaying()       { return playing; }
    public boolean isRepeat()        { return repeat; }
    public boolean isSilenced()      { return silenced; }
    public int     getCurrentIndex() { return currentIndex; }
    public long    getStartTime()    { return startTime; }
    public String  getStationName()  { return stationName; }

    /** URL of the cassette in the current slot, "" for an empty slot or a blank cassette. */
    public String getCurrentUrl() {
        return urlAt(currentIndex);
    }

    private String urlAt(int slot) {
        ItemStack stack = inventory.getStackInSlot(slot);
        return stack.m_41720_() instanceof CassetteItem ? CassetteItem.getUrl(stack) : "";
    }

    /**
     * The first slot with a URL from {@code from} on in direction {@code step}, or -1. With
     * {@code wrap} the search goes round the whole playlist; without it, it stops at its end.
     */
    private int findTrack(int from, int step, boolean wrap) {
        for (int n = 0; n < SLOTS; n++) {
            int i = from + n * step;
            if (!wrap && (i < 0 || i >= SLOTS)) return -1;
            i = Math.floorMod(i, SLOTS);
            if (!urlAt(i).isEmpty()) return i;
        }
        return -1;
    }

    //  Playback

    /** Plays the current cassette, or the next one with a URL; nothing to play leaves it stopped. */
    public void startPlaying() {
        int i = findTrack(currentIndex, 1, true);
        if (i < 0) return;
        currentIndex = i;
        playing = true;
        startTime = System.currentTimeMillis();
        changed();
    }

    public void stopPlaying() {
        playing = false;
        changed();
    }

    public void advanceTrack()  { skipTo(findTrack(currentIndex + 1, 1, true)); }

    public void previousTrack() { skipTo(findTrack(currentIndex - 1, -1, true)); }

    private void skipTo(int i) {
        if (i < 0) return;
        currentIndex = i;
        startTime = System.currentTimeMillis();
        changed();
    }

    /**
     * The current track ended: the next cassette with a URL plays; past the last one the playlist
     * wraps with repeat and stops without it, back on its first cassette.
     */
    public void onTrackEnd() {
        if (!playing || System.currentTimeMillis() - startTime < TRACK_END_GRACE_MS) return;
        int next = findTrack(currentIndex + 1, 1, false);
        if (next < 0 && repeat) next = findTrack(0, 1, false);
        if (next < 0) {
            playing = false;
            currentIndex = Math.max(0, findTrack(0, 1, false));
            changed();
            return;
        }
        skipTo(next);
    }

    /** Jumps to {@code ms} into the current track. */
    public void seekTo(long ms) {
        if (!playing) return;
        startTime = System.currentTimeMillis() - Math.max(0L, ms);
        changed();
    }

    //  Settings

    public void setFrequency(float freq) {
        // One decimal within the FM band, as the receivers use.
        this.frequency = Math.max(88f, Math.min(108f, Math.round(freq * 10f) / 10f));
        changed();
    }

    public void setVolume(float vol) {
        this.volume = Math.max(0f, Math.min(1f, vol));
        m_6596_();
    }

    public void setSilenced(boolean s) {
        this.silenced = s;
        changed();
    }

    public void setRepeat(boolean r) {
        this.repeat = r;
        changed();
    }

    /** The caller (C2SStationName) sends the sync itself. */
    public void setStationName(String name) {
        this.stationName = name == null ? "" : name.length() > 32 ? name.substring(0, 32) : name;
        m_6596_();
        updateInfo();
    }

    //  Network

    private void changed() {
        m_6596_();
        updateInfo();
        RadioNetwork.broadcastTransmitterSync(this);
    }

    /** Registers on first use; only the server keeps the network. */
    private void updateInfo() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        RadioFrequencyManager.TransmitterInfo info =
                RadioFrequencyManager.get().registerTransmitter(f_58858_, f_58857_);
        ItemStack current = inventory.getStackInSlot(currentIndex);
        info.frequency   = frequency;
        info.url         = getCurrentUrl();
        info.startTime   = startTime;
        info.playing     = playing;
        info.silenced    = silenced;
        info.stationName = stationName;
        info.trackName   = current.m_41619_() ? "" : current.m_41786_().getString();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateInfo();
    }

    /** Called by the block when a different block replaces it: stops and leaves the network. */
    public void onRemoved() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (playing) stopPlaying();
        RadioFrequencyManager.get().unregisterTransmitter(f_58858_);
    }

    @Override
    public void m_7651_() {
        // The client's silent copy of the track (from S2CTransmitterSync) stops with the block.
        if (f_58857_ != null && f_58857_.f_46443_) {
            RadioAudioManager.stop(f_58858_);
        }
        super.m_7651_();
    }

    //  Save

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", inventory.serializeNBT());
        tag.m_128350_("frequency", frequency);
        tag.m_128350_("volume", volume);
        tag.m_128379_("playing", playing);
        tag.m_128379_("repeat", repeat);
        tag.m_128379_("silenced", silenced);
        tag.m_128405_("currentIndex", currentIndex);
        tag.m_128356_("startTime", startTime);
        tag.m_128359_("stationName", stationName);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
        frequency    = tag.m_128441_("frequency") ? tag.m_128457_("frequency") : 88f;
        volume       = tag.m_128441_("volume") ? tag.m_128457_("volume") : 1f;
        playing      = tag.m_128471_("playing");
        repeat       = tag.m_128471_("repeat");
        silenced     = tag.m_128471_("silenced");
        currentIndex = Math.floorMod(tag.m_128451_("currentIndex"), SLOTS);
        startTime    = tag.m_128454_("startTime");
        stationName  = tag.m_128461_("stationName");
    }
}
