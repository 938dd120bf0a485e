// Stand-in for the game's Level (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * A dimension's blocks and block entities, kept by position. Setting a block runs the old block's m_6810_
 * (which drops its block entity through m_7651_ when the block changes), makes the new block's entity with
 * m_142194_ and calls onLoad, then tells the neighbours (m_6861_ and m_7417_).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    /** Lowest and one past the highest block y. */
    public static final int MIN_Y = -64, MAX_Y = 320;
    private static final int MAX_UPDATE_DEPTH = 512;
    /** In the order the game tells neighbours. */
    private static final Direction[] UPDATE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private boolean raining, thundering;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** getServer; null on a client. */
    @Nullable
    public MinecraftServer m_7654_() { return null; }

    /** getGameTime: ticks this level has run. */
    public long m_46467_() { return gameTime; }

    /** players */
    public List<? extends Player> m_6907_() { return List.of(); }

    /** addFreshEntity: the entity joins this level (players join through ServerLevel.addPlayer). */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in: the entities added with m_7967_ (dropped items, ...), in order. */
    public List<Entity> entities() { return new ArrayList<>(entities); }

    /** getEntity by id, or null. */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** isRaining */
    public boolean m_46471_() { return raining; }
    /** isThundering */
    public boolean m_46470_() { return raining && thundering; }
    /** Stand-in: sets the weather (thunder only counts while it rains). */
    public void setWeather(boolean rain, boolean thunder) {
        raining = rain;
        thundering = thunder;
    }

    /** isLoaded: the stand-in keeps every column loaded, within the build height. */
    public boolean m_46749_(BlockPos pos) { return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y; }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) { return new LevelChunk(this, pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Stand-in: the block entities of this level, in the order they were made. */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, MAX_UPDATE_DEPTH); }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (!m_46749_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) states.remove(pos); else states.put(pos, state);

        old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);

        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && be.m_58903_().m_155262_(state)) {
                be.setBlockState(state);
            } else {
                if (be != null) removeBlockEntity(pos);
                addBlockEntity(pos, null);
            }
        }

        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.m_60734_());
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction d : UPDATE_ORDER) {
                BlockPos np = pos.m_121945_(d);
                BlockState ns = m_8055_(np);
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, np, pos);
                if (updated == ns) continue;
                if (updated.m_60795_() && !ns.m_60795_()) setBlock(np, updated, 3, depth - 1);
                else setBlock(np, updated, flags & ~33, depth - 1);
            }
        }
        return true;
    }

    /** destroyBlock; the stand-in drops nothing. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return !m_8055_(pos).m_60795_() && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Stand-in: makes the entity of the block at pos, loads it from the tag if any, adds it and calls onLoad. */
    protected void addBlockEntity(BlockPos pos, @Nullable CompoundTag tag) {
        BlockState state = m_8055_(pos);
        if (!(state.m_60734_() instanceof EntityBlock eb)) return;
        BlockEntity be = eb.m_142194_(pos, state);
        if (be == null) return;
        if (tag != null) be.m_142466_(tag);
        be.setLevel(this);
        blockEntities.put(pos, be);
        be.onLoad();
    }

    /** Stand-in (the game's removeBlockEntity): the entity at pos is told m_7651_ and dropped. */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** sendBlockUpdated: clients learn of a change; nothing to send on this side. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Stand-in (the game's updateNeighborsAt): each neighbour of pos gets m_6861_. */
    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction d : UPDATE_ORDER) {
            BlockPos np = pos.m_121945_(d);
            BlockState ns = m_8055_(np);
            ns.m_60734_().m_6861_(ns, this, np, source, pos, false);
        }
    }

    /**
     * Stand-in redstone: pos becomes a power source of the given strength (0 = none), as a powered block there
     * would; the block at pos and its neighbours get m_6861_.
     */
    public void setSignal(BlockPos pos, int strength) {
        pos = pos.m_7949_();
        int old = signals.getOrDefault(pos, 0);
        if (strength > 0) signals.put(pos, Math.min(15, strength)); else signals.remove(pos);
        if (old == Math.max(0, Math.min(15, strength))) return;
        BlockState here = m_8055_(pos);
        here.m_60734_().m_6861_(here, this, pos, here.m_60734_(), pos, false);
        updateNeighborsAt(pos, here.m_60734_());
    }

    /** getBestNeighborSignal: the strongest power at pos or beside it. */
    public int m_277086_(BlockPos pos) {
        int best = signals.getOrDefault(pos, 0);
        for (Direction d : Direction.values()) best = Math.max(best, signals.getOrDefault(pos.m_121945_(d), 0));
        return best;
    }

    /** hasNeighborSignal */
    public boolean m_276867_(BlockPos pos) { return m_277086_(pos) > 0; }

    /** playSound at a point; a server records it for the players in range (ServerLevel). */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {}

    /** playSound at the centre of a block. */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** addParticle: drawn by a client level; nothing on the server. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /** playLocalSound: played by a client level; nothing on the server. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {}

    /** Stand-in: one game tick of this level: the clock, then every block entity's ticker. */
    public void tick() {
        gameTime++;
        for (BlockEntity be : blockEntities()) {
            if (be.m_58901_() || blockEntities.get(be.m_58899_()) != be) continue;
            BlockState state = be.m_58900_();
            if (!(state.m_60734_() instanceof EntityBlock eb)) continue;
            tickOne(eb, be, state);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickOne(EntityBlock eb, BlockEntity be, BlockState state) {
        BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }
}
