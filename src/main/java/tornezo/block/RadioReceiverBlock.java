/*
 * Defines a receiver block whose only state property is FACING. FACING is set at placement from
 * ctx.m_8125_().m_122424_() and is carried through rotation and mirroring. Each placed block
 * creates a RadioReceiverBlockEntity, and the shape method picks one of four fixed two-box shapes
 * by FACING. On use, when level.f_46443_ is false, it opens RadioReceiverMenu for a ServerPlayer
 * and writes the tuning into the buffer. When the block at the position becomes a different block,
 * the entity's onRemoved runs before the parent removal logic.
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.RadioReceiverMenu;

public class RadioReceiverBlock extends BaseEntityBlock {
    /**
     * FACING is the DirectionProperty taken from HorizontalDirectionalBlock; the shape switch and
     * the rotation and mirror methods all read it.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public RadioReceiverBlock(BlockBehaviour.Properties props) {
        super(props);
        // The starting state has FACING NORTH, the same facing that the shape switch's default
        // branch serves.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be declared here for the constructor, the placement state and every later
        // FACING read to work on this block's states.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The placement state is m_49966_ with FACING replaced by the context direction passed
        // through m_122424_.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation touches only FACING, which it passes through the given Rotation.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every placed receiver gets its own entity, which the use and removal handlers find again
        // by position with an instanceof check.
        return new RadioReceiverBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState s) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // The first line's key comes from getReceiverTooltipKey, so a subclass can replace the
        // description while keeping the power and depth_weather lines.
        tooltip.add(Component.m_237115_(getReceiverTooltipKey()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.radio_receiver.needs_power").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.common.depth_weather").m_130940_(ChatFormatting.DARK_GRAY));
    }

    protected String getReceiverTooltipKey() {
        return "tooltip.glaidens_radio_mod.radio_receiver.desc";
    }

    /**
     * The base box spans 1–15 on x, 0–9 on y and 4–12 on z, and the post spans 1–6, 8–17 and 8–10,
     * so its top at 17 sits one unit above the 16 reached elsewhere.
     */
    private static final VoxelShape SHAPE_NORTH = Shapes.m_83110_(
            Block.m_49796_(1, 0, 4, 15, 9, 12),
            Block.m_49796_(1, 8, 8, 6, 17, 10)
    );

    /**
     * This is SHAPE_NORTH turned a half turn about the centre: post x 1–6 becomes 16−6..16−1 =
     * 10–15, and z 8–10 becomes 6–8.
     */
    private static final VoxelShape SHAPE_SOUTH = Shapes.m_83110_(
            Block.m_49796_(1, 0, 4, 15, 9, 12),
            Block.m_49796_(10, 8, 6, 15, 17, 8)
    );

    /**
     * The east and west shapes swap the base's x and z spans; here the post lands at x 8–10 and z
     * 10–15.
     */
    private static final VoxelShape SHAPE_EAST = Shapes.m_83110_(
            Block.m_49796_(4, 0, 1, 12, 9, 15),
            Block.m_49796_(8, 8, 10, 10, 17, 15)
    );

    private static final VoxelShape SHAPE_WEST = Shapes.m_83110_(
            Block.m_49796_(4, 0, 1, 12, 9, 15),
            Block.m_49796_(6, 8, 1, 8, 17, 6)
    );

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case EAST  -> SHAPE_EAST;
            case WEST  -> SHAPE_WEST;
            // Any facing not listed, NORTH included, gets SHAPE_NORTH.
            default    -> SHAPE_NORTH;
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // Nothing opens unless f_46443_ is false and the player is a ServerPlayer; either way the
        // result comes from the last line.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof RadioReceiverBlockEntity rx) {
                NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() {
                        // The title uses the key of the state's own block, so a subclass block
                        // shows its own name.
                        return Component.m_237115_(state.m_60734_().m_7705_());
                    }
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                        return new RadioReceiverMenu(id, inv, rx);
                    }
                }, buf -> {
                    // The fields go in a fixed order: position, frequency, volume, a false flag,
                    // then powered. The side that reads this buffer must read them in the same
                    // order.
                    buf.m_130064_(pos);
                    buf.writeFloat(rx.getFrequency());
                    buf.writeFloat(rx.getVolume());
                    buf.writeBoolean(false);
                    buf.writeBoolean(rx.isPowered());
                });
            }
        }
        // The result depends only on f_46443_, not on whether a screen was opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Cleanup runs only when state.m_60713_ is false for newState's block. The lookup and
        // onRemoved both happen before super.m_6810_.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            // onRemoved is only called where f_46443_ is false; onRemoved repeats that check
            // itself.
            if (be instanceof RadioReceiverBlockEntity rx && !level.f_46443_) {
                rx.onRemoved();
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
