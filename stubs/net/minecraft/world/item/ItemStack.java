// Stand-in for the game's ItemStack (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** A count of one item with an optional NBT tag; the custom name lives in the tag as display.Name (plain text). */
public final class ItemStack {
    /** The item of an empty stack. */
    private static final Item AIR = new Item(new Item.Properties());
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        Item it = item == null ? null : item.m_5456_();
        this.item = it == null ? AIR : it;
        this.count = count;
    }

    /**
     * Unlike the game's getItem, which gives air for an empty stack, this returns the stored item
     * even when the count is zero or below.
     */
    public Item m_41720_() { return item; }
    public int m_41613_() { return count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }

    public boolean m_41619_() { return item == AIR || this == f_41583_ || count <= 0; }

    public boolean m_150930_(Item other) { return !m_41619_() && item == other; }

    public int m_41741_() { return m_41619_() ? 64 : item.m_41459_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    public ItemStack m_255036_(int count) {
        ItemStack c = m_41777_();
        if (!c.m_41619_()) c.m_41764_(count);
        return c;
    }

    /** Splits off up to n items into a new stack. */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, count);
        ItemStack c = m_255036_(k);
        m_41774_(k);
        return c;
    }

    public boolean m_41782_() { return tag != null && !tag.m_128456_(); }

    @Nullable public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    @Nullable public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128441_(key) ? tag.m_128469_(key) : null;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag t = m_41784_();
        if (!t.m_128441_(key)) t.m_128365_(key, new CompoundTag());
        return t.m_128469_(key);
    }

    /**
     * The name is stored as plain text, where the game stores a JSON component. Clearing it leaves
     * an empty display tag in place, which the game removes.
     */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            CompoundTag display = m_41737_("display");
            if (display != null) display.m_128473_("Name");
        } else m_41698_("display").m_128359_("Name", name.getString());
        return this;
    }

    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128441_("Name");
    }

    public Component m_41786_() {
        if (m_41788_()) return Component.m_237113_(m_41737_("display").m_128461_("Name"));
        return m_41619_() ? Component.m_237115_("block.minecraft.air") : item.m_7626_(this);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int, where the game writes a byte; m_41712_ reads it back as an
        // int.
        out.m_128405_("Count", count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) s.tag = in.m_128469_("tag").m_6426_();
        return s.m_41619_() ? f_41583_ : s;
    }

    @Override
    public String toString() { return m_41619_() ? "empty" : count + " " + item; }
}
