package tornezo.screen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

import tornezo.block.BoomboxBlockEntity;
import tornezo.init.ModMenuTypes;
import tornezo.item.BoomboxItem;

/**
 * Boombox controls, opened either from the placed block (block mode: position, a cassette slot
 * and the player inventory) or from the hand (item mode: the hand only, no slots).
 */
public class BoomboxMenu extends AbstractContainerMenu {

    private final boolean blockMode;
    private final BlockPos blockPos;
    private final int hand;
    private final float volume;
    private final boolean repeat;
    private final boolean playing;
    private final long startTime;

    /** Client constructor: reads what writeOpenData wrote. */
    public BoomboxMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, buf.readBoolean(), buf.m_130135_(), buf.readInt(),
                buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readLong(),
                new ItemStackHandler(1));
    }

    /** Server constructor, block mode. */
    public BoomboxMenu(int id, Inventory inv, BoomboxBlockEntity be) {
        this(id, inv, true, be.m_58899_(), 0, be.getVolume(), be.isRepeat(), be.isPlaying(),
                be.getStartTime(), be.getInventory());
    }

    /** Server constructor, item mode. */
    public BoomboxMenu(int id, Inventory inv, int hand, float volume, boolean repeat,
                       boolean playing, long startTime) {
        this(id, inv, false, BlockPos.f_121853_, hand, volume, repeat, playing, startTime, null);
    }

    private BoomboxMenu(int id, Inventory inv, boolean blockMode, BlockPos pos, int hand,
                        float volume, boolean repeat, boolean playing, long startTime,
                        ItemStackHandler cassette) {
        super(ModMenuTypes.BOOMBOX.get(), id);
        this.blockMode = blockMode;
        this.blockPos = pos;
        this.hand = hand;
        this.volume = volume;
        this.repeat = repeat;
        this.playing = playing;
        this.startTime = startTime;
        // Slot 0 is the cassette, then the player inventory 1-36; item mode has no slots, so the
        // carried boombox itself can never be moved from this menu.
        if (blockMode) {
            this.m_38897_(new SlotItemHandler(cassette, 0, 80, 20));
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 9; col++)
                    this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, INV_Y + row * 18));
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col, 8 + col * 18, INV_Y + 58));
        }
    }

    static final int INV_Y = 104;

    /** The open buffer, in the order the client constructor reads it. */
    public static void writeOpenData(FriendlyByteBuf buf, boolean blockMode, BlockPos pos, int hand,
                                     float volume, boolean repeat, boolean playing, long startTime) {
        buf.writeBoolean(blockMode);
        buf.m_130064_(pos);
        buf.writeInt(hand);
        buf.writeFloat(volume);
        buf.writeBoolean(repeat);
        buf.writeBoolean(playing);
        buf.writeLong(startTime);
    }

    public boolean isBlockMode()  { return blockMode; }
    public BlockPos getBlockPos() { return blockPos; }
    public int getHand()          { return hand; }
    public float getVolume()      { return volume; }
    public boolean isRepeat()     { return repeat; }
    public boolean isPlaying()    { return playing; }
    public long getStartTime()    { return startTime; }

    @Override
    public boolean m_6875_(Player player) {
        if (!blockMode) return player.m_21120_(InteractionHand.values()[hand]).m_41720_() instanceof BoomboxItem;
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5,
                blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        if (!blockMode) return result;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // The cassette goes to the player inventory; a player stack goes to the cassette slot,
            // which takes only a cassette.
            if (index == 0) {
                if (!this.m_38903_(stack, 1, 37, true)) return ItemStack.f_41583_;
            } else if (!this.m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }
}
