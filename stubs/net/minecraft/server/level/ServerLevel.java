// Stand-in for the game's ServerLevel (host API not served by any registry): only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A dimension on the server: its blocks (Level), the players in it, sounds heard by them. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The server's thread: the one that made the level. */
    private final Thread thread = Thread.currentThread();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    /** getBlockEntity: as in the game, none is found from a thread other than the server's. */
    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return Thread.currentThread() == thread ? super.m_7702_(pos) : null; }

    public ServerChunkCache m_7726_() { return chunkSource; }

    /** players: a copy, so callers may change the level while they go through it. */
    @Override
    public List<ServerPlayer> m_6907_() { return new ArrayList<>(players); }

    /** Stand-in: the player is now in this level. */
    public void addPlayer(ServerPlayer player) { if (!players.contains(player)) players.add(player); }

    /** Stand-in: one tick of this level: its clock, block entities, then each player in it. */
    @Override
    public void tick() {
        super.tick();
        for (ServerPlayer p : m_6907_()) p.tick();
    }

    /** Stand-in: the player left this level. */
    public void removePlayer(ServerPlayer player) { players.remove(player); }

    @Nullable
    @Override
    public Entity m_6815_(int id) {
        for (ServerPlayer p : players) if (p.m_19879_() == id) return p;
        return super.m_6815_(id);
    }

    /** Records the sound id on the connection of each player in range but {@code except}. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        double range = sound.range(volume);
        String id = sound.m_11660_().toString();
        for (ServerPlayer p : players) {
            if (p != except && p.m_20275_(x, y, z) <= range * range) p.f_8906_.sounds.add(id);
        }
    }

    /** sendParticles: the number of players within 32 blocks who would see them (none are drawn on a server). */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : players) if (p.m_20275_(x, y, z) < 32 * 32) seen++;
        return seen;
    }

    /** sendBlockUpdated: the block entity's update packet goes to the players tracking the chunk. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = m_7702_(pos);
        Packet<?> packet = be != null ? be.m_58483_() : null;
        if (packet == null) return;
        for (ServerPlayer p : m_46745_(pos).trackingPlayers()) p.f_8906_.m_9829_(packet);
    }

    /**
     * Stand-in: every block entity is saved to a tag, unloaded (m_7651_) and made again from the tag (load, onLoad),
     * as when the world is closed and opened again.
     */
    public void reloadBlockEntities() {
        List<BlockEntity> old = blockEntities();
        List<CompoundTag> saved = new ArrayList<>();
        for (BlockEntity be : old) saved.add(be.m_187482_().m_6426_());
        for (BlockEntity be : old) removeBlockEntity(be.m_58899_());
        for (int i = 0; i < old.size(); i++) addBlockEntity(old.get(i).m_58899_(), saved.get(i));
    }
}
