/*
 * Defines a small floor microphone block with two state properties: ACTIVE, for on/off, and
 * FACING, for orientation. Right-clicking on the server flips the on/off flag held by its
 * MicrophoneBlockEntity, writes a log line, and shows the new state above the player's hotbar. The
 * block can survive only on a block whose top face is sturdy, and it turns into air when that
 * support goes. Its outline is a set of boxes joined together, with one layout for north/south
 * facing and another, with X and Z swapped, for east/west.
 */
package tornezo.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;

/**
 * MicrophoneBlock — low floor-standing microphone, manual freestanding toggle.
 *
 * Shape:
 *   - Base plate at y 0–2
 *   - Two small posts at y 2–9
 *   - Rectangular mic head at y 4–14
 *
 * Right-click: toggle between OFF and ON.
 * Requires a solid block directly below to be placed or remain intact.
 */
public class MicrophoneBlock extends BaseEntityBlock {

    /** Visual + logic state: false = OFF, true = ON */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    /** Horizontal facing — determines mic face orientation */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * New states default to inactive and facing NORTH; placement then sets only FACING, so a
     * freshly placed microphone is always OFF.
     */
    public MicrophoneBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(ACTIVE, false)
                .m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Both properties have to be declared here, or setting ACTIVE or FACING on a state would fail.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE, FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MicrophoneBlockEntity(pos, state);
    }

    /**
     * MODEL is needed because entity blocks are invisible by default.
     */
    @Override
    public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }

    // ── Placement ──────────────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // FACING is set opposite to the placer's horizontal view, so the mic face points back at
        // the player.
        return m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    // ── Rotation / Mirror ─────────────────────────────────────────────────

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    // ── Support requirement — breaks if floor removed ─────────────────────

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // Two checks must both pass: the block below is not air, and its upward face is sturdy. A
        // slab's top half, for example, fails if its top face is not full.
        BlockState belowState = level.m_8055_(below);
        // Break when no longer mounted on a block top face.
        return !belowState.m_60795_() && belowState.m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState,
                                   LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Every neighbour update re-runs the survival check; returning the default air state
        // removes the microphone in place.
        return !m_7898_(state, level, pos) ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    // ── Tooltip ───────────────────────────────────────────────────────────

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The two lines are translation keys, styled gray and dark gray.
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.microphone.desc")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.microphone.usage")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    // ── Interaction ────────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only confirms the click; the toggle happens on the server, where the block
        // entity's manager registration runs.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof MicrophoneBlockEntity mic)) return InteractionResult.PASS;

        // setActive both updates the manager and rewrites the ACTIVE block state, so the value
        // read back on the next lines is the new one.
        mic.setActive(!mic.isActive());
        LogManager.getLogger("TorneZo").info("[TorneZo][mic] toggled at {} → {}",
                pos, mic.isActive() ? "ON" : "OFF");
        // The true flag sends the message to the action bar rather than to chat.
        player.m_5661_(
                Component.m_237113_(
                        "Microphone: " + (mic.isActive() ? "ON (live)" : "OFF")), true);
        // CONSUME stops further handling of this click on the server.
        return InteractionResult.CONSUME;
    }

    // ── Collision shape — low standing mic ────────────────────────────────
    private static final VoxelShape SHAPE_NS = Shapes.m_83124_(
        // base plate
        Block.m_49796_(2, 0, 4, 14, 2, 12),
        // left post
        Block.m_49796_(3, 2, 7, 5, 9, 9),
        // right post
        Block.m_49796_(11, 2, 7, 13, 9, 9),
        // mic head
        Block.m_49796_(5, 4, 6, 11, 14, 10));

    /**
     * Box coordinates are in sixteenths of a block. SHAPE_EW is SHAPE_NS with X and Z swapped: the
     * NS head spans x 5–11 and z 6–10, while the EW head spans x 6–10 and z 5–11.
     */
    private static final VoxelShape SHAPE_EW = Shapes.m_83124_(
        Block.m_49796_(4, 0, 2, 12, 2, 14),
        Block.m_49796_(7, 2, 3, 9, 9, 5),
        Block.m_49796_(7, 2, 11, 9, 9, 13),
        Block.m_49796_(6, 4, 5, 10, 14, 11));

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only the axis of FACING matters, so NORTH and SOUTH share one shape and EAST and WEST
        // share the other.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.X ? SHAPE_EW : SHAPE_NS;
    }
}
