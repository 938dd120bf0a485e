// Stand-in for the game's NumericTag (host API not served by any registry): only what this mod calls.
package net.minecraft.nbt;

/** A number tag of one of the numeric ids; immutable, so copy gives itself. */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    Number value() { return value; }

    @Override public byte m_7060_() { return id; }
    @Override public NumericTag m_6426_() { return this; }
    @Override public String m_7916_() { return value.toString(); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
