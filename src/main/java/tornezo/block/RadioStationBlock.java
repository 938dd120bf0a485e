/*
 * Defines a full-cube station block with a FACING property, set and rotated the same way as in
 * RadioReceiverBlock, that creates a RadioStationBlockEntity. Using it where level.f_46443_ is
 * false opens RadioStationMenu for a ServerPlayer, with the position, mode and frequency written
 * to the buffer. When the block at a position becomes a different block,
 * RadioStationManager.removeBlock is called for that position before the parent removal logic
 * runs, but only where f_46443_ is false.
 */
package tornezo.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.RadioStationMenu;
import tornezo.voice.RadioStationManager;

public class RadioStationBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public RadioStationBlock(BlockBehaviour.Properties props) {
        super(props);
        // The starting state faces NORTH; FACING is declared in m_7926_ below.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING);
    }

    @Nullable @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // At placement, FACING is the context direction passed through m_122424_.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState s, Rotation r) {
        return s.m_61124_(FACING, r.m_55954_(s.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState s, Mirror m) {
        return s.m_60717_(m.m_54846_(s.m_61143_(FACING)));
    }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RadioStationBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState s) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // The same cube is returned for every state, so FACING never changes the shape.
        return SHAPE;
    }

    /**
     * The box spans 0–16 on all three axes.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                List<Component> tooltip, TooltipFlag flag) {
        // Both tooltip keys are fixed; this block has no overridable key method like the
        // receiver's.
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.radio_station.desc")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.radio_station.usage")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit) {
        // Where f_46443_ is set, the method returns SUCCESS without looking up the entity.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof RadioStationBlockEntity st) {
            if (player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() {
                        // The title key is a fixed string, not derived from the block, unlike the
                        // receiver's title.
                        return Component.m_237115_("block.glaidens_radio_mod.radio_station");
                    }
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                        return new RadioStationMenu(id, inv, st);
                    }
                }, buf -> {
                    // The order here is position, then mode as an int, then frequency as a float.
                    // The side that reads this buffer must read them in the same order.
                    buf.m_130064_(pos);
                    buf.writeInt(st.getMode());
                    buf.writeFloat(st.getFrequency());
                });
                // CONSUME is returned only after a screen has been requested.
                return InteractionResult.CONSUME;
            }
            // A non-ServerPlayer gets PASS even though the entity exists.
            return InteractionResult.PASS;
        }
        // If no RadioStationBlockEntity is at the position, the click passes.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // removeBlock is keyed by position alone, so no entity lookup is needed. The entity's
        // m_7651_ separately unregisters from RadioStationRegistry.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            RadioStationManager.removeBlock(pos);
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
