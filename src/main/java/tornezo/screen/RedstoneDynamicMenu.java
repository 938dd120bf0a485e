package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.items.ItemStackHandler;

import tornezo.block.RedstoneDynamicBlockEntity;
import tornezo.init.ModMenuTypes;

/**
 * The redstone dynamic's cassette slot (menu slot 0, drawn by the screen at 8,20) and the player
 * inventory at y 104; the mode and volume the screen starts from.
 */
public class RedstoneDynamicMenu extends CassetteSlotsMenu {

    private final BlockPos blockPos;
    private final int mode;
    private final float volume;

    /** Client constructor: position, mode, volume, in the order RedstoneDynamicBlock writes them. */
    public RedstoneDynamicMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.m_130135_(), buf.readInt(), buf.readFloat(), new ItemStackHandler(1));
    }

    /** Server constructor. */
    public RedstoneDynamicMenu(int id, Inventory inv, RedstoneDynamicBlockEntity be) {
        this(id, inv, be.m_58899_(), be.getMode(), be.getVolume(), be.getInventory());
    }

    private RedstoneDynamicMenu(int id, Inventory inv, BlockPos pos, int mode, float volume,
                                ItemStackHandler cassette) {
        super(ModMenuTypes.REDSTONE_DYNAMIC.get(), id, cassette, 9, 21, inv, 104);
        this.blockPos = pos;
        this.mode = mode;
        this.volume = volume;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public int getMode() { return mode; }
    public float getVolume() { return volume; }

    @Override
    public boolean m_6875_(Player player) {
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0;
    }
}
