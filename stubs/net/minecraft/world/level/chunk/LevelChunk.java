// Stand-in for the game's LevelChunk (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A 16x16 column of a level; the stand-in keeps blocks per level, so this only names the column. */
public class LevelChunk {
    /** View distance in chunks: a player tracks the chunks this close to its own. */
    public static final int VIEW_DISTANCE = 10;

    private final Level level;
    public final int x, z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** Stand-in: the players of this level whose chunk is within the view distance of this one. */
    public List<ServerPlayer> trackingPlayers() {
        if (!(level instanceof ServerLevel sl)) return List.of();
        return sl.m_6907_().stream()
                .filter(p -> Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - x) <= VIEW_DISTANCE
                          && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - z) <= VIEW_DISTANCE)
                .toList();
    }
}
