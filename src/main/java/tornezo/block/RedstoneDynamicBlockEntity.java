package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.PacketDistributor;

import tornezo.init.ModBlockEntities;
import tornezo.item.CassetteItem;
import tornezo.network.RadioNetwork;

/**
 * Redstone dynamic — plays its cassette on redstone, as its mode says:
 *   REPEAT   (0) — loops while powered, stops when the power goes
 *   STANDARD (1) — each rising edge plays the track once; edges while it plays are ignored
 *   QUEUE    (2) — rising edges while it plays are queued and played one after another
 *   OVERRIDE (3) — each rising edge restarts the track
 *   TOGGLE   (4) — each rising edge starts or stops it
 * Falling edges matter only to REPEAT. Clients report the end of the track they were told
 * (C2STrackEndReport with its start time); only a report of the current track acts.
 */
public class RedstoneDynamicBlockEntity extends BlockEntity {

    public static final int MODE_REPEAT = 0, MODE_STANDARD = 1, MODE_QUEUE = 2,
            MODE_OVERRIDE = 3, MODE_TOGGLE = 4;

    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { m_6596_(); }
    };
    private int     mode      = MODE_STANDARD;
    private float   volume    = 1.0f;
    private boolean playing   = false;
    private long    startTime = 0L;
    private boolean powered   = false;
    /** Rising edges waiting in QUEUE mode. */
    private int     queued    = 0;

    public RedstoneDynamicBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REDSTONE_DYNAMIC.get(), pos, state);
    }

    public ItemStackHandler getInventory() { return inventory; }
    public int   getMode()   { return mode; }
    public float getVolume() { return volume; }

    /** Values outside 0–4 are ignored; a new mode drops any queued plays. */
    public void setMode(int mode) {
        if (mode < MODE_REPEAT || mode > MODE_TOGGLE) return;
        this.mode = mode;
        queued = 0;
        m_6596_();
    }

    /** Clamped to 0–3, the screen's range; the caller sends it on to the clients. */
    public void setVolume(float vol) { this.volume = Math.max(0f, Math.min(3.0f, vol)); }

    /** Called by the block when its redstone input changes. */
    public void onRedstone(boolean power) {
        if (power == powered) return;
        powered = power;
        m_6596_();
        if (!power) {
            if (mode == MODE_REPEAT && playing) stop();
            return;
        }
        switch (mode) {
            case MODE_QUEUE    -> { if (playing) queued++; else start(); }
            case MODE_OVERRIDE -> start();
            case MODE_TOGGLE   -> { if (playing) stop(); else start(); }
            default            -> { if (!playing) start(); } // REPEAT, STANDARD
        }
    }

    /** A client heard the track that began at startTime end. */
    public void onClientTrackEnd(long startTime) {
        if (!playing || startTime != this.startTime) return;
        if (mode == MODE_REPEAT && powered) {
            start();
        } else if (mode == MODE_QUEUE && queued > 0) {
            queued--;
            start();
        } else {
            stop();
        }
    }

    /** Starts the cassette from its beginning for the players tracking this block; no cassette URL plays nothing. */
    private void start() {
        String url = CassetteItem.getUrl(inventory.getStackInSlot(0));
        if (url.isEmpty()) return;
        // Kept strictly increasing, so a late report of the previous track never matches.
        startTime = Math.max(System.currentTimeMillis(), startTime + 1);
        // A block that no player hears would wait for an end report that cannot come: it does not latch.
        playing = f_58857_ instanceof ServerLevel level
                && !level.m_7726_().f_8325_.m_183262_(new ChunkPos(f_58858_), false).isEmpty();
        m_6596_();
        send(new RadioNetwork.S2CDynamicInit(f_58858_, Math.max(1.0f, volume), true, startTime));
        send(new RadioNetwork.S2CRadioPlay(f_58858_, url, startTime));
        send(new RadioNetwork.S2CRadioVolume(f_58858_, volume));
    }

    /** Stops playback for the players tracking this block (also when the block is removed). */
    public void stop() {
        playing = false;
        queued = 0;
        m_6596_();
        send(new RadioNetwork.S2CRadioPlay(f_58858_, "", 0L));
    }

    private void send(Object msg) {
        if (f_58857_ instanceof ServerLevel level)
            RadioNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(
                    () -> level.m_46745_(f_58858_)), msg);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", inventory.serializeNBT());
        tag.m_128405_("mode", mode);
        tag.m_128350_("volume", volume);
        tag.m_128356_("startTime", startTime);
        tag.m_128379_("powered", powered);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
        mode      = tag.m_128441_("mode") ? tag.m_128451_("mode") : MODE_STANDARD;
        volume    = tag.m_128441_("volume") ? tag.m_128457_("volume") : 1.0f;
        startTime = tag.m_128454_("startTime");
        powered   = tag.m_128471_("powered");
    }
}
