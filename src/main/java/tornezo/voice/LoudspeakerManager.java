package tornezo.voice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Coordination point for loudspeaker blocks.
 *
 * <p>Each loudspeaker registers its (mode, frequency) config here, keyed by
 * dimension and block position, so other code can enumerate which speakers
 * match a given signal.
 */
public final class LoudspeakerManager {

    /** Mutable state kept alongside each registered loudspeaker. */
    public static final class Entry {
        public final String dim;
        public final BlockPos pos;
        public int mode;
        public float frequency;
        /** Per-speaker reception state. */
        public volatile boolean wasReceiving = false;
        public String lastUrl = "";
        public long lastStartTime = 0L;

        public Entry(String dim, BlockPos pos, int mode, float frequency) {
            this.dim = dim;
            this.pos = pos.m_7949_();  // defensive immutable copy
            this.mode = mode;
            this.frequency = frequency;
        }
    }

    /** Live view of every registered loudspeaker entry. */
    public static Collection<Entry> all() {
        // This view is backed by the ConcurrentHashMap. Iterating it while entries are added or
        // removed never throws, but it may or may not show those changes.
        return entries.values();
    }

    /** (dimensionId, blockPos) → entry. */
    private static final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private LoudspeakerManager() {}

    private static String key(String dim, BlockPos pos) {
        // The key holds both dim and position, so speakers at equal positions in different
        // dimensions get separate entries.
        return dim + "@" + pos.m_121878_();
    }

    /** Inserts or updates. */
    public static void update(String dim, BlockPos pos, int mode, float frequency) {
        String k = key(dim, pos);
        // compute is atomic per key, so two updates for the same block cannot create two entries.
        // An existing entry keeps its reception state; only mode and frequency change.
        entries.compute(k, (kk, existing) -> {
            if (existing == null) return new Entry(dim, pos, mode, frequency);
            existing.mode = mode;
            existing.frequency = frequency;
            return existing;
        });
    }

    /** Removes the entry for the given block, if any. */
    public static void unregister(String dim, BlockPos pos) {
        entries.remove(key(dim, pos));
    }

    /** Return every entry whose dimension and mode match and whose frequency
     *  is within 0.013 of {@code freq}. No position filtering is done. */
    public static List<Entry> findMatching(String dim, int mode, float freq) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (!e.dim.equals(dim)) continue;
            if (e.mode != mode) continue;
            // The > test makes the range inclusive: a difference of exactly 0.013 still matches.
            // WalkieTalkieManager uses a strict < instead.
            if (Math.abs(e.frequency - freq) > 0.013F) continue;
            out.add(e);
        }
        return out;
    }

    /** Clears all entries. */
    public static void reset() {
        entries.clear();
    }
}
