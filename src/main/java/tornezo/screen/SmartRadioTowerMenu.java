/*
 * Holds one smart radio tower's frequency and radius for its screen, together with the radius
 * bounds, and adds the player's 36 inventory slots. The server constructor copies these values
 * from the block entity and its class's bounds. The client constructor reads the same values from
 * the buffer in the order the block writes them. The setters change this copy only.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import tornezo.block.SmartRadioTowerBlockEntity;
import tornezo.init.ModMenuTypes;

public class SmartRadioTowerMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;
    private float frequency;
    private int radius;
    private final int minRadius;
    private final int maxRadius;

    /** Reads position, frequency, radius, min and max radius, as SmartRadioTowerBlock writes them. */
    public SmartRadioTowerMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.SMART_RADIO_TOWER.get(), id);
        this.blockPos = buf.m_130135_();
        this.frequency = buf.readFloat();
        this.radius = buf.readInt();
        this.minRadius = buf.readInt();
        this.maxRadius = buf.readInt();
        // Both constructors add the same 36 slots in the same order, so slot indexes agree between
        // client and server.
        addPlayerInventory(inv);
    }

    public SmartRadioTowerMenu(int id, Inventory inv, SmartRadioTowerBlockEntity be) {
        super(ModMenuTypes.SMART_RADIO_TOWER.get(), id);
        this.blockPos = be.m_58899_();
        this.frequency = be.getFrequency();
        this.radius = be.getRadius();
        // The bounds come from the block entity class, not from this instance; the client gets
        // them only through the buffer.
        this.minRadius = SmartRadioTowerBlockEntity.MIN_RADIUS;
        this.maxRadius = SmartRadioTowerBlockEntity.getMaxRadius();
        addPlayerInventory(inv);
    }

    /** The player's inventory where the screen draws its slots: three rows from y 84, hotbar at 142. */
    private void addPlayerInventory(Inventory inv) {
        // Indexes 0 to 8 form the hotbar at y 142. Index 20 falls in column 2 and row 1, giving x
        // 44 and y 102.
        for (int i = 0; i < 36; i++)
            this.m_38897_(new Slot(inv, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    public BlockPos getBlockPos() { return blockPos; }
    /** The setters change only this menu's copy; the screen sends the value to the server. */
    public float getFrequency() { return frequency; }
    public void setFrequency(float f) { this.frequency = f; }
    public int getRadius() { return radius; }
    public void setRadius(int r) { this.radius = r; }
    public int getMinRadius() { return minRadius; }
    public int getMaxRadius() { return maxRadius; }

    @Override
    public boolean m_6875_(Player player) {
        // Within 8 blocks of the block centre, as the squared distance is compared with 64.
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves nothing: every index gets an empty stack back.
        return ItemStack.f_41583_;
    }
}
