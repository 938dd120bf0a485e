package tornezo.radio;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * One per server: the towers, transmitters, block receivers and carried receivers of the FM
 * network. A playing transmitter reaches a position only through towers that chain back to it:
 * a tower picks the transmitter up within its own range, passes it on to every tower within that
 * range, and each tower so fed covers its range. Maps are concurrent because the voice-chat
 * thread reads receivers while the server thread updates them.
 */
public class RadioFrequencyManager {

    /** Two frequencies closer than this are the same channel, as in the voice relay. */
    private static final float FREQ_TOLERANCE = 0.05f;

    private static RadioFrequencyManager instance;

    public static synchronized RadioFrequencyManager get() {
        if (instance == null) instance = new RadioFrequencyManager();
        return instance;
    }

    /** Server stop: the next world starts with an empty network. */
    public static synchronized void reset() { instance = null; }

    private final Map<BlockPos, TowerInfo> towers = new ConcurrentHashMap<>();
    private final Map<BlockPos, TransmitterInfo> transmitters = new ConcurrentHashMap<>();
    private final Map<BlockPos, ReceiverInfo> receivers = new ConcurrentHashMap<>();
    private final Map<Integer, PlayerReceiverInfo> playerReceivers = new ConcurrentHashMap<>();

    // ── Records ─────────────────────────────────────────────────────────────

    public static class TowerInfo {
        public final BlockPos pos;
        public final Level level;
        /** A smart tower carries only its own frequency and may have a smaller radius. */
        public final boolean smart;
        public volatile float frequency;
        /** Smart tower radius in blocks; 0 means the base radius. */
        public volatile int radius;
        public boolean wasConnected;
        public long lastPulseTick;

        TowerInfo(BlockPos pos, Level level, boolean smart, float frequency) {
            this.pos = pos; this.level = level; this.smart = smart; this.frequency = frequency;
        }

        /** The base radius caps every tower, so lowering the game rule shrinks smart towers too. */
        int range() {
            int base = RadioConfig.getTowerBaseRadius();
            return smart && radius > 0 ? Math.min(radius, base) : base;
        }

        boolean carries(float freq) { return !smart || sameFreq(frequency, freq); }
    }

    public static class TransmitterInfo {
        public final BlockPos pos;
        public volatile Level level;
        public volatile float frequency = 88.0f;
        public volatile String url = "";
        public volatile long startTime;
        public volatile boolean playing;
        public volatile boolean silenced;
        public volatile String stationName = "";
        public volatile String trackName = "";

        TransmitterInfo(BlockPos pos, Level level) { this.pos = pos; this.level = level; }
    }

    public static class ReceiverInfo {
        public final BlockPos pos;
        public final Level level;
        public volatile float frequency;
        public volatile boolean wasReceiving;
        /** Set on the server thread at registration, for the voice relays that run off it. */
        public volatile boolean highQuality;
        public BlockPos lastTransmitterPos;
        public String lastUrl = "";
        public long lastStartTime;
        public float lastNoiseRatio = -1f;

        ReceiverInfo(BlockPos pos, Level level, float frequency) {
            this.pos = pos; this.level = level; this.frequency = frequency;
        }
    }

    /** A receiver carried by a player, keyed by the player's entity id. */
    public static class PlayerReceiverInfo {
        public final int entityId;
        public volatile float frequency;
        public volatile float volume = 1.0f;
        public volatile BlockPos currentPos = BlockPos.f_121853_;
        public volatile boolean highQuality;
        public boolean lastSentHighQuality;
        public volatile boolean wasReceiving;
        public String lastUrl = "";
        public long lastStartTime;
        public float lastNoiseRatio = -1f;

        PlayerReceiverInfo(int entityId, float frequency) {
            this.entityId = entityId; this.frequency = frequency;
        }
    }

    /** The covering transmitter (null if none) and its strength, 0..1 or -1 for no signal. */
    public static class CoverageResult {
        public final TransmitterInfo transmitter;
        public final float strength;

        CoverageResult(TransmitterInfo transmitter, float strength) {
            this.transmitter = transmitter; this.strength = strength;
        }
    }

    // ── Towers ──────────────────────────────────────────────────────────────

    public TowerInfo registerTower(BlockPos pos, Level level, boolean smart, float frequency) {
        TowerInfo t = new TowerInfo(pos.m_7949_(), level, smart, frequency);
        towers.put(t.pos, t);
        return t;
    }

    public void unregisterTower(BlockPos pos) { towers.remove(pos); }

    public Collection<TowerInfo> getAllTowers() { return towers.values(); }

    // ── Transmitters ────────────────────────────────────────────────────────

    /** Returns the existing record for this position, or a new one. */
    public TransmitterInfo registerTransmitter(BlockPos pos, Level level) {
        TransmitterInfo tx = transmitters.computeIfAbsent(pos.m_7949_(), p -> new TransmitterInfo(p, level));
        tx.level = level;
        return tx;
    }

    public void unregisterTransmitter(BlockPos pos) { transmitters.remove(pos); }

    public TransmitterInfo getTransmitter(BlockPos pos) { return transmitters.get(pos); }

    public Collection<TransmitterInfo> getAllTransmitters() { return transmitters.values(); }

    // ── Block receivers ─────────────────────────────────────────────────────

    public ReceiverInfo registerReceiver(BlockPos pos, Level level, float frequency) {
        ReceiverInfo r = new ReceiverInfo(pos.m_7949_(), level, frequency);
        receivers.put(r.pos, r);
        return r;
    }

    public void updateReceiverFrequency(BlockPos pos, float frequency) {
        ReceiverInfo r = receivers.get(pos);
        if (r != null) r.frequency = frequency;
    }

    public void unregisterReceiver(BlockPos pos) { receivers.remove(pos); }

    public Collection<ReceiverInfo> getAllReceivers() { return receivers.values(); }

    // ── Carried receivers ───────────────────────────────────────────────────

    public void registerPlayerReceiver(int entityId, float frequency) {
        playerReceivers.computeIfAbsent(entityId, id -> new PlayerReceiverInfo(id, frequency)).frequency = frequency;
    }

    public PlayerReceiverInfo getPlayerReceiver(int entityId) { return playerReceivers.get(entityId); }

    public void updatePlayerReceiverFrequency(int entityId, float frequency) {
        PlayerReceiverInfo pr = playerReceivers.get(entityId);
        if (pr != null) pr.frequency = frequency;
    }

    public void unregisterPlayerReceiver(int entityId) { playerReceivers.remove(entityId); }

    public Collection<PlayerReceiverInfo> getAllPlayerReceivers() { return playerReceivers.values(); }

    // ── Queries ─────────────────────────────────────────────────────────────

    /**
     * The strongest playing transmitter on {@code freq} whose tower chain covers {@code pos}.
     * Strength falls linearly from 1 at a tower to 0 at the edge of its range.
     */
    public CoverageResult coverage(BlockPos pos, float freq) {
        TransmitterInfo best = null;
        float bestStrength = -1f;
        for (TransmitterInfo tx : transmitters.values()) {
            if (!tx.playing || !sameFreq(tx.frequency, freq)) continue;
            for (TowerInfo t : chain(tx)) {
                int r = t.range();
                double d = horizontalDistance(t.pos, pos);
                if (r <= 0 || d > r) continue;
                float s = (float) (1.0 - d / r);
                if (s > bestStrength) { bestStrength = s; best = tx; }
            }
        }
        return new CoverageResult(best, best == null ? -1f : bestStrength);
    }

    /**
     * The covering transmitter for a carried receiver. A silenced transmitter is not reachable,
     * so a carried receiver hears static from it as a block receiver does.
     */
    public TransmitterInfo findReachableTransmitter(BlockPos pos, float freq) {
        TransmitterInfo tx = coverage(pos, freq).transmitter;
        return tx != null && !tx.silenced ? tx : null;
    }

    public float getSignalStrength(BlockPos pos, float freq) {
        return coverage(pos, freq).strength;
    }

    /**
     * Multiplier for depth and weather: full above y 50, falling to 0.1 some 58 blocks below it;
     * rain takes 15 % off and thunder 30 %.
     */
    public float getEnvAttenuation(Level level, BlockPos pos, float freq) {
        int y = pos.m_123342_();
        float depth = y >= 50 ? 1f : Math.max(0.1f, 1f - (50 - y) / 64f);
        float weather = level.m_46470_() ? 0.7f : level.m_46471_() ? 0.85f : 1f;
        return depth * weather;
    }

    /** True when a playing transmitter's chain reaches this tower. */
    public boolean isTowerConnectedToNetwork(TowerInfo tower) {
        for (TransmitterInfo tx : transmitters.values()) {
            if (tx.playing && chain(tx).contains(tower)) return true;
        }
        return false;
    }

    /** Towers fed by {@code tx}: picked up directly, then passed on tower to tower. */
    private List<TowerInfo> chain(TransmitterInfo tx) {
        List<TowerInfo> fed = new ArrayList<>();
        ArrayDeque<TowerInfo> queue = new ArrayDeque<>();
        for (TowerInfo t : towers.values()) {
            if (t.level == tx.level && t.carries(tx.frequency)
                    && horizontalDistance(t.pos, tx.pos) <= t.range()) {
                fed.add(t); queue.add(t);
            }
        }
        while (!queue.isEmpty()) {
            TowerInfo from = queue.poll();
            for (TowerInfo t : towers.values()) {
                if (fed.contains(t) || t.level != tx.level || !t.carries(tx.frequency)) continue;
                if (horizontalDistance(from.pos, t.pos) <= from.range()) { fed.add(t); queue.add(t); }
            }
        }
        return fed;
    }

    private static boolean sameFreq(float a, float b) { return Math.abs(a - b) <= FREQ_TOLERANCE; }

    private static double horizontalDistance(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
