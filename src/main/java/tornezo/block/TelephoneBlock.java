/*
 * Implements a desk telephone block whose right-click behaviour is driven by the call state that
 * TelephoneCallManager holds for the block's position. On the server, a sneaking click opens the
 * dialing menu, but only when the line is idle. A plain click either answers a ringing call or
 * hangs up an active or dialing one. Either way, the block entity's state is updated, a local
 * sound plays, and the other side is notified. That peer is either a cellphone player found by
 * UUID or another telephone found by dimension string and position. Public static sound and
 * hang-up helpers let other code reach a telephone in any loaded dimension.
 */
package tornezo.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import tornezo.TorneZo;
import tornezo.init.ModBlockEntities;
import tornezo.init.ModSounds;
import tornezo.network.CellphoneServerLogic;
import tornezo.screen.TelephoneMenu;
import tornezo.telephone.TelephoneCallManager;

/**
 * Настольный телефон. Размер ≈ 10×7×10 px.
 *
 * Состояния:
 *   state=0 (IDLE)      — свободен
 *   state=1 (RINGING)   — входящий звонок, звучит звонок
 *   state=2 (IN_CALL)   — идёт разговор
 *   state=3 (DIALING)   — набор номера, звучат гудки
 *
 * ПКМ:
 *   RINGING          → принять звонок
 *   IN_CALL/DIALING  → положить трубку
 *   IDLE             → ничего
 *
 * Shift + ПКМ:
 *   IDLE     → меню набора номера
 *   не IDLE  → "линия занята, нельзя открыть меню"
 */
public class TelephoneBlock extends BaseEntityBlock {

    /**
     * Horizontal facing, set at placement and changed by rotate and mirror; STATE below mirrors
     * the block entity's call state so the client can render it.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /** 0 = IDLE, 1 = RINGING, 2 = IN_CALL, 3 = DIALING. BlockState синхронизируется для клиентского рендеринга. */
    public static final IntegerProperty STATE = IntegerProperty.m_61631_("state", 0, 3);

    /**
     * Box from 3 to 13 on X and Z and 0 to 7 on Y in sixteenth-of-a-block units, so the outline is
     * centred in the cell.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 7, 13);

    /**
     * The default state is facing north and idle; both properties must be registered in the state
     * definition below or setting them here fails.
     */
    public TelephoneBlock(Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(STATE, TelephoneBlockEntity.STATE_IDLE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers FACING and STATE; every BlockState of this block carries both.
        builder.m_61104_(FACING, STATE);
    }

    // ===== BLOCK ENTITY =====

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // A fresh entity has an empty number; its onLoad assigns and registers one.
        return new TelephoneBlockEntity(pos, state);
    }

    /**
     * The server-only ticker drives ring and dial tones, particles and the dialing auto-hangup
     * timer; clients get no ticker at all.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Тикер только на сервере: звук / частицы / таймер
        if (level.f_46443_) return null;
        // The helper returns the ticker only when the requested type is the telephone's block
        // entity type, otherwise null.
        return m_152132_(type, ModBlockEntities.TELEPHONE.get(),
            (lvl, pos, st, be) -> TelephoneBlockEntity.serverTick(lvl, pos, st, be));
    }

    // ===== FORMA / RENDER =====

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Rendered as a normal block model rather than by a block entity renderer.
        return RenderShape.MODEL;
    }

    /**
     * The same small box is returned for every state and facing.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // ===== ROTATION / MIRROR =====

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal look direction, so the front of the
        // phone faces the player who placed it.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING changes under rotation; STATE is kept as is.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is applied as a rotation derived from the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable net.minecraft.world.level.BlockGetter level, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // Two translated tooltip lines are added, a description in gray and usage in dark gray.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("tooltip.glaidens_radio_mod.telephone.desc")
            .m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("tooltip.glaidens_radio_mod.telephone.usage")
            .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    // ===== ВЗАИМОДЕЙСТВИЕ ПКМ =====

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                      InteractionHand hand, BlockHitResult hit) {
        // On the client, success is reported immediately; all call logic runs on the server.
        if (level.f_46443_) return InteractionResult.m_19078_(true);
        BlockEntity be = level.m_7702_(pos);
        // If no telephone entity is at the position, the click passes on to other handlers.
        if (!(be instanceof TelephoneBlockEntity phone)) return InteractionResult.PASS;

        boolean sneaking   = player.m_6144_();
        // The branch is chosen from the call manager's state for this position, not from the block
        // entity's own field.
        int     callState  = TelephoneCallManager.getState(pos);

        if (sneaking) {
            // Shift + ПКМ открывает меню ТОЛЬКО из IDLE. В любом другом состоянии —
            // "линия занята" и ничего не открываем. Трубка кладётся обычным ПКМ.
            if (callState != TelephoneBlockEntity.STATE_IDLE) {
                // The busy message goes to the action bar (second argument true), and the click is
                // consumed without opening the menu.
                player.m_5661_(Component.m_237115_(
                    "message.glaidens_radio_mod.telephone.busy_cannot_open"), true);
                return InteractionResult.CONSUME;
            }
            // Screens can only be opened for a server player, but the click is consumed in any
            // case.
            if (player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp, new MenuProvider() {
                    @Override public Component m_5446_() {
                        return Component.m_237115_("block.glaidens_radio_mod.telephone");
                    }
                    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                        // The server-side menu gets the block entity directly.
                        return new TelephoneMenu(id, inv, phone);
                    }
                }, buf -> {
                    // Position then number are written to the open-screen buffer, and the client
                    // side must read them in this same order.
                    buf.m_130064_(pos);
                    buf.m_130070_(phone.getNumber());
                });
            }
            return InteractionResult.CONSUME;
        }

        // Обычный ПКМ
        if (callState == TelephoneBlockEntity.STATE_RINGING) {
            // The peer side is read before pickup so it is available for the notification below.
            TelephoneCallManager.CallSide side = TelephoneCallManager.get(pos);
            // State, sound and peer notification happen only if pickup reports success; a failed
            // pickup leaves everything unchanged.
            if (TelephoneCallManager.pickup(pos)) {
                phone.setState(TelephoneBlockEntity.STATE_IN_CALL);
                playCallStart(level, pos);
                // A null side means there is no peer record, so only the local phone changes.
                if (side != null) notifyPeerPickup(level.m_7654_(), side);
            }
        } else if (callState == TelephoneBlockEntity.STATE_IN_CALL
                || callState == TelephoneBlockEntity.STATE_DIALING) {
            // Идёт звонок или набор — положить трубку и уведомить собеседника
            TelephoneCallManager.CallSide side = TelephoneCallManager.get(pos);
            // Side is fetched just above, before hangup changes the call record, so the peer can
            // still be told after the line is cleared.
            TelephoneCallManager.hangup(pos);
            // Leaving DIALING through setState also stops dial tones for nearby players.
            phone.setState(TelephoneBlockEntity.STATE_IDLE);
            playHangupSelf(level, pos);
            if (side != null) notifyPeerHangup(level.m_7654_(), side);
        }
        // В IDLE обычный ПКМ ничего не делает; меню открывается только через Shift + ПКМ.
        return InteractionResult.CONSUME;
    }

    // ===== ЗВОНОК — сетевые хелперы =====

    /** Трубку взяли → у сотового собеседника звук ответа, у телефона-собеседника state=2 и звук начала разговора. */
    private static void notifyPeerPickup(net.minecraft.server.MinecraftServer server, TelephoneCallManager.CallSide side) {
        // With no server, nothing can be resolved, so the peer is left alone.
        if (server == null) return;
        // A cell peer is looked up by UUID among online players; if that player is offline, no
        // sound plays.
        if (side.peerIsCell) {
            ServerPlayer peer = server.m_6846_().m_11259_(side.peerUuid);
            if (peer != null) CellphoneServerLogic.playPickupAt(peer);
        } else {
            // A telephone peer is set to IN_CALL first, then the start sound plays at its position
            // in its own dimension.
            syncPeerState(server, side.peerDim, side.peerPos, TelephoneBlockEntity.STATE_IN_CALL);
            playCallStartAt(server, side.peerDim, side.peerPos);
        }
    }

    /** Трубку положили → у сотового собеседника звук отбоя и сообщение, у телефона-собеседника state=0 и звук отбоя. */
    private static void notifyPeerHangup(net.minecraft.server.MinecraftServer server, TelephoneCallManager.CallSide side) {
        // Mirrors notifyPeerPickup, but the peer ends in IDLE, and a cell peer also gets a
        // call-ended action bar message.
        if (server == null) return;
        if (side.peerIsCell) {
            ServerPlayer peer = server.m_6846_().m_11259_(side.peerUuid);
            if (peer != null) {
                CellphoneServerLogic.playHangupPeerAt(peer);
                peer.m_5661_(Component.m_237115_("message.glaidens_radio_mod.cellphone.call_ended"), true);
            }
        } else {
            syncPeerState(server, side.peerDim, side.peerPos, TelephoneBlockEntity.STATE_IDLE);
            playHangupPeerAt(server, side.peerDim, side.peerPos);
        }
    }

    /** Ставит состояние телефону-собеседнику, найденному по строке измерения ("minecraft:overworld" и т.п.) и позиции. */
    private static void syncPeerState(net.minecraft.server.MinecraftServer server, String peerDim,
                                       BlockPos peerPos, int newState) {
        // Each lookup step can fail, so a bad server, dimension string, dimension or block entity
        // silently skips the update.
        if (server == null) return;
        net.minecraft.resources.ResourceLocation dimRl =
            net.minecraft.resources.ResourceLocation.m_135820_(peerDim);
        // An unparseable dimension string yields no id here.
        if (dimRl == null) return;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key =
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dimRl);
        // Returns null for a dimension the server does not have loaded.
        net.minecraft.server.level.ServerLevel peerLevel = server.m_129880_(key);
        if (peerLevel == null) return;
        BlockEntity peerBe = peerLevel.m_7702_(peerPos);
        // Nothing happens if the block at peerPos is no longer a telephone.
        if (peerBe instanceof TelephoneBlockEntity peerTel) peerTel.setState(newState);
    }

    // ===== Звуковые хелперы =====

    public static void playCallStart(Level level, BlockPos pos) {
        // Null as the player argument makes the sound audible to every nearby player, including
        // whoever clicked.
        level.m_5594_(null, pos, ModSounds.PHONE_PICKUP.get(),
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    public static void playHangupSelf(Level level, BlockPos pos) {
        level.m_5594_(null, pos, ModSounds.PHONE_HANGUP_SELF.get(),
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * PHONE_HANGUP_PEER is the sound for the side that did not hang up, as opposed to
     * PHONE_HANGUP_SELF.
     */
    public static void playHangupPeer(Level level, BlockPos pos) {
        level.m_5594_(null, pos, ModSounds.PHONE_HANGUP_PEER.get(),
            net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Версии по строке измерения: находят ServerLevel и проигрывают звук в нём. */
    public static void playCallStartAt(net.minecraft.server.MinecraftServer server, String dim, BlockPos pos) {
        // The sound is skipped when the dimension string does not resolve to a loaded level.
        net.minecraft.server.level.ServerLevel lvl = resolveLevel(server, dim);
        if (lvl != null) playCallStart(lvl, pos);
    }

    public static void playHangupSelfAt(net.minecraft.server.MinecraftServer server, String dim, BlockPos pos) {
        net.minecraft.server.level.ServerLevel lvl = resolveLevel(server, dim);
        if (lvl != null) playHangupSelf(lvl, pos);
    }

    public static void playHangupPeerAt(net.minecraft.server.MinecraftServer server, String dim, BlockPos pos) {
        net.minecraft.server.level.ServerLevel lvl = resolveLevel(server, dim);
        if (lvl != null) playHangupPeer(lvl, pos);
    }

    /**
     * Завершает звонок у собеседника: сотовому — звук отбоя и сообщение;
     * телефону — state=0, звук отбоя и остановка звонка/гудков.
     */
    public static void syncPeerStateAndHangup(net.minecraft.server.MinecraftServer server,
                                               TelephoneCallManager.CallSide side) {
        // Accepts a null side, unlike notifyPeerHangup, because callers may pass the raw result of
        // the manager lookup.
        if (server == null || side == null) return;
        if (side.peerIsCell) {
            // Другая сторона — сотовый: звук отбоя и сообщение о конце звонка.
            ServerPlayer peer = server.m_6846_().m_11259_(side.peerUuid);
            if (peer != null) {
                CellphoneServerLogic.playHangupPeerAt(peer);
                peer.m_5661_(Component.m_237115_("message.glaidens_radio_mod.cellphone.call_ended"), true);
            }
            // A cell peer has no block to reset, so the block branch below is skipped.
            return;
        }
        // A telephone peer is resolved the same way as in resolveLevel; an unknown dimension ends
        // here.
        net.minecraft.server.level.ServerLevel peerLevel = resolveLevel(server, side.peerDim);
        if (peerLevel == null) return;
        BlockEntity peerBe = peerLevel.m_7702_(side.peerPos);
        if (peerBe instanceof TelephoneBlockEntity peerTel) {
            peerTel.setState(TelephoneBlockEntity.STATE_IDLE);
        }
        // The hang-up sound plays at the peer position even if no telephone entity is found there.
        playHangupPeer(peerLevel, side.peerPos);
        // Explicit stop is needed because setState only stops sounds when leaving RINGING or
        // DIALING, and not at all if the peer was already IDLE.
        stopPhoneSounds(peerLevel, side.peerPos);
    }

    /**
     * Останавливает телефонные звуки (и ring, и waiting) у игроков
     * в радиусе 32 блоков от позиции.
     */
    public static void stopPhoneSounds(net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        // Both looping telephone sounds are targeted by id in this mod's namespace.
        net.minecraft.resources.ResourceLocation[] ids = new net.minecraft.resources.ResourceLocation[] {
            new net.minecraft.resources.ResourceLocation(TorneZo.MOD_ID, "phone_ring"),
            new net.minecraft.resources.ResourceLocation(TorneZo.MOD_ID, "phone_waiting")
        };
        // Squared distance avoids a square root; 32 blocks gives 1024, so a player 20 blocks away
        // (400) is included and one 40 away (1600) is not.
        double rangeSq = 32.0 * 32.0;
        for (ServerPlayer sp : level.m_6907_()) {
            // Distance is measured to the block centre, hence the +0.5 on each axis.
            if (sp.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > rangeSq) continue;
            for (net.minecraft.resources.ResourceLocation rl : ids) {
                ClientboundStopSoundPacket pkt = new ClientboundStopSoundPacket(rl, net.minecraft.sounds.SoundSource.BLOCKS);
                // One stop packet per sound id and per player in range, each limited to the BLOCKS
                // source.
                sp.f_8906_.m_9829_(pkt);
            }
        }
    }

    /**
     * Turns a dimension string such as "minecraft:overworld" into a loaded ServerLevel, or null.
     */
    public static net.minecraft.server.level.ServerLevel resolveLevel(net.minecraft.server.MinecraftServer server, String dim) {
        if (server == null) return null;
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(dim);
        // A null server, an unparseable string and an unloaded dimension all give null, which
        // callers check.
        if (rl == null) return null;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key =
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, rl);
        return server.m_129880_(key);
    }
}
