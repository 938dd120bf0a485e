package tornezo.voice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Push-to-talk sessions on Broadcasting Stations: speaker UUID → the station held, with the mode
 * (0 = FM, 1 = VHF) and frequency it had when the talk started.
 *
 * All state is ephemeral (in-memory only).
 */
public final class RadioStationManager {

    /** One player talking into one station. */
    public static final class Ptt {
        public final BlockPos pos;
        public final int mode;
        public final float frequency;

        public Ptt(BlockPos pos, int mode, float frequency) {
            this.pos = pos;
            this.mode = mode;
            this.frequency = frequency;
        }
    }

    private static final Map<UUID, Ptt> ACTIVE = new ConcurrentHashMap<>();

    private RadioStationManager() {}

    /** Starts (start = true) or ends the speaker's push-to-talk on the station at pos. */
    public static void setPtt(UUID uuid, BlockPos pos, boolean start, int mode, float frequency) {
        if (start) ACTIVE.put(uuid, new Ptt(pos.m_7949_(), mode, frequency));
        else clearForUuid(uuid);
    }

    /** Returns null when the player is not talking into a station. */
    public static Ptt getPtt(UUID uuid) {
        return ACTIVE.get(uuid);
    }

    /** Ends the player's push-to-talk and frees their voice session (logout, release). */
    public static void clearForUuid(UUID uuid) {
        if (ACTIVE.remove(uuid) != null) {
            try {
                RadioVoicechatPlugin.cleanupSession(uuid);
            } catch (Throwable ignored) {}
        }
    }

    /** The station at pos was broken: every push-to-talk on it ends. */
    public static void removeBlock(BlockPos pos) {
        for (Map.Entry<UUID, Ptt> e : ACTIVE.entrySet()) {
            if (e.getValue().pos.equals(pos)) clearForUuid(e.getKey());
        }
    }

    public static void reset() {
        ACTIVE.clear();
    }
}
