/*
 * Holds the recorder's one-slot cassette handler. Any change to the slot marks the entity changed
 * so it gets saved, and save and load round-trip the slot under the inventory key.
 */
package tornezo.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.init.ModBlockEntities;

/**
 * Cassette recorder — one cassette slot, saved under "inventory". C2SCassetteRecord writes the
 * URL and name onto the cassette in it.
 */
public class CassetteRecorderBlockEntity extends BlockEntity {

    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) { m_6596_(); }
    };

    public CassetteRecorderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CASSETTE_RECORDER.get(), pos, state);
    }

    public ItemStackHandler getInventory() { return inventory; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("inventory", inventory.serializeNBT());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without that key leaves the slot as it was instead of emptying it.
        if (tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
    }
}
