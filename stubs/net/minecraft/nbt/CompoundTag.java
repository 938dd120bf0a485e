// Stand-in for the game's CompoundTag (host API not served by any registry): only what this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** Named tags. Getters give 0, false, "" or an empty tag when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // ---- put ----
    /** put */
    @Nullable public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { tags.put(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0))); }
    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new NumericTag((byte) 3, value)); }
    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new NumericTag((byte) 4, value)); }
    /** putFloat */
    public void m_128350_(String key, float value) { tags.put(key, new NumericTag((byte) 5, value)); }

    /** merge: other's entries are copied in, nested compounds merged deeply; returns this. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    // ---- get ----
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type id; 99 means any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.m_7060_() == type || type == 99 && t instanceof NumericTag;
    }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }

    /** getBoolean */
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    /** getInt */
    public int m_128451_(String key) { return num(key).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return num(key).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return num(key).floatValue(); }
    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
    /** getCompound */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList of elements with the given type id (an empty list when the stored list holds another type). */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).m_7060_() == type)) return l;
        return new ListTag();
    }

    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }

    @Override public byte m_7060_() { return 10; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
    @Override public String m_7916_() { return tags.toString(); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
