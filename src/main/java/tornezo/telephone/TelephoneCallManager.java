package tornezo.telephone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Call state of every phone taking part in a call: one side per phone, keyed by block position
 * for a telephone block and by the owner's UUID for a cellphone.
 *
 * <p>States: 0 = no call, 1 = ringing (callee), 2 = in call, 3 = waiting (caller).
 *
 * <p>Thread safety: all access goes through synchronized methods.
 */
public final class TelephoneCallManager {

    /** One end of a call. The own and peer halves each use pos for a block and uuid for a cell. */
    public static final class CallSide {
        public final boolean  ownIsCell;
        public final String   ownDim;
        public final BlockPos ownPos;    // null for a cell side
        public final UUID     ownUuid;   // null for a block side
        public int state;
        public final boolean  peerIsCell;
        public final String   peerDim;
        public final BlockPos peerPos;   // null when the peer is a cell
        public final UUID     peerUuid;  // null when the peer is a block

        private CallSide(boolean ownIsCell, String ownDim, BlockPos ownPos, UUID ownUuid, int state,
                         boolean peerIsCell, String peerDim, BlockPos peerPos, UUID peerUuid) {
            this.ownIsCell = ownIsCell;
            this.ownDim = ownDim;
            this.ownPos = ownPos;
            this.ownUuid = ownUuid;
            this.state = state;
            this.peerIsCell = peerIsCell;
            this.peerDim = peerDim;
            this.peerPos = peerPos;
            this.peerUuid = peerUuid;
        }
    }

    private static final Map<BlockPos, CallSide> BLOCKS = new HashMap<>();
    private static final Map<UUID, CallSide>     CELLS  = new HashMap<>();

    private TelephoneCallManager() {}

    // ── Ringing: caller side waits (3), callee side rings (1) ─────────────────

    public static synchronized void startRinging(String callerDim, BlockPos callerPos,
                                                 String calleeDim, BlockPos calleePos) {
        put(new CallSide(false, callerDim, callerPos, null, 3, false, calleeDim, calleePos, null));
        put(new CallSide(false, calleeDim, calleePos, null, 1, false, callerDim, callerPos, null));
    }

    public static synchronized void startRingingBlockToCell(String callerDim, BlockPos callerPos,
                                                            UUID calleeUuid, String calleeDim) {
        put(new CallSide(false, callerDim, callerPos, null, 3, true, calleeDim, null, calleeUuid));
        put(new CallSide(true, calleeDim, null, calleeUuid, 1, false, callerDim, callerPos, null));
    }

    public static synchronized void startRingingCellToBlock(UUID callerUuid, String callerDim,
                                                            String calleeDim, BlockPos calleePos) {
        put(new CallSide(true, callerDim, null, callerUuid, 3, false, calleeDim, calleePos, null));
        put(new CallSide(false, calleeDim, calleePos, null, 1, true, callerDim, null, callerUuid));
    }

    public static synchronized void startRingingCellToCell(UUID callerUuid, String callerDim,
                                                           UUID calleeUuid, String calleeDim) {
        put(new CallSide(true, callerDim, null, callerUuid, 3, true, calleeDim, null, calleeUuid));
        put(new CallSide(true, calleeDim, null, calleeUuid, 1, true, callerDim, null, callerUuid));
    }

    // ── Pick up: only a ringing side answers; both sides go in call (2) ───────

    public static synchronized boolean pickup(BlockPos pos) {
        return answer(BLOCKS.get(pos));
    }

    public static synchronized boolean pickupCell(UUID uuid) {
        return answer(CELLS.get(uuid));
    }

    // ── Hang up: both sides end ───────────────────────────────────────────────

    public static synchronized void hangup(BlockPos pos) {
        end(BLOCKS.get(pos));
    }

    public static synchronized void hangupCell(UUID uuid) {
        end(CELLS.get(uuid));
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    public static synchronized int getState(BlockPos pos) {
        CallSide s = BLOCKS.get(pos);
        return s == null ? 0 : s.state;
    }

    public static synchronized int getCellState(UUID uuid) {
        CallSide s = CELLS.get(uuid);
        return s == null ? 0 : s.state;
    }

    public static synchronized CallSide get(BlockPos pos) {
        return BLOCKS.get(pos);
    }

    public static synchronized CallSide getCell(UUID uuid) {
        return CELLS.get(uuid);
    }

    /** A copy of every side, so callers can iterate without holding the lock. */
    public static synchronized List<CallSide> snapshot() {
        List<CallSide> all = new ArrayList<>(BLOCKS.values());
        all.addAll(CELLS.values());
        return all;
    }

    /** Clears all calls. */
    public static synchronized void reset() {
        BLOCKS.clear();
        CELLS.clear();
    }

    // ── Internals ─────────────────────────────────────────────────────────────

    private static void put(CallSide s) {
        if (s.ownIsCell) CELLS.put(s.ownUuid, s);
        else BLOCKS.put(s.ownPos, s);
    }

    private static CallSide peerOf(CallSide s) {
        CallSide p = s.peerIsCell ? CELLS.get(s.peerUuid) : BLOCKS.get(s.peerPos);
        // The peer's side only counts while it points back at this phone.
        if (p == null || p.peerIsCell != s.ownIsCell) return null;
        return (s.ownIsCell ? s.ownUuid.equals(p.peerUuid) : s.ownPos.equals(p.peerPos)) ? p : null;
    }

    private static boolean answer(CallSide s) {
        if (s == null || s.state != 1) return false;
        s.state = 2;
        CallSide p = peerOf(s);
        if (p != null) p.state = 2;
        return true;
    }

    private static void end(CallSide s) {
        if (s == null) return;
        CallSide p = peerOf(s);
        remove(s);
        if (p != null) remove(p);
    }

    private static void remove(CallSide s) {
        if (s.ownIsCell) CELLS.remove(s.ownUuid, s);
        else BLOCKS.remove(s.ownPos, s);
    }
}
