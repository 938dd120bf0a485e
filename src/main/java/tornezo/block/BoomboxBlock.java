/*
 * Block side of the boombox. It creates a BoomboxBlockEntity and, on the server, opens the boombox
 * menu with a snapshot of that entity's playback state. When it is removed, it silences a playing
 * track and drops itself as an item that carries the cassette slot. Both server paths look the
 * entity up at the position and do nothing when it is missing or of another type.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import tornezo.network.RadioNetwork;
import tornezo.screen.BoomboxMenu;

/** Placed boombox — right-click opens its screen; broken, it drops itself with its cassette. */
public class BoomboxBlock extends BaseEntityBlock {

    public BoomboxBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed boombox gets its own entity, which holds the cassette slot and the playback
        // state.
        return new BoomboxBlockEntity(pos, state);
    }

    /**
     * Renders from the block model, since BaseEntityBlock's default shape is invisible.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens menus. On the client the check fails and control falls through to
        // the sided result below, which reports success on the client and consume on the server.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof BoomboxBlockEntity bbe) {
            // The buffer writer sends volume, repeat, playing and start time as they are at the
            // moment of the click, so the client screen opens showing the live state.
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("block.glaidens_radio_mod.boombox");
                }
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // The server-side menu receives the entity captured in the check above.
                    return new BoomboxMenu(id, inv, bbe);
                }
            }, buf -> BoomboxMenu.writeOpenData(buf, true, pos, 0,
                    bbe.getVolume(), bbe.isRepeat(), bbe.isPlaying(), bbe.getStartTime()));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Removal stops playback for the players tracking the chunk, as RadioBlock does, and drops the
     * boombox as an item whose BlockEntityTag keeps the cassette, so it can be carried and played.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change within the boombox itself does nothing here; only replacement by a
        // different block stops and drops it.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof BoomboxBlockEntity bbe) {
            // A stop goes out only while a track plays: an empty URL with start time 0, sent to
            // the players tracking this chunk.
            if (bbe.isPlaying()) {
                RadioNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_CHUNK.with(() -> ((ServerLevel) level).m_46745_(pos)),
                        new RadioNetwork.S2CRadioPlay(pos, "", 0L));
            }
            // The item stores the whole slot under BlockEntityTag's inventory key, the key
            // BoomboxBlockEntity loads, so a boombox placed back keeps its cassette. An empty slot
            // is saved as well.
            ItemStack drop = new ItemStack(this);
            drop.m_41698_("BlockEntityTag").m_128365_("inventory", bbe.getInventory().serializeNBT());
            Block.m_49840_(level, pos, drop);
        }
        // Runs after the drop, because the super call removes the block entity that this method
        // reads.
        super.m_6810_(state, level, pos, newState, moving);
    }
}
