/*
 * Tower block with a CONNECTED state flag whose placed blocks each get a
 * SmartRadioTowerBlockEntity. Using it on the server opens a menu built from that entity, and the
 * current settings are sent along for the client copy. When it is replaced by a different block,
 * it first unregisters the tower from the network.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.SmartRadioTowerMenu;

/**
 * Tower with its own frequency and radius, set in its screen. CONNECTED is kept in step with the
 * network by RadioNetwork.tickRadioReceivers.
 */
public class SmartRadioTowerBlock extends RadioTowerBlock {
    public static final BooleanProperty CONNECTED = BooleanProperty.m_61465_("connected");

    public SmartRadioTowerBlock(BlockBehaviour.Properties props) {
        super(props);
        // CONNECTED starts false in the default state until the network tick marks the tower as
        // fed.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(CONNECTED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(CONNECTED);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The entity registers itself with RadioFrequencyManager when it loads, so placing the
        // block is enough to join the network.
        return new SmartRadioTowerBlockEntity(pos, state);
    }

    @Override
    protected String getTowerTooltipKey() {
        return "tooltip.glaidens_radio_mod.smart_radio_tower.desc";
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // The work runs only when the level flag is false, the player is a ServerPlayer and the
        // position still holds a smart tower entity; anything else just yields the result below.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof SmartRadioTowerBlockEntity tower) {
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override public Component m_5446_() {
                    return Component.m_237115_(state.m_60734_().m_7705_());
                }
                @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // The server menu works on the live entity, while the client builds its copy
                    // from the buffer written below.
                    return new SmartRadioTowerMenu(id, inv, tower);
                }
            }, buf -> {
                // Read back in this order by SmartRadioTowerMenu.
                buf.m_130064_(pos);
                buf.writeFloat(tower.getFrequency());
                // getRadius clamps to the current ceiling. With a base radius of 1700, a stored 0
                // sends 1700, and a stored 2000 sends 1700 too.
                buf.writeInt(tower.getRadius());
                // The slider bounds travel with the data, so the client uses the same 50..max
                // range that setRadius clamps to.
                buf.writeInt(SmartRadioTowerBlockEntity.MIN_RADIUS);
                buf.writeInt(SmartRadioTowerBlockEntity.getMaxRadius());
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A CONNECTED change keeps the block; only a different block unregisters the tower.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof SmartRadioTowerBlockEntity tower) {
            // This drops the tower from the RadioFrequencyManager map, so chains stop passing
            // through this position.
            tower.onRemoved();
        }
        // The tower is unregistered before the superclass handling runs.
        super.m_6810_(state, level, pos, newState, moving);
    }
}
