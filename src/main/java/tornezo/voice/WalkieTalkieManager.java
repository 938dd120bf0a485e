package tornezo.voice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import tornezo.item.WalkieTalkieItem;

/**
 * Coordinates walkie-talkie radio chat.
 *
 * When a player holds PTT with a tuned walkie, they become a "transmitter".
 *
 * All state is ephemeral (in-memory only).
 */
public final class WalkieTalkieManager {

    /** Maximum distance (blocks) between transmitter and listener. */
    public static final float TX_RANGE = 384f;
    /**
     * 384 × 384 = 147456. It is precomputed so callers can compare squared distances.
     */
    private static final double TX_RANGE_SQ = (double) TX_RANGE * TX_RANGE;

    /**
     * Active PTT sessions: transmitter UUID → frequency.
     */
    private static final Map<UUID, Float> activeTransmitters = new ConcurrentHashMap<>();

    private WalkieTalkieManager() {}

    // ── PTT state ────────────────────────────────────────────────────────────

    public static void startPtt(ServerPlayer player, float freq) {
        // put overwrites, so pressing PTT again only retunes. No session cleanup runs in that
        // case.
        activeTransmitters.put(player.m_20148_(), freq);
    }

    public static void stopPtt(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // Cleanup runs only if the player was transmitting, so repeated stop calls never reach the
        // voice plugin. Any Throwable from the plugin is swallowed, and the map entry is already
        // gone by then.
        if (activeTransmitters.remove(uuid) != null) {
            try {
                RadioVoicechatPlugin.cleanupSession(uuid);
            } catch (Throwable ignored) {}
        }
    }

    public static boolean isTransmitting(UUID uuid) {
        return activeTransmitters.containsKey(uuid);
    }

    /**
     * Returns null when the player is not transmitting.
     */
    public static Float getTransmittingFrequency(UUID uuid) {
        return activeTransmitters.get(uuid);
    }

    public static double getRangeSq() {
        return TX_RANGE_SQ;
    }

    // ── Listener registration ─────────────────────────────────────────────────

    /**
     * Check whether a player currently has a walkie-talkie in their main hand
     * or off hand that is tuned to the given frequency.
     */
    public static boolean isListeningOn(ServerPlayer player, float freq) {
        return hasWalkieOnFreq(player.m_21205_(), freq)
                || hasWalkieOnFreq(player.m_21206_(), freq);
    }

    private static boolean hasWalkieOnFreq(ItemStack s, float freq) {
        // Empty stacks are rejected before the item type is read.
        if (s.m_41619_()) return false;
        if (!(s.m_41720_() instanceof WalkieTalkieItem)) return false;
        return freqMatch(WalkieTalkieItem.getFrequency(s), freq);
    }

    private static boolean freqMatch(float a, float b) {
        // The < test is strict, so a difference of exactly 0.013 does not match here, unlike
        // LoudspeakerManager.
        return Math.abs(a - b) < 0.013f;
    }

    // ── Cleanup ───────────────────────────────────────────────────────────────

    public static void reset() {
        // Unlike clearForUuid, this clears the map without calling cleanupSession.
        activeTransmitters.clear();
    }

    /**
     * Removes the player from the active-transmitter map and cleans up their
     * voice session if they were transmitting.
     */
    public static void clearForUuid(UUID uuid) {
        // Does the same as stopPtt, but needs only a UUID.
        if (activeTransmitters.remove(uuid) != null) {
            try {
                RadioVoicechatPlugin.cleanupSession(uuid);
            } catch (Throwable ignored) {}
        }
    }
}
