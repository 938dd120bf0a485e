// Stand-in for Forge's SlotItemHandler (host API not served by any registry): only what this mod calls.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot that shows and changes one slot of an ItemStackHandler. */
public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int index;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    public IItemHandler getItemHandler() { return handler; }

    public boolean m_5857_(ItemStack stack) { return !stack.m_41619_() && handler.isItemValid(index, stack); }

    public ItemStack m_7993_() { return handler.getStackInSlot(index); }

    public void m_5852_(ItemStack stack) {
        if (handler instanceof IItemHandlerModifiable m) m.setStackInSlot(index, stack);
        else throw new UnsupportedOperationException("slot of an unmodifiable item handler");
    }

    public void m_6654_() {
        if (handler instanceof ItemStackHandler h) h.onContentsChanged(index);
    }

    public int m_6641_() { return handler.getSlotLimit(index); }

    public int m_5866_(ItemStack stack) { return Math.min(handler.getSlotLimit(index), stack.m_41741_()); }

    public ItemStack m_6201_(int amount) { return handler.extractItem(index, amount, false); }
}
