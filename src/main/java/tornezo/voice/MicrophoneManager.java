package tornezo.voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Coordination point for microphone blocks.
 *
 * <p>Each microphone is registered with its own position and the position of
 * the transmitter it is linked to. A microphone captures sound sources within
 * a sphere of radius {@link #CAPTURE_RADIUS} around its block centre.
 */
public final class MicrophoneManager {

    /** Capture sphere radius in blocks. */
    public static final int CAPTURE_RADIUS = 3;

    /** Squared Euclidean capture radius — sphere of radius CAPTURE_RADIUS
     *  centred on the mic block (+0.5). */
    private static final double CAPTURE_RADIUS_SQ = (double) CAPTURE_RADIUS * CAPTURE_RADIUS;

    /** Registry entry: microphone position and its linked transmitter position. */
    public static final class Entry {
        public final String dim;
        public final BlockPos micPos;
        public final BlockPos txPos;

        public Entry(String dim, BlockPos micPos, BlockPos txPos) {
            this.dim = dim;
            this.micPos = micPos.m_7949_();
            this.txPos = txPos.m_7949_();
        }
    }

    /** (dim, micPos) → entry. */
    private static final Map<String, Entry> entries = new ConcurrentHashMap<>();

    private MicrophoneManager() {}

    private static String key(String dim, BlockPos pos) {
        return dim + "@" + pos.m_121878_();
    }

    public static void register(String dim, BlockPos micPos, BlockPos txPos) {
        // put replaces any earlier entry for this mic. Linking it to another transmitter therefore
        // drops the old link.
        entries.put(key(dim, micPos), new Entry(dim, micPos, txPos));
    }

    public static void unregister(String dim, BlockPos micPos) {
        entries.remove(key(dim, micPos));
    }

    /** Entries in {@code dim} whose capture sphere contains the given
     *  position. */
    public static List<Entry> findCapturing(String dim, double x, double y, double z) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (!e.dim.equals(dim)) continue;
            // Adding 0.5 measures from the block centre. Example: mic at (0,0,0) and a source at
            // (3.5,0.5,0.5) give dx = -3 and a squared distance of 9, which is captured.
            double dx = e.micPos.m_123341_() + 0.5 - x;
            double dy = e.micPos.m_123342_() + 0.5 - y;
            double dz = e.micPos.m_123343_() + 0.5 - z;
            // The <= test means a source exactly on the sphere surface is captured.
            if (dx * dx + dy * dy + dz * dz <= CAPTURE_RADIUS_SQ) out.add(e);
        }
        return out;
    }

    /** True if any mic in {@code dim} is linked to {@code txPos}. */
    public static boolean isAnyActiveAtTransmitter(String dim, BlockPos txPos) {
        // Several mics may share one transmitter. The first match is enough.
        for (Entry e : entries.values()) {
            if (e.dim.equals(dim) && e.txPos.equals(txPos)) return true;
        }
        return false;
    }

    /** Clears all entries. */
    public static void reset() {
        entries.clear();
    }
}
