package tornezo.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.init.ModMenuTypes;

/**
 * Lightweight menu for the walkie talkie editor. No real slots — the
 * item stack lives in the player's hand. The menu carries the hand
 * and current frequency so the client maintains its state.
 */
public class WalkieTalkieMenu extends AbstractContainerMenu {

    /**
     * Hand is sent back with each frequency change. There are no slots, so quick-move always
     * returns empty.
     */
    private final int hand;
    private float frequency;

    /** Client constructor. */
    public WalkieTalkieMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.WALKIE_TALKIE.get(), id);
        this.hand = buf.readInt();
        this.frequency = buf.readFloat();
    }

    /** Server constructor. */
    public WalkieTalkieMenu(int id, Inventory inv, int hand, float frequency) {
        super(ModMenuTypes.WALKIE_TALKIE.get(), id);
        this.hand = hand;
        this.frequency = frequency;
    }

    public int getHand() { return hand; }
    public float getFrequency() { return frequency; }
    /**
     * Updated by the screen so the menu holds the last value sent.
     */
    public void setFrequency(float f) { this.frequency = f; }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
