/*
 * Defines a loudspeaker block that faces one of four horizontal directions and keeps its tuning in
 * a LoudspeakerBlockEntity. On the server, a right-click opens a LoudspeakerMenu for that entity
 * and sends the position, mode and frequency to the client with the screen-open packet. When the
 * block is replaced by a different block, it removes its entry from LoudspeakerManager using the
 * dimension id string plus position as the key.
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
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.LoudspeakerMenu;
import tornezo.voice.LoudspeakerManager;

/**
 * Loudspeaker — horizontally facing block.
 *
 * Opens the loudspeaker menu on right-click.
 * Frequency-based only (VHF / FM).
 * Signal range: 64 blocks.
 */
public class LoudspeakerBlock extends BaseEntityBlock {

    /** HorizontalDirectionalBlock provides the FACING property */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Every state starts facing NORTH; the placement method below overrides this with the placer's
     * view.
     */
    public LoudspeakerBlock(BlockBehaviour.Properties props) {
        super(props);
        // No ACTIVE property, only FACING
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    /**
     * The block faces the player who places it: a player looking north gets a south-facing
     * loudspeaker.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // horizontal-only FACING
        return m_49966_().m_61124_(FACING,
                ctx.m_8125_().m_122424_());
    }

    /**
     * Structure rotation turns only FACING, so CLOCKWISE_90 maps a NORTH-facing block to EAST.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    /**
     * Mirroring is expressed as the rotation the mirror implies for the current facing, then
     * applied through the state's rotate path above.
     */
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LoudspeakerBlockEntity(pos, state);
    }

    /**
     * Without MODEL the entity-block base class would render nothing, since its default shape is
     * invisible.
     */
    @Override
    public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.loudspeaker.desc")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.loudspeaker.usage")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // The client reports success at once so the hand swings; all menu work happens only on the
        // server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockEntity be = level.m_7702_(pos);
        // PASS lets other interactions run when the position holds no loudspeaker entity or the
        // player is not a server player.
        if (!(be instanceof LoudspeakerBlockEntity ls))     return InteractionResult.PASS;
        if (!(player instanceof ServerPlayer sp))           return InteractionResult.PASS;
        var provider = new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237115_("block.glaidens_radio_mod.loudspeaker");
            }
            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                return new LoudspeakerMenu(id, inv, ls);
            }
        };
        // Extra data is written as position, then mode as an int, then frequency as a float, and
        // must be read back in this same order when the client builds its menu.
        NetworkHooks.openScreen(sp, provider, buf -> {
            buf.m_130064_(pos);
            buf.writeInt(ls.getMode());
            buf.writeFloat(ls.getFrequency());
        });
        // CONSUME marks the click as handled on the server side.
        return InteractionResult.CONSUME;
    }

    /**
     * Unregister from LoudspeakerManager when block is removed.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The check compares block types, so a change that keeps this block, such as a new FACING,
        // does not unregister it; only the server touches the manager.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof LoudspeakerBlockEntity ls && !level.f_46443_) {
                LoudspeakerManager.unregister(
                        level.m_46472_().m_135782_().toString(), pos);
            }
        }
        // The superclass call must still run so the block entity is removed as usual.
        super.m_6810_(state, level, pos, newState, moving);
    }
}
