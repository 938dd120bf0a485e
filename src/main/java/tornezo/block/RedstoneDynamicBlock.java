/*
 * Block side of the redstone dynamic player. It creates its block entity, opens the menu with the
 * entity's mode and volume, and forwards each neighbour change as the current redstone signal.
 * When a different block replaces it, it stops playback and drops the cassette. The entity turns
 * the forwarded signals into edges and decides what plays; this class only reports power and
 * handles interaction and removal on the server.
 */
package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.RedstoneDynamicMenu;

/** Redstone-driven cassette player — right-click opens its screen; see RedstoneDynamicBlockEntity. */
public class RedstoneDynamicBlock extends BaseEntityBlock {

    public RedstoneDynamicBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RedstoneDynamicBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof RedstoneDynamicBlockEntity be) {
            // Mode and volume are read once here, outside the lambda, so the buffer carries the
            // values from the moment of the click.
            int mode = be.getMode();
            float vol = be.getVolume();
            var provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("block.glaidens_radio_mod.redstone_dynamic");
                }
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // The server-side menu receives this entity itself.
                    return new RedstoneDynamicMenu(id, inv, be);
                }
            };
            // Position, mode, volume: the order RedstoneDynamicMenu reads.
            NetworkHooks.openScreen(sp, provider, buf -> {
                buf.m_130064_(pos);
                buf.writeInt(mode);
                buf.writeFloat(vol);
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
                        BlockPos fromPos, boolean moving) {
        // This runs for every neighbour update, not only redstone ones. onRedstone returns at once
        // when the signal equals its stored powered flag, so updates that leave the power
        // unchanged do nothing; only rising or falling edges act.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RedstoneDynamicBlockEntity be)
            be.onRedstone(level.m_276867_(pos));
        super.m_6861_(state, level, pos, block, fromPos, moving);
    }

    /** Removal stops playback for the players tracking it and drops the cassette. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change within this block keeps it playing; only replacement by another block
        // stops it and drops the cassette.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof RedstoneDynamicBlockEntity be) {
            // stop() clears the queued plays and sends an empty-URL play message to the players
            // tracking the chunk.
            be.stop();
            // The cassette is taken out while the entity still exists; the super call afterwards
            // removes it.
            Containers.m_19002_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    be.getInventory().getStackInSlot(0));
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
