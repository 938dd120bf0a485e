/*
 * Counts down a per-player delay and, when it runs out, plays the peer hang-up sound at that
 * player if they are online. Each tick call lowers every countdown by one. cancel and reset drop
 * entries so no sound plays.
 */
package tornezo.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

import tornezo.init.ModSounds;

public final class CellphoneFakeDialTracker {
    // Remaining ticks per player until the fake dial ends with a hang-up sound
    private static final Map<UUID, Integer> PENDING = new HashMap<>();

    private CellphoneFakeDialTracker() {}

    public static synchronized void schedule(UUID uuid, int delayTicks) {
        // Scheduling again replaces the remaining count, restarting the delay.
        PENDING.put(uuid, delayTicks);
    }

    public static synchronized void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID,Integer>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID,Integer> e = it.next();
            int rem = e.getValue() - 1;
            // A delay of 20 ends on the 20th tick call, and a delay of 0 ends on the first.
            if (rem <= 0) {
                ServerPlayer sp = server.m_6846_().m_11259_(e.getKey());
                if (sp != null) {
                    sp.m_284548_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            ModSounds.CELLPHONE_HANGUP_PEER.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
                }
                // An offline player's entry is still removed, just without the sound.
                it.remove();
            } else {
                e.setValue(rem);
            }
        }
    }

    /** Drops the player's pending dial-tone, as a real call starts. */
    public static synchronized void cancel(UUID uuid) { PENDING.remove(uuid); }

    /** Clear any pending dial-tones. */
    public static synchronized void reset() { PENDING.clear(); }
}
