/*
 * Container menu for a loudspeaker that carries the block's position, mode and frequency, with no
 * item slots. The buffer constructor reads these three values in a fixed order: position, int,
 * float. The block-entity constructor copies them directly. The screen writes changes back through
 * the two setters. The menu stays valid only while the player's m_20275_ distance to the block
 * centre is at most 64.0.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.block.LoudspeakerBlockEntity;
import tornezo.init.ModMenuTypes;

public class LoudspeakerMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;
    private int mode;
    private float frequency;

    public LoudspeakerMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.LOUDSPEAKER.get(), id);
        // The read order must match the order in which the opening side writes the buffer, or the
        // mode and frequency will be misread.
        this.blockPos = buf.m_130135_();
        this.mode = buf.readInt();
        this.frequency = buf.readFloat();
    }

    public LoudspeakerMenu(int id, Inventory inv, LoudspeakerBlockEntity be) {
        super(ModMenuTypes.LOUDSPEAKER.get(), id);
        this.blockPos = be.m_58899_();
        this.mode = be.getMode();
        this.frequency = be.getFrequency();
    }

    public BlockPos getBlockPos() { return blockPos; }
    public int getMode() { return mode; }
    public void setMode(int m) { this.mode = m; }
    public float getFrequency() { return frequency; }
    public void setFrequency(float f) { this.frequency = f; }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
