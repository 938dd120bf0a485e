/*
 * Keeps one mutable entry per station in a map keyed by dimension plus position, with every access
 * synchronized on the class. update inserts a new entry or overwrites mode and frequency in place,
 * unregister drops it, and snapshot hands out a copied list for iteration outside the lock.
 */
package tornezo.voice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Tracks registered radio stations together with their (mode, frequency)
 * configuration.
 *
 * <p>Keys encode (dimensionId, worldBlockPos).
 */
public final class RadioStationRegistry {

    /** A registered station: position, config and per-station reception state. */
    public static final class Entry {
        public final String dim;
        public final BlockPos pos;
        public int mode;
        public float frequency;

        /**
         * Nothing in this class reads or writes these reception fields, and update never resets
         * them.
         */
        public boolean wasReceiving = false;
        public String  lastUrl      = "";
        public long    lastStartTime = 0;
        public int sinceForceTick = 0;

        public Entry(String dim, BlockPos pos, int mode, float frequency) {
            this.dim = dim;
            this.pos = pos;
            this.mode = mode;
            this.frequency = frequency;
        }
    }

    private static final Map<String, Entry> ENTRIES = new HashMap<>();

    private RadioStationRegistry() {}

    private static String key(String dim, BlockPos pos) {
        // Joins the dimension and the position's m_121878_ value with "@", so equal positions in
        // different dimensions get distinct keys.
        return dim + "@" + pos.m_121878_();
    }

    public static synchronized void update(String dim, BlockPos pos, int mode, float frequency) {
        String k = key(dim, pos);
        Entry e = ENTRIES.get(k);
        if (e == null) {
            // Only a first insert stores the m_7949_ copy; later calls keep the existing entry
            // object.
            ENTRIES.put(k, new Entry(dim, pos.m_7949_(), mode, frequency));
        } else {
            e.mode = mode;
            e.frequency = frequency;
        }
    }

    public static synchronized void unregister(String dim, BlockPos pos) {
        ENTRIES.remove(key(dim, pos));
    }

    public static synchronized Collection<Entry> snapshot() {
        // The list is a copy, but its entries are the shared mutable objects.
        return new ArrayList<>(ENTRIES.values());
    }

    /** Clears all entries. */
    public static synchronized void reset() {
        ENTRIES.clear();
    }
}
