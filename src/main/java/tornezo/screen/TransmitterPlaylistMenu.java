/*
 * Container menu that pairs the transmitter's playlist slots with the player's 36 inventory slots,
 * along with the block position, the current playlist index and the playing flag. The server
 * constructor takes these from the block entity and wraps its inventory in slots that accept only
 * CassetteItem stacks. The client constructor reads the same three values from the buffer and
 * builds the same slots over a throwaway ItemStackHandler, so both sides have equal slot count and
 * order. Slot indices run playlist first (0 to SLOTS-1), then 27 main inventory slots, then 9
 * hotbar slots, and the shift-click logic relies on that order.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.init.ModMenuTypes;
import tornezo.item.CassetteItem;

/**
 * Playlist editor: 3 rows x 9 slots of cassettes.
 */
public class TransmitterPlaylistMenu extends AbstractContainerMenu {

    private static final int SLOT_Y = 20;

    private final BlockPos blockPos;
    private int currentIndex;
    private boolean playing;

    /** Client constructor. */
    public TransmitterPlaylistMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenuTypes.TRANSMITTER_PLAYLIST.get(), id);
        // The read order (position, int index, boolean playing) must match the order in which the
        // opening side writes the buffer.
        this.blockPos = buf.m_130135_();
        this.currentIndex = buf.readInt();
        this.playing = buf.readBoolean();

        // Exists only to supply the right number of slots at the right positions.
        final net.minecraftforge.items.ItemStackHandler dummyInv =
                new net.minecraftforge.items.ItemStackHandler(RadioTransmitterBlockEntity.SLOTS);

        for (int i = 0; i < RadioTransmitterBlockEntity.SLOTS; i++) {
            // Slot i lands at column i % 9 and row i / 9, 18 pixels apart: slot 10 is at (26, 38).
            int col = i % 9, row = i / 9;
            this.m_38897_(new net.minecraftforge.items.SlotItemHandler(dummyInv, i,
                    8 + col * 18, SLOT_Y + row * 18));
        }
        addPlayerInventory(inv);
    }

    /** Server constructor. */
    public TransmitterPlaylistMenu(int id, Inventory inv, RadioTransmitterBlockEntity be) {
        super(ModMenuTypes.TRANSMITTER_PLAYLIST.get(), id);
        this.blockPos = be.m_58899_();
        this.currentIndex = be.getCurrentIndex();
        this.playing = be.isPlaying();

        for (int i = 0; i < RadioTransmitterBlockEntity.SLOTS; i++) {
            int col = i % 9, row = i / 9;
            this.m_38897_(new SlotItemHandler(be.getInventory(), i,
                    8 + col * 18, SLOT_Y + row * 18) {
                // Only cassettes may be placed here on the server side; the client slots have no
                // such filter.
                @Override public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof CassetteItem;
                }
            });
        }
        addPlayerInventory(inv);
    }

    /**
     * Top of the main inventory rows, with the hotbar 58 below at 149. TransmitterPlaylistScreen
     * keeps its own copy of this value for drawing frames, so the two must change together.
     */
    private static final int INV_Y = 91;

    private void addPlayerInventory(Inventory inv) {
        // Inventory index col + row * 9 + 9 skips the hotbar, giving 9..35 for the three rows;
        // hotbar indices 0..8 follow, so menu slots SLOTS..SLOTS+35 cover all 36.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col + row * 9 + 9,
                        8 + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
    }

    public BlockPos getBlockPos() { return blockPos; }
    public int getCurrentIndex() { return currentIndex; }
    public void setCurrentIndex(int i) { this.currentIndex = i; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean p) { this.playing = p; }

    @Override
    public boolean m_6875_(Player player) {
        // The check measures from the centre of the block (each coordinate + 0.5) against 64.0.
        return player.m_20275_(
                blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            int playlistEnd = RadioTransmitterBlockEntity.SLOTS;
            // Playlist slots move into the 36 player slots with the fourth argument true; player
            // slots move into the playlist range with it false; if nothing moves, the empty stack
            // is returned.
            if (index < playlistEnd) {
                if (!this.m_38903_(stack, playlistEnd, playlistEnd + 36, true))
                    return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(stack, 0, playlistEnd, false))
                    return ItemStack.f_41583_;
            }
            // Empties the source slot when the whole stack moved, otherwise calls m_6654_ on it;
            // the caller gets a copy of the stack as it was before the move.
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }
}
