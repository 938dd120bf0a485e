package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import tornezo.init.ModMenuTypes;

/**
 * Holds no slots. It carries the radio's position, its URL and volume to the screen.
 */
public class RadioMenu extends AbstractContainerMenu {

    private final BlockPos blockPos;
    private final String url;
    private final float volume;

    /** Client constructor: position, URL, then volume, in the order RadioBlock writes them. */
    public RadioMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.m_130135_(), buf.m_130277_(), buf.readFloat());
    }

    /** Server constructor. */
    public RadioMenu(int id, Inventory inv, BlockPos pos, String url, float volume) {
        super(ModMenuTypes.RADIO.get(), id);
        this.blockPos = pos;
        this.url = url;
        this.volume = volume;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public String getUrl() { return url; }
    public float getVolume() { return volume; }

    @Override
    public boolean m_6875_(Player player) {
        // Distance is measured to the block centre, hence the 0.5 offsets.
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
