// Stand-in for the game's ServerChunkCache (host API not served by any registry): only what this mod calls.
package net.minecraft.server.level;

/** A server level's chunk source; the stand-in keeps blocks in the level, so it only hands on its chunk map. */
public class ServerChunkCache {
    public final ChunkMap f_8325_;

    ServerChunkCache(ServerLevel level) { this.f_8325_ = new ChunkMap(level); }
}
