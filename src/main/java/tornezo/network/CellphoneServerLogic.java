package tornezo.network;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import tornezo.block.TelephoneBlock;
import tornezo.block.TelephoneBlockEntity;
import tornezo.init.ModSounds;
import tornezo.item.CellphoneItem;
import tornezo.telephone.TelephoneCallManager;
import tornezo.telephone.TelephoneRegistry;

/**
 * Server-side handling of Cellphone calls.
 *
 * Supports both:
 *  - cell -> block
 *  - cell -> cell
 *
 * Sounds are played at each player's own location (SoundSource.PLAYERS).
 */
public final class CellphoneServerLogic {

    private CellphoneServerLogic() {}

    /* ==========================
       Constants
       ========================== */

    /** Fake dial tone duration if a player dials a nonexistent/invalid/busy number. */
    private static final int FAKE_DIAL_TICKS = 20; // 1.0s

    /* ==========================
       Actions
       ========================== */

    /** Initiate a call to a target number string. */
    public static void dial(ServerPlayer sp, String number) {
        final UUID callerUuid = sp.m_20148_();
        final String callerDim = sp.m_284548_().m_46472_().m_135782_().toString();

        // Caller busy?
        if (TelephoneCallManager.getCellState(callerUuid) != 0) {
            // Any nonzero cell state, including ringing, blocks a new dial.
            sp.m_5661_(Component.m_237115_("message.glaidens_radio_mod.telephone.already_in_call"), true);
            return;
        }

        TelephoneRegistry.Ref callee = TelephoneRegistry.find(number);
        // An unknown number gets the same fake tone as a busy line, followed by a message.
        if (callee == null) {
            // Invalid number -> fake dial tone
            startFakeDial(sp);
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.no_such_number", number), true);
            return;
        }

        // Disallow self call (cell -> same cell number)
        if (callee.isCell && callee.uuid.equals(callerUuid)) {
            // A self-call is refused with a message only, without the fake dial tone used for
            // unknown or busy numbers.
            sp.m_5661_(Component.m_237115_("message.glaidens_radio_mod.telephone.cannot_call_self"), true);
            return;
        }

        // Callee busy check (cell or block)
        final boolean calleeBusy;
        // A cell callee is checked by player UUID and a block callee by position.
        if (callee.isCell) {
            calleeBusy = TelephoneCallManager.getCellState(callee.uuid) != 0;
        } else {
            calleeBusy = TelephoneCallManager.getState(callee.pos) != 0;
        }
        if (calleeBusy) {
            startFakeDial(sp);
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.busy", number), true);
            return;
        }

        // ==== Set up ring ====
        if (callee.isCell) {
            // Resolve callee player by UUID (if offline, refuse)
            MinecraftServer server = sp.m_20194_();
            ServerPlayer calleePlayer = (server == null) ? null : server.m_6846_().m_11259_(callee.uuid);
            // An offline callee is reported as no such number, so the caller cannot tell offline
            // apart from unassigned.
            if (calleePlayer == null) {
                startFakeDial(sp);
                sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.no_such_number", number), true);
                return;
            }

            // Start ringing peer-to-peer (dialer is cell too)
            CellphoneFakeDialTracker.cancel(callerUuid);
            TelephoneCallManager.startRingingCellToCell(callerUuid, callerDim, callee.uuid, callee.dim);

            // Dialer hears call start
            playPickupAt(sp);

            // UI notification to callee
            calleePlayer.m_5661_(Component.m_237110_("message.glaidens_radio_mod.cellphone.incoming", getOwnNumberOrUnknown(sp)), true);

            // Caller notification
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.calling", number), true);
        } else {
            // Resolve target telephone BE
            MinecraftServer server = sp.m_20194_();
            // An unresolvable callee dimension gets the fake tone without any message, unlike the
            // other failures.
            ServerLevel calleeLevel = resolveLevel(server, callee.dim);
            if (calleeLevel == null) {
                startFakeDial(sp);
                return;
            }
            BlockEntity beTarget = calleeLevel.m_7702_(callee.pos);
            // A registered position that no longer holds a telephone block entity is reported as
            // no such number.
            if (!(beTarget instanceof TelephoneBlockEntity targetBE)) {
                startFakeDial(sp);
                sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.no_such_number", number), true);
                return;
            }

            // Start ringing pair for caller cell -> callee block
            CellphoneFakeDialTracker.cancel(callerUuid);
            TelephoneCallManager.startRingingCellToBlock(callerUuid, callerDim, callee.dim, callee.pos);

            // UI: now that call is ringing, set the block to RINGING
            targetBE.setState(TelephoneBlockEntity.STATE_RINGING);

            // Dialer hears call start
            playPickupAt(sp);
            
            // Caller notification
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.calling", number), true);
        }
    }

    /** Callee picked up. Uses current link state to determine peer. */
    public static void pickup(ServerPlayer sp) {
        final UUID uuid = sp.m_20148_();

        TelephoneCallManager.CallSide side = TelephoneCallManager.getCell(uuid);
        // Only a side in state 1 can be picked up. Any other state returns without sound.
        if (side == null || side.state != 1) {
            return; // nothing to pick
        }

        // Answer the call on our side
        if (!TelephoneCallManager.pickupCell(uuid)) {
            return; // state changed meanwhile
        }

        // Local: answerer hears callstart
        playPickupAt(sp);

        if (!side.peerIsCell) {
            // We are picking up when peer is a block
            ServerLevel peerLevel = resolveLevel(sp.m_20194_(), side.peerDim);
            // If the peer dimension cannot be resolved, the cell side stays answered, but the
            // block gets no state change or sound.
            if (peerLevel != null) {
                BlockEntity be = peerLevel.m_7702_(side.peerPos);
                if (be instanceof TelephoneBlockEntity blockPhone) {
                    // Switch block to TALKING now that cell answered
                    blockPhone.setState(TelephoneBlockEntity.STATE_IN_CALL);
                }
                // Telephone block plays the call start
                TelephoneBlock.playCallStart(peerLevel, side.peerPos);
            }
        } else {
            // Peer is also cell: they get a one-shot callstart
            ServerPlayer peerPlayer = (sp.m_20194_() == null) ? null : sp.m_20194_().m_6846_().m_11259_(side.peerUuid);
            // An offline peer cell gets no sound, and the answer still stands.
            if (peerPlayer != null) {
                playPickupAt(peerPlayer);
            }
        }
    }

    /** Hang up for this cell player. */
    public static void hangup(ServerPlayer sp) {
        final UUID uuid = sp.m_20148_();

        // Current side
        TelephoneCallManager.CallSide side = TelephoneCallManager.getCell(uuid);
        // Without a call side there is nothing to hang up, so no sound plays.
        if (side == null) return;

        // Hang up self
        TelephoneCallManager.hangupCell(uuid);

        // Local: initiator hears self hangup ping
        playHangupSelfAt(sp);

        // Peer details come from the side read before hangupCell, so nothing is looked up again
        // after hanging up.
        if (side.peerIsCell) {
            // Peer is cell: they hear hangup-peer at their end
            ServerPlayer peerPlayer = (sp.m_20194_() == null) ? null : sp.m_20194_().m_6846_().m_11259_(side.peerUuid);
            // An offline peer cell gets neither the sound nor the message.
            if (peerPlayer != null) {
                playHangupPeerAt(peerPlayer);
                // Info line
                peerPlayer.m_5661_(Component.m_237115_("message.glaidens_radio_mod.cellphone.call_ended"), true);
            }
        } else {
            // Peer is block: play one-shot hangup on the block
            ServerLevel peerLevel = resolveLevel(sp.m_20194_(), side.peerDim);
            if (peerLevel != null) {
                BlockEntity be = peerLevel.m_7702_(side.peerPos);
                if (be instanceof TelephoneBlockEntity blockPhone) {
                    // Reset the block to idle
                    blockPhone.setState(TelephoneBlockEntity.STATE_IDLE);
                }
                // The hang-up sound plays at the block position even when the block entity there
                // is no longer a telephone.
                TelephoneBlock.playHangupPeer(peerLevel, side.peerPos);
            }
        }
    }

    /** Validate, register and store a new number on the cellphone stack. */
    public static void setNumber(ServerPlayer sp, String number, ItemStack stack) {
        // Only non-empty, all-digit strings pass. Character.isDigit also accepts non-ASCII digits.
        if (number == null || number.isEmpty() || !number.chars().allMatch(Character::isDigit)) {
            sp.m_5661_(Component.m_237115_("message.glaidens_radio_mod.telephone.invalid_number"), true);
            return;
        }
        String oldNum = CellphoneItem.getNumber(stack);
        // Setting the current number again is a silent no-op, so it is never reported as taken by
        // its own registration.
        if (number.equals(oldNum)) return;

        if (TelephoneRegistry.isTaken(number)) {
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.number_taken", number), true);
            return;
        }
        final String dim = sp.m_284548_().m_46472_().m_135782_().toString();
        // registerCell's own result is checked as well and reported the same way as the isTaken
        // check.
        if (!TelephoneRegistry.registerCell(number, sp.m_20148_(), dim)) {
            sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.number_taken", number), true);
            return;
        }
        // release old
        if (oldNum != null && !oldNum.isEmpty()) {
            TelephoneRegistry.unregisterCell(oldNum, sp.m_20148_());
        }
        // save on stack
        CellphoneItem.setNumber(stack, number);
        sp.m_5661_(Component.m_237110_("message.glaidens_radio_mod.telephone.number_set", number), true);
    }

    /* ==========================
       Dialing helpers
       ========================== */

    /** Start a short fake dial tone for a sender (invalid or busy). */
    public static void startFakeDial(ServerPlayer sp) {
        // feedback to dialer
        playPickupAt(sp);
        // schedule the one-shot end tick (server-tick driven)
        CellphoneFakeDialTracker.schedule(sp.m_20148_(), FAKE_DIAL_TICKS);
    }

    /* ==========================
       Small playing helpers (sounds at listener's location)
       ========================== */

    /** Play the "pick up" sound at the listener (PLAYERS category). */
    public static void playPickupAt(ServerPlayer sp) {
        sp.m_284548_().m_6263_(null,
                sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.CELLPHONE_CALLSTART.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Play the self "hang up" sound at the listener (PLAYERS category). */
    public static void playHangupSelfAt(ServerPlayer sp) {
        sp.m_284548_().m_6263_(null,
                sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.CELLPHONE_HANGUP_SELF.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Peer hang-up ping to the listener (PLAYERS category). */
    public static void playHangupPeerAt(ServerPlayer sp) {
        sp.m_284548_().m_6263_(null,
                sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.CELLPHONE_HANGUP_PEER.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Callee ring sound to the player's location (PLAYERS category). */
    public static void playRingAt(ServerPlayer sp) {
        sp.m_284548_().m_6263_(null,
                sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.CELLPHONE_RING.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Waiting (remote ring) to the player's location (PLAYERS category). */
    public static void playWaitingAt(ServerPlayer sp) {
        sp.m_284548_().m_6263_(null,
                sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.PHONE_WAITING.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    /* ==========================
       Misc
       ========================== */

    /** Best-effort: find player's own number from a cellphone in their hands, "?" if none. */
    private static String getOwnNumberOrUnknown(ServerPlayer sp) {
        // The main hand is checked before the off hand, and a phone without a number is skipped.
        // The result is "?" rather than an empty string when neither hand has a numbered phone.
        ItemStack mainHand = sp.m_21205_();
        if (mainHand.m_41720_() instanceof CellphoneItem) {
            String n = CellphoneItem.getNumber(mainHand);
            if (!n.isEmpty()) return n;
        }
        ItemStack offHand = sp.m_21206_();
        if (offHand.m_41720_() instanceof CellphoneItem) {
            String n = CellphoneItem.getNumber(offHand);
            if (!n.isEmpty()) return n;
        }
        return "?";
    }

    private static ServerLevel resolveLevel(MinecraftServer server, String dim) {
        // A null server, a null parsed id or a dimension the server lacks all give null. Every
        // caller checks for null.
        if (server == null) return null;
        ResourceLocation dimId = ResourceLocation.m_135820_(dim);
        if (dimId == null) return null;
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimId);
        return server.m_129880_(key);
    }
}
