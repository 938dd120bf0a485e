package tornezo.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.init.ModMenuTypes;

/**
 * Keypad menu of a held cellphone. No slots: it carries the phone's own number and the hand that
 * holds it, which the screen sends back when the number is set.
 */
public class CellphoneMenu extends AbstractContainerMenu {

    private final String ownNumber;
    private final int handOrd;

    /** Client constructor: own number, then hand ordinal, as CellphoneItem writes them. */
    public CellphoneMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.CELLPHONE.get(), id);
        this.ownNumber = buf.m_130277_();
        this.handOrd = buf.readInt();
    }

    /** Server constructor. */
    public CellphoneMenu(int id, Inventory inv, String ownNumber, int handOrd) {
        super(ModMenuTypes.CELLPHONE.get(), id);
        this.ownNumber = ownNumber;
        this.handOrd = handOrd;
    }

    public String getOwnNumber() { return ownNumber; }
    public int getHandOrd() { return handOrd; }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
