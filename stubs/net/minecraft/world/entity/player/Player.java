// Stand-in for the game's Player (host API not served by any registry): only what this mod calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A named player (UUID from the name) with an inventory whose selected hotbar slot is the main hand. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The open menu, null when none. */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    protected Player(Level level, String name, int entityId) {
        super(level, entityId);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override protected double eyeHeight() { return 1.62; }

    public Inventory m_150109_() { return inventory; }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** Shows a message to this player (on the action bar when overlay is set). */
    public void m_5661_(Component message, boolean overlay) {}

    /** Closes the open menu. */
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        f_36096_ = null;
    }

    /** One game tick: held items tick, an item in use counts down. */
    public void tick() {
        inventory.tick();
        tickUsingItem();
    }
}
