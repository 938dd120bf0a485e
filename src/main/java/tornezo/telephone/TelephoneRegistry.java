package tornezo.telephone;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registry mapping a telephone's dialable number to its physical phone:
 * either a placed phone block (dimension + block position) or a carried
 * cell phone (UUID + dimension).
 *
 * <p>Number format: six decimal digits (000000 – 999999). Numbers are stored
 * exactly as passed in.
 *
 * <p>Thread safety: all access goes through synchronized methods.
 */
public final class TelephoneRegistry {

    /**
     * Every generated number has exactly this many digits. Each digit is drawn on its own, so
     * leading zeros stay, e.g. "004217".
     */
    public static final int NUMBER_DIGITS = 6;

    private static final Logger LOG = LogManager.getLogger("TorneZo");
    private static final Random RNG = new Random();

    /** A physical phone — either a placed phone block or a carried cell
     *  phone. The two shapes need distinct routing, so the ref is tagged
     *  instead of collapsing them into a single BlockPos. */
    public static final class Ref {
        /**
         * Tells which of pos and uuid is set. Every lookup checks it before reading either one,
         * because the other is null.
         */
        public final boolean isCell;
        public final String  dim;
        public final BlockPos pos;   // null for cell refs
        public final UUID    uuid;   // null for block refs

        private Ref(boolean isCell, String dim, BlockPos pos, UUID uuid) {
            this.isCell = isCell;
            this.dim = dim;
            this.pos = pos;
            this.uuid = uuid;
        }

        public static Ref block(String dim, BlockPos pos) {
            return new Ref(false, dim, pos, null);
        }

        public static Ref cell(UUID uuid, String dim) {
            return new Ref(true, dim, null, uuid);
        }
    }

    /** number → reference to whatever physical phone holds it. */
    private static final Map<String, Ref> NUMBERS = new HashMap<>();

    private TelephoneRegistry() {}

    // ── Block phone registration ────────────────────────────────────────────

    /** Register a phone at the given position. Returns {@code true} on
     *  success, {@code false} if the number is already taken by a different
     *  phone (caller should regenerate). Idempotent for the same pos. */
    public static synchronized boolean register(String number, String dim, BlockPos pos) {
        // A number held by a cell phone is never handed to a block. The same dim and pos counts as
        // success, so registering the same block again changes nothing.
        Ref existing = NUMBERS.get(number);
        if (existing != null) {
            // This check must come before the pos comparison, because a cell ref has a null pos.
            if (existing.isCell) return false;
            if (existing.dim.equals(dim) && existing.pos.equals(pos)) return true;
            return false;
        }
        NUMBERS.put(number, Ref.block(dim, pos));
        LOG.info("[TorneZo][phone] registered block {} → {} @ {}", number, dim, pos);
        return true;
    }

    /** Remove the registration of the given phone block. No-op if the number
     *  is missing or points at a different phone. */
    public static synchronized void unregister(String number, String dim, BlockPos pos) {
        Ref ref = NUMBERS.get(number);
        // The isCell guard keeps the null pos of a cell ref from being read. It also means a block
        // call can never free a cell's number.
        if (ref == null || ref.isCell) return;
        if (ref.dim.equals(dim) && ref.pos.equals(pos)) {
            NUMBERS.remove(number);
            LOG.info("[TorneZo][phone] unregistered block {} @ {}", number, pos);
        }
    }

    // ── Cell phone registration ─────────────────────────────────────────────

    /** Register a carried cell phone under its UUID. Returns {@code true} on
     *  success, {@code false} if the number is already held by a different
     *  phone (block or another cell). Idempotent for the same cell UUID. */
    public static synchronized boolean registerCell(String number, UUID uuid, String dim) {
        Ref existing = NUMBERS.get(number);
        if (existing != null) {
            // Only the same UUID may claim the number again. isCell is checked first because block
            // refs have a null uuid.
            if (existing.isCell && existing.uuid.equals(uuid)) {
                // Refresh dim (player may have moved dimensions since last seen)
                NUMBERS.put(number, Ref.cell(uuid, dim));
                return true;
            }
            return false;
        }
        // Only new registrations are logged. The refresh path above stays silent.
        NUMBERS.put(number, Ref.cell(uuid, dim));
        LOG.info("[TorneZo][phone] registered cell {} → {} (dim {})", number, uuid, dim);
        return true;
    }

    /** Remove a cell registration by UUID. No-op if the number is missing or
     *  points at a different phone. */
    public static synchronized void unregisterCell(String number, UUID uuid) {
        Ref ref = NUMBERS.get(number);
        // Mirrors unregister: a cell call never frees a block's number, and the isCell guard keeps
        // the null uuid of a block ref from being read.
        if (ref == null || !ref.isCell) return;
        if (ref.uuid.equals(uuid)) {
            NUMBERS.remove(number);
            LOG.info("[TorneZo][phone] unregistered cell {} @ {}", number, uuid);
        }
    }

    // ── Queries ─────────────────────────────────────────────────────────────

    public static synchronized Ref find(String number) {
        // Returns null for an unregistered number. A Ref has only final fields, so it can still be
        // used after the lock is released.
        return NUMBERS.get(number);
    }

    public static synchronized boolean isTaken(String number) {
        return NUMBERS.containsKey(number);
    }

    /** Generate a 6-digit number that isn't currently registered. The number
     *  is not reserved; the caller still has to register it. */
    public static synchronized String generateUnused() {
        // Makes up to 256 random draws from 1,000,000 possible numbers. The result can still be
        // taken between this call and register, which then returns false.
        for (int attempt = 0; attempt < 256; attempt++) {
            StringBuilder sb = new StringBuilder(NUMBER_DIGITS);
            // nextInt(10) yields one digit from 0 to 9.
            for (int i = 0; i < NUMBER_DIGITS; i++) sb.append(RNG.nextInt(10));
            String s = sb.toString();
            if (!NUMBERS.containsKey(s)) return s;
        }
        // After 256 collisions fall back to a predictable value so we at
        // least progress.
        return "000000";
    }

    /** Clears all registrations. */
    public static synchronized void reset() {
        NUMBERS.clear();
    }
}
