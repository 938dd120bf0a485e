// Stand-in for the game's BlockItem (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: used on a block face it places its block (and the stack's BlockEntityTag). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties props) {
        super(props);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block m_40614_() { return block; }

    @Override public String m_5524_() { return block.m_7705_(); }

    @Override public InteractionResult m_6225_(UseOnContext ctx) { return m_40576_(new BlockPlaceContext(ctx)); }

    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        if (!ctx.m_7059_()) return InteractionResult.FAIL;
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        BlockState state = block.m_5573_(ctx);
        if (state == null || !block.m_7898_(state, level, pos)) return InteractionResult.FAIL;
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        ItemStack stack = ctx.m_43722_();
        CompoundTag beTag = stack.m_41737_("BlockEntityTag");
        BlockEntity be = beTag == null || level.f_46443_ ? null : level.m_7702_(pos);
        if (be != null) {
            CompoundTag data = be.m_187482_();
            data.m_128391_(beTag.m_6426_());
            be.m_142466_(data);
            be.m_6596_();
        }
        block.m_6402_(level, pos, state, ctx.m_43723_(), stack);
        // The stack shrinks even for a creative player and no place sound plays, unlike the game,
        // which keeps the stack in creative mode and plays the block's place sound.
        stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
