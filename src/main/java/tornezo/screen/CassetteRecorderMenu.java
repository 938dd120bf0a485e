/*
 * Menu for the cassette recorder block, built on the shared cassette-slot layout with a single
 * slot. The client copy reads the block position from the open buffer and gets an empty one-slot
 * handler, while the server copy uses the block entity's own handler and position.
 */
package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.block.CassetteRecorderBlockEntity;
import tornezo.init.ModMenuTypes;

/** The recorder's cassette slot (menu slot 0) and the player inventory (1-36). */
public class CassetteRecorderMenu extends CassetteSlotsMenu {

    /**
     * The slot sits at 8,52; the inventory starts at 102 and the hotbar at 160.
     */
    static final int SLOT_X = 8, SLOT_Y = 52;
    static final int INV_Y = 102;

    private final BlockPos blockPos;

    /** Client constructor: reads the position the block writes. */
    public CassetteRecorderMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client-side handler only mirrors slot contents for display.
        this(id, inv, buf.m_130135_(), new ItemStackHandler(1));
    }

    /** Server constructor. */
    public CassetteRecorderMenu(int id, Inventory inv, CassetteRecorderBlockEntity be) {
        this(id, inv, be.m_58899_(), be.getInventory());
    }

    private CassetteRecorderMenu(int id, Inventory inv, BlockPos pos, ItemStackHandler cassette) {
        super(ModMenuTypes.CASSETTE_RECORDER.get(), id, cassette, SLOT_X, SLOT_Y, inv, INV_Y);
        this.blockPos = pos;
    }

    public BlockPos getBlockPos() { return blockPos; }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid while the player is within 8 blocks of the block's centre (squared
        // distance 64).
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0;
    }
}
