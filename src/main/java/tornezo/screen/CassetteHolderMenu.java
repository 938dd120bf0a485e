package tornezo.screen;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.init.ModMenuTypes;

/**
 * One row of cassette slots backed by the holder stack in the player's hand; every change is
 * written back to the stack's tag under "cassettes".
 */
public class CassetteHolderMenu extends CassetteSlotsMenu {

    public static final int SIZE = 9;
    static final int SLOT_Y = 20;
    static final int INV_Y = 51;
    private static final String NBT_CASSETTES = "cassettes";

    private final int hand;
    /** The holder stack; null on the client. */
    private final ItemStack holder;

    /** Client constructor. */
    public CassetteHolderMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.CASSETTE_HOLDER.get(), id, new ItemStackHandler(SIZE), 8, SLOT_Y, inv, INV_Y);
        this.hand = buf.readInt();
        this.holder = null;
    }

    /** Server constructor. */
    public CassetteHolderMenu(int id, Inventory inv, ItemStack holder, int hand) {
        super(ModMenuTypes.CASSETTE_HOLDER.get(), id, load(holder), 8, SLOT_Y, inv, INV_Y);
        this.hand = hand;
        this.holder = holder;
    }

    private static ItemStackHandler load(ItemStack holder) {
        ItemStackHandler items = new ItemStackHandler(SIZE) {
            @Override
            protected void onContentsChanged(int slot) {
                holder.m_41784_().m_128365_(NBT_CASSETTES, serializeNBT());
            }
        };
        if (holder.m_41782_() && holder.m_41783_().m_128441_(NBT_CASSETTES))
            items.deserializeNBT(holder.m_41783_().m_128469_(NBT_CASSETTES));
        return items;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The server keeps the menu only while the same holder stack stays in that hand.
        return holder == null || player.m_21120_(InteractionHand.values()[hand]) == holder;
    }
}
