/*
 * Defines a radio block whose right-click, on the server, opens a RadioMenu set up with the URL
 * and volume stored in its RadioBlockEntity. The same values go to the client in the screen-open
 * packet. When the block is replaced by a different block while its entity reports playing, every
 * client tracking the chunk is sent a S2CRadioPlay packet with an empty URL and a zero start time.
 */
package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraftforge.network.PacketDistributor;

import tornezo.network.RadioNetwork;
import tornezo.screen.RadioMenu;

/** Audio streaming block — right-click opens the radio menu. */
public class RadioBlock extends BaseEntityBlock {

    public RadioBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // All menu work runs on the server and only for server players; the client skips straight
        // to the return.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            // If the position holds no radio entity, the menu falls back to an empty URL and a
            // volume of 1.0.
            String url         = be instanceof RadioBlockEntity rbe ? rbe.getUrl()     : "";
            float  vol         = be instanceof RadioBlockEntity rbe ? rbe.getVolume()  : 1.0f;
            var provider = new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("block.glaidens_radio_mod.radio");
                }
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    return new RadioMenu(id, inv, pos, url, vol);
                }
            };
            // Packet order is position, URL as a UTF string, then volume as a float; the client
            // must read them in that order.
            NetworkHooks.openScreen(sp, provider, buf -> {
                buf.m_130064_(pos);
                buf.m_130070_(url);
                buf.writeFloat(vol);
            });
        }
        // This returns SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Notify all clients tracking this chunk when the Radio block is removed
     * so they stop playback immediately.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // This runs only on the server and only when the block type changes, not when just the
        // state changes.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioBlockEntity rbe && rbe.isPlaying()) {
                // The cast to ServerLevel holds because the client case was excluded above; the
                // chunk at pos selects which players receive the packet.
                RadioNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_CHUNK.with(
                                () -> ((ServerLevel) level).m_46745_(pos)),
                        new RadioNetwork.S2CRadioPlay(pos, "", 0L));
            }
        }
        // The superclass call runs last so the block entity is still readable during the check
        // above.
        super.m_6810_(state, level, pos, newState, moving);
    }
}
