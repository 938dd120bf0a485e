package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import tornezo.block.RadioReceiverBlockEntity;
import tornezo.init.ModMenuTypes;

/**
 * Receiver screen's menu, for a receiver block or, in item mode, for the receiver the player
 * carries (then the position is only where the screen was opened).
 */
public class RadioReceiverMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;
    private float frequency;
    private final float volume;
    private final boolean itemMode;
    private boolean powered;

    /** Reads position, frequency, volume, item mode and powered, in the order the openers write. */
    public RadioReceiverMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.m_130135_(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean());
    }

    public RadioReceiverMenu(int id, Inventory inv, RadioReceiverBlockEntity rx) {
        this(id, inv, rx.m_58899_(), rx.getFrequency(), rx.getVolume(), false, rx.isPowered());
    }

    public RadioReceiverMenu(int id, Inventory inv, BlockPos pos, float frequency, float volume,
                             boolean itemMode, boolean powered) {
        super(ModMenuTypes.RADIO_RECEIVER.get(), id);
        this.blockPos = pos;
        this.frequency = frequency;
        this.volume = volume;
        this.itemMode = itemMode;
        this.powered = powered;
        // The player's inventory where the screen draws its slots: three rows from y 84, hotbar
        // at 142.
        for (int i = 0; i < 36; i++)
            this.m_38897_(new Slot(inv, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    public BlockPos getBlockPos() { return blockPos; }
    public float getFrequency() { return frequency; }
    /** The setters change only this menu's copy; the screen sends the value to the server. */
    public void setFrequency(float f) { this.frequency = f; }
    public float getVolume() { return volume; }
    public boolean isItemMode() { return itemMode; }
    public boolean isPowered() { return powered; }
    public void setPowered(boolean p) { this.powered = p; }

    @Override
    public boolean m_6875_(Player player) {
        // A carried receiver goes wherever the player does.
        return itemMode || player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
