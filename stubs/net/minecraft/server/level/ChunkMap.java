// Stand-in for the game's ChunkMap (host API not served by any registry): only what this mod calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** Which players track which chunk: the same players PacketDistributor.TRACKING_CHUNK sends to. */
public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    /** The players tracking the chunk; the stand-in has no watch-distance edge, so the flag is not used. */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        return new LevelChunk(level, pos.f_45578_, pos.f_45579_).trackingPlayers();
    }
}
