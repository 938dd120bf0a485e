package tornezo.voice;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tornezo.TorneZo;
import tornezo.block.LoudspeakerBlockEntity;
import tornezo.block.RadioStationBlockEntity;
import tornezo.radio.RadioFrequencyManager;
import tornezo.telephone.TelephoneCallManager;

/**
 * Simple Voice Chat plugin — VHF walkie-talkies + microphone/loudspeaker relay.
 *
 * <p><b>Walkie-talkies:</b> decodes incoming PTT packets, applies a walkie-talkie
 * audio filter and forwards the result as a {@link StaticAudioChannel} to every
 * nearby player listening on the sender's frequency.
 *
 * <p><b>Microphone relay:</b> when the sender is near a capturing microphone
 * whose FM transmitter is registered, the voice is re-emitted to FM receivers,
 * loudspeakers, stations and portable receivers on the transmitter's frequency
 * within 200 blocks (horizontal) of the transmitter, using
 * {@link LocationalAudioChannel}s at the target blocks. Loudspeakers get the raw
 * Opus packet; non-high-quality receivers get the broadcast-filtered copy.
 *
 * <p>Also relays telephone/cellphone calls and Broadcasting Station PTT.
 */
@ForgeVoicechatPlugin
public class RadioVoicechatPlugin implements VoicechatPlugin {

    private static final Logger LOG        = LogManager.getLogger("TorneZo");
    /**
     * This rate is passed to the walkie filter and must match the PCM produced by the Opus
     * decoder, which runs at 48 kHz.
     */
    private static final int    SAMPLE_RATE = 48000;

    // ------------------------------------------------------------------ state

    private static volatile VoicechatServerApi serverApi;
    /**
     * Set in initialize, before the server API exists. Both this field and serverApi must be
     * non-null before packets are handled.
     */
    private static volatile VoicechatApi pluginApi;

    /** Per-transmitter session. One per unique sender UUID. */
    private static final Map<UUID, TransmitterSession> sessions = new ConcurrentHashMap<>();

    /** Returns the live server API, or {@code null} before SVC has started. */
    public static VoicechatServerApi getServerApi() {
        return serverApi;
    }

    /**
     * This is false until VoicechatServerStartedEvent has fired.
     */
    public static boolean isReady() {
        return serverApi != null;
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public String getPluginId() {
        // The id must stay stable, because Simple Voice Chat identifies the plugin by it.
        return TorneZo.MOD_ID;
    }

    @Override
    public void initialize(VoicechatApi api) {
        pluginApi = api;
        LOG.info("[TorneZo] Simple Voice Chat plugin initialized");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class,       this::onMicrophonePacket);
    }

    // ------------------------------------------------------------------ event handlers

    private void onServerStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
        // Sessions of an earlier server hold channels bound to its levels and connections.
        sessions.keySet().forEach(RadioVoicechatPlugin::cleanupSession);
        LOG.info("[TorneZo] SVC server API ready — radio voice features online");
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Each volatile field is read once, so the null checks and every later use see the same
        // instance even if a field is reassigned concurrently.
        VoicechatServerApi api  = serverApi;
        VoicechatApi       pApi = pluginApi;
        if (api == null || pApi == null) return;

        VoicechatConnection senderConn = event.getSenderConnection();
        if (senderConn == null) return;

        MicrophonePacket packet = event.getPacket();
        byte[] opus = packet.getOpusEncodedData();
        if (opus == null || opus.length == 0) return;

        // Every per-sender lookup (walkie, cellphone, station PTT, session) is keyed by this UUID.
        UUID         senderUuid  = senderConn.getPlayer().getUuid();
        Float        walkieFreq  = WalkieTalkieManager.getTransmittingFrequency(senderUuid);

        // ---- Level + dimension ----
        ServerLevel svcLevel = senderConn.getPlayer().getServerLevel();
        if (svcLevel == null) return;
        Object mcLevelObj = svcLevel.getServerLevel();
        // Packets from a level that is not a server level are dropped.
        if (!(mcLevelObj instanceof net.minecraft.server.level.ServerLevel mcLevel)) return;

        double txX = senderConn.getPlayer().getPosition().getX();
        double txY = senderConn.getPlayer().getPosition().getY();
        double txZ = senderConn.getPlayer().getPosition().getZ();
        // This dimension string is the key for the microphone, phone, loudspeaker and station
        // registries. They all compare dimensions as strings.
        String dimKey = mcLevel.m_46472_().m_135782_().toString();

        // Always fetch nearby capturing mics (needed to decide whether to decode)
        List<MicrophoneManager.Entry> capturingMics =
                MicrophoneManager.findCapturing(dimKey, txX, txY, txZ);

        // Phone in-call: the sender is within 4 blocks of a phone block that is in a call.
        // Their mic opus is re-emitted to the peer via a LocationalAudioChannel at the
        // peer-phone position, or an entity channel if the peer is a cellphone.
        TelephoneCallManager.CallSide activePhone = findNearbyInCallPhone(dimKey, txX, txY, txZ);

        // Cellphone call of the sender; only used while in the in-call state (2).
        TelephoneCallManager.CallSide activeCell = TelephoneCallManager.getCell(senderUuid);
        // The cell side is only relayed while in state 2 (in call). Ringing or idle sides are
        // treated as absent.
        if (activeCell != null && activeCell.state != 2) activeCell = null;

        // Fixed FM station PTT (player talking into a Broadcasting Station).
        RadioStationManager.Ptt stationPtt = RadioStationManager.getPtt(senderUuid);

        // Returning before the session lookup means no decoder, encoders or channels are allocated
        // for players who are not transmitting to anything.
        if (walkieFreq == null && capturingMics.isEmpty()
                && activePhone == null && activeCell == null && stationPtt == null) return;  // not transmitting to anything

        // ---- Session ----
        TransmitterSession session = sessions.computeIfAbsent(senderUuid,
                u -> new TransmitterSession(pApi, u));

        // This is a per-session log-once flag. It resets only when the session is removed by
        // cleanupSession.
        if (session.firstAnyPacket) {
            LOG.info("[TorneZo][voice] {} speaking at ({}, {}, {}) in {} | walkie={} | nearby mics={}",
                senderUuid,
                String.format("%.1f", txX), String.format("%.1f", txY), String.format("%.1f", txZ),
                dimKey,
                walkieFreq != null ? walkieFreq + " MHz VHF" : "no",
                capturingMics.size());
            session.firstAnyPacket = false;
        }

        // ---- Decode (shared, needed for both paths) ----
        short[] basePcm = null;
        // Only the walkie, microphone and station paths need PCM. A sender who is only on a phone
        // or cellphone call skips decoding, and the call relays forward the original Opus packet.
        if (walkieFreq != null || !capturingMics.isEmpty() || stationPtt != null) {
            basePcm = session.decoder.decode(opus);
            // A failed decode drops the whole packet, including the phone and cellphone relays
            // further down, even though those only forward the raw Opus bytes.
            if (basePcm == null) return;
        }

        // ---- Broadcast path: FM mics + stations (oldtime stylized audio) ----
        byte[] broadcastFilteredOpus = null;
        if ((!capturingMics.isEmpty() || stationPtt != null) && basePcm != null) {
            // The clone keeps basePcm unfiltered: the filters work in place, and the walkie path
            // below starts from its own copy of the same samples.
            short[] micPcm = basePcm.clone();
            session.broadcastFilter.process(micPcm);
            // Each path has its own encoder because an Opus encoder keeps state between frames. If
            // one encoder were shared, the two streams would be interleaved into one stream.
            broadcastFilteredOpus = session.micEncoder.encode(micPcm);
        }

        // ---- Walkie-talkie path: static channel per listener (VHF range) ----
        if (walkieFreq != null) {
            short[] pcm = basePcm.clone();
            if (pcm != null) {
                session.filter.process(pcm);
                byte[] filteredOpus = session.encoder.encode(pcm);
                if (filteredOpus != null && filteredOpus.length > 0) {
                    double rangeSq = WalkieTalkieManager.getRangeSq();
                    int sent = 0;
                    for (ServerPlayer mcListener : mcLevel.m_6907_()) {
                        // The sender never hears their own walkie transmission.
                        if (mcListener.m_20148_().equals(senderUuid)) continue;
                        if (!WalkieTalkieManager.isListeningOn(mcListener, walkieFreq)) continue;
                        double dx = mcListener.m_20185_() - txX;
                        double dy = mcListener.m_20186_() - txY;
                        double dz = mcListener.m_20189_() - txZ;
                        // The walkie range is a 3D sphere around the speaker. The FM relays below
                        // use a horizontal circle instead.
                        if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
                        // Players without a voice chat connection cannot receive a static channel
                        // and are skipped.
                        VoicechatConnection listenerConn = api.getConnectionOf(mcListener.m_20148_());
                        if (listenerConn == null) continue;
                        StaticAudioChannel channel = session.getOrCreateChannel(
                                api, svcLevel, mcListener.m_20148_(), listenerConn);
                        if (channel == null) continue;
                        channel.send(filteredOpus);
                        sent++;
                    }
                    // Loudspeakers (VHF bandpass, location-based)
                    int loudspeakers = 0;
                    // Loudspeakers use their own mode codes: 1 for VHF here and 2 for FM in the
                    // relay below. These differ from the station codes (0 = FM, 1 = VHF). Matching
                    // loudspeakers anywhere in the dimension are fed, with no range check.
                    for (LoudspeakerManager.Entry ls :
                            LoudspeakerManager.findMatching(dimKey, LoudspeakerBlockEntity.MODE_VHF, walkieFreq)) {
                        LocationalAudioChannel lch = session.getOrCreateLoudspeakerChannel(
                                api, pApi, svcLevel, ls.pos);
                        if (lch == null) continue;
                        lch.send(filteredOpus);
                        loudspeakers++;
                    }
                    // VHF Broadcasting Stations on the same frequency within walkie range.
                    int stations = 0;
                    for (RadioStationRegistry.Entry stEntry : RadioStationRegistry.snapshot()) {
                        if (!stEntry.dim.equals(dimKey)) continue;
                        if (stEntry.mode != RadioStationBlockEntity.MODE_VHF) continue;
                        // VHF stations match within 0.013 MHz; FM matching uses 0.05 MHz. The
                        // tolerance absorbs float rounding of stored frequencies.
                        if (Math.abs(stEntry.frequency - walkieFreq) > 0.013f) continue;
                        double dx = stEntry.pos.m_123341_() - txX;
                        double dy = stEntry.pos.m_123342_() - txY;
                        double dz = stEntry.pos.m_123343_() - txZ;
                        if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
                        LocationalAudioChannel lch = session.getOrCreateLoudspeakerChannel(
                                api, pApi, svcLevel, stEntry.pos);
                        if (lch == null) continue;
                        lch.send(filteredOpus);
                        stations++;
                    }
                    // Logged once per session, with the counts from the first routed packet only.
                    if (session.firstWalkiePacket) {
                        LOG.info("[TorneZo][walkie] {} routed first packet → {} walkies, {} loudspeakers, {} stations on {} MHz",
                                senderUuid, sent, loudspeakers, stations, walkieFreq);
                        session.firstWalkiePacket = false;
                    }
                }
            }
        }

        // ---- Microphone / loudspeaker relay ----
        if (!capturingMics.isEmpty()) {
            // TX_RANGE_SQ = 200 * 200 = 40000, compared against squared horizontal distances.
            RadioFrequencyManager rfm = RadioFrequencyManager.get();
            final double TX_RANGE    = 200.0;         // max mic-audio radius from transmitter
            final double TX_RANGE_SQ = TX_RANGE * TX_RANGE;

            // For every (mic → its FM transmitter), route voice to the targets on the TX's
            // FM frequency. The range is measured horizontally from the transmitter.
            for (MicrophoneManager.Entry mic : capturingMics) {
                RadioFrequencyManager.TransmitterInfo txInfo = rfm.getTransmitter(mic.txPos);
                if (txInfo == null) {
                    // firstMicPacket is shared by the two warnings and the summary log. Whichever
                    // fires first silences the others for the rest of the session.
                    if (session.firstMicPacket) {
                        LOG.warn("[TorneZo][mic] transmitter under mic@{} is not registered (press Play on the station first)", mic.micPos);
                        session.firstMicPacket = false;
                    }
                    continue;
                }
                float fmFreq = txInfo.frequency;
                if (!(txInfo.level instanceof net.minecraft.server.level.ServerLevel txLevel)) {
                    if (session.firstMicPacket) {
                        LOG.warn("[TorneZo][mic] tx level for mic@{} is not a ServerLevel: {}", mic.micPos, txInfo.level);
                        session.firstMicPacket = false;
                    }
                    continue;
                }
                // Channels for this microphone are created in the transmitter's level, which can
                // differ from the speaker's level.
                ServerLevel svcTxLevel = pApi.fromServerLevel(txLevel);
                String txDim = txLevel.m_46472_().m_135782_().toString();

                // --- Receivers on the tx's FM freq (TX → receiver within 200 blocks) ---
                int fmRx = 0;
                for (RadioFrequencyManager.ReceiverInfo rx : rfm.getAllReceivers()) {
                    // Levels are compared by key, so two different level objects for the same
                    // dimension still match.
                    if (!sameLevel(rx.level, txLevel)) continue;
                    if (Math.abs(rx.frequency - fmFreq) > 0.05f) continue;
                    // Only receivers that are currently receiving get audio.
                    if (!rx.wasReceiving) continue;
                    // Range is horizontal only (Y is ignored) and is measured from the transmitter
                    // block, not from the speaker. Example: dx = 150 and dz = 150 give 45000 >
                    // 40000, so the receiver is out of range even though each axis is under 200.
                    double dx = rx.pos.m_123341_() - mic.txPos.m_123341_();
                    double dz = rx.pos.m_123343_() - mic.txPos.m_123343_();
                    if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
                    // This runs on the voice thread, where the game finds no block entity, so
                    // the receiver's quality comes from its registration.
                    // High-quality receivers get the unfiltered audio; others get the
                    // broadcast-filtered copy when available.
                    byte[] toSend = (!rx.highQuality && broadcastFilteredOpus != null) ? broadcastFilteredOpus : opus;
                    // The micChannels key is the packed position only. A receiver, loudspeaker or
                    // station on the same block, from any microphone in this loop, shares one
                    // channel.
                    LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcTxLevel, rx.pos);
                    if (lch != null) { lch.send(toSend); fmRx++; }
                }

                // --- Loudspeakers (FM) near the transmitter: unfiltered audio ---
                int fmLs = 0;
                for (LoudspeakerManager.Entry ls :
                        LoudspeakerManager.findMatching(txDim, LoudspeakerBlockEntity.MODE_FM, fmFreq)) {
                    double dx = ls.pos.m_123341_() - mic.txPos.m_123341_();
                    double dz = ls.pos.m_123343_() - mic.txPos.m_123343_();
                    if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
                    LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcTxLevel, ls.pos);
                    if (lch != null) { lch.send(opus); fmLs++; }
                }

                // --- Fixed FM Broadcasting Stations (non-player transmitters) near the tx ---
                int fmStations = 0;
                for (RadioStationRegistry.Entry stEntry : RadioStationRegistry.snapshot()) {
                    if (!stEntry.dim.equals(txDim)) continue;
                    if (stEntry.mode != RadioStationBlockEntity.MODE_FM) continue;
                    if (Math.abs(stEntry.frequency - fmFreq) > 0.05f) continue;
                    double dx = stEntry.pos.m_123341_() - mic.txPos.m_123341_();
                    double dz = stEntry.pos.m_123343_() - mic.txPos.m_123343_();
                    if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
                    // Stations always prefer the filtered copy; the raw packet is only a fallback.
                    byte[] toSend = (broadcastFilteredOpus != null) ? broadcastFilteredOpus : opus;
                    LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcTxLevel, stEntry.pos);
                    if (lch != null) { lch.send(toSend); fmStations++; }
                }

                // --- Portable personal receivers (carried by players), via entity audio ---
                int fmPr = 0;
                MinecraftServer prSrv = txLevel.m_7654_();
                if (prSrv != null) {
                    for (RadioFrequencyManager.PlayerReceiverInfo pr : rfm.getAllPlayerReceivers()) {
                        if (Math.abs(pr.frequency - fmFreq) > 0.05f) continue;
                        if (!pr.wasReceiving) continue;
                        ServerPlayer prPlayer = null;
                        // Portable receivers are matched by entity id, scanning all online players
                        // on the server. This is not limited to the transmitter's level.
                        for (ServerPlayer p : prSrv.m_6846_().m_11314_()) {
                            if (p.m_19879_() == pr.entityId) { prPlayer = p; break; }
                        }
                        if (prPlayer == null) continue;
                        // The carrying player must be within 200 blocks of the transmitter.
                        double dx = prPlayer.m_20185_() - mic.txPos.m_123341_();
                        double dz = prPlayer.m_20189_() - mic.txPos.m_123343_();
                        if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
                        byte[] toSend = (!pr.highQuality && broadcastFilteredOpus != null)
                                ? broadcastFilteredOpus
                                : opus;
                        Entity svcEntity = pApi.fromEntity(prPlayer);
                        // The entity channel is keyed by entity id. A new id for the same player
                        // gets a new channel.
                        EntityAudioChannel ech = session.getOrCreateMicEntityChannel(api, svcEntity, prPlayer.m_19879_());
                        if (ech != null) { ech.send(toSend); fmPr++; }
                    }
                }
                if (session.firstMicPacket) {
                    LOG.info("[TorneZo][mic] {} captured by mic@{} (tx@{} in {} on {} FM, playing={}) → {} FM receivers, {} FM loudspeakers, {} portable receivers",
                            senderUuid, mic.micPos, mic.txPos, txDim, fmFreq, txInfo.playing, fmRx, fmLs, fmPr);
                    session.firstMicPacket = false;
                }
            }
        }

        // ---- Phone in-call relay ----
        if (activePhone != null) {
            // The phone and cellphone relays are independent. When a sender has both, the same
            // packet goes to both peers.
            routeCallToPeer(api, pApi, mcLevel, svcLevel, dimKey, session, activePhone, opus);
        }
        // ---- Cellphone in-call relay ----
        if (activeCell != null) {
            routeCallToPeer(api, pApi, mcLevel, svcLevel, dimKey, session, activeCell, opus);
        }

        // ---- Fixed station PTT (player talking into a Broadcasting Station) ----
        if (stationPtt != null) {
            // Any mode other than 0 is routed as VHF. The FM route gets both raw and filtered
            // bytes; the VHF route only gets the filtered copy.
            if (stationPtt.mode == RadioStationBlockEntity.MODE_FM) routeStationFm(api, pApi, mcLevel, svcLevel, session, stationPtt, opus, broadcastFilteredOpus);
            else routeStationVhf(api, pApi, mcLevel, svcLevel, dimKey, session, stationPtt, broadcastFilteredOpus);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Returns the in-call phone-block side within 4 blocks of the given position, or null. */
    private static TelephoneCallManager.CallSide findNearbyInCallPhone(
            String dimKey, double x, double y, double z) {
        // The radius is compared squared: 4 * 4 = 16.
        final double R_SQ = 4.0 * 4.0; // 4 block capture radius
        for (TelephoneCallManager.CallSide side : TelephoneCallManager.snapshot()) {
            // A cellphone side is reached through getCell(senderUuid), so this search only covers
            // phone blocks.
            if (side.ownIsCell) continue; // cellphone in-call is handled by getCell(), not here
            if (side.state != 2) continue; // in call
            if (!side.ownDim.equals(dimKey)) continue;
            // Adding 0.5 measures from the block centre, so the 4-block radius is symmetric around
            // the phone.
            double dx = side.ownPos.m_123341_() + 0.5 - x;
            double dy = side.ownPos.m_123342_() + 0.5 - y;
            double dz = side.ownPos.m_123343_() + 0.5 - z;
            // The first in-call side within range wins, in snapshot order. Other phones nearby are
            // ignored for this packet.
            if (dx * dx + dy * dy + dz * dz <= R_SQ) return side;
        }
        return null;
    }

    /** Route an in-call PTT frame to the peer side. */
    private static void routeCallToPeer(VoicechatServerApi api, VoicechatApi pApi,
                                        net.minecraft.server.level.ServerLevel mcLevel, ServerLevel svcLevel,
                                        String dimKey, TransmitterSession session,
                                        TelephoneCallManager.CallSide side, byte[] opus) {
        if (side.peerIsCell) {
            // Peer is a held cellphone — send to the player's own EntityAudioChannel.
            MinecraftServer srv = mcLevel.m_7654_();
            if (srv == null) return;
            // A peer who is offline gets no audio; the frame is dropped.
            ServerPlayer peer = srv.m_6846_().m_11259_(side.peerUuid);
            if (peer == null) return;
            Entity svcEntity = pApi.fromEntity(peer);
            EntityAudioChannel ech = session.getOrCreatePhoneEntityChannel(api, svcEntity, peer.m_19879_());
            if (ech != null) ech.send(opus);
        } else {
            // Peer is a phone block — LocationalAudioChannel at the peer's coordinates.
            // Cross-dimension: use the peer dimension's server level when it differs.
            ServerLevel peerSvcLevel = svcLevel;
            // When the peer dimension cannot be resolved to a loaded level, peerSvcLevel stays the
            // sender's level, and the voice plays at peerPos in that level.
            if (!side.peerDim.equals(dimKey)) {
                ResourceLocation rl = ResourceLocation.m_135820_(side.peerDim);
                if (rl != null) {
                    ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
                    MinecraftServer srv = mcLevel.m_7654_();
                    if (srv != null) {
                        net.minecraft.server.level.ServerLevel sl = srv.m_129880_(key);
                        if (sl != null) peerSvcLevel = pApi.fromServerLevel(sl);
                    }
                }
            }
            // The phone channel is keyed by peer position, so one channel per peer phone is reused
            // across packets.
            LocationalAudioChannel lch = session.getOrCreatePhoneChannel(api, pApi, peerSvcLevel, side.peerPos);
            if (lch != null) lch.send(opus);
        }
    }

    /** Routes a fixed FM station's PTT voice to FM receivers, loudspeakers, other FM stations and
     *  portable receivers on the same frequency within 200 blocks (horizontal) of the station. */
    private static void routeStationFm(VoicechatServerApi api, VoicechatApi pApi,
                                       net.minecraft.server.level.ServerLevel mcLevel, ServerLevel svcLevel,
                                       TransmitterSession session, RadioStationManager.Ptt ptt,
                                       byte[] opus, byte[] filteredOpus) {
        RadioFrequencyManager rfm = RadioFrequencyManager.get();
        final double TX_RANGE = 200.0;
        final double TX_RANGE_SQ = TX_RANGE * TX_RANGE;
        String dimKey = mcLevel.m_46472_().m_135782_().toString();
        // FM receivers on the same frequency within 200 blocks.
        for (RadioFrequencyManager.ReceiverInfo rx : rfm.getAllReceivers()) {
            if (!sameLevel(rx.level, mcLevel)) continue;
            if (Math.abs(rx.frequency - ptt.frequency) > 0.05f) continue;
            double dx = rx.pos.m_123341_() - ptt.pos.m_123341_();
            double dz = rx.pos.m_123343_() - ptt.pos.m_123343_();
            if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
            // High-quality receivers get the raw packet; the others get the filtered copy, or the
            // raw one when no filtered copy exists.
            byte[] toSend = rx.highQuality ? opus : (filteredOpus != null ? filteredOpus : opus);
            LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcLevel, rx.pos);
            if (lch != null) lch.send(toSend);
        }
        // FM loudspeakers in the same dim on the same frequency.
        for (LoudspeakerManager.Entry ls :
                LoudspeakerManager.findMatching(dimKey, LoudspeakerBlockEntity.MODE_FM, ptt.frequency)) {
            double dx = ls.pos.m_123341_() - ptt.pos.m_123341_();
            double dz = ls.pos.m_123343_() - ptt.pos.m_123343_();
            if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
            LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcLevel, ls.pos);
            if (lch != null) lch.send(opus);
        }
        // OTHER fixed FM Broadcasting Stations on the same frequency within 200 blocks (station-to-station).
        for (RadioStationRegistry.Entry stEntry : RadioStationRegistry.snapshot()) {
            if (!stEntry.dim.equals(dimKey)) continue;
            if (stEntry.mode != RadioStationBlockEntity.MODE_FM) continue;
            if (Math.abs(stEntry.frequency - ptt.frequency) > 0.05f) continue;
            // The station that is talking is skipped so its own voice is not played back at it.
            if (stEntry.pos.equals(ptt.pos)) continue; // don't echo to self
            double dx = stEntry.pos.m_123341_() - ptt.pos.m_123341_();
            double dz = stEntry.pos.m_123343_() - ptt.pos.m_123343_();
            if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
            byte[] toSend = (filteredOpus != null) ? filteredOpus : opus;
            LocationalAudioChannel lch = session.getOrCreateMicChannel(api, pApi, svcLevel, stEntry.pos);
            if (lch != null) lch.send(toSend);
        }
        // Portable personal receivers on the same freq within 200 blocks of the station.
        for (RadioFrequencyManager.PlayerReceiverInfo pr : rfm.getAllPlayerReceivers()) {
            if (Math.abs(pr.frequency - ptt.frequency) > 0.05f) continue;
            ServerPlayer prPlayer = null;
            for (ServerPlayer p : mcLevel.m_7654_().m_6846_().m_11314_()) {
                if (p.m_19879_() == pr.entityId) { prPlayer = p; break; }
            }
            if (prPlayer == null) continue;
            double dx = prPlayer.m_20185_() - ptt.pos.m_123341_(); // range from the station
            double dz = prPlayer.m_20189_() - ptt.pos.m_123343_();
            if (dx * dx + dz * dz > TX_RANGE_SQ) continue;
            byte[] toSend = (pr.highQuality) ? opus : (filteredOpus != null ? filteredOpus : opus);
            Entity svcEntity = pApi.fromEntity(prPlayer);
            EntityAudioChannel ech = session.getOrCreateMicEntityChannel(api, svcEntity, prPlayer.m_19879_());
            if (ech != null) ech.send(toSend);
        }
    }

    /** Routes a VHF-mode station's PTT to nearby players listening on that frequency, like a held
     *  walkie-talkie (same range, same static channel path), plus VHF loudspeakers and other VHF
     *  stations on the same frequency. */
    private static void routeStationVhf(VoicechatServerApi api, VoicechatApi pApi,
                                         net.minecraft.server.level.ServerLevel mcLevel, ServerLevel svcLevel,
                                         String dimKey, TransmitterSession session,
                                         RadioStationManager.Ptt ptt, byte[] filteredOpus) {
        // VHF station voice is sent only as the broadcast-filtered encoding. When that encoding is
        // null, nothing is relayed at all.
        if (filteredOpus == null) return;
        double rangeSq = WalkieTalkieManager.getRangeSq();
        for (ServerPlayer mcListener : mcLevel.m_6907_()) {
            if (!WalkieTalkieManager.isListeningOn(mcListener, ptt.frequency)) continue;
            double dx = mcListener.m_20185_() - ptt.pos.m_123341_();
            double dy = mcListener.m_20186_() - ptt.pos.m_123342_();
            double dz = mcListener.m_20189_() - ptt.pos.m_123343_();
            if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
            VoicechatConnection listenerConn = api.getConnectionOf(mcListener.m_20148_());
            if (listenerConn == null) continue;
            StaticAudioChannel channel = session.getOrCreateChannel(api, svcLevel, mcListener.m_20148_(), listenerConn);
            if (channel == null) continue;
            channel.send(filteredOpus);
        }
        // VHF loudspeakers on the same frequency in this dimension (no range check).
        for (LoudspeakerManager.Entry ls :
                LoudspeakerManager.findMatching(dimKey, LoudspeakerBlockEntity.MODE_VHF, ptt.frequency)) {
            LocationalAudioChannel lch = session.getOrCreateLoudspeakerChannel(api, pApi, svcLevel, ls.pos);
            if (lch != null) lch.send(filteredOpus);
        }
        // OTHER fixed VHF Broadcasting Stations on the same frequency in this dimension (station-to-station).
        for (RadioStationRegistry.Entry stEntry : RadioStationRegistry.snapshot()) {
            if (!stEntry.dim.equals(dimKey)) continue;
            if (stEntry.mode != RadioStationBlockEntity.MODE_VHF) continue;
            if (Math.abs(stEntry.frequency - ptt.frequency) > 0.013f) continue;
            if (stEntry.pos.equals(ptt.pos)) continue; // don't echo to self
            LocationalAudioChannel lch = session.getOrCreateLoudspeakerChannel(api, pApi, svcLevel, stEntry.pos);
            if (lch != null) lch.send(filteredOpus);
        }
    }

    /**
     * Identity is checked first. A null on only one side never matches.
     */
    private static boolean sameLevel(Level a, Level b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.m_46472_().m_135782_().equals(b.m_46472_().m_135782_());
    }

    /** Closes and removes the session of the given sender. */
    public static void cleanupSession(UUID senderUuid) {
        // The session is removed before it is closed, so a later packet from this sender builds a
        // fresh session with new codecs and channel ids.
        TransmitterSession s = sessions.remove(senderUuid);
        if (s != null) s.close();
    }

    // ------------------------------------------------------------------ session

    private static final class TransmitterSession {
        final OpusDecoder                    decoder;
        final OpusEncoder                    encoder;   // VHF (walkie) encoder
        final OpusEncoder                    micEncoder;// FM/broadcast encoder
        final WalkieAudioFilter              filter;
        final BroadcastFilter                broadcastFilter; // FM/broadcast stylized audio
        final UUID                           channelId;   // walkie-talkie + VHF loudspeaker channels

        /** Per-listener outbound channels (walkie-talkie players). */
        final Map<UUID,   StaticAudioChannel>       listenerChannels = new HashMap<>();
        /** Per-loudspeaker/station outbound channels (VHF, location-based), keyed by packed BlockPos. */
        final Map<Long,   LocationalAudioChannel>   loudspeakerChannels = new HashMap<>();
        /** FM location-based channels, keyed by packed target BlockPos. */
        final UUID                           micChannelId;
        final Map<Long,   LocationalAudioChannel>   micChannels          = new HashMap<>();
        /** FM portable-receiver entity channels, keyed by entity id. */
        final Map<Integer, EntityAudioChannel>      micEntityChannels    = new HashMap<>();
        /** Per-phone-peer outbound channel for in-call voice, keyed by the peer phone position. */
        final UUID                           phoneChannelId;
        final Map<Long,   LocationalAudioChannel>  phoneChannels         = new HashMap<>();
        /** Per-cell-peer EntityAudioChannel for cellphone in-call — attached to the other
         *  player's entity so it follows them physically. */
        final Map<Integer, EntityAudioChannel>      phoneEntityChannels  = new HashMap<>();

        /** Log-once flags. */
        boolean firstAnyPacket    = true;
        boolean firstWalkiePacket = true;
        boolean firstMicPacket    = true;

        /**
         * Three independent channel ids let walkie, FM and phone audio from one sender play side
         * by side without sharing a stream.
         */
        TransmitterSession(VoicechatApi api, UUID senderUuid) {
            this.decoder          = api.createDecoder();
            this.encoder          = api.createEncoder(OpusEncoderMode.VOIP); // VHF
            this.micEncoder       = api.createEncoder(OpusEncoderMode.VOIP); // FM/broadcast
            this.filter           = new WalkieAudioFilter(SAMPLE_RATE);
            this.broadcastFilter  = new BroadcastFilter();                   // FM/broadcast stylized audio
            // One id serves every static walkie channel and every VHF loudspeaker/station channel
            // of this sender. The FM id and the phone id are separate, so each kind of relay is
            // its own audio stream.
            this.channelId        = UUID.randomUUID();    // walkie-talkie channel
            this.micChannelId     = UUID.randomUUID();    // FM channel
            this.phoneChannelId   = UUID.randomUUID();    // in-call phone channel
        }

        StaticAudioChannel getOrCreateChannel(VoicechatServerApi api,
                                              ServerLevel level,
                                              UUID listenerUuid,
                                              VoicechatConnection listener) {
            // HashMap.computeIfAbsent records nothing when the function returns null. So a channel
            // that failed to be created is retried on the next packet instead of being cached as
            // null. The same holds for every getOrCreate method below.
            return listenerChannels.computeIfAbsent(listenerUuid, u -> {
                StaticAudioChannel ch = api.createStaticAudioChannel(channelId, level, listener);
                if (ch != null) ch.setCategory("walkie_talkie");
                return ch;
            });
        }

        LocationalAudioChannel getOrCreateLoudspeakerChannel(VoicechatServerApi api,
                                                             VoicechatApi pApi,
                                                             ServerLevel level,
                                                             BlockPos pos) {
            // The packed BlockPos long is the key, so one channel exists per block position.
            return loudspeakerChannels.computeIfAbsent(pos.m_121878_(), k -> {
                Position p = pApi.createPosition(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                LocationalAudioChannel ch = api.createLocationalAudioChannel(channelId, level, p);
                if (ch != null) {
                    ch.setCategory("walkie_talkie");
                    // VHF loudspeaker and station channels carry 64 blocks. FM targets use 48.
                    ch.setDistance(64f);
                }
                return ch;
            });
        }

        /** Location-based FM channel — attenuates with distance from {@code pos}. */
        LocationalAudioChannel getOrCreateMicChannel(VoicechatServerApi api,
                                                     VoicechatApi pApi,
                                                     ServerLevel level,
                                                     BlockPos pos) {
            return micChannels.computeIfAbsent(pos.m_121878_(), k -> {
                Position p = pApi.createPosition(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                LocationalAudioChannel ch = api.createLocationalAudioChannel(micChannelId, level, p);
                if (ch != null) {
                    ch.setCategory("walkie_talkie");
                    ch.setDistance(48f);
                }
                return ch;
            });
        }

        /** Location-based in-call phone channel at the peer phone; distance 4 blocks so the
         *  voice is heard near the handset only. */
        LocationalAudioChannel getOrCreatePhoneChannel(VoicechatServerApi api,
                                                       VoicechatApi pApi,
                                                       ServerLevel level,
                                                       BlockPos peerPos) {
            return phoneChannels.computeIfAbsent(peerPos.m_121878_(), k -> {
                // The source sits 0.7 above the block base, near handset height, instead of at the
                // 0.5 centre.
                Position p = pApi.createPosition(peerPos.m_123341_() + 0.5, peerPos.m_123342_() + 0.7, peerPos.m_123343_() + 0.5);
                LocationalAudioChannel ch = api.createLocationalAudioChannel(phoneChannelId, level, p);
                if (ch != null) {
                    ch.setCategory("walkie_talkie");
                    // A 4-block distance keeps call audio audible only right next to the peer
                    // phone.
                    ch.setDistance(4f);
                }
                return ch;
            });
        }

        /** FM entity channel — keyed by the receiver's entity id. Distance 48 blocks. */
        EntityAudioChannel getOrCreateMicEntityChannel(VoicechatServerApi api,
                                                       Entity entity,
                                                       int entityId) {
            return micEntityChannels.computeIfAbsent(entityId, k -> {
                EntityAudioChannel ch = api.createEntityAudioChannel(micChannelId, entity);
                if (ch != null) {
                    ch.setCategory("walkie_talkie");
                    ch.setDistance(48f);
                }
                return ch;
            });
        }

        /** Entity channel for cellphone in-call voice — follows the peer player.
         *  Distance 4 blocks. */
        EntityAudioChannel getOrCreatePhoneEntityChannel(VoicechatServerApi api,
                                                         Entity entity,
                                                         int entityId) {
            return phoneEntityChannels.computeIfAbsent(entityId, k -> {
                EntityAudioChannel ch = api.createEntityAudioChannel(phoneChannelId, entity);
                if (ch != null) {
                    ch.setCategory("walkie_talkie");
                    ch.setDistance(4f);
                }
                return ch;
            });
        }

        /**
         * Each codec is closed in its own try so that one failure does not leave the others open.
         * Channels are only dropped from the maps here.
         */
        void close() {
            try { if (decoder    != null) decoder.close();    } catch (Exception ignored) {}
            try { if (encoder    != null) encoder.close();    } catch (Exception ignored) {}
            try { if (micEncoder != null) micEncoder.close(); } catch (Exception ignored) {}
            listenerChannels.clear();
            loudspeakerChannels.clear();
            micChannels.clear();
            micEntityChannels.clear();
            phoneChannels.clear();
            phoneEntityChannels.clear();
        }
    }
}
