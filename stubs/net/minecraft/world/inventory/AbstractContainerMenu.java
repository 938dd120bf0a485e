// Stand-in for the game's AbstractContainerMenu (host API not served by any registry): only what this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu's slots and the stack the player carries on the cursor; clicks move stacks as a player would. */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    @Nullable private final MenuType<?> type;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> type, int id) {
        this.type = type;
        this.f_38840_ = id;
    }

    public MenuType<?> m_6772_() { return type; }

    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public ItemStack m_142621_() { return carried; }

    /** The menu closes: what the cursor carries goes back to the player. */
    public void m_6877_(Player player) {
        // Whatever does not fit in the inventory is lost here, unlike the game, which drops the
        // leftover into the world.
        if (!carried.m_41619_()) player.m_150109_().m_36054_(carried);
        carried = ItemStack.f_41583_;
    }

    private static boolean sameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** Moves the stack into slots [start, end): first onto like stacks, then into the first empty slot taking it. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.m_7993_();
                if (in.m_41619_() || !sameItemSameTags(stack, in)) continue;
                int room = slot.m_5866_(in) - in.m_41613_();
                if (room <= 0) continue;
                int k = Math.min(room, stack.m_41613_());
                in.m_41769_(k);
                stack.m_41774_(k);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.m_41620_(slot.m_5866_(stack)));
            moved = true;
            break;
        }
        return moved;
    }

    /** A click on a slot: PICKUP with button 0 (whole stack) or 1 (half / one), or QUICK_MOVE (shift-click). */
    public void m_150399_(int slotId, int button, ClickType click, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) {
            // A PICKUP click outside the slots simply discards the carried stack here, unlike the
            // game, which drops it into the world.
            if (click == ClickType.PICKUP) carried = ItemStack.f_41583_;
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (click == ClickType.QUICK_MOVE) {
            // The quick move runs once here, unlike the game, which keeps calling m_7648_ while it
            // returns a stack of the same item as the slot.
            if (slot.m_8010_(player)) m_7648_(player, slotId);
            return;
        }
        ItemStack in = slot.m_7993_();
        if (in.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int k = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
                slot.m_5852_(carried.m_41620_(k));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                carried = slot.m_6201_(button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2);
                slot.m_6654_();
            } else if (slot.m_5857_(carried)) {
                if (sameItemSameTags(carried, in)) {
                    int k = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(in) - in.m_41613_());
                    if (k > 0) {
                        in.m_41769_(k);
                        carried.m_41774_(k);
                        slot.m_6654_();
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack old = in;
                    slot.m_5852_(carried);
                    carried = old;
                }
            }
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }
}
