// Stand-in for the game's Inventory (host API not served by any registry): only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), then 4 armour slots, then the off hand (slot 40). */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int m_6643_() { return 41; }
    @Override public ItemStack m_8020_(int slot) { return part(slot).get(local(slot)); }
    @Override public void m_6836_(int slot, ItemStack stack) { part(slot).set(local(slot), stack); }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Puts a stack into the first slot holding the same item with room, else the first empty one. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && java.util.Objects.equals(s.m_41783_(), stack.m_41783_())) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /** Runs every held stack's inventoryTick. */
    void tick() {
        for (List<ItemStack> part : List.of(f_35974_, f_35975_, f_35976_))
            for (int i = 0; i < part.size(); i++) {
                ItemStack s = part.get(i);
                if (!s.m_41619_())
                    s.m_41720_().m_6883_(s, f_35978_.m_9236_(), f_35978_, i, part == f_35974_ && i == f_35977_);
            }
    }
}
