/*
 * Container menu for a radio station block with no item slots; it carries the block position, a
 * mode number and a frequency. The client constructor reads these from the buffer, and the
 * server-side constructor copies them from the block entity. The screen changes mode and frequency
 * through the setters, and validity is based on the player's distance to the block's centre.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.block.RadioStationBlockEntity;
import tornezo.init.ModMenuTypes;

public class RadioStationMenu extends AbstractContainerMenu {

    private final BlockPos blockPos;
    private int   mode;
    private float frequency;

    public RadioStationMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.RADIO_STATION.get(), id);
        // Read order is position, int mode, float frequency; the data written for this menu must
        // follow the same order.
        this.blockPos  = buf.m_130135_();
        this.mode      = buf.readInt();
        this.frequency = buf.readFloat();
    }

    public RadioStationMenu(int id, Inventory inv, RadioStationBlockEntity be) {
        super(ModMenuTypes.RADIO_STATION.get(), id);
        this.blockPos  = be.m_58899_();
        this.mode      = be.getMode();
        this.frequency = be.getFrequency();
    }

    public BlockPos getBlockPos()   { return blockPos;  }
    public int   getMode()          { return mode;      }
    public void  setMode(int m)     { this.mode = m;    }
    public float getFrequency()     { return frequency; }
    public void  setFrequency(float f) { this.frequency = f; }

    @Override
    public boolean m_6875_(Player player) {
        // Measured from the block's centre, +0.5 on each axis; the menu stays valid while
        // `m_20275_` returns at most 64.0.
        return player.m_20275_(blockPos.m_123341_() + 0.5,
                               blockPos.m_123342_() + 0.5,
                               blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
