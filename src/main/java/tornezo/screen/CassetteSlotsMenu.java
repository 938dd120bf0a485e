package tornezo.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

import tornezo.item.CassetteItem;

/**
 * Shared layout of the recorder, holder and redstone dynamic menus: a row of cassette-only slots
 * (menu slots 0..count-1), then the main inventory in three rows at invY and the hotbar 58 px
 * below it.
 */
abstract class CassetteSlotsMenu extends AbstractContainerMenu {

    private final int count;

    protected CassetteSlotsMenu(MenuType<?> type, int id, IItemHandler cassettes, int x, int y,
                                Inventory inv, int invY) {
        super(type, id);
        this.count = cassettes.getSlots();
        for (int i = 0; i < count; i++) {
            this.m_38897_(new SlotItemHandler(cassettes, i, x + i * 18, y) {
                @Override public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof CassetteItem;
                }
            });
        }
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, invY + row * 18));
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(inv, col, 8 + col * 18, invY + 58));
    }

    /** Cassette slots move to the inventory filled from its end; inventory slots into the first free cassette slot. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // m_38903_ honours each slot's m_5857_, so only cassettes move in.
            boolean moved = index < count
                    ? this.m_38903_(stack, count, count + 36, true)
                    : this.m_38903_(stack, 0, count, false);
            if (!moved) return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }
}
