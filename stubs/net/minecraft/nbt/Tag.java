// Stand-in for the game's Tag (host API not served by any registry): only what this mod calls.
package net.minecraft.nbt;

/** A value of the named binary tag tree. Ids: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound. */
public interface Tag {
    /** getId */
    byte m_7060_();
    /** copy */
    Tag m_6426_();
    /** getAsString */
    String m_7916_();
}
