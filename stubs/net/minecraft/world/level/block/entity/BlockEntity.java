// Stand-in for the game's BlockEntity (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data and behaviour kept at a block position; the level creates it with the block and removes it with it. */
public class BlockEntity {
    private final BlockEntityType<?> type;
    /** level */
    @Nullable protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getBlockPos */
    public BlockPos m_58899_() { return f_58858_; }
    /** getBlockState */
    public BlockState m_58900_() { return blockState; }
    /** getLevel */
    @Nullable public Level m_58904_() { return f_58857_; }
    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }
    /** isRemoved */
    public boolean m_58901_() { return f_58859_; }

    /** Stand-in: set by the level when the entity joins it. */
    public void setLevel(Level level) { f_58857_ = level; }
    /** Stand-in: the level keeps the state in step when only the block's properties change. */
    public void setBlockState(BlockState state) { blockState = state; }

    /** setChanged: the data changed and must be saved (the stand-in saves on request, so nothing to do). */
    public void m_6596_() {}

    /** setRemoved: the block was broken or its chunk unloaded. */
    public void m_7651_() { f_58859_ = true; }

    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}

    /** load */
    public void m_142466_(CompoundTag tag) {}

    /** saveWithoutMetadata: the entity's own data. */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: what clients get when the chunk is sent. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getUpdatePacket: what clients get on m_7260_ (sendBlockUpdated), or null. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Forge: the entity joined a loaded level. */
    public void onLoad() {}

    /** Forge: a client receives the update tag. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
}
