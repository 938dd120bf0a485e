/*
 * Slotless menu for a telephone block that carries only the block position and the phone's own
 * number. The server constructor takes both from the block entity. The client constructor reads
 * them from the buffer, position first and then the number string, so the server must write them
 * in that order.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.block.TelephoneBlockEntity;
import tornezo.init.ModMenuTypes;

public class TelephoneMenu extends AbstractContainerMenu {

    private final BlockPos blockPos;
    private final String ownNumber;

    /** Клиентский конструктор — из FriendlyByteBuf от сервера */
    public TelephoneMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.TELEPHONE.get(), id);
        this.blockPos  = buf.m_130135_();
        this.ownNumber = buf.m_130277_();
    }

    /** Серверный конструктор — из блока телефона */
    public TelephoneMenu(int id, Inventory inv, TelephoneBlockEntity be) {
        super(ModMenuTypes.TELEPHONE.get(), id);
        this.blockPos  = be.m_58899_();
        this.ownNumber = be.getNumber();
    }

    public BlockPos getBlockPos()  { return blockPos; }
    public String  getOwnNumber()  { return ownNumber; }

    @Override
    public boolean m_6875_(Player player) {
        // Stays valid while the value m_20275_ returns for the block centre is at most 64.
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5) <= 64;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Every index yields the same ItemStack.f_41583_ constant; no constructor adds slots.
        return ItemStack.f_41583_;
    }
}
