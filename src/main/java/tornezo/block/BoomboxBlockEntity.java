package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModBlockEntities;
import tornezo.item.CassetteItem;

/**
 * Boombox — plays the cassette in its single slot. The slot is saved under "inventory", the key
 * RadioNetwork.getCassetteUrlFromItem reads back from a carried boombox's BlockEntityTag.
 * Playing, start time and volume are RadioBlockEntity's, saved under the same keys.
 */
public class BoomboxBlockEntity extends RadioBlockEntity {

    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { m_6596_(); }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.m_41720_() instanceof CassetteItem;
        }
    };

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

    public boolean isRepeat()     { return repeat; }

    /** Like RadioBlockEntity's, the setter neither marks the entity changed nor sends an update. */
    public void setRepeat(boolean r)      { this.repeat = r; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", inventory.serializeNBT());
        tag.m_128379_("repeat", repeat);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
        repeat    = tag.m_128471_("repeat");
    }

    /** A client that loads a playing boombox joins the track where it is now. */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        String url = getCassetteUrl();
        if (f_58857_ != null && f_58857_.f_46443_ && isPlaying() && !url.isEmpty()) {
            RadioAudioManager.play(f_58858_, url, getStartTime());
            RadioAudioManager.setVolume(f_58858_, getVolume());
            RadioAudioManager.setRepeat(f_58858_, repeat);
        }
    }
}
