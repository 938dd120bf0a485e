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

/**
 * Boombox — plays the cassette in its single slot. The slot is saved under "inventory", the key
 * RadioNetwork.getCassetteUrlFromItem reads back from a carried boombox's BlockEntityTag.
 */
public class BoomboxBlockEntity extends BlockEntity {

    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { m_6596_(); }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.m_41720_() instanceof CassetteItem;
        }
    };

    private boolean playing   = false;
    private long    startTime = 0L;
    private float   volume    = 1.0f;
    private boolean repeat    = false;

    public BoomboxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOOMBOX.get(), pos, state);
    }

    public ItemStackHandler getInventory() { return inventory; }

    /** URL of the cassette in the slot, "" when there is none. */
    public String getCassetteUrl() {
        ItemStack cassette = inventory.getStackInSlot(0);
        if (cassette.m_41619_() || !(cassette.m_41720_() instanceof CassetteItem)) return "";
        return CassetteItem.getUrl(cassette);
    }

    public boolean isPlaying()    { return playing; }
    public long    getStartTime() { return startTime; }
    public float   getVolume()    { return volume; }
    public boolean isRepeat()     { return repeat; }

    /** Like RadioBlockEntity, the setters neither mark the entity changed nor send an update. */
    public void setPlaying(boolean p)     { this.playing = p; }
    public void setStartTime(long t)      { this.startTime = t; }
    public void setVolume(float vol)      { this.volume = Math.max(0f, Math.min(3.0f, vol)); }
    public void setRepeat(boolean r)      { this.repeat = r; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", inventory.serializeNBT());
        tag.m_128379_("playing", playing);
        tag.m_128356_("startTime", startTime);
        tag.m_128350_("volume", volume);
        tag.m_128379_("repeat", repeat);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
        playing   = tag.m_128471_("playing");
        startTime = tag.m_128454_("startTime");
        // A missing volume falls back to 1.0 rather than 0, which would mute the boombox.
        volume    = tag.m_128441_("volume") ? tag.m_128457_("volume") : 1.0f;
        repeat    = tag.m_128471_("repeat");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    /** A client that loads a playing boombox joins the track where it is now. */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        String url = getCassetteUrl();
        if (f_58857_ != null && f_58857_.f_46443_ && playing && !url.isEmpty()) {
            RadioAudioManager.play(f_58858_, url, startTime);
            RadioAudioManager.setVolume(f_58858_, volume);
            RadioAudioManager.setRepeat(f_58858_, repeat);
        }
    }

    /** Stops client-side playback at this position when the entity goes (broken / unloaded). */
    @Override
    public void m_7651_() {
        if (f_58857_ != null && f_58857_.f_46443_) {
            RadioAudioManager.stop(f_58858_);
        }
        super.m_7651_();
    }
}
