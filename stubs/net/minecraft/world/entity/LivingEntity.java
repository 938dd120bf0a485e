// Stand-in for the game's LivingEntity (host API not served by any registry): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with two hands that can hold an item in use (e.g. a push-to-talk button held down). */
public abstract class LivingEntity extends Entity {
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;

    protected LivingEntity(Level level) { super(level); }
    protected LivingEntity(Level level, int id) { super(level, id); }

    public abstract ItemStack m_21120_(InteractionHand hand);
    public abstract void m_21008_(InteractionHand hand, ItemStack stack);

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() { return !useItem.m_41619_(); }

    /** Lets go of the item in use (the use button released): its item's m_5551_ runs. */
    public void releaseUsingItem() {
        if (!m_6117_()) return;
        ItemStack stack = useItem;
        useItem = ItemStack.f_41583_;
        stack.m_41720_().m_5551_(stack, m_9236_(), this, useItemRemaining);
    }

    protected void tickUsingItem() {
        if (m_6117_() && --useItemRemaining <= 0) releaseUsingItem();
    }
}
