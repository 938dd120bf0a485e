/*
 * Block side of the radio transmitter. It creates a RadioTransmitterBlockEntity and, on the
 * server, opens the transmitter menu with that entity's state as written by
 * RadioTransmitterMenu.writeOpenData. When a different block replaces it, it calls onRemoved, so
 * the entity stops a playing track and unregisters from RadioFrequencyManager before it is
 * discarded.
 */
package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.RadioTransmitterMenu;

/** Transmitter block: right-click opens its screen; removal takes it off the air. */
public class RadioTransmitterBlock extends BaseEntityBlock {

    public RadioTransmitterBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadioTransmitterBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState s) {
        // Drawn from its model, since BaseEntityBlock's default shape is invisible.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu opens only on the server and only for a transmitter entity at the position; in
        // every case the click returns the sided result below.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof RadioTransmitterBlockEntity tx) {
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override public Component m_5446_() {
                    return Component.m_237115_("block.glaidens_radio_mod.radio_transmitter");
                }
                @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // The server menu gets the live entity, so playlist edits go through its
                    // inventory. That inventory broadcasts a sync only when the current slot
                    // changes, and otherwise just marks the entity changed.
                    return new RadioTransmitterMenu(id, inv, tx);
                }
            }, buf -> RadioTransmitterMenu.writeOpenData(buf, tx));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Looked up before super, while the entity still exists.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof RadioTransmitterBlockEntity tx) {
            // onRemoved stops playback (which broadcasts the stopped state) only if a track is
            // playing, then leaves the frequency network. State changes within the same block skip
            // this call.
            tx.onRemoved();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
