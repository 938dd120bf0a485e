/*
 * Defines one Forge SimpleChannel and all the messages it carries between client and server for
 * radios, boomboxes, cassette recording, audio file transfer, dynamic music blocks, transmitters,
 * receivers, towers, walkie-talkies, loudspeakers, telephones, radio stations and cellphones. Each
 * message is a nested class with a static encode, decode and handle trio. Client-to-server
 * handlers check the sender and the target block or held item on the server thread, update block
 * entities or item tags, then fan out server-to-client messages that drive RadioAudioManager on
 * clients. tickRadioReceivers pushes scanner lists, tower pulses, receiver signals and static on
 * each call, while checkBoomboxPlayers and onStartTracking keep held-boombox playback in step
 * across players. register must run before any send, because CHANNEL stays null until it does.
 */
package tornezo.network;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import tornezo.TorneZo;
import tornezo.audio.AudioFileStorage;
import tornezo.audio.RadioAudioManager;
import tornezo.block.BoomboxBlock;
import tornezo.block.BoomboxBlockEntity;
import tornezo.block.CassetteRecorderBlock;
import tornezo.block.CassetteRecorderBlockEntity;
import tornezo.block.RadioBlock;
import tornezo.block.RadioBlockEntity;
import tornezo.block.RadioReceiverBlock;
import tornezo.block.RadioReceiverBlockEntity;
import tornezo.block.RadioTransmitterBlock;
import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.block.RedstoneDynamicBlock;
import tornezo.block.RedstoneDynamicBlockEntity;
import tornezo.block.SmartRadioTowerBlock;
import tornezo.block.SmartRadioTowerBlockEntity;
import tornezo.init.ModBlocks;
import tornezo.init.ModParticles;
import tornezo.init.ModSounds;
import tornezo.item.BoomboxItem;
import tornezo.item.CassetteItem;
import tornezo.item.RadioReceiverItem;
import tornezo.item.WalkieTalkieItem;
import tornezo.radio.RadioFrequencyManager;
import tornezo.screen.RadioTransmitterMenu;
import tornezo.voice.LoudspeakerManager;
import tornezo.voice.WalkieTalkieManager;

/**
 * Holds only static members. The nested message classes share CHANNEL and the private helpers
 * below. Server-side state kept here is BOOMBOX_ENTITY_PLAYERS; the client side keeps the per-file
 * download map inside S2CAudioFileResponse.
 */
public class RadioNetwork {

    /**
     * Protocol version string. Both sides must report exactly this value, so any change to a
     * message's field layout or to the registration order below needs a new value here, or old and
     * new builds will misread each other's bytes.
     */
    private static final String VERSION = "5";
    /**
     * Assigned once by register and used by every send in this class, so calling any sender before
     * register dereferences a null channel.
     */
    public static SimpleChannel CHANNEL;

    // -------------------------------------------------------------------------
    // Registration
    // -------------------------------------------------------------------------

    public static void register() {
        // Both acceptance predicates are VERSION::equals, so a peer is accepted only when its
        // version string is equal to VERSION; any other value, including a peer without this
        // channel, is refused.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation(TorneZo.MOD_ID, "main"),
                () -> VERSION,
                VERSION::equals,
                VERSION::equals
        );

        // Ids are handed out sequentially in call order, so the position of each registerMessage
        // call is that message's wire id. Both sides must register the same classes in the same
        // order; inserting, removing or swapping a line shifts every later id and makes the peers
        // decode the wrong class.
        int id = 0;
        // Each registration binds a class to its encoder, decoder and handler. The C2S or S2C
        // prefix tells which side sends the message; the C2S handlers read the sending player and
        // return early when there is none.
        CHANNEL.registerMessage(id++, C2SRadioPlay.class,              C2SRadioPlay::encode,              C2SRadioPlay::decode,              C2SRadioPlay::handle);
        CHANNEL.registerMessage(id++, S2CRadioPlay.class,              S2CRadioPlay::encode,              S2CRadioPlay::decode,              S2CRadioPlay::handle);
        CHANNEL.registerMessage(id++, C2SRadioSeek.class,              C2SRadioSeek::encode,              C2SRadioSeek::decode,              C2SRadioSeek::handle);
        CHANNEL.registerMessage(id++, S2CRadioSeek.class,              S2CRadioSeek::encode,              S2CRadioSeek::decode,              S2CRadioSeek::handle);
        CHANNEL.registerMessage(id++, C2SRadioVolume.class,            C2SRadioVolume::encode,            C2SRadioVolume::decode,            C2SRadioVolume::handle);
        CHANNEL.registerMessage(id++, S2CRadioVolume.class,            S2CRadioVolume::encode,            S2CRadioVolume::decode,            S2CRadioVolume::handle);
        CHANNEL.registerMessage(id++, C2SCassetteRecord.class,         C2SCassetteRecord::encode,         C2SCassetteRecord::decode,         C2SCassetteRecord::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxBlockPlay.class,       C2SBoomboxBlockPlay::encode,       C2SBoomboxBlockPlay::decode,       C2SBoomboxBlockPlay::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxBlockVolume.class,     C2SBoomboxBlockVolume::encode,     C2SBoomboxBlockVolume::decode,     C2SBoomboxBlockVolume::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxBlockSeek.class,       C2SBoomboxBlockSeek::encode,       C2SBoomboxBlockSeek::decode,       C2SBoomboxBlockSeek::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxItemVolume.class,      C2SBoomboxItemVolume::encode,      C2SBoomboxItemVolume::decode,      C2SBoomboxItemVolume::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxItemPlay.class,        C2SBoomboxItemPlay::encode,        C2SBoomboxItemPlay::decode,        C2SBoomboxItemPlay::handle);
        CHANNEL.registerMessage(id++, S2CBoomboxEntityPlay.class,      S2CBoomboxEntityPlay::encode,      S2CBoomboxEntityPlay::decode,      S2CBoomboxEntityPlay::handle);
        CHANNEL.registerMessage(id++, S2CBoomboxEntityVolume.class,    S2CBoomboxEntityVolume::encode,    S2CBoomboxEntityVolume::decode,    S2CBoomboxEntityVolume::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxItemSeek.class,        C2SBoomboxItemSeek::encode,        C2SBoomboxItemSeek::decode,        C2SBoomboxItemSeek::handle);
        CHANNEL.registerMessage(id++, S2CBoomboxEntitySeek.class,      S2CBoomboxEntitySeek::encode,      S2CBoomboxEntitySeek::decode,      S2CBoomboxEntitySeek::handle);
        CHANNEL.registerMessage(id++, S2CBoomboxEntityPause.class,     S2CBoomboxEntityPause::encode,     S2CBoomboxEntityPause::decode,     S2CBoomboxEntityPause::handle);
        CHANNEL.registerMessage(id++, S2CRadioPause.class,             S2CRadioPause::encode,             S2CRadioPause::decode,             S2CRadioPause::handle);
        CHANNEL.registerMessage(id++, C2SBoomboxRepeat.class,          C2SBoomboxRepeat::encode,          C2SBoomboxRepeat::decode,          C2SBoomboxRepeat::handle);
        CHANNEL.registerMessage(id++, S2CBoomboxRepeat.class,          S2CBoomboxRepeat::encode,          S2CBoomboxRepeat::decode,          S2CBoomboxRepeat::handle);
        // The upload and file-response messages carry raw byte chunks; the download chunk size of
        // 30,000 bytes is chosen in C2SAudioFileRequest, the upload size by the client that sends
        // C2SAudioUpload.
        CHANNEL.registerMessage(id++, C2SAudioUpload.class,            C2SAudioUpload::encode,            C2SAudioUpload::decode,            C2SAudioUpload::handle);
        CHANNEL.registerMessage(id++, C2SAudioFileRequest.class,       C2SAudioFileRequest::encode,       C2SAudioFileRequest::decode,       C2SAudioFileRequest::handle);
        CHANNEL.registerMessage(id++, S2CAudioFileResponse.class,      S2CAudioFileResponse::encode,      S2CAudioFileResponse::decode,      S2CAudioFileResponse::handle);
        CHANNEL.registerMessage(id++, C2SDynamicMode.class,            C2SDynamicMode::encode,            C2SDynamicMode::decode,            C2SDynamicMode::handle);
        CHANNEL.registerMessage(id++, C2SDynamicVolume.class,          C2SDynamicVolume::encode,          C2SDynamicVolume::decode,          C2SDynamicVolume::handle);
        CHANNEL.registerMessage(id++, C2STrackEndReport.class,         C2STrackEndReport::encode,         C2STrackEndReport::decode,         C2STrackEndReport::handle);
        CHANNEL.registerMessage(id++, S2CDynamicInit.class,            S2CDynamicInit::encode,            S2CDynamicInit::decode,            S2CDynamicInit::handle);
        CHANNEL.registerMessage(id++, C2STransmitterPlay.class,        C2STransmitterPlay::encode,        C2STransmitterPlay::decode,        C2STransmitterPlay::handle);
        CHANNEL.registerMessage(id++, C2STransmitterFreq.class,        C2STransmitterFreq::encode,        C2STransmitterFreq::decode,        C2STransmitterFreq::handle);
        CHANNEL.registerMessage(id++, C2STransmitterVolume.class,      C2STransmitterVolume::encode,      C2STransmitterVolume::decode,      C2STransmitterVolume::handle);
        CHANNEL.registerMessage(id++, C2STransmitterSilence.class,     C2STransmitterSilence::encode,     C2STransmitterSilence::decode,     C2STransmitterSilence::handle);
        CHANNEL.registerMessage(id++, C2STransmitterRepeat.class,      C2STransmitterRepeat::encode,      C2STransmitterRepeat::decode,      C2STransmitterRepeat::handle);
        CHANNEL.registerMessage(id++, C2STransmitterSkip.class,        C2STransmitterSkip::encode,        C2STransmitterSkip::decode,        C2STransmitterSkip::handle);
        CHANNEL.registerMessage(id++, C2SOpenPlaylist.class,           C2SOpenPlaylist::encode,           C2SOpenPlaylist::decode,           C2SOpenPlaylist::handle);
        CHANNEL.registerMessage(id++, C2STransmitterTrackEnd.class,    C2STransmitterTrackEnd::encode,    C2STransmitterTrackEnd::decode,    C2STransmitterTrackEnd::handle);
        CHANNEL.registerMessage(id++, C2SReceiverFreq.class,           C2SReceiverFreq::encode,           C2SReceiverFreq::decode,           C2SReceiverFreq::handle);
        CHANNEL.registerMessage(id++, C2SReceiverVolume.class,         C2SReceiverVolume::encode,         C2SReceiverVolume::decode,         C2SReceiverVolume::handle);
        CHANNEL.registerMessage(id++, C2STowerFreq.class,              C2STowerFreq::encode,              C2STowerFreq::decode,              C2STowerFreq::handle);
        CHANNEL.registerMessage(id++, C2STowerRange.class,             C2STowerRange::encode,             C2STowerRange::decode,             C2STowerRange::handle);
        CHANNEL.registerMessage(id++, S2CRadioSignal.class,            S2CRadioSignal::encode,            S2CRadioSignal::decode,            S2CRadioSignal::handle);
        CHANNEL.registerMessage(id++, S2CRadioSignalStop.class,        S2CRadioSignalStop::encode,        S2CRadioSignalStop::decode,        S2CRadioSignalStop::handle);
        CHANNEL.registerMessage(id++, S2CPlayerRadioSignal.class,      S2CPlayerRadioSignal::encode,      S2CPlayerRadioSignal::decode,      S2CPlayerRadioSignal::handle);
        CHANNEL.registerMessage(id++, S2CPlayerRadioSignalStop.class,  S2CPlayerRadioSignalStop::encode,  S2CPlayerRadioSignalStop::decode,  S2CPlayerRadioSignalStop::handle);
        CHANNEL.registerMessage(id++, C2SPlayerReceiverFreq.class,     C2SPlayerReceiverFreq::encode,     C2SPlayerReceiverFreq::decode,     C2SPlayerReceiverFreq::handle);
        CHANNEL.registerMessage(id++, C2SPlayerReceiverVolume.class,   C2SPlayerReceiverVolume::encode,   C2SPlayerReceiverVolume::decode,   C2SPlayerReceiverVolume::handle);
        CHANNEL.registerMessage(id++, C2SPlayerReceiverToggle.class,   C2SPlayerReceiverToggle::encode,   C2SPlayerReceiverToggle::decode,   C2SPlayerReceiverToggle::handle);
        CHANNEL.registerMessage(id++, S2CTransmitterSync.class,        S2CTransmitterSync::encode,        S2CTransmitterSync::decode,        S2CTransmitterSync::handle);
        CHANNEL.registerMessage(id++, C2STransmitterSeek.class,        C2STransmitterSeek::encode,        C2STransmitterSeek::decode,        C2STransmitterSeek::handle);
        CHANNEL.registerMessage(id++, C2SReceiverToggle.class,         C2SReceiverToggle::encode,         C2SReceiverToggle::decode,         C2SReceiverToggle::handle);
        CHANNEL.registerMessage(id++, S2CReceiverNoise.class,          S2CReceiverNoise::encode,          S2CReceiverNoise::decode,          S2CReceiverNoise::handle);
        CHANNEL.registerMessage(id++, S2CPlayerReceiverNoise.class,    S2CPlayerReceiverNoise::encode,    S2CPlayerReceiverNoise::decode,    S2CPlayerReceiverNoise::handle);
        CHANNEL.registerMessage(id++, C2SStationName.class,            C2SStationName::encode,            C2SStationName::decode,            C2SStationName::handle);
        CHANNEL.registerMessage(id++, S2CRadioInfo.class,              S2CRadioInfo::encode,              S2CRadioInfo::decode,              S2CRadioInfo::handle);
        CHANNEL.registerMessage(id++, S2CPlayerRadioInfo.class,        S2CPlayerRadioInfo::encode,        S2CPlayerRadioInfo::decode,        S2CPlayerRadioInfo::handle);
        CHANNEL.registerMessage(id++, C2SOpenTransmitter.class,        C2SOpenTransmitter::encode,        C2SOpenTransmitter::decode,        C2SOpenTransmitter::handle);
        CHANNEL.registerMessage(id++, S2CRadioConnectedPulse.class,    S2CRadioConnectedPulse::encode,    S2CRadioConnectedPulse::decode,    S2CRadioConnectedPulse::handle);
        CHANNEL.registerMessage(id++, S2CPlayerRadioQuality.class,     S2CPlayerRadioQuality::encode,     S2CPlayerRadioQuality::decode,     S2CPlayerRadioQuality::handle);
        CHANNEL.registerMessage(id++, S2CCommandPlayBlock.class,       S2CCommandPlayBlock::encode,       S2CCommandPlayBlock::decode,       S2CCommandPlayBlock::handle);
        CHANNEL.registerMessage(id++, S2CCommandPlayGlobal.class,      S2CCommandPlayGlobal::encode,      S2CCommandPlayGlobal::decode,      S2CCommandPlayGlobal::handle);
        CHANNEL.registerMessage(id++, S2CCommandStopAll.class,         S2CCommandStopAll::encode,         S2CCommandStopAll::decode,         S2CCommandStopAll::handle);
        CHANNEL.registerMessage(id++, S2CScannerData.class,            S2CScannerData::encode,            S2CScannerData::decode,            S2CScannerData::handle);
        CHANNEL.registerMessage(id++, S2CTuneBurst.class,              S2CTuneBurst::encode,              S2CTuneBurst::decode,              S2CTuneBurst::handle);
        CHANNEL.registerMessage(id++, C2SWalkiePtt.class,              C2SWalkiePtt::encode,              C2SWalkiePtt::decode,              C2SWalkiePtt::handle);
        CHANNEL.registerMessage(id++, C2SWalkieSetFreq.class,          C2SWalkieSetFreq::encode,          C2SWalkieSetFreq::decode,          C2SWalkieSetFreq::handle);
        CHANNEL.registerMessage(id++, C2SLoudspeakerSet.class,         C2SLoudspeakerSet::encode,         C2SLoudspeakerSet::decode,         C2SLoudspeakerSet::handle);
        CHANNEL.registerMessage(id++, C2STelephoneDial.class,           C2STelephoneDial::encode,           C2STelephoneDial::decode,           C2STelephoneDial::handle);
        CHANNEL.registerMessage(id++, C2STelephoneSetNumber.class,      C2STelephoneSetNumber::encode,      C2STelephoneSetNumber::decode,      C2STelephoneSetNumber::handle);
        CHANNEL.registerMessage(id++, C2SRadioStationSetFreq.class,     C2SRadioStationSetFreq::encode,     C2SRadioStationSetFreq::decode,     C2SRadioStationSetFreq::handle);
        CHANNEL.registerMessage(id++, C2SRadioStationSetMode.class,     C2SRadioStationSetMode::encode,     C2SRadioStationSetMode::decode,     C2SRadioStationSetMode::handle);
        CHANNEL.registerMessage(id++, C2SRadioStationPtt.class,         C2SRadioStationPtt::encode,         C2SRadioStationPtt::decode,         C2SRadioStationPtt::handle);
        CHANNEL.registerMessage(id++, C2SCellphoneDial.class,           C2SCellphoneDial::encode,           C2SCellphoneDial::decode,           C2SCellphoneDial::handle);
        CHANNEL.registerMessage(id++, C2SCellphoneSetNumber.class,      C2SCellphoneSetNumber::encode,      C2SCellphoneSetNumber::decode,      C2SCellphoneSetNumber::handle);
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    // Validate that the player is non-null and that the block at pos is the expected type.
    private static boolean validateRadio(ServerPlayer player, BlockPos pos) {
        // A missing sender returns false so each caller needs only one check. The test is on the
        // block, not the block entity, so the handlers still test the block entity's type before
        // casting it.
        if (player == null) return false;
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof RadioBlock;
    }

    /**
     * Guard used only by C2SCassetteRecord; same shape as validateRadio, with
     * CassetteRecorderBlock as the expected block.
     */
    private static boolean validateRecorder(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof CassetteRecorderBlock;
    }

    /**
     * Guard for the boombox block messages (play, volume, seek) and for the block branch of
     * C2SBoomboxRepeat; held boomboxes are checked by item type instead.
     */
    private static boolean validateBoombox(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof BoomboxBlock;
    }

    /**
     * Guard shared by C2SDynamicMode, C2SDynamicVolume and C2STrackEndReport, all of which address
     * a RedstoneDynamicBlock by position.
     */
    private static boolean validateDynamic(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof RedstoneDynamicBlock;
    }

    // Broadcast to all players tracking the chunk containing pos.
    private static void broadcast(ServerLevel level, BlockPos pos, Object msg) {
        // The chunk is looked up inside the supplier when the distributor resolves its targets.
        // Every client tracking that chunk receives the message, including the player who sent the
        // request, so the sender's own audio changes through the same path as everyone else's.
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(
                () -> level.m_46745_(pos)), msg);
    }

    // Broadcast to players within 64 blocks of holder.
    private static void broadcastNearHolder(ServerPlayer holder, Object msg) {
        // 4096 is 64 squared; the comparison below works on squared values, so no square root is
        // taken per player.
        double rangeSq = 64.0 * 64.0;
        ServerLevel level = holder.m_284548_();
        // Each matching player gets a separately addressed copy. The holder is in their own level,
        // at distance zero, so the holder receives the message too and their own playback is
        // driven by it.
        for (ServerPlayer sp : level.m_6907_()) {
            if (sp.m_20280_(holder) <= rangeSq) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
            }
        }
    }

    // =========================================================================
    // C2S Radio Play
    // =========================================================================

    public static class C2SRadioPlay {
        public final BlockPos pos;
        /**
         * An empty URL means stop; any other value starts playback of that URL.
         */
        public final String url;

        public C2SRadioPlay(BlockPos pos, String url) { this.pos = pos; this.url = url; }

        /**
         * Writes the position and then the URL; decode must read them back in the same order,
         * because the buffer carries no field tags or lengths beyond what each write adds.
         */
        public static void encode(C2SRadioPlay m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.m_130070_(m.url);
        }
        public static C2SRadioPlay decode(FriendlyByteBuf b) {
            return new C2SRadioPlay(b.m_130135_(), b.m_130277_());
        }
        /**
         * The block update runs on the server thread through enqueueWork; the packet is marked
         * handled right after queuing, before the queued work has run.
         */
        public static void handle(C2SRadioPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // Rejects a missing sender and any position whose block is not a radio, so this
                // message only ever acts on radio blocks.
                if (!validateRadio(player, m.pos)) return;

                ServerLevel level = player.m_284548_();
                // Empty URL means stop, so the start time is 0; otherwise the current wall-clock
                // milliseconds become the reference start that is stored on the block entity and
                // sent to every client. Example: a play at 1,700,000 ms stores and sends
                // 1,700,000.
                long startTime = m.url.isEmpty() ? 0L : System.currentTimeMillis();

                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof RadioBlockEntity rbe) {
                    rbe.setUrl(m.url);
                    // The playing flag is derived from the URL instead of being sent separately,
                    // so playing is true exactly when a non-empty URL is stored.
                    rbe.setPlaying(!m.url.isEmpty());
                    rbe.setStartTime(startTime);
                    rbe.m_6596_();
                }

                // The broadcast runs even if the block entity is missing or of another type, since
                // the guard above only checks the block; clients then act on the URL and start
                // time in the message alone.
                broadcast(level, m.pos, new S2CRadioPlay(m.pos, m.url, startTime));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Play
    // =========================================================================

    public static class S2CRadioPlay {
        public final BlockPos pos;
        public final String url;
        public final long startTime;

        public S2CRadioPlay(BlockPos pos, String url, long startTime) {
            this.pos = pos; this.url = url; this.startTime = startTime;
        }

        public static void encode(S2CRadioPlay m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.m_130070_(m.url); b.writeLong(m.startTime);
        }
        public static S2CRadioPlay decode(FriendlyByteBuf b) {
            return new S2CRadioPlay(b.m_130135_(), b.m_130277_(), b.readLong());
        }
        /**
         * Client side of the play message: the empty-URL convention maps to stop, anything else to
         * play from the server-chosen start time. Boombox block stops reuse this message with an
         * empty URL and a start time of 0.
         */
        public static void handle(S2CRadioPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.url.isEmpty()) RadioAudioManager.stop(m.pos);
                else RadioAudioManager.play(m.pos, m.url, m.startTime);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Radio Seek
    // =========================================================================

    public static class C2SRadioSeek {
        public final BlockPos pos;
        public final long timeMs;

        public C2SRadioSeek(BlockPos pos, long timeMs) { this.pos = pos; this.timeMs = timeMs; }

        public static void encode(C2SRadioSeek m, FriendlyByteBuf b) {
            // Position, then the offset in milliseconds; decode reads the same two fields in the
            // same order.
            b.m_130064_(m.pos); b.writeLong(m.timeMs);
        }
        public static C2SRadioSeek decode(FriendlyByteBuf b) {
            return new C2SRadioSeek(b.m_130135_(), b.readLong());
        }
        public static void handle(C2SRadioSeek m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateRadio(player, m.pos)) return;

                ServerLevel level = player.m_284548_();
                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof RadioBlockEntity rbe) {
                    // A seek is stored by moving the start time back by the requested offset, so
                    // now minus startTime equals timeMs right after the seek. Example: now =
                    // 500,000 and timeMs = 90,000 store 410,000; ten seconds later the elapsed
                    // time reads 100,000.
                    rbe.setStartTime(System.currentTimeMillis() - m.timeMs);
                    rbe.m_6596_();
                }

                // Clients receive the requested offset, not the recomputed start time, so
                // RadioAudioManager.seek gets the same value the player chose.
                broadcast(level, m.pos, new S2CRadioSeek(m.pos, m.timeMs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Seek
    // =========================================================================

    public static class S2CRadioSeek {
        public final BlockPos pos;
        public final long timeMs;

        public S2CRadioSeek(BlockPos pos, long timeMs) { this.pos = pos; this.timeMs = timeMs; }

        public static void encode(S2CRadioSeek m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeLong(m.timeMs);
        }
        public static S2CRadioSeek decode(FriendlyByteBuf b) {
            return new S2CRadioSeek(b.m_130135_(), b.readLong());
        }
        /**
         * Client side of a seek for a positioned radio, boombox block or dynamic block; all three
         * share this message keyed by position.
         */
        public static void handle(S2CRadioSeek m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.seek(m.pos, m.timeMs));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Radio Volume
    // =========================================================================

    public static class C2SRadioVolume {
        public final BlockPos pos;
        public final float volume;

        public C2SRadioVolume(BlockPos pos, float volume) { this.pos = pos; this.volume = volume; }

        public static void encode(C2SRadioVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static C2SRadioVolume decode(FriendlyByteBuf b) {
            return new C2SRadioVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SRadioVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateRadio(player, m.pos)) return;

                ServerLevel level = player.m_284548_();

                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof RadioBlockEntity rbe) {
                    // The volume is stored on the block entity as sent and then echoed to clients
                    // unchanged.
                    rbe.setVolume(m.volume);
                    rbe.m_6596_();
                }

                // Radio, boombox block and dynamic block volume changes all broadcast
                // S2CRadioVolume keyed by position, so clients treat all three the same way.
                broadcast(level, m.pos, new S2CRadioVolume(m.pos, m.volume));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Volume
    // =========================================================================

    public static class S2CRadioVolume {
        public final BlockPos pos;
        public final float volume;

        public S2CRadioVolume(BlockPos pos, float volume) { this.pos = pos; this.volume = volume; }

        public static void encode(S2CRadioVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static S2CRadioVolume decode(FriendlyByteBuf b) {
            return new S2CRadioVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(S2CRadioVolume m, Supplier<NetworkEvent.Context> ctx) {
            // Client side of a positional volume change for any sound source keyed by block
            // position.
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.setVolume(m.pos, m.volume));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Pause
    // =========================================================================

    public static class S2CRadioPause {
        public final BlockPos pos;
        public final boolean paused;

        public S2CRadioPause(BlockPos pos, boolean paused) { this.pos = pos; this.paused = paused; }

        public static void encode(S2CRadioPause m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.paused);
        }

        public static S2CRadioPause decode(FriendlyByteBuf b) {
            return new S2CRadioPause(b.m_130135_(), b.readBoolean());
        }

        /**
         * Sent only for boombox block actions 2 and 3; the pause state lives on clients only,
         * because that handler does not write it to the block entity.
         */
        public static void handle(S2CRadioPause m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.paused) {
                    RadioAudioManager.pause(m.pos);
                } else {
                    RadioAudioManager.resume(m.pos);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Cassette Record
    // =========================================================================

    public static class C2SCassetteRecord {
        public final BlockPos pos;
        public final String url;
        /**
         * Display name for the cassette; an empty string keeps whatever name the cassette already
         * has.
         */
        public final String name;

        public C2SCassetteRecord(BlockPos pos, String url, String name) {
            this.pos = pos; this.url = url; this.name = name;
        }

        public static void encode(C2SCassetteRecord m, FriendlyByteBuf b) {
            // Position, URL, name; decode reads the two strings back in that order, so swapping
            // url and name here would swap them on arrival.
            b.m_130064_(m.pos); b.m_130070_(m.url); b.m_130070_(m.name);
        }
        public static C2SCassetteRecord decode(FriendlyByteBuf b) {
            return new C2SCassetteRecord(b.m_130135_(), b.m_130277_(), b.m_130277_());
        }
        public static void handle(C2SCassetteRecord m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // Only a cassette recorder block at pos is accepted; otherwise the message is
                // ignored.
                if (!validateRecorder(player, m.pos)) return;

                ServerLevel level = player.m_284548_();

                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof CassetteRecorderBlockEntity crbe) {
                    // Slot 0 of the recorder's inventory is the cassette slot; an empty slot or
                    // any item that is not a cassette makes the message a no-op.
                    var inv = crbe.getInventory();
                    ItemStack cassette = inv.getStackInSlot(0);
                    if (!cassette.m_41619_() && cassette.m_41720_() instanceof CassetteItem) {
                        // The URL is written to the cassette stack even when the name is empty.
                        CassetteItem.setUrl(cassette, m.url);
                        // Renaming happens only for a non-empty name, so recording without a name
                        // leaves an earlier custom name in place.
                        if (!m.name.isEmpty()) {
                            cassette.m_41714_(
                                    Component.m_237113_(m.name)
                                            .m_130938_(s -> s.m_131155_(false)));
                        }
                        crbe.m_6596_();
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Block Play
    // =========================================================================

    public static class C2SBoomboxBlockPlay {
        public final BlockPos pos;
        public final int action; // 1=play, 2=pause, 3=resume, otherwise stop

        public C2SBoomboxBlockPlay(BlockPos pos, int action) { this.pos = pos; this.action = action; }

        public static void encode(C2SBoomboxBlockPlay m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeInt(m.action);
        }

        public static C2SBoomboxBlockPlay decode(FriendlyByteBuf b) {
            return new C2SBoomboxBlockPlay(b.m_130135_(), b.readInt());
        }

        /**
         * Action 1 starts the inserted cassette from the beginning, 2 and 3 pause and resume on
         * clients only, and any other value stops and clears the stored state.
         */
        public static void handle(C2SBoomboxBlockPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateBoombox(player, m.pos)) return;

                ServerLevel level = player.m_284548_();
                BlockEntity be = level.m_7702_(m.pos);

                if (be instanceof BoomboxBlockEntity bbe) {
                    // Play reads the URL from the cassette inside the boombox; with no cassette
                    // URL the handler returns without changing state or sending anything.
                    if (m.action == 1) {
                        String url = bbe.getCassetteUrl();
                        if (url.isEmpty()) return;
                        // A fresh start time means play always restarts the track from zero;
                        // continuing a paused track goes through action 3 instead.
                        long startTime = System.currentTimeMillis();
                        bbe.setPlaying(true);
                        bbe.setStartTime(startTime);
                        bbe.m_6596_();
                        // The boombox block reuses the radio's S2CRadioPlay, so clients play it
                        // through the same positional path as a radio.
                        broadcast(level, m.pos, new S2CRadioPlay(m.pos, url, startTime));
                    } else if (m.action == 2) {
                        // Pause and resume are broadcast only; the block entity's playing flag and
                        // start time stay unchanged, so pausing does not shift the stored start
                        // time.
                        broadcast(level, m.pos, new S2CRadioPause(m.pos, true));
                    } else if (m.action == 3) {
                        broadcast(level, m.pos, new S2CRadioPause(m.pos, false));
                    } else {
                        // Any action other than 1, 2 or 3, including 0 and negative values, stops:
                        // the stored playing flag and start time are cleared and an empty-URL
                        // S2CRadioPlay tells clients to stop.
                        bbe.setPlaying(false);
                        bbe.setStartTime(0L);
                        bbe.m_6596_();
                        broadcast(level, m.pos, new S2CRadioPlay(m.pos, "", 0L));
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Block Volume
    // =========================================================================

    public static class C2SBoomboxBlockVolume {
        public final BlockPos pos;
        public final float volume;

        public C2SBoomboxBlockVolume(BlockPos pos, float volume) { this.pos = pos; this.volume = volume; }

        public static void encode(C2SBoomboxBlockVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static C2SBoomboxBlockVolume decode(FriendlyByteBuf b) {
            return new C2SBoomboxBlockVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SBoomboxBlockVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateBoombox(player, m.pos)) return;

                ServerLevel level = player.m_284548_();
                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof BoomboxBlockEntity bbe) {
                    // Stored on the block entity and then broadcast to chunk-trackers with the
                    // shared positional volume message.
                    bbe.setVolume(m.volume);
                    bbe.m_6596_();
                }
                broadcast(level, m.pos, new S2CRadioVolume(m.pos, m.volume));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Block Seek
    // =========================================================================

    public static class C2SBoomboxBlockSeek {
        public final BlockPos pos;
        public final long timeMs;

        public C2SBoomboxBlockSeek(BlockPos pos, long timeMs) { this.pos = pos; this.timeMs = timeMs; }

        public static void encode(C2SBoomboxBlockSeek m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeLong(m.timeMs);
        }
        public static C2SBoomboxBlockSeek decode(FriendlyByteBuf b) {
            return new C2SBoomboxBlockSeek(b.m_130135_(), b.readLong());
        }
        public static void handle(C2SBoomboxBlockSeek m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateBoombox(player, m.pos)) return;

                ServerLevel level = player.m_284548_();
                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof BoomboxBlockEntity bbe) {
                    // Same start-time shift as C2SRadioSeek: the stored start becomes now minus
                    // the offset, so the block entity's elapsed time equals timeMs after the seek.
                    bbe.setStartTime(System.currentTimeMillis() - m.timeMs);
                    bbe.m_6596_();
                }
                broadcast(level, m.pos, new S2CRadioSeek(m.pos, m.timeMs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Item Volume
    // =========================================================================

    public static class C2SBoomboxItemVolume {
        /**
         * hand is used as an index into InteractionHand.values(), so it follows the enum's
         * declared order.
         */
        public final int hand;
        public final float volume;

        public C2SBoomboxItemVolume(int hand, float volume) { this.hand = hand; this.volume = volume; }

        public static void encode(C2SBoomboxItemVolume m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.writeFloat(m.volume);
        }
        public static C2SBoomboxItemVolume decode(FriendlyByteBuf b) {
            return new C2SBoomboxItemVolume(b.readInt(), b.readFloat());
        }

        public static void handle(C2SBoomboxItemVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                InteractionHand h = InteractionHand.values()[m.hand];
                ItemStack boombox = player.m_21120_(h);
                if (boombox.m_41720_() instanceof BoomboxItem) {
                    // Saved on the stack's tag under boombox_volume, which the item play handler
                    // and onStartTracking read back; both treat 0 or less as full volume.
                    boombox.m_41784_().m_128350_("boombox_volume", m.volume);
                }
                // Keyed by the holder's entity id, because held playback follows the player entity
                // rather than a block position.
                broadcastNearHolder(player, new S2CBoomboxEntityVolume(player.m_19879_(), m.volume));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Item Play
    // =========================================================================

    public static class C2SBoomboxItemPlay {
        public final int hand;
        public final int action; // 1=play, 2=pause, 3=resume, otherwise stop

        public C2SBoomboxItemPlay(int hand, int action) { this.hand = hand; this.action = action; }

        public static void encode(C2SBoomboxItemPlay m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.writeInt(m.action);
        }
        public static C2SBoomboxItemPlay decode(FriendlyByteBuf b) {
            return new C2SBoomboxItemPlay(b.readInt(), b.readInt());
        }

        /**
         * Item counterpart of the boombox block play message: state lives in the held stack's tag
         * (boombox_playing, boombox_paused, boombox_startTime) and playback follows the holder's
         * entity id, with BOOMBOX_ENTITY_PLAYERS recording who has one playing.
         */
        public static void handle(C2SBoomboxItemPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                InteractionHand h = InteractionHand.values()[m.hand];
                ItemStack boombox = player.m_21120_(h);
                // Every action here requires a boombox in the chosen hand; anything else ends the
                // handler without a message.
                if (!(boombox.m_41720_() instanceof BoomboxItem)) return;

                if (m.action == 1) {
                    // Play
                    stopOtherBoomboxes(player, boombox);
                    // Other boomboxes in the inventory are stopped first, before the URL check, so
                    // a play attempt with no cassette still clears boombox_playing on the other
                    // stacks.
                    String url = getCassetteUrlFromItem(boombox);
                    if (url.isEmpty()) return;
                    long startTime = System.currentTimeMillis();
                    // A missing tag or a stored volume of 0 or less falls back to 1. Example: a
                    // stored 0.4 plays at 0.4; a stack with no tag reads 0 and plays at 1.
                    float vol = boombox.m_41782_() ? boombox.m_41783_().m_128457_("boombox_volume") : 0f;
                    if (vol <= 0f) vol = 1f;

                    // paused is reset so a fresh play never starts paused, and the start time is
                    // stored so onStartTracking can give later viewers the same reference point.
                    boombox.m_41784_().m_128379_("boombox_playing", true);
                    boombox.m_41784_().m_128379_("boombox_paused", false);
                    boombox.m_41784_().m_128356_("boombox_startTime", startTime);

                    // Registering the entity id lets checkBoomboxPlayers notice when no inventory
                    // stack still has boombox_playing, and then tell nearby clients to stop.
                    BOOMBOX_ENTITY_PLAYERS.add(player.m_19879_());

                    broadcastNearHolder(player,
                            new S2CBoomboxEntityPlay(player.m_19879_(), url, startTime, vol));

                } else if (m.action == 2) {
                    // Pause
                    if (!boombox.m_41782_() || !boombox.m_41783_().m_128471_("boombox_playing")) return;
                    // Pause and resume need boombox_playing set; they only flip boombox_paused, so
                    // the stored start time is not adjusted for the time spent paused.
                    boombox.m_41783_().m_128379_("boombox_paused", true);
                    broadcastNearHolder(player,
                            new S2CBoomboxEntityPause(player.m_19879_(), true));

                } else if (m.action == 3) {
                    // Resume
                    if (!boombox.m_41782_() || !boombox.m_41783_().m_128471_("boombox_playing")) return;
                    boombox.m_41783_().m_128379_("boombox_paused", false);
                    broadcastNearHolder(player,
                            new S2CBoomboxEntityPause(player.m_19879_(), false));

                } else {
                    // Stop
                    if (!boombox.m_41782_() || !boombox.m_41783_().m_128471_("boombox_playing")) return;
                    // Stop clears both flags and deregisters the player, so checkBoomboxPlayers
                    // will not send a second stop; the empty URL in the broadcast is the
                    // client-side stop signal.
                    boombox.m_41784_().m_128379_("boombox_playing", false);
                    boombox.m_41784_().m_128379_("boombox_paused", false);
                    BOOMBOX_ENTITY_PLAYERS.remove(player.m_19879_());
                    broadcastNearHolder(player,
                            new S2CBoomboxEntityPlay(player.m_19879_(), "", 0L, 0f));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Compares stacks by reference, so the stack passed in is skipped only when the inventory
     * returns that same object. Flags on the other stacks are cleared without sending any message
     * for them.
     */
    private static void stopOtherBoomboxes(ServerPlayer player, ItemStack current) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack != current
                    && stack.m_41720_() instanceof BoomboxItem
                    && stack.m_41782_()
                    && stack.m_41783_().m_128471_("boombox_playing")) {
                stack.m_41783_().m_128379_("boombox_playing", false);
                stack.m_41783_().m_128379_("boombox_paused", false);
            }
        }
    }

    // =========================================================================
    // S2C Boombox Entity Play
    // =========================================================================

    public static class S2CBoomboxEntityPlay {
        public final int entityId;
        public final String url;
        public final long startTime;
        public final float volume;

        public S2CBoomboxEntityPlay(int entityId, String url, long startTime, float volume) {
            this.entityId = entityId; this.url = url;
            this.startTime = startTime; this.volume = volume;
        }

        public static void encode(S2CBoomboxEntityPlay m, FriendlyByteBuf b) {
            // Entity id, URL, start time, volume; decode reads the four fields back in this exact
            // order.
            b.writeInt(m.entityId); b.m_130070_(m.url);
            b.writeLong(m.startTime); b.writeFloat(m.volume);
        }
        public static S2CBoomboxEntityPlay decode(FriendlyByteBuf b) {
            return new S2CBoomboxEntityPlay(b.readInt(), b.m_130277_(), b.readLong(), b.readFloat());
        }
        /**
         * Empty URL stops the entity's playback; otherwise playback starts for that entity at the
         * given start time and volume. This one message serves play, stop, the lifecycle stop from
         * checkBoomboxPlayers and the catch-up sent by onStartTracking.
         */
        public static void handle(S2CBoomboxEntityPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.url.isEmpty()) RadioAudioManager.stopForEntity(m.entityId);
                else                 RadioAudioManager.playForEntity(m.entityId, m.url, m.startTime, m.volume);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Boombox Entity Volume
    // =========================================================================

    public static class S2CBoomboxEntityVolume {
        public final int entityId;
        public final float volume;

        public S2CBoomboxEntityVolume(int entityId, float volume) {
            this.entityId = entityId; this.volume = volume;
        }

        public static void encode(S2CBoomboxEntityVolume m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.writeFloat(m.volume);
        }
        public static S2CBoomboxEntityVolume decode(FriendlyByteBuf b) {
            return new S2CBoomboxEntityVolume(b.readInt(), b.readFloat());
        }
        /**
         * Client side of a held-boombox volume change, keyed by the holder's entity id.
         */
        public static void handle(S2CBoomboxEntityVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.setEntityVolume(m.entityId, m.volume));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Boombox Entity Pause
    // =========================================================================

    public static class S2CBoomboxEntityPause {
        public final int entityId;
        public final boolean paused;

        public S2CBoomboxEntityPause(int entityId, boolean paused) {
            this.entityId = entityId; this.paused = paused;
        }

        public static void encode(S2CBoomboxEntityPause m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.writeBoolean(m.paused);
        }

        public static S2CBoomboxEntityPause decode(FriendlyByteBuf b) {
            return new S2CBoomboxEntityPause(b.readInt(), b.readBoolean());
        }

        /**
         * Client side of held-boombox pause and resume; the server only sends it when the stack's
         * boombox_playing flag is set.
         */
        public static void handle(S2CBoomboxEntityPause m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.paused) {
                    RadioAudioManager.pauseForEntity(m.entityId);
                } else {
                    RadioAudioManager.resumeForEntity(m.entityId);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Item Seek
    // =========================================================================

    public static class C2SBoomboxItemSeek {
        public final int hand;
        public final long timeMs;

        public C2SBoomboxItemSeek(int hand, long timeMs) { this.hand = hand; this.timeMs = timeMs; }

        public static void encode(C2SBoomboxItemSeek m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.writeLong(m.timeMs);
        }
        public static C2SBoomboxItemSeek decode(FriendlyByteBuf b) {
            return new C2SBoomboxItemSeek(b.readInt(), b.readLong());
        }
        public static void handle(C2SBoomboxItemSeek m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                ItemStack boombox = player.m_21120_(InteractionHand.values()[m.hand]);
                if (boombox.m_41720_() instanceof BoomboxItem) {
                    // The stored start time is shifted the same way as for block seeks, so
                    // onStartTracking gives late trackers the seeked position.
                    boombox.m_41784_().m_128356_("boombox_startTime", System.currentTimeMillis() - m.timeMs);
                }
                // The seek is broadcast keyed by entity id even when the held item turned out not
                // to be a boombox.
                broadcastNearHolder(player, new S2CBoomboxEntitySeek(player.m_19879_(), m.timeMs));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Boombox Entity Seek
    // =========================================================================

    public static class S2CBoomboxEntitySeek {
        public final int entityId;
        public final long timeMs;

        public S2CBoomboxEntitySeek(int entityId, long timeMs) {
            this.entityId = entityId; this.timeMs = timeMs;
        }

        public static void encode(S2CBoomboxEntitySeek m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.writeLong(m.timeMs);
        }
        public static S2CBoomboxEntitySeek decode(FriendlyByteBuf b) {
            return new S2CBoomboxEntitySeek(b.readInt(), b.readLong());
        }
        public static void handle(S2CBoomboxEntitySeek m, Supplier<NetworkEvent.Context> ctx) {
            // Client side of a held-boombox seek, addressed by the holder's entity id.
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.seekEntity(m.entityId, m.timeMs));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Boombox Repeat
    // =========================================================================

    public static class C2SBoomboxRepeat {
        /**
         * blockMode decides whether pos or hand is meaningful; the unused field is still written
         * and read, so every message carries both.
         */
        public final boolean blockMode;
        public final BlockPos pos;
        public final int hand;
        public final boolean repeat;

        public C2SBoomboxRepeat(boolean blockMode, BlockPos pos, int hand, boolean repeat) {
            this.blockMode = blockMode; this.pos = pos; this.hand = hand; this.repeat = repeat;
        }

        public static void encode(C2SBoomboxRepeat m, FriendlyByteBuf b) {
            b.writeBoolean(m.blockMode); b.m_130064_(m.pos);
            b.writeInt(m.hand); b.writeBoolean(m.repeat);
        }
        public static C2SBoomboxRepeat decode(FriendlyByteBuf b) {
            return new C2SBoomboxRepeat(b.readBoolean(), b.m_130135_(), b.readInt(), b.readBoolean());
        }
        public static void handle(C2SBoomboxRepeat m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                if (m.blockMode) {
                    // The block branch uses the boombox block guard; the item branch below checks
                    // only the held stack's item type.
                    if (!validateBoombox(player, m.pos)) return;
                    ServerLevel level = player.m_284548_();
                    BlockEntity be = level.m_7702_(m.pos);
                    if (be instanceof BoomboxBlockEntity bbe) {
                        bbe.setRepeat(m.repeat);
                        bbe.m_6596_();
                    }
                    // The block echo carries 0 as the entity id, since the client reads the
                    // position when blockMode is true.
                    broadcast(level, m.pos, new S2CBoomboxRepeat(true, m.pos, 0, m.repeat));
                } else {
                    InteractionHand h = InteractionHand.values()[m.hand];
                    ItemStack boombox = player.m_21120_(h);
                    if (boombox.m_41720_() instanceof BoomboxItem) {
                        // Stored on the stack so onStartTracking can resend the repeat state to
                        // players who start tracking the holder later.
                        boombox.m_41784_().m_128379_("boombox_repeat", m.repeat);
                    }
                    // The item echo fills the unused position with a constant and puts the
                    // holder's entity id in the slot the block branch set to 0; S2CBoomboxRepeat
                    // reads whichever field blockMode selects.
                    broadcastNearHolder(player,
                            new S2CBoomboxRepeat(false, BlockPos.f_121853_, player.m_19879_(), m.repeat));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Boombox Repeat
    // =========================================================================

    public static class S2CBoomboxRepeat {
        public final boolean blockMode;
        public final BlockPos pos;
        public final int entityId;
        public final boolean repeat;

        public S2CBoomboxRepeat(boolean blockMode, BlockPos pos, int entityId, boolean repeat) {
            this.blockMode = blockMode; this.pos = pos; this.entityId = entityId; this.repeat = repeat;
        }

        public static void encode(S2CBoomboxRepeat m, FriendlyByteBuf b) {
            // Field order mirrors C2SBoomboxRepeat except that the int is an entity id here rather
            // than a hand index.
            b.writeBoolean(m.blockMode); b.m_130064_(m.pos);
            b.writeInt(m.entityId); b.writeBoolean(m.repeat);
        }
        public static S2CBoomboxRepeat decode(FriendlyByteBuf b) {
            return new S2CBoomboxRepeat(b.readBoolean(), b.m_130135_(), b.readInt(), b.readBoolean());
        }
        /**
         * Block mode sets repeat by position, item mode by entity id; the other field is ignored.
         */
        public static void handle(S2CBoomboxRepeat m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.blockMode) {
                    RadioAudioManager.setRepeat(m.pos, m.repeat);
                } else {
                    RadioAudioManager.setEntityRepeat(m.entityId, m.repeat);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Audio Upload
    // =========================================================================

    public static class C2SAudioUpload {
        /**
         * fileId groups the chunks of one upload; chunkIndex counts from 0 and totalChunks is
         * fixed for the whole upload.
         */
        public final String fileId;
        public final String fileName;
        public final int chunkIndex;
        public final int totalChunks;
        public final byte[] data;

        public C2SAudioUpload(String fileId, String fileName, int chunkIndex, int totalChunks, byte[] data) {
            this.fileId = fileId; this.fileName = fileName;
            this.chunkIndex = chunkIndex; this.totalChunks = totalChunks; this.data = data;
        }

        public static void encode(C2SAudioUpload m, FriendlyByteBuf b) {
            b.m_130070_(m.fileId); b.m_130070_(m.fileName);
            b.writeInt(m.chunkIndex); b.writeInt(m.totalChunks);
            // The byte array is written last; decode reads strings, then the two ints, then the
            // bytes, matching this order.
            b.m_130087_(m.data);
        }
        public static C2SAudioUpload decode(FriendlyByteBuf b) {
            return new C2SAudioUpload(
                    b.m_130277_(), b.m_130277_(),
                    b.readInt(), b.readInt(), b.m_130052_()
            );
        }
        /**
         * Chunk 0 opens a session in AudioFileStorage, each chunk is then handed to receiveChunk,
         * and when it reports completion the file is finalized under the world folder and the
         * sender is told the outcome in chat.
         */
        public static void handle(C2SAudioUpload m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;

                // Only chunk 0 opens the session, so the sending client must send index 0 before
                // the other chunks of a file.
                if (m.chunkIndex == 0) {
                    AudioFileStorage.startUpload(m.fileId, m.fileName, m.totalChunks);
                }

                boolean complete = AudioFileStorage.receiveChunk(m.fileId, m.chunkIndex, m.data);

                if (complete) {
                    ServerLevel level = player.m_284548_();
                    // The target folder is the server's world path for the LevelResource constant
                    // passed here; finalizeUpload stores the file relative to it.
                    var worldDir = level.m_7654_()
                            .m_129843_(LevelResource.f_78182_);
                    String ref = AudioFileStorage.finalizeUpload(m.fileId, worldDir);
                    // A null reference from finalizeUpload is the only failure signal; the sender
                    // is told either way and no other player is informed.
                    if (ref != null) {
                        player.m_213846_(Component.m_237113_(
                                "§a[TorneZo] File uploaded: " + m.fileName));
                    } else {
                        player.m_213846_(Component.m_237113_(
                                "§c[TorneZo] Upload failed!"));
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Audio File Request
    // =========================================================================

    public static class C2SAudioFileRequest {
        public final String storedName;

        public C2SAudioFileRequest(String storedName) { this.storedName = storedName; }

        public static void encode(C2SAudioFileRequest m, FriendlyByteBuf b) {
            b.m_130070_(m.storedName);
        }
        public static C2SAudioFileRequest decode(FriendlyByteBuf b) {
            return new C2SAudioFileRequest(b.m_130277_());
        }

        public static void handle(C2SAudioFileRequest m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                var worldDir = player.m_284548_()
                        .m_7654_().m_129843_(LevelResource.f_78182_);
                // A null result ends the request without any reply, so the requesting client
                // receives no chunks for that name.
                byte[] fileData = AudioFileStorage.readServerFile(m.storedName, worldDir);
                if (fileData == null) return;

                // Send the file back in chunks of 30000 bytes
                int totalChunks = (int) Math.ceil(fileData.length / 30000.0);
                // Example: a 70,000-byte file gives ceil(70000 / 30000.0) = 3 chunks of 30,000,
                // 30,000 and 10,000 bytes; an empty file gives 0 chunks, so nothing is sent back.
                for (int i = 0; i < totalChunks; i++) {
                    int offset = i * 30000;
                    // The last chunk is shorter whenever the file length is not a multiple of
                    // 30,000; every other chunk is full.
                    int len = Math.min(30000, fileData.length - offset);
                    byte[] chunk = new byte[len];
                    System.arraycopy(fileData, offset, chunk, 0, len);
                    // All chunks go to the requesting player only, sent in index order within this
                    // one queued task.
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new S2CAudioFileResponse(m.storedName, i, totalChunks, chunk));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Audio File Response
    // =========================================================================

    public static class S2CAudioFileResponse {
        public final String storedName;
        public final int chunkIndex;
        public final int totalChunks;
        public final byte[] data;

        public S2CAudioFileResponse(String storedName, int chunkIndex, int totalChunks, byte[] data) {
            this.storedName = storedName; this.chunkIndex = chunkIndex;
            this.totalChunks = totalChunks; this.data = data;
        }

        public static void encode(S2CAudioFileResponse m, FriendlyByteBuf b) {
            b.m_130070_(m.storedName); b.writeInt(m.chunkIndex);
            // Name, index, total, then bytes; decode reads them back in this order.
            b.writeInt(m.totalChunks); b.m_130087_(m.data);
        }
        public static S2CAudioFileResponse decode(FriendlyByteBuf b) {
            return new S2CAudioFileResponse(
                    b.m_130277_(), b.readInt(), b.readInt(), b.m_130052_()
            );
        }

        /**
         * Client-side reassembly state keyed by stored file name, so chunks for the same name
         * share one session until it completes and is removed.
         */
        private static final Map<String, AudioFileStorage.UploadSession> downloadSessions = new ConcurrentHashMap<>();

        public static void handle(S2CAudioFileResponse m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // The session is created by whichever chunk of this file arrives first and sized
                // from that chunk's totalChunks; the first constructor argument is left as an
                // empty string here.
                downloadSessions.computeIfAbsent(m.storedName,
                        k -> new AudioFileStorage.UploadSession("", m.storedName, m.totalChunks));
                var session = downloadSessions.get(m.storedName);
                // addChunk reports completion; until it does, the session stays in the map and
                // collects further chunks.
                boolean complete = session.addChunk(m.chunkIndex, m.data);
                if (complete) {
                    // The session is removed before the assembled bytes go to AudioFileStorage, so
                    // a later request for the same name starts a new session.
                    downloadSessions.remove(m.storedName);
                    AudioFileStorage.onFileReceived(m.storedName, session.assemble());
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Dynamic Mode
    // =========================================================================

    public static class C2SDynamicMode {
        public final BlockPos pos;
        public final int mode;

        public C2SDynamicMode(BlockPos pos, int mode) { this.pos = pos; this.mode = mode; }

        public static void encode(C2SDynamicMode m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeInt(m.mode);
        }
        public static C2SDynamicMode decode(FriendlyByteBuf b) {
            return new C2SDynamicMode(b.m_130135_(), b.readInt());
        }
        public static void handle(C2SDynamicMode m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateDynamic(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RedstoneDynamicBlockEntity rdbe) {
                    // The mode is passed through as an int and, unlike volume, nothing is
                    // broadcast here.
                    rdbe.setMode(m.mode);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Dynamic Volume
    // =========================================================================

    public static class C2SDynamicVolume {
        public final BlockPos pos;
        public final float volume;

        public C2SDynamicVolume(BlockPos pos, float volume) { this.pos = pos; this.volume = volume; }

        public static void encode(C2SDynamicVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static C2SDynamicVolume decode(FriendlyByteBuf b) {
            return new C2SDynamicVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SDynamicVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateDynamic(player, m.pos)) return;
                ServerLevel level = player.m_284548_();
                BlockEntity be = level.m_7702_(m.pos);
                if (be instanceof RedstoneDynamicBlockEntity rdbe) {
                    // Stored on the dynamic block entity, then echoed with the shared positional
                    // volume message so clients adjust it like a radio.
                    rdbe.setVolume(m.volume);
                    rdbe.m_6596_();
                }
                broadcast(level, m.pos, new S2CRadioVolume(m.pos, m.volume));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Track End Report
    // =========================================================================

    public static class C2STrackEndReport {
        public final BlockPos pos;
        /** The song's original startTime. */
        public final long startTime;

        public C2STrackEndReport(BlockPos pos, long startTime) {
            this.pos = pos; this.startTime = startTime;
        }

        public static void encode(C2STrackEndReport m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeLong(m.startTime);
        }
        public static C2STrackEndReport decode(FriendlyByteBuf b) {
            return new C2STrackEndReport(b.m_130135_(), b.readLong());
        }
        public static void handle(C2STrackEndReport m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateDynamic(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RedstoneDynamicBlockEntity rdbe) {
                    // Forwards the reported start time unchanged; only the block entity decides
                    // what the report means for its playback.
                    rdbe.onClientTrackEnd(m.startTime);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Dynamic Init
    //
    // Carries the per-instance config for a dynamic music block to the client.
    // =========================================================================

    public static class S2CDynamicInit {
        public final BlockPos pos;
        public final float distanceMultiplier;
        /**
         * Forwarded with the other config values to RadioAudioManager.configureDynamic on the
         * client.
         */
        public final boolean reportTrackEnd;
        public final long startTime;

        public S2CDynamicInit(BlockPos pos, float distanceMultiplier,
                              boolean reportTrackEnd, long startTime) {
            this.pos = pos; this.distanceMultiplier = distanceMultiplier;
            this.reportTrackEnd = reportTrackEnd; this.startTime = startTime;
        }

        public static void encode(S2CDynamicInit m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.distanceMultiplier);
            b.writeBoolean(m.reportTrackEnd); b.writeLong(m.startTime);
        }
        public static S2CDynamicInit decode(FriendlyByteBuf b) {
            return new S2CDynamicInit(b.m_130135_(), b.readFloat(),
                    b.readBoolean(), b.readLong());
        }
        /**
         * Touches only client audio configuration for the block at pos; no server state changes
         * here.
         */
        public static void handle(S2CDynamicInit m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                RadioAudioManager.configureDynamic(
                        m.pos, m.distanceMultiplier, m.reportTrackEnd, m.startTime));
            ctx.get().setPacketHandled(true);
        }
    }
    // =========================================================================
    // TRANSMITTER PACKETS
    // =========================================================================

    private static boolean validateTransmitter(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        // Guard shared by every transmitter message that targets a block, including the two
        // menu-opening messages.
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof RadioTransmitterBlock;
    }

    private static boolean validateReceiver(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        // Guard for block receiver frequency and volume changes.
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof RadioReceiverBlock;
    }

    private static boolean validateSmartTower(ServerPlayer player, BlockPos pos) {
        if (player == null) return false;
        // Guard for tower frequency and range changes; only smart towers accept them.
        return player.m_284548_().m_8055_(pos).m_60734_() instanceof SmartRadioTowerBlock;
    }

    // ── C2S Transmitter Play ──────────────────────────────────────────────────
    public static class C2STransmitterPlay {
        public final BlockPos pos;
        public final boolean play; // true=start playing, false=stop
        public C2STransmitterPlay(BlockPos pos, boolean play) { this.pos=pos; this.play=play; }
        public static void encode(C2STransmitterPlay m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.play);
        }
        public static C2STransmitterPlay decode(FriendlyByteBuf b) {
            return new C2STransmitterPlay(b.m_130135_(), b.readBoolean());
        }
        /**
         * All transmitter state changes are delegated to the block entity, and none of these
         * transmitter handlers sends a message back itself.
         */
        public static void handle(C2STransmitterPlay m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioTransmitterBlockEntity tx) {
                    // true calls startPlaying and false calls stopPlaying; there is no toggle, so
                    // the client must send the state it wants.
                    if (m.play) tx.startPlaying();
                    else tx.stopPlaying();
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Freq ──────────────────────────────────────────────────
    public static class C2STransmitterFreq {
        public final BlockPos pos;
        public final float freq;
        public C2STransmitterFreq(BlockPos pos, float freq) { this.pos=pos; this.freq=freq; }
        public static void encode(C2STransmitterFreq m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.freq);
        }
        public static C2STransmitterFreq decode(FriendlyByteBuf b) {
            return new C2STransmitterFreq(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2STransmitterFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // The frequency is passed to the block entity as sent.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.setFrequency(m.freq);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Volume ────────────────────────────────────────────────
    public static class C2STransmitterVolume {
        public final BlockPos pos;
        public final float volume;
        public C2STransmitterVolume(BlockPos pos, float volume) { this.pos=pos; this.volume=volume; }
        public static void encode(C2STransmitterVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static C2STransmitterVolume decode(FriendlyByteBuf b) {
            return new C2STransmitterVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2STransmitterVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // The transmitter volume goes only to the block entity here.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.setVolume(m.volume);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Silence ───────────────────────────────────────────────
    public static class C2STransmitterSilence {
        public final BlockPos pos;
        public final boolean silenced;
        public C2STransmitterSilence(BlockPos pos, boolean silenced) { this.pos=pos; this.silenced=silenced; }
        public static void encode(C2STransmitterSilence m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.silenced);
        }
        public static C2STransmitterSilence decode(FriendlyByteBuf b) {
            return new C2STransmitterSilence(b.m_130135_(), b.readBoolean());
        }
        public static void handle(C2STransmitterSilence m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // silenced is read by tickRadioReceivers through the transmitter info: a silenced
                // transmitter still counts as received by block receivers, loudspeakers and
                // stations but sends them an empty URL.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.setSilenced(m.silenced);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Repeat ────────────────────────────────────────────────
    public static class C2STransmitterRepeat {
        public final BlockPos pos;
        public final boolean repeat;
        public C2STransmitterRepeat(BlockPos pos, boolean repeat) { this.pos=pos; this.repeat=repeat; }
        public static void encode(C2STransmitterRepeat m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.repeat);
        }
        public static C2STransmitterRepeat decode(FriendlyByteBuf b) {
            return new C2STransmitterRepeat(b.m_130135_(), b.readBoolean());
        }
        public static void handle(C2STransmitterRepeat m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // Repeat is stored on the transmitter block entity; receivers always have repeat
                // forced off on the client, so repeating is left to the transmitter.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.setRepeat(m.repeat);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Seek ──────────────────────────────────────────────────
    public static class C2STransmitterSeek {
        public final BlockPos pos;
        public final long seekMs;
        public C2STransmitterSeek(BlockPos pos, long seekMs) { this.pos=pos; this.seekMs=seekMs; }
        public static void encode(C2STransmitterSeek m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeLong(m.seekMs);
        }
        public static C2STransmitterSeek decode(FriendlyByteBuf b) {
            return new C2STransmitterSeek(b.m_130135_(), b.readLong());
        }
        public static void handle(C2STransmitterSeek m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // seekMs is handed to seekTo unchanged.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.seekTo(m.seekMs);
            });
            ctx.get().setPacketHandled(true);
        }
    }


    // ── C2S Transmitter Skip ──────────────────────────────────────────────────
    public static class C2STransmitterSkip {
        public final BlockPos pos;
        public final boolean forward;
        public C2STransmitterSkip(BlockPos pos, boolean forward) { this.pos=pos; this.forward=forward; }
        public static void encode(C2STransmitterSkip m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.forward);
        }
        public static C2STransmitterSkip decode(FriendlyByteBuf b) {
            return new C2STransmitterSkip(b.m_130135_(), b.readBoolean());
        }
        public static void handle(C2STransmitterSkip m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioTransmitterBlockEntity tx) {
                    // forward advances to the next track, otherwise the previous one is selected.
                    if (m.forward) tx.advanceTrack(); else tx.previousTrack();
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Open Playlist ──────────────────────────────────────────────────────
    // Opens the playlist menu for a transmitter.
    public static class C2SOpenPlaylist {
        public final BlockPos pos;
        public C2SOpenPlaylist(BlockPos pos) { this.pos = pos; }
        public static void encode(C2SOpenPlaylist m, FriendlyByteBuf b) { b.m_130064_(m.pos); }
        public static C2SOpenPlaylist decode(FriendlyByteBuf b) { return new C2SOpenPlaylist(b.m_130135_()); }
        public static void handle(C2SOpenPlaylist m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioTransmitterBlockEntity tx) {
                    // Opens the playlist menu on the server; the extra-data lambda writes the
                    // position, current track index and playing flag, which the client-side menu
                    // must read in that same order.
                    net.minecraftforge.network.NetworkHooks.openScreen(player,
                            new net.minecraft.world.MenuProvider() {
                                @Override public net.minecraft.network.chat.Component m_5446_() {
                                    // Both menus use the transmitter block's translation key as
                                    // their title.
                                    return net.minecraft.network.chat.Component.m_237115_("block.glaidens_radio_mod.radio_transmitter");
                                }
                                @Override public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(
                                        int id, net.minecraft.world.entity.player.Inventory inv,
                                        net.minecraft.world.entity.player.Player p) {
                                    // The server-side menu gets the transmitter block entity
                                    // directly.
                                    return new tornezo.screen.TransmitterPlaylistMenu(id, inv, tx);
                                }
                            },
                            buf -> { buf.m_130064_(m.pos); buf.writeInt(tx.getCurrentIndex()); buf.writeBoolean(tx.isPlaying()); });
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Open Transmitter ──────────────────────────────────────────────────
    // Opens the transmitter menu for a transmitter.
    public static class C2SOpenTransmitter {
        public final BlockPos pos;
        public C2SOpenTransmitter(BlockPos pos) { this.pos = pos; }

        public static void encode(C2SOpenTransmitter m, FriendlyByteBuf b) {
            b.m_130064_(m.pos);
        }
        public static C2SOpenTransmitter decode(FriendlyByteBuf b) {
            return new C2SOpenTransmitter(b.m_130135_());
        }

        public static void handle(C2SOpenTransmitter m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioTransmitterBlockEntity tx) {
                    // Same opening path as the playlist message, but the extra data is produced by
                    // RadioTransmitterMenu.writeOpenData, so that class owns both sides of its
                    // format.
                    net.minecraftforge.network.NetworkHooks.openScreen(player,
                            new net.minecraft.world.MenuProvider() {
                                @Override
                                public net.minecraft.network.chat.Component m_5446_() {
                                    return net.minecraft.network.chat.Component.m_237115_(
                                            "block.glaidens_radio_mod.radio_transmitter");
                                }
                                @Override
                                public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(
                                        int id, net.minecraft.world.entity.player.Inventory inv,
                                        net.minecraft.world.entity.player.Player p) {
                                    return new RadioTransmitterMenu(id, inv, tx);
                                }
                            },
                            buf -> RadioTransmitterMenu.writeOpenData(buf, tx)
                    );
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Transmitter Track End ─────────────────────────────────────────────
    // Sent by the client when a track finishes.
    public static class C2STransmitterTrackEnd {
        public final BlockPos pos;
        public C2STransmitterTrackEnd(BlockPos pos) { this.pos = pos; }
        public static void encode(C2STransmitterTrackEnd m, FriendlyByteBuf b) { b.m_130064_(m.pos); }
        public static C2STransmitterTrackEnd decode(FriendlyByteBuf b) {
            return new C2STransmitterTrackEnd(b.m_130135_());
        }
        public static void handle(C2STransmitterTrackEnd m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateTransmitter(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // Every client that plays this transmitter through a receiver registers a callback
                // that sends this message, so onTrackEnd may be called several times for one song.
                if (be instanceof RadioTransmitterBlockEntity tx) tx.onTrackEnd();
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Receiver Freq ─────────────────────────────────────────────────────
    public static class C2SReceiverFreq {
        public final BlockPos pos;
        public final float freq;
        public C2SReceiverFreq(BlockPos pos, float freq) { this.pos=pos; this.freq=freq; }
        public static void encode(C2SReceiverFreq m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.freq);
        }
        public static C2SReceiverFreq decode(FriendlyByteBuf b) {
            return new C2SReceiverFreq(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SReceiverFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateReceiver(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioReceiverBlockEntity rx) {
                    // The frequency is stored first, then every nearby player hears a short tune
                    // burst at the receiver.
                    rx.setFrequency(m.freq);
                    // Notify nearby players of the tune burst
                    for (ServerPlayer sp : player.m_284548_().m_6907_()) {
                        // Players are filtered against 64*64 = 4096; entityId -1 makes
                        // S2CTuneBurst play the burst at the block position, with volume 0.5 for
                        // 300 ms.
                        if (sp.m_20275_(m.pos.m_123341_(), m.pos.m_123342_(), m.pos.m_123343_()) < 64*64) {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CTuneBurst(m.pos, -1, 0.5f, 300));
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Receiver Volume ───────────────────────────────────────────────────
    public static class C2SReceiverVolume {
        public final BlockPos pos;
        public final float volume;
        public C2SReceiverVolume(BlockPos pos, float volume) { this.pos=pos; this.volume=volume; }
        public static void encode(C2SReceiverVolume m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.volume);
        }
        public static C2SReceiverVolume decode(FriendlyByteBuf b) {
            return new C2SReceiverVolume(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SReceiverVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateReceiver(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // Only stored; tickRadioReceivers reads this volume from the block entity whenever
                // it next sends a signal or noise update for the receiver.
                if (be instanceof RadioReceiverBlockEntity rx) rx.setVolume(m.volume);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Tower Freq ────────────────────────────────────────────────────────
    public static class C2STowerFreq {
        public final BlockPos pos;
        public final float freq;
        public C2STowerFreq(BlockPos pos, float freq) { this.pos=pos; this.freq=freq; }
        public static void encode(C2STowerFreq m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.freq);
        }
        public static C2STowerFreq decode(FriendlyByteBuf b) {
            return new C2STowerFreq(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2STowerFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateSmartTower(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // The tower frequency goes only to the smart tower block entity.
                if (be instanceof SmartRadioTowerBlockEntity tower) tower.setFrequency(m.freq);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Tower Range ───────────────────────────────────────────────────────
    public static class C2STowerRange {
        public final BlockPos pos;
        public final int radius;
        public C2STowerRange(BlockPos pos, int radius) { this.pos=pos; this.radius=radius; }
        public static void encode(C2STowerRange m, FriendlyByteBuf b) {
            // radius uses a different buffer write from the plain int fields elsewhere; decode
            // uses the matching read, so both must change together.
            b.m_130064_(m.pos); b.m_130130_(m.radius);
        }
        public static C2STowerRange decode(FriendlyByteBuf b) {
            return new C2STowerRange(b.m_130135_(), b.m_130242_());
        }
        public static void handle(C2STowerRange m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (!validateSmartTower(player, m.pos)) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                // The radius value is stored as sent.
                if (be instanceof SmartRadioTowerBlockEntity tower) tower.setRadius(m.radius);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C Radio Signal ──────────────────────────────────────────────────────
    public static class S2CRadioSignal {
        public final BlockPos receiverPos;
        public final String   url;
        public final long     startTime;
        public final float    volume;
        /** Transmitter that originated this signal — needed by the client to report track end. */
        public final BlockPos transmitterPos;

        public S2CRadioSignal(BlockPos receiverPos, String url, long startTime, float volume, BlockPos transmitterPos) {
            this.receiverPos = receiverPos; this.url = url;
            this.startTime = startTime; this.volume = volume;
            this.transmitterPos = transmitterPos;
        }

        public static void encode(S2CRadioSignal m, FriendlyByteBuf b) {
            b.m_130064_(m.receiverPos); b.m_130070_(m.url);
            b.writeLong(m.startTime); b.writeFloat(m.volume);
            // The transmitter position is written last, after the volume; decode reads two
            // positions, the first for the receiver and the last for the transmitter.
            b.m_130064_(m.transmitterPos);
        }
        public static S2CRadioSignal decode(FriendlyByteBuf b) {
            return new S2CRadioSignal(
                    b.m_130135_(), b.m_130277_(), b.readLong(), b.readFloat(), b.m_130135_());
        }
        /**
         * An empty URL does nothing here; stopping goes through S2CRadioSignalStop.
         */
        public static void handle(S2CRadioSignal m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (!m.url.isEmpty()) {
                    RadioAudioManager.play(m.receiverPos, m.url, m.startTime);
                    // Volume is set right after play, and repeat is forced off; the track-end
                    // callback below sends C2STransmitterTrackEnd, so what follows a song is
                    // decided on the server.
                    RadioAudioManager.setVolume(m.receiverPos, m.volume);
                    RadioAudioManager.setRepeat(m.receiverPos, false);

                    // Report track end back to the server for the transmitter.
                    RadioAudioManager.setOnTrackEnd(m.receiverPos, () ->
                            RadioNetwork.CHANNEL.sendToServer(new C2STransmitterTrackEnd(m.transmitterPos)));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C Radio Signal Stop ─────────────────────────────────────────────────
    public static class S2CRadioSignalStop {
        public final BlockPos receiverPos;
        public S2CRadioSignalStop(BlockPos receiverPos) { this.receiverPos = receiverPos; }

        public static void encode(S2CRadioSignalStop m, FriendlyByteBuf b) {
            b.m_130064_(m.receiverPos);
        }
        public static S2CRadioSignalStop decode(FriendlyByteBuf b) {
            return new S2CRadioSignalStop(b.m_130135_());
        }
        /**
         * Stops the audio at the receiver and clears the station and track info set by
         * S2CRadioInfo, so the info does not outlive the audio.
         */
        public static void handle(S2CRadioSignalStop m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                RadioAudioManager.stop(m.receiverPos);
                RadioAudioManager.clearRadioInfo(m.receiverPos);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // PLAYER RECEIVER PACKETS
    // =========================================================================

    // ── S2C Player Radio Signal ───────────────────────────────────────────────
    // Sent to players near the one carrying the inventory receiver.
    public static class S2CPlayerRadioSignal {
        public final int    entityId;
        public final String url;
        public final long   startTime;
        public final float  volume;
        /** Transmitter that is broadcasting — sent so client can report track-end back. */
        public final BlockPos transmitterPos;
        /** true = High-Quality Radio Receiver → modern audio; false = standard → old-radio effect. */
        public final boolean highQuality;

        public S2CPlayerRadioSignal(int entityId, String url, long startTime, float volume, BlockPos transmitterPos, boolean highQuality) {
            this.entityId       = entityId;
            this.url            = url;
            this.startTime      = startTime;
            this.volume         = volume;
            this.transmitterPos = transmitterPos;
            this.highQuality    = highQuality;
        }
        public static void encode(S2CPlayerRadioSignal m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.m_130070_(m.url);
            b.writeLong(m.startTime); b.writeFloat(m.volume);
            b.m_130064_(m.transmitterPos);
            // The quality flag comes last; decode reads it after the transmitter position.
            b.writeBoolean(m.highQuality);
        }
        public static S2CPlayerRadioSignal decode(FriendlyByteBuf b) {
            return new S2CPlayerRadioSignal(
                    b.readInt(), b.m_130277_(), b.readLong(), b.readFloat(), b.m_130135_(),
                    b.readBoolean());
        }
        /**
         * playRadioForEntity takes the raw entity id while the setters below use
         * RadioAudioManager.radioKey(entityId); held-boombox messages use the raw id throughout.
         */
        public static void handle(S2CPlayerRadioSignal m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                RadioAudioManager.playRadioForEntity(m.entityId, m.url, m.startTime, m.volume);

                // Old-radio effect for standard receiver; disabled for High-Quality.
                int key = RadioAudioManager.radioKey(m.entityId);
                // A standard receiver gets the old-radio effect and a high-quality one does not,
                // the inverse of the flag sent.
                RadioAudioManager.setEntityOldRadioEffect(key, !m.highQuality);
                // Repeat is forced off, and the track-end callback reports to the transmitter at
                // transmitterPos, as block receivers do.
                RadioAudioManager.setEntityRepeat(key, false);

                RadioAudioManager.setEntityOnTrackEnd(key, () ->
                        RadioNetwork.CHANNEL.sendToServer(new C2STransmitterTrackEnd(m.transmitterPos)));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C Player Radio Signal Stop ──────────────────────────────────────────
    public static class S2CPlayerRadioSignalStop {
        public final int entityId;
        public S2CPlayerRadioSignalStop(int entityId) { this.entityId = entityId; }

        public static void encode(S2CPlayerRadioSignalStop m, FriendlyByteBuf b) {
            b.writeInt(m.entityId);
        }
        public static S2CPlayerRadioSignalStop decode(FriendlyByteBuf b) {
            return new S2CPlayerRadioSignalStop(b.readInt());
        }
        public static void handle(S2CPlayerRadioSignalStop m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // stopForEntity gets the radio key, but the info is cleared by raw entity id,
                // matching how S2CPlayerRadioInfo stores it.
                int key = RadioAudioManager.radioKey(m.entityId);
                RadioAudioManager.stopForEntity(key);
                RadioAudioManager.clearEntityRadioInfo(m.entityId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Player Receiver Freq ──────────────────────────────────────────────
    public static class C2SPlayerReceiverFreq {
        public final float freq;
        public C2SPlayerReceiverFreq(float freq) { this.freq = freq; }

        public static void encode(C2SPlayerReceiverFreq m, FriendlyByteBuf b) {
            b.writeFloat(m.freq);
        }
        public static C2SPlayerReceiverFreq decode(FriendlyByteBuf b) {
            return new C2SPlayerReceiverFreq(b.readFloat());
        }
        public static void handle(C2SPlayerReceiverFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // The frequency manager is updated first, then the value is saved on the receiver
                // item so it survives switching the receiver off and on.
                RadioFrequencyManager.get().updatePlayerReceiverFrequency(player.m_19879_(), m.freq);
                saveReceiverNbt(player, "freq", m.freq);
                // The burst goes only to the sender; its entity id is 0 or more, so S2CTuneBurst
                // takes the entity branch and the constant position is unused.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new S2CTuneBurst(BlockPos.f_121853_, player.m_19879_(), 0.5f, 300));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Player Receiver Volume ────────────────────────────────────────────
    public static class C2SPlayerReceiverVolume {
        public final float volume;
        public C2SPlayerReceiverVolume(float volume) { this.volume = volume; }

        public static void encode(C2SPlayerReceiverVolume m, FriendlyByteBuf b) {
            b.writeFloat(m.volume);
        }
        public static C2SPlayerReceiverVolume decode(FriendlyByteBuf b) {
            return new C2SPlayerReceiverVolume(b.readFloat());
        }
        public static void handle(C2SPlayerReceiverVolume m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                RadioFrequencyManager mgr = RadioFrequencyManager.get();
                RadioFrequencyManager.PlayerReceiverInfo pr = mgr.getPlayerReceiver(player.m_19879_());
                // With no registered receiver only the item value changes; the new volume reaches
                // clients with the next signal or noise message from tickRadioReceivers.
                if (pr != null) pr.volume = m.volume;
                saveReceiverNbt(player, "volume", m.volume);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S Player Receiver Toggle ────────────────────────────────────────────
    public static class C2SPlayerReceiverToggle {
        public final boolean on;
        public C2SPlayerReceiverToggle(boolean on) { this.on = on; }

        public static void encode(C2SPlayerReceiverToggle m, FriendlyByteBuf b) {
            b.writeBoolean(m.on);
        }
        public static C2SPlayerReceiverToggle decode(FriendlyByteBuf b) {
            return new C2SPlayerReceiverToggle(b.readBoolean());
        }
        /**
         * Turning on marks one receiver item active and registers the player with the frequency
         * manager; turning off stops nearby audio and the holder's static, unregisters the player
         * and clears all active flags.
         */
        public static void handle(C2SPlayerReceiverToggle m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                RadioFrequencyManager mgr = RadioFrequencyManager.get();
                if (m.on) {
                    // Turning ON — mark this receiver active, clear any others
                    clearActiveReceiverFlag(player);
                    // Search order is main hand, off hand, then the inventory slots; the first
                    // receiver item found becomes the active one.
                    ItemStack receiver = ItemStack.f_41583_;
                    if (player.m_21205_().m_41720_() instanceof RadioReceiverItem) { receiver = player.m_21205_(); }
                    else if (player.m_21206_().m_41720_() instanceof RadioReceiverItem) { receiver = player.m_21206_(); }
                    else {
                        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                            ItemStack stack = player.m_150109_().m_8020_(i);
                            if (stack.m_41720_() instanceof RadioReceiverItem) { receiver = stack; break; }
                        }
                    }
                    // With no receiver item the request ends after the other flags were cleared,
                    // and nothing is registered.
                    if (receiver.m_41619_()) return;
                    receiver.m_41784_().m_128379_("receiver_active", true);
                    // A missing tag or a stored frequency below 88.0 becomes 88.0. Example: a
                    // stored 0 tunes to 88.0; a stored 101.5 stays 101.5.
                    float freq = receiver.m_41782_() ? receiver.m_41783_().m_128457_("receiver_freq") : 88.0f;
                    if (freq < 88.0f) freq = 88.0f;
                    float vol = receiver.m_41782_() ? receiver.m_41783_().m_128457_("receiver_volume") : 1.0f;
                    // A stored volume of 0 or less is treated as full volume, 1.0.
                    if (vol <= 0f) vol = 1.0f;
                    mgr.registerPlayerReceiver(player.m_19879_(), freq);
                    RadioFrequencyManager.PlayerReceiverInfo pr = mgr.getPlayerReceiver(player.m_19879_());
                    // Volume, position and quality are set on the entry after registration; the
                    // player pass of tickRadioReceivers then refreshes position and quality on
                    // each call.
                    if (pr != null) { pr.volume = vol; pr.currentPos = player.m_20183_(); pr.highQuality = isHighQualityReceiver(receiver); }
                } else {
                    // Turning OFF — stop audio and noise, then unregister
                    RadioFrequencyManager.PlayerReceiverInfo pr = mgr.getPlayerReceiver(player.m_19879_());
                    // Nearby players are told to stop only if this receiver had been receiving;
                    // the static-off message goes to the holder alone, since tickRadioReceivers
                    // sends player static only to the holder.
                    if (pr != null && pr.wasReceiving) {
                        broadcastNearHolder(player, new S2CPlayerRadioSignalStop(player.m_19879_()));
                    }
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CPlayerReceiverNoise(player.m_19879_(), false, 0f, 0f, 0f));
                    // Unregistering comes after the messages, so the entry's wasReceiving could be
                    // read above.
                    mgr.unregisterPlayerReceiver(player.m_19879_());
                    clearActiveReceiverFlag(player);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── Player Receiver Helpers ───────────────────────────────────────────────

    /** Find the radio receiver in inventory marked receiver_active=true. */
    private static ItemStack findActiveReceiverItem(ServerPlayer player) {
        // Returns the first stack whose tag has receiver_active set to true, or the empty stack
        // when none has.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof RadioReceiverItem && stack.m_41782_()
                    && stack.m_41783_().m_128471_("receiver_active")) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /** Active receiver first, then main hand → off hand → inventory. */
    private static ItemStack findReceiverItem(ServerPlayer player) {
        // Prefer an already-active receiver
        ItemStack active = findActiveReceiverItem(player);
        if (!active.m_41619_()) return active;
        // Fall back: mainhand/offhand
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof RadioReceiverItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof RadioReceiverItem) return off;
        // The inventory loop runs only after both hand checks failed, and returns the first
        // receiver item of any kind.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof RadioReceiverItem) return stack;
        }
        return ItemStack.f_41583_;
    }

    /** Clear receiver_active from all receivers in inventory. Call before marking a new one active. */
    private static void clearActiveReceiverFlag(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // The test is on key presence rather than value, so a stored false is removed as well.
            if (stack.m_41720_() instanceof RadioReceiverItem && stack.m_41782_()
                    && stack.m_41783_().m_128441_("receiver_active")) {
                stack.m_41783_().m_128473_("receiver_active");
            }
        }
    }

    /**
     * High quality is decided by comparing what m_40614_ returns with the
     * HIGH_QUALITY_RADIO_RECEIVER block; every other receiver item counts as standard.
     */
    private static boolean isHighQualityReceiver(ItemStack stack) {
        return stack.m_41720_() instanceof tornezo.item.RadioReceiverItem bi
                && bi.m_40614_() == ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get();
    }

    /** Persist a float NBT value directly onto the receiver ItemStack. */
    private static void saveReceiverNbt(ServerPlayer player, String key, float value) {
        // findReceiverItem prefers the active receiver, so with several receivers the value lands
        // on the marked one. The key is prefixed: "freq" is stored as receiver_freq and "volume"
        // as receiver_volume, the names the toggle handler reads back.
        ItemStack receiver = findReceiverItem(player);
        if (!receiver.m_41619_()) receiver.m_41784_().m_128350_("receiver_" + key, value);
    }

    // ── S2C Player Receiver Noise ─────────────────────────────────────────────
    public static class S2CPlayerReceiverNoise {
        public final int entityId;
        public final boolean active;
        public final float mixRatio;
        public final float volume;
        public final float signalStrength;

        public S2CPlayerReceiverNoise(int entityId, boolean active, float mixRatio,
                                       float volume, float signalStrength) {
            this.entityId       = entityId;
            this.active         = active;
            this.mixRatio       = mixRatio;
            this.volume         = volume;
            this.signalStrength = signalStrength;
        }

        public static void encode(S2CPlayerReceiverNoise m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.writeBoolean(m.active); b.writeFloat(m.mixRatio);
            b.writeFloat(m.volume); b.writeFloat(m.signalStrength);
        }
        public static S2CPlayerReceiverNoise decode(FriendlyByteBuf b) {
            return new S2CPlayerReceiverNoise(b.readInt(), b.readBoolean(),
                    b.readFloat(), b.readFloat(), b.readFloat());
        }
        /**
         * Noise uses the raw entity id while the signal multiplier uses the radio key; the
         * multiplier is applied only while radio audio is playing for that key, so noise messages
         * before the first signal leave song volume alone.
         */
        public static void handle(S2CPlayerReceiverNoise m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.active) RadioAudioManager.startEntityNoise(m.entityId, m.volume, m.mixRatio);
                else          RadioAudioManager.stopEntityNoise(m.entityId);
                int radioKey = RadioAudioManager.radioKey(m.entityId);
                if (RadioAudioManager.isEntityPlaying(radioKey))
                    RadioAudioManager.setEntitySignalMultiplier(radioKey, m.signalStrength);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Transmitter Sync
    //
    // Broadcast to all chunk-trackers of a transmitter with its current
    // playing state, track and station, and used to update any open menu.
    // =========================================================================

    public static class S2CTransmitterSync {
        public final BlockPos pos;
        public final boolean  playing;
        public final boolean  repeat;
        public final int      currentIndex;
        public final long     startTime;
        public final String   trackName;
        public final String   url;
        public final String   stationName;

        public S2CTransmitterSync(BlockPos pos, boolean playing, boolean repeat,
                                   int currentIndex, long startTime, String trackName,
                                   String url, String stationName) {
            this.pos          = pos;
            this.playing      = playing;
            this.repeat       = repeat;
            this.currentIndex = currentIndex;
            this.startTime    = startTime;
            this.trackName    = trackName;
            this.url          = url;
            this.stationName  = stationName;
        }

        public static void encode(S2CTransmitterSync m, FriendlyByteBuf b) {
            b.m_130064_(m.pos);
            b.writeBoolean(m.playing);
            b.writeBoolean(m.repeat);
            b.writeInt(m.currentIndex);
            b.writeLong(m.startTime);
            b.m_130070_(m.trackName);
            b.m_130070_(m.url);
            b.m_130070_(m.stationName);
        }

        public static S2CTransmitterSync decode(FriendlyByteBuf b) {
            return new S2CTransmitterSync(
                    b.m_130135_(), b.readBoolean(), b.readBoolean(),
                    b.readInt(), b.readLong(), b.m_130277_(),
                    b.m_130277_(), b.m_130277_());
        }

        /**
         * Every chunk-tracker plays the transmitter's current track at the transmitter position
         * but with volume forced to 0, so this copy stays silent; a stopped transmitter or empty
         * URL stops it.
         */
        public static void handle(S2CTransmitterSync m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.playing && !m.url.isEmpty()) {
                    RadioAudioManager.play(m.pos, m.url, m.startTime);
                    RadioAudioManager.setVolume(m.pos, 0f);
                } else {
                    RadioAudioManager.stop(m.pos);
                }
                // Update the open transmitter menu for this block
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
                // Menus are updated only on the local player's open menu and only when its
                // position matches the message.
                if (mc.f_91074_ != null) {
                    net.minecraft.world.inventory.AbstractContainerMenu openMenu = mc.f_91074_.f_36096_;
                    if (openMenu instanceof tornezo.screen.RadioTransmitterMenu menu) {
                        if (menu.getBlockPos().equals(m.pos)) {
                            menu.setPlaying(m.playing);
                            menu.setRepeat(m.repeat);
                            menu.setCurrentIndex(m.currentIndex);
                            menu.setStartTime(m.startTime);
                            menu.setCurrentTrackName(m.trackName);
                            menu.setStationName(m.stationName);
                        }
                    }
                    // Update open playlist menu too
                    if (mc.f_91074_ != null) {
                        // The same open menu is checked again as a playlist menu; only the playing
                        // flag and track index are mirrored there.
                        net.minecraft.world.inventory.AbstractContainerMenu openPlaylist = mc.f_91074_.f_36096_;
                        if (openPlaylist instanceof tornezo.screen.TransmitterPlaylistMenu pmenu) {
                            if (pmenu.getBlockPos().equals(m.pos)) {
                                pmenu.setPlaying(m.playing);
                                pmenu.setCurrentIndex(m.currentIndex);
                            }
                        }
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Convenience: send S2CTransmitterSync to all chunk-trackers of a transmitter BE. */
    public static void broadcastTransmitterSync(
            tornezo.block.RadioTransmitterBlockEntity tx) {
        // Returns when there is no level or when f_46443_ is set; only levels that pass these
        // checks reach the ServerLevel cast below.
        if (tx.m_58904_() == null || tx.m_58904_().f_46443_) return;
        net.minecraft.server.level.ServerLevel level =
                (net.minecraft.server.level.ServerLevel) tx.m_58904_();
        BlockPos pos = tx.m_58899_();
        // Extract current track name from inventory
        net.minecraft.world.item.ItemStack current = tx.getInventory()
                .getStackInSlot(tx.getCurrentIndex());
        // The track name is the name component of the stack in the current playlist slot; an empty
        // slot sends an empty name.
        String trackName = current.m_41619_() ? ""
                : current.m_41786_().getString();
        String url = tx.getCurrentUrl();
        S2CTransmitterSync pkt = new S2CTransmitterSync(
                pos, tx.isPlaying(), tx.isRepeat(),
                tx.getCurrentIndex(), tx.getStartTime(), trackName, url, tx.getStationName());
        // Sent to every client tracking the transmitter's chunk, the same targeting as the private
        // broadcast helper.
        CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)), pkt);
    }

    // ── C2S Receiver Toggle (power on/off) ──────────────────────────────
    public static class C2SReceiverToggle {
        public final BlockPos pos;
        public final boolean  on;
        public C2SReceiverToggle(BlockPos pos, boolean on) { this.pos=pos; this.on=on; }

        public static void encode(C2SReceiverToggle m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.on);
        }
        public static C2SReceiverToggle decode(FriendlyByteBuf b) {
            return new C2SReceiverToggle(b.m_130135_(), b.readBoolean());
        }
        public static void handle(C2SReceiverToggle m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                BlockEntity be = player.m_284548_().m_7702_(m.pos);
                if (be instanceof RadioReceiverBlockEntity rx) {
                    // Power is stored on the block entity; the next tickRadioReceivers call reads
                    // it and switches audio and static for that receiver.
                    rx.setPowered(m.on);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C Receiver Noise ────────────────────────────────────────────────────
    // Starts or stops a block receiver's static and updates the signal
    // multiplier of its playing song.
    public static class S2CReceiverNoise {
        public final BlockPos pos;
        public final boolean  active;
        public final float    mixRatio;       // 0=silence, 1=full noise
        public final float    volume;
        public final float    signalStrength; // -1=no signal, 0-1=receiver signal

        public S2CReceiverNoise(BlockPos pos, boolean active, float mixRatio, float volume, float signalStrength) {
            this.pos            = pos;
            this.active         = active;
            this.mixRatio       = mixRatio;
            this.volume         = volume;
            this.signalStrength = signalStrength;
        }

        public static void encode(S2CReceiverNoise m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.active); b.writeFloat(m.mixRatio);
            b.writeFloat(m.volume); b.writeFloat(m.signalStrength);
        }

        public static S2CReceiverNoise decode(FriendlyByteBuf b) {
            return new S2CReceiverNoise(b.m_130135_(), b.readBoolean(), b.readFloat(), b.readFloat(), b.readFloat());
        }

        /**
         * Starts static with the given volume and mix or stops it, then applies the signal
         * strength to the song only while one is playing at that position.
         */
        public static void handle(S2CReceiverNoise m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                if (m.active) RadioAudioManager.startNoise(m.pos, m.volume, m.mixRatio);
                else          RadioAudioManager.stopNoise(m.pos);
                // Update signal strength multiplier on the playing song instance
                if (RadioAudioManager.isPlaying(m.pos))
                    RadioAudioManager.setSignalMultiplier(m.pos, m.signalStrength);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C Tune Burst ────────────────────────────────────────────────────────
    public static class S2CTuneBurst {
        public final BlockPos pos;
        public final int      entityId; // -1 = block receiver, else player entity id
        public final float    volume;
        public final int      durationMs;

        public S2CTuneBurst(BlockPos pos, int entityId, float volume, int durationMs) {
            this.pos        = pos;
            this.entityId   = entityId;
            this.volume     = volume;
            this.durationMs = durationMs;
        }

        public static void encode(S2CTuneBurst m, FriendlyByteBuf b) {
            b.m_130064_(m.pos);
            b.writeInt(m.entityId);
            b.writeFloat(m.volume);
            b.writeInt(m.durationMs);
        }
        public static S2CTuneBurst decode(FriendlyByteBuf b) {
            return new S2CTuneBurst(b.m_130135_(), b.readInt(), b.readFloat(), b.readInt());
        }
        public static void handle(S2CTuneBurst m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // A non-negative id plays the burst at that entity and ignores pos; -1 plays it at
                // the block position.
                if (m.entityId >= 0) {
                    RadioAudioManager.playBurstAtEntity(m.entityId, m.volume, m.durationMs);
                } else {
                    RadioAudioManager.playBurstAtBlock(m.pos, m.volume, m.durationMs);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Scanner Data
    // =========================================================================

    public static class S2CScannerData {
        public static class Entry {
            public final float freq;
            public final String station;
            public final BlockPos pos;
            public Entry(float f, String s, BlockPos p) { freq=f; station=s; pos=p; }
        }

        public final java.util.List<Entry> entries;

        public S2CScannerData(java.util.List<Entry> entries) { this.entries = entries; }

        public static void encode(S2CScannerData m, FriendlyByteBuf b) {
            // The entry count is written first; decode sizes its list from it and reads that many
            // entries in the same float, string, position order.
            b.m_130130_(m.entries.size());
            for (Entry e : m.entries) {
                b.writeFloat(e.freq);
                // A null station name is written as empty, so clients always receive a non-null
                // string.
                b.m_130070_(e.station == null ? "" : e.station);
                b.m_130064_(e.pos);
            }
        }
        public static S2CScannerData decode(FriendlyByteBuf b) {
            int n = b.m_130242_();
            java.util.List<Entry> out = new java.util.ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                out.add(new Entry(b.readFloat(), b.m_130277_(), b.m_130135_()));
            }
            return new S2CScannerData(out);
        }
        public static void handle(S2CScannerData m, Supplier<NetworkEvent.Context> ctx) {
            // Each message hands the whole list to the overlay; entries are never merged with
            // earlier lists here.
            ctx.get().enqueueWork(() -> tornezo.client.ScannerHudOverlay.setData(m.entries));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Command Play Block
    // =========================================================================

    public static class S2CCommandPlayBlock {
        public final BlockPos pos;
        public final String url;
        public final float volume;

        public S2CCommandPlayBlock(BlockPos pos, String url, float volume) {
            this.pos = pos; this.url = url; this.volume = volume;
        }

        public static void encode(S2CCommandPlayBlock m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.m_130070_(m.url); b.writeFloat(m.volume);
        }
        public static S2CCommandPlayBlock decode(FriendlyByteBuf b) {
            return new S2CCommandPlayBlock(b.m_130135_(), b.m_130277_(), b.readFloat());
        }
        /**
         * Client side of a command-triggered sound at a block position.
         */
        public static void handle(S2CCommandPlayBlock m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.playCommandBlockSound(m.pos, m.url, m.volume));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Command Play Global
    // =========================================================================

    public static class S2CCommandPlayGlobal {
        public final int entityId;
        public final String url;
        public final float volume;

        public S2CCommandPlayGlobal(int entityId, String url, float volume) {
            this.entityId = entityId; this.url = url; this.volume = volume;
        }

        public static void encode(S2CCommandPlayGlobal m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.m_130070_(m.url); b.writeFloat(m.volume);
        }
        public static S2CCommandPlayGlobal decode(FriendlyByteBuf b) {
            return new S2CCommandPlayGlobal(b.readInt(), b.m_130277_(), b.readFloat());
        }
        /**
         * Client side of a command-triggered sound bound to an entity id.
         */
        public static void handle(S2CCommandPlayGlobal m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.playCommandGlobalSound(m.entityId, m.url, m.volume));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Command Stop All
    // =========================================================================

    public static class S2CCommandStopAll {
        /**
         * Carries no fields: encode writes nothing and decode reads nothing.
         */
        public static void encode(S2CCommandStopAll m, FriendlyByteBuf b) { }
        public static S2CCommandStopAll decode(FriendlyByteBuf b) {
            return new S2CCommandStopAll();
        }
        public static void handle(S2CCommandStopAll m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(RadioAudioManager::stopAllCommandSounds);
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Player Radio Quality
    // =========================================================================

    public static class S2CPlayerRadioQuality {
        public final int entityId;
        public final boolean highQuality;

        public S2CPlayerRadioQuality(int entityId, boolean highQuality) {
            this.entityId = entityId; this.highQuality = highQuality;
        }

        public static void encode(S2CPlayerRadioQuality m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.writeBoolean(m.highQuality);
        }
        public static S2CPlayerRadioQuality decode(FriendlyByteBuf b) {
            return new S2CPlayerRadioQuality(b.readInt(), b.readBoolean());
        }
        public static void handle(S2CPlayerRadioQuality m, Supplier<NetworkEvent.Context> ctx) {
            // Only switches the old-radio effect on the radio key; the playing song is left
            // running.
            ctx.get().enqueueWork(() -> {
                int key = RadioAudioManager.radioKey(m.entityId);
                RadioAudioManager.setEntityOldRadioEffect(key, !m.highQuality);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // C2S Station Name
    // =========================================================================

    public static class C2SStationName {
        public final BlockPos pos;
        public final String name;

        public C2SStationName(BlockPos pos, String name) { this.pos = pos; this.name = name; }

        public static void encode(C2SStationName m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.m_130070_(m.name);
        }
        public static C2SStationName decode(FriendlyByteBuf b) {
            return new C2SStationName(b.m_130135_(), b.m_130277_());
        }
        public static void handle(C2SStationName m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // The block entity type test picks out transmitters, and broadcastTransmitterSync
                // pushes the new name to chunk-trackers right away so open menus show it.
                BlockEntity be = player.m_9236_().m_7702_(m.pos);
                if (be instanceof RadioTransmitterBlockEntity tx) {
                    tx.setStationName(m.name);
                    broadcastTransmitterSync(tx);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Connected Pulse
    // =========================================================================

    public static class S2CRadioConnectedPulse {
        public final BlockPos pos;

        public S2CRadioConnectedPulse(BlockPos pos) { this.pos = pos; }

        public static void encode(S2CRadioConnectedPulse m, FriendlyByteBuf b) {
            b.m_130064_(m.pos);
        }
        public static S2CRadioConnectedPulse decode(FriendlyByteBuf b) {
            return new S2CRadioConnectedPulse(b.m_130135_());
        }
        public static void handle(S2CRadioConnectedPulse m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // Returns when the client has no level loaded.
                if (mc.f_91073_ == null) return;
                BlockState state = mc.f_91073_.m_8055_(m.pos);
                // Towers get the particle 2 blocks above their base position, every other block 1
                // block above, both centred with +0.5 on x and z.
                boolean isTower = state.m_60713_(ModBlocks.RADIO_TOWER.get())
                        || state.m_60713_(ModBlocks.SMART_RADIO_TOWER.get());
                double x = m.pos.m_123341_() + 0.5;
                double y = m.pos.m_123342_() + (isTower ? 2.0 : 1.0);
                double z = m.pos.m_123343_() + 0.5;
                mc.f_91073_.m_7106_(ModParticles.RADIO_PULSE.get(), x, y, z, 0.0, 0.0, 0.0);
                // Towers also play a pulse sound: full volume within 15 blocks, silent from 60
                if (isTower && mc.f_91074_ != null) {
                    double dx = x - mc.f_91074_.m_20185_();
                    double dy = y - mc.f_91074_.m_20188_();
                    double dz = z - mc.f_91074_.m_20189_();
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    float vol;
                    // Linear fade between 15 and 60: vol = (60 - dist) / 45. Example: dist 30
                    // gives 30 / 45 ≈ 0.67; dist 15 gives 1; dist 60 gives 0.
                    if (dist <= 15.0) vol = 1f;
                    else if (dist >= 60.0) vol = 0f;
                    else vol = (float) ((60.0 - dist) / 45.0);
                    // A zero volume plays no sound at all.
                    if (vol > 0f) {
                        mc.f_91073_.m_7785_(x, y, z, ModSounds.TOWER_PULSE.get(), SoundSource.BLOCKS,
                                vol, 1.0f, false);
                    }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Radio Info
    // =========================================================================

    public static class S2CRadioInfo {
        public final BlockPos receiverPos;
        public final String stationName;
        public final String trackName;

        public S2CRadioInfo(BlockPos receiverPos, String stationName, String trackName) {
            this.receiverPos = receiverPos; this.stationName = stationName; this.trackName = trackName;
        }

        public static void encode(S2CRadioInfo m, FriendlyByteBuf b) {
            b.m_130064_(m.receiverPos); b.m_130070_(m.stationName); b.m_130070_(m.trackName);
        }
        public static S2CRadioInfo decode(FriendlyByteBuf b) {
            return new S2CRadioInfo(b.m_130135_(), b.m_130277_(), b.m_130277_());
        }
        public static void handle(S2CRadioInfo m, Supplier<NetworkEvent.Context> ctx) {
            // Stores station and track names for the receiver position; S2CRadioSignalStop clears
            // them.
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.setRadioInfo(m.receiverPos, m.stationName, m.trackName));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // S2C Player Radio Info
    // =========================================================================

    public static class S2CPlayerRadioInfo {
        public final int entityId;
        public final String stationName;
        public final String trackName;

        public S2CPlayerRadioInfo(int entityId, String stationName, String trackName) {
            this.entityId = entityId; this.stationName = stationName; this.trackName = trackName;
        }

        public static void encode(S2CPlayerRadioInfo m, FriendlyByteBuf b) {
            b.writeInt(m.entityId); b.m_130070_(m.stationName); b.m_130070_(m.trackName);
        }
        public static S2CPlayerRadioInfo decode(FriendlyByteBuf b) {
            return new S2CPlayerRadioInfo(b.readInt(), b.m_130277_(), b.m_130277_());
        }
        public static void handle(S2CPlayerRadioInfo m, Supplier<NetworkEvent.Context> ctx) {
            // Stores station and track names under the raw entity id; S2CPlayerRadioSignalStop
            // clears them by the same id.
            ctx.get().enqueueWork(() ->
                    RadioAudioManager.setEntityRadioInfo(m.entityId, m.stationName, m.trackName));
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Server Tick: push scanner data, tower pulses, radio signals and noise
    // to clients.
    // =========================================================================

    public static void tickRadioReceivers(MinecraftServer server) {
        // Runs six stages in order on each call: scanner lists, tower pulses and CONNECTED state,
        // block receivers, loudspeakers, radio stations, then player receivers. Each receiver-like
        // entry keeps wasReceiving, lastUrl and lastStartTime, so a signal is resent only when the
        // transmitter's URL or start time changes or reception begins, and static only when its
        // ratio moves by more than 0.01.
        RadioFrequencyManager mgr = RadioFrequencyManager.get();

        // ── Frequency Scanner server→client push ─────────────────────────────
        // Each player holding a scanner gets a list of playing transmitters within
        // 2000 blocks. Only runs for players actually holding the item.
        for (net.minecraft.server.level.ServerPlayer sp : server.m_6846_().m_11314_()) {
            // Either hand counts as holding the scanner.
            boolean holding = sp.m_21205_().m_150930_(tornezo.init.ModItems.FREQUENCY_SCANNER.get())
                    || sp.m_21206_().m_150930_(tornezo.init.ModItems.FREQUENCY_SCANNER.get());
            if (!holding) continue;

            java.util.List<S2CScannerData.Entry> list = new java.util.ArrayList<>();
            for (RadioFrequencyManager.TransmitterInfo tx : mgr.getAllTransmitters()) {
                if (!tx.playing) continue;
                double dx = tx.pos.m_123341_() - sp.m_20185_();
                double dz = tx.pos.m_123343_() - sp.m_20189_();
                // 4.0E6 is 2000 squared, and only horizontal x and z distance counts, so height
                // never excludes a transmitter.
                if (dx * dx + dz * dz > 4.0E6) continue; // > 2000 blocks
                list.add(new S2CScannerData.Entry(tx.frequency, tx.stationName, tx.pos));
            }
            // A list is sent on every call, even an empty one, so the client receives an empty
            // list once no playing transmitter is in reach.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CScannerData(list));
        }

        // Tick counter used to space tower pulses.
        long nowTick = server.m_129921_();

        // ── Tower connected pulse ─────────────────────────────────────────────
        // A connected tower sends a radio-pulse to nearby players when it first
        // connects and then every 140 ticks. Disconnected towers send nothing.
        // Also keeps the SmartRadioTowerBlock#CONNECTED blockstate in sync.
        java.util.ArrayList<RadioFrequencyManager.TowerInfo> towerSnapshot =
                new java.util.ArrayList<>(mgr.getAllTowers());
        // A copy of the towers is iterated, so changes to the manager's tower collection during
        // the loop do not affect it.
        for (RadioFrequencyManager.TowerInfo tower : towerSnapshot) {
            boolean connected = mgr.isTowerConnectedToNetwork(tower);
            // Non-server levels give null, which the checks below treat like an unloaded tower.
            net.minecraft.server.level.ServerLevel towerLvl =
                    tower.level instanceof net.minecraft.server.level.ServerLevel sl ? sl : null;

            // Drive the smart tower's CONNECTED blockstate from the connectivity
            // result; only write it when it actually changes.
            if (towerLvl != null && towerLvl.m_46749_(tower.pos)) {
                net.minecraft.world.level.block.state.BlockState bs =
                        towerLvl.m_8055_(tower.pos);
                if (tower.smart && bs.m_60713_(tornezo.init.ModBlocks.SMART_RADIO_TOWER.get())) {
                    boolean current = bs.m_61143_(tornezo.block.SmartRadioTowerBlock.CONNECTED);
                    // The blockstate is rewritten only when its stored value differs from the
                    // connectivity result, so an unchanged tower causes no block update.
                    if (current != connected) {
                        towerLvl.m_7731_(tower.pos,
                                bs.m_61124_(tornezo.block.SmartRadioTowerBlock.CONNECTED, connected),
                                3);
                    }
                }
            }

            // A disconnected tower resets wasConnected, so reconnecting later counts as a first
            // connect and pulses at once.
            if (!connected) {
                tower.wasConnected = false;
                continue;
            }
            // Unloaded towers only remember that they are connected.
            if (towerLvl == null || !towerLvl.m_46749_(tower.pos)) {
                // A connected but unloaded tower only sets wasConnected; once loaded again it is
                // not a first connect and pulses when 140 ticks have passed since its last pulse,
                // which may already be the case.
                tower.wasConnected = true;
                continue;
            }
            boolean firstConnect = !tower.wasConnected;

            // Example: a last pulse at tick 1000 makes the next one due at 1140; a first connect
            // pulses immediately whatever the last tick was.
            boolean due = firstConnect
                    || nowTick - tower.lastPulseTick >= 140;
            if (due) {
                // lastPulseTick is updated even when the check below suppresses the send, so the
                // next attempt waits another 140 ticks.
                tower.lastPulseTick = nowTick;
                if (!towerLvl.m_8055_(tower.pos).m_60795_()) {
                    for (net.minecraft.server.level.ServerPlayer sp : towerLvl.m_6907_()) {
                        // 256.0 * 256.0 = 65,536 is the bound used by every per-player fan-out in
                        // this method.
                        if (sp.m_20275_(tower.pos.m_123341_(), tower.pos.m_123342_(), tower.pos.m_123343_()) < 256.0 * 256.0) {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CRadioConnectedPulse(tower.pos));
                        }
                    }
                }
            }

            // Reached only for towers that are connected and loaded.
            tower.wasConnected = true;
        }

        // Second pass — receivers driven by coverage maps.
        ArrayList<RadioFrequencyManager.ReceiverInfo> receiverSnapshot =
                new ArrayList<>(mgr.getAllReceivers());
        // Iterates a copy of the receivers, so changes to the manager's collection during the pass
        // do not affect the loop.
        for (RadioFrequencyManager.ReceiverInfo receiver : receiverSnapshot) {
            net.minecraft.server.level.ServerLevel rxLevel =
                    receiver.level instanceof net.minecraft.server.level.ServerLevel sl ? sl : null;
            // An unloaded receiver forgets what it last sent, and lastNoiseRatio = -1 differs from
            // any ratio in 0 to 1 by more than 0.01, so the first loaded call resends both signal
            // and noise.
            if (rxLevel == null || !rxLevel.m_46749_(receiver.pos)) {
                receiver.wasReceiving = false;
                receiver.lastUrl = "";
                receiver.lastStartTime = 0L;
                receiver.lastNoiseRatio = -1f;
                continue;
            }

            BlockEntity be = rxLevel.m_7702_(receiver.pos);
            RadioReceiverBlockEntity rxBe = be instanceof RadioReceiverBlockEntity rx ? rx : null;
            // A missing or wrong block entity resets the entry the same way as an unloaded
            // position.
            if (rxBe == null) {
                receiver.wasReceiving = false;
                receiver.lastUrl = "";
                receiver.lastStartTime = 0L;
                receiver.lastNoiseRatio = -1f;
                continue;
            }

            boolean powered = rxBe.isPowered();
            RadioFrequencyManager.CoverageResult cov =
                    mgr.coverage(receiver.pos, receiver.frequency);
            RadioFrequencyManager.TransmitterInfo tx = cov.transmitter;
            // Reception needs both a covering transmitter and power.
            boolean nowReceiving = tx != null && powered;
            // strength = -1 means no signal (always the case when unpowered)
            float signalStrength = powered ? cov.strength : -1f;
            // Apply block-obstacle attenuation before deciding silence vs. noise
            if (signalStrength > 0f) {
                // Environment attenuation applies only to a positive strength; -1 and 0 skip it.
                // Example: 0.8 × 0.5 = 0.4, so the noise ratio below becomes 1 - 0.4 = 0.6.
                float envMult = mgr.getEnvAttenuation(
                        rxLevel, receiver.pos, receiver.frequency);
                signalStrength = Math.max(0f, signalStrength * envMult);
            }
            // Unpowered → no static (noise=0). Powered without signal → full static (noise=1).
            // Powered with signal → noise fraction proportional to signal weakness.
            float noiseRatio = !powered ? 0f
                             : signalStrength < 0f ? 1f
                             : 1f - signalStrength;

            // Silent transmitters show static and no audio
            boolean txSilenced = nowReceiving && tx.silenced;
            // A silenced transmitter still counts as received, but its URL and start become empty
            // and 0, so clients get a stop plus station info without a track while static still
            // follows the signal strength.
            String effectiveUrl   = txSilenced ? "" : (nowReceiving ? tx.url : "");
            long   effectiveStart = txSilenced ? 0L : (nowReceiving ? tx.startTime : 0L);

            if (nowReceiving) {
                boolean justConnected = !receiver.wasReceiving;
                // justConnected is true once per reception; after that a new track, or a seek that
                // changes startTime, triggers a resend.
                boolean changed = justConnected
                        || !effectiveUrl.equals(receiver.lastUrl)
                        || effectiveStart != receiver.lastStartTime;
                if (changed) {
                    receiver.wasReceiving = true;
                    receiver.lastTransmitterPos = tx.pos;
                    receiver.lastUrl = effectiveUrl;
                    receiver.lastStartTime = effectiveStart;
                    // The block entity is told it is receiving on every resend, not only on the
                    // first connection.
                    rxBe.setReceiving(true);
                    // Block receivers send their own stored volume, read at the moment of sending.
                    float vol = rxBe.getVolume();
                    for (net.minecraft.server.level.ServerPlayer sp : rxLevel.m_6907_()) {
                        if (sp.m_20275_(receiver.pos.m_123341_(),
                                receiver.pos.m_123342_(),
                                receiver.pos.m_123343_()) < 256.0 * 256.0) {
                            // An empty URL sends a stop and the station name without a track.
                            if (effectiveUrl.isEmpty()) {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignalStop(receiver.pos));
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioInfo(receiver.pos, tx.stationName, ""));
                            } else {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignal(receiver.pos, effectiveUrl,
                                                effectiveStart, vol, tx.pos));
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioInfo(receiver.pos, tx.stationName, tx.trackName));
                            }
                            // The connected pulse is sent only on the first connection, not on
                            // later track changes.
                            if (justConnected) {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioConnectedPulse(receiver.pos));
                            }
                        }
                    }
                }
                // Threshold 0.01: a move from 0.60 to 0.605 is not sent, 0.60 to 0.62 is. Static
                // volume is 30% of the receiver volume, and active is false at a ratio of 0.01 or
                // less, so a strong signal turns static off.
                if (Math.abs(noiseRatio - receiver.lastNoiseRatio) > 0.01f) {
                    receiver.lastNoiseRatio = noiseRatio;
                    float vol = rxBe.getVolume();
                    for (net.minecraft.server.level.ServerPlayer sp : rxLevel.m_6907_()) {
                        if (sp.m_20275_(receiver.pos.m_123341_(),
                                receiver.pos.m_123342_(),
                                receiver.pos.m_123343_()) < 256.0 * 256.0) {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CReceiverNoise(receiver.pos,
                                            noiseRatio > 0.01f, noiseRatio, vol * 0.3f, signalStrength));
                        }
                    }
                }
            } else {
                if (receiver.wasReceiving) {
                    // Losing the transmitter clears the recorded state, tells the block entity and
                    // sends a stop to nearby players once.
                    receiver.wasReceiving = false;
                    receiver.lastTransmitterPos = null;
                    receiver.lastUrl = "";
                    receiver.lastStartTime = 0L;
                    rxBe.setReceiving(false);
                    for (net.minecraft.server.level.ServerPlayer sp : rxLevel.m_6907_()) {
                        if (sp.m_20275_(receiver.pos.m_123341_(),
                                receiver.pos.m_123342_(),
                                receiver.pos.m_123343_()) < 256.0 * 256.0) {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CRadioSignalStop(receiver.pos));
                        }
                    }
                }
                // No signal: full static when powered, none when unpowered.
                float newNoiseRatio = powered ? 1f : 0f;
                // Unpowered gives ratio 0 and static off; powered without a transmitter gives full
                // static; the strength field is sent as 0 here.
                if (Math.abs(newNoiseRatio - receiver.lastNoiseRatio) > 0.01f) {
                    receiver.lastNoiseRatio = newNoiseRatio;
                    float vol = rxBe.getVolume();
                    for (net.minecraft.server.level.ServerPlayer sp : rxLevel.m_6907_()) {
                        if (sp.m_20275_(receiver.pos.m_123341_(),
                                receiver.pos.m_123342_(),
                                receiver.pos.m_123343_()) < 256.0 * 256.0) {
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CReceiverNoise(receiver.pos,
                                            powered, newNoiseRatio, vol * 0.3f, 0f));
                        }
                    }
                }
            }
        }

        // Third pass — loudspeaker devices.
        for (LoudspeakerManager.Entry ls : LoudspeakerManager.all()) {
            // The level is found by comparing its identifier string with ls.dim and requiring pos
            // to be loaded there.
            net.minecraft.server.level.ServerLevel lsLevel = null;
            for (net.minecraft.server.level.ServerLevel lvl : server.m_129785_()) {
                if (lvl.m_46472_().m_135782_().toString().equals(ls.dim)
                        && lvl.m_46749_(ls.pos)) { lsLevel = lvl; break; }
            }
            // With no such level the entry is skipped and its recorded state is left as it was.
            if (lsLevel == null) continue;

            // Only FM mode relays the covering transmitter's audio
            if (ls.mode != tornezo.block.LoudspeakerBlockEntity.MODE_FM) {
                // Any other mode — stop any existing signal
                if (ls.wasReceiving) {
                    // Any mode other than MODE_FM stops an existing relay once and then skips
                    // coverage.
                    ls.wasReceiving = false; ls.lastUrl = ""; ls.lastStartTime = 0L;
                    final net.minecraft.server.level.ServerLevel fLevel = lsLevel;
                    final BlockPos fPos = ls.pos;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0*256.0)
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CRadioSignalStop(fPos));
                    }
                }
                continue;
            }

            RadioFrequencyManager.CoverageResult lsCov =
                    mgr.coverage(ls.pos, ls.frequency);
            RadioFrequencyManager.TransmitterInfo lsTx = lsCov.transmitter;
            // Silenced transmitters relay an empty URL, which becomes a stop for clients.
            boolean lsSilenced = lsTx != null && lsTx.silenced;
            if (lsTx != null) {
                String lsEffectiveUrl   = lsSilenced ? "" : lsTx.url;
                long   lsEffectiveStart = lsSilenced ? 0L : lsTx.startTime;
                // Same change test as block receivers, but there is no powered flag, no static and
                // no connected pulse for loudspeakers.
                boolean justConnected = !ls.wasReceiving;
                boolean changed = justConnected
                        || !lsEffectiveUrl.equals(ls.lastUrl)
                        || lsEffectiveStart != ls.lastStartTime;
                if (changed) {
                    ls.wasReceiving   = true;
                    ls.lastUrl        = lsEffectiveUrl;
                    ls.lastStartTime  = lsEffectiveStart;
                    final net.minecraft.server.level.ServerLevel fLevel = lsLevel;
                    final BlockPos fPos = ls.pos;
                    final RadioFrequencyManager.TransmitterInfo fTx = lsTx;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0*256.0) {
                            if (lsEffectiveUrl.isEmpty()) {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignalStop(fPos));
                            } else {
                                // Loudspeakers send volume 3.0 in the signal, radio stations 1.0,
                                // and block receivers their own stored volume.
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignal(fPos, lsEffectiveUrl, lsEffectiveStart, 3.0f, fTx.pos));
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioInfo(fPos, fTx.stationName, fTx.trackName));
                            }
                        }
                    }
                }
            } else {
                if (ls.wasReceiving) {
                    // Losing coverage sends one stop and clears the recorded state.
                    ls.wasReceiving = false; ls.lastUrl = ""; ls.lastStartTime = 0L;
                    final net.minecraft.server.level.ServerLevel fLevel = lsLevel;
                    final BlockPos fPos = ls.pos;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0*256.0)
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CRadioSignalStop(fPos));
                    }
                }
            }
        }

        // Fourth pass — radio station blocks.
        for (tornezo.voice.RadioStationRegistry.Entry st :
                tornezo.voice.RadioStationRegistry.snapshot()) {
            // Same level lookup as the loudspeaker pass, matched on st.dim.
            net.minecraft.server.level.ServerLevel stLevel = null;
            for (net.minecraft.server.level.ServerLevel lvl : server.m_129785_()) {
                if (lvl.m_46472_().m_135782_().toString().equals(st.dim)
                        && lvl.m_46749_(st.pos)) { stLevel = lvl; break; }
            }
            if (stLevel == null) continue;

            // Any mode other than FM stops an existing signal.
            if (st.mode != tornezo.block.RadioStationBlockEntity.MODE_FM) {
                if (st.wasReceiving) {
                    // Any mode other than MODE_FM stops an existing relay once.
                    st.wasReceiving = false; st.lastUrl = ""; st.lastStartTime = 0L;
                    final net.minecraft.server.level.ServerLevel fLevel = stLevel;
                    final BlockPos fPos = st.pos;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0 * 256.0)
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CRadioSignalStop(fPos));
                    }
                }
                continue;
            }

            // FM mode — pick up whatever transmitter covers this position.
            RadioFrequencyManager.CoverageResult stCov =
                    mgr.coverage(st.pos, st.frequency);
            RadioFrequencyManager.TransmitterInfo stTx = stCov.transmitter;
            boolean stSilenced = stTx != null && stTx.silenced;
            if (stTx != null) {
                String stEffectiveUrl   = stSilenced ? "" : stTx.url;
                long   stEffectiveStart = stSilenced ? 0L : stTx.startTime;
                // Same change test as the loudspeaker pass; stations also send no static and no
                // connected pulse.
                boolean changed = !st.wasReceiving
                        || !stEffectiveUrl.equals(st.lastUrl)
                        || stEffectiveStart != st.lastStartTime;
                if (changed) {
                    st.wasReceiving  = true;
                    st.lastUrl       = stEffectiveUrl;
                    st.lastStartTime = stEffectiveStart;
                    final net.minecraft.server.level.ServerLevel fLevel = stLevel;
                    final BlockPos fPos = st.pos;
                    final RadioFrequencyManager.TransmitterInfo fTx = stTx;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0 * 256.0) {
                            if (stEffectiveUrl.isEmpty()) {
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignalStop(fPos));
                            } else {
                                // Station relays use volume 1.0 and report track end to the
                                // covering transmitter through the client callback.
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioSignal(fPos, stEffectiveUrl, stEffectiveStart, 1.0f, fTx.pos));
                                CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                        new S2CRadioInfo(fPos, fTx.stationName, fTx.trackName));
                            }
                        }
                    }
                }
            } else {
                if (st.wasReceiving) {
                    // Losing coverage sends one stop to nearby players and clears the recorded
                    // state.
                    st.wasReceiving = false; st.lastUrl = ""; st.lastStartTime = 0L;
                    final net.minecraft.server.level.ServerLevel fLevel = stLevel;
                    final BlockPos fPos = st.pos;
                    for (net.minecraft.server.level.ServerPlayer sp : fLevel.m_6907_()) {
                        if (sp.m_20275_(fPos.m_123341_(), fPos.m_123342_(), fPos.m_123343_()) < 256.0 * 256.0)
                            CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new S2CRadioSignalStop(fPos));
                    }
                }
            }
        }

        // Fifth pass — player inventory receivers
        for (RadioFrequencyManager.PlayerReceiverInfo pr : mgr.getAllPlayerReceivers()) {
            // Find the player entity
            net.minecraft.server.level.ServerPlayer sp = null;
            // The entity id is matched against the online player list by a linear search.
            for (net.minecraft.server.level.ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_19879_() == pr.entityId) { sp = p; break; }
            }
            if (sp == null) {
                // Player is offline — unregister
                mgr.unregisterPlayerReceiver(pr.entityId);
                continue;
            }

            // The receiver position follows the player on each call.
            pr.currentPos = sp.m_20183_();
            // Sync quality flag from item every tick so upgrades take effect without toggling off
            {
                // Quality follows whichever receiver findReceiverItem returns, the active one
                // first; with no receiver item left the earlier flag stays.
                ItemStack activeReceiver = findReceiverItem(sp);
                if (!activeReceiver.m_41619_())
                    pr.highQuality = isHighQualityReceiver(activeReceiver);
            }
            // Push quality change to client without needing to re-tune
            if (pr.wasReceiving && pr.highQuality != pr.lastSentHighQuality) {
                // Only a receiving player gets the quality change, and lastSentHighQuality stops
                // it from being resent on every call.
                pr.lastSentHighQuality = pr.highQuality;
                final net.minecraft.server.level.ServerPlayer qSp = sp;
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> qSp),
                        new S2CPlayerRadioQuality(pr.entityId, pr.highQuality));
            }
            // Player receivers use findReachableTransmitter and getSignalStrength rather than the
            // coverage call used by the block passes.
            RadioFrequencyManager.TransmitterInfo tx =
                    mgr.findReachableTransmitter(pr.currentPos, pr.frequency);
            boolean nowReceiving = tx != null;
            float signalStrength = mgr.getSignalStrength(pr.currentPos, pr.frequency);
            // Apply block-obstacle attenuation at the player's actual world position
            if (signalStrength > 0f) {
                float envMult = mgr.getEnvAttenuation(
                        sp.m_284548_(), pr.currentPos, pr.frequency);
                signalStrength = Math.max(0f, signalStrength * envMult);
            }
            // -1 = no signal → full noise; otherwise noise fraction proportional to weakness
            float noiseRatio = signalStrength < 0f ? 1f : 1f - signalStrength;

            if (nowReceiving) {
                // lastSentHighQuality is updated in the same step because the signal itself
                // carries the quality flag.
                boolean changed = !pr.wasReceiving
                        || !tx.url.equals(pr.lastUrl)
                        || tx.startTime != pr.lastStartTime;
                if (changed) {
                    pr.wasReceiving = true;
                    pr.lastUrl  = tx.url;
                    pr.lastStartTime = tx.startTime;
                    pr.lastSentHighQuality = pr.highQuality;
                    // Signal and info go to everyone near the holder, while static below goes only
                    // to the holder.
                    broadcastNearHolder(sp, new S2CPlayerRadioSignal(
                            pr.entityId, tx.url, tx.startTime, pr.volume, tx.pos, pr.highQuality));
                    broadcastNearHolder(sp, new S2CPlayerRadioInfo(pr.entityId, tx.stationName, tx.trackName));
                }
                // Same 0.01 threshold and 30% static volume as block receivers, using the volume
                // stored on the player entry.
                if (Math.abs(noiseRatio - pr.lastNoiseRatio) > 0.01f) {
                    pr.lastNoiseRatio = noiseRatio;
                    final net.minecraft.server.level.ServerPlayer finalSp = sp;
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> finalSp),
                            new S2CPlayerReceiverNoise(pr.entityId,
                                    noiseRatio > 0.01f, noiseRatio, pr.volume * 0.3f, signalStrength));
                }
            } else {
                if (pr.wasReceiving) {
                    pr.wasReceiving = false;
                    pr.lastUrl = ""; pr.lastStartTime = 0L;
                    // The stop is broadcast near the holder once, when reception ends.
                    broadcastNearHolder(sp, new S2CPlayerRadioSignalStop(pr.entityId));
                }
                // Player receiver outputs full static without a signal; sent when it changes.
                if (Math.abs(1f - pr.lastNoiseRatio) > 0.01f) {
                    // Without a transmitter a player receiver always has full static, unlike block
                    // receivers, which fall silent when unpowered; it is sent only when the last
                    // ratio was not already 1.
                    pr.lastNoiseRatio = 1f;
                    final net.minecraft.server.level.ServerPlayer finalSp = sp;
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> finalSp),
                            new S2CPlayerReceiverNoise(pr.entityId,
                                    true, 1f, pr.volume * 0.3f, 0f));
                }
            }
        }
    }

    // Read the Cassette URL from a boombox ItemStack's inventory NBT.
    public static String getCassetteUrlFromItem(ItemStack boombox) {
        // The BlockEntityTag compound holds the boombox's saved inventory, which is deserialized
        // into a one-slot handler whose slot 0 is the cassette. Any missing piece, empty slot or
        // non-cassette item gives an empty string, which every caller treats as no cassette.
        CompoundTag beTag = boombox.m_41737_("BlockEntityTag");
        if (beTag == null || !beTag.m_128441_("inventory")) return "";
        net.minecraftforge.items.ItemStackHandler inv =
                new net.minecraftforge.items.ItemStackHandler(1);
        inv.deserializeNBT(beTag.m_128469_("inventory"));
        ItemStack cassette = inv.getStackInSlot(0);
        if (cassette.m_41619_() || !(cassette.m_41720_() instanceof CassetteItem)) return "";
        return CassetteItem.getUrl(cassette);
    }

    // =========================================================================
    // Boombox held-item lifecycle
    //
    // Tracks entity IDs of players with a playing boombox item.
    // checkBoomboxPlayers is called with the server and sends
    // S2CBoomboxEntityPlay("", 0) once the player no longer has one playing.
    // =========================================================================

    public static final java.util.Set<Integer> BOOMBOX_ENTITY_PLAYERS =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Iterator removal keeps the scan consistent while entries are dropped; a player no longer
     * online is removed without a broadcast, since there is no player to broadcast around.
     */
    public static void checkBoomboxPlayers(MinecraftServer server) {
        var it = BOOMBOX_ENTITY_PLAYERS.iterator();
        while (it.hasNext()) {
            int id = it.next();
            ServerPlayer player = null;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_19879_() == id) { player = p; break; }
            }
            if (player == null) { it.remove(); continue; }
            if (!hasBoomboxPlaying(player)) {
                it.remove();
                // The stop goes out after removal, so it is sent once per playing session.
                broadcastNearHolder(player, new S2CBoomboxEntityPlay(id, "", 0L, 0f));
            }
        }
    }

    /**
     * Only the first stack with boombox_playing decides the result; a playing flag without a
     * cassette URL is cleared on the spot and false is returned.
     */
    private static boolean hasBoomboxPlaying(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!(stack.m_41720_() instanceof BoomboxItem)) continue;
            if (!stack.m_41782_() || !stack.m_41783_().m_128471_("boombox_playing")) continue;
            // Verify the boombox actually has a cassette with a valid URL
            String url = getCassetteUrlFromItem(stack);
            if (url.isEmpty()) {
                // Playing flag without a cassette URL — clear it
                stack.m_41783_().m_128379_("boombox_playing", false);
                return false;
            }
            return true;
        }
        return false;
    }

    // Sends the boombox loop to the newly-tracking player if the target has one playing.
    public static void onStartTracking(ServerPlayer tracker, ServerPlayer target) {
        for (int i = 0; i < target.m_150109_().m_6643_(); i++) {
            ItemStack stack = target.m_150109_().m_8020_(i);
            if (!(stack.m_41720_() instanceof BoomboxItem)) continue;
            if (!stack.m_41782_() || !stack.m_41783_().m_128471_("boombox_playing")) continue;
            String url = getCassetteUrlFromItem(stack);
            if (url.isEmpty()) break;
            long startTime = stack.m_41783_().m_128454_("boombox_startTime");
            float vol = stack.m_41783_().m_128457_("boombox_volume");
            // Same volume rule as the play handler: 0 or less means full volume.
            if (vol <= 0f) vol = 1f;
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> tracker),
                    new S2CBoomboxEntityPlay(target.m_19879_(), url, startTime, vol));
            boolean rep = stack.m_41783_().m_128471_("boombox_repeat");
            if (rep) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> tracker),
                        new S2CBoomboxRepeat(false, BlockPos.f_121853_, target.m_19879_(), true));
            }
            break;
        }
    }

    // =========================================================================
    // Walkie-Talkie — C2S PTT start/end
    //
    // On PTT start: require a walkie in the given hand, read its frequency from
    // the item, start PTT in WalkieTalkieManager and play the start click.
    //
    // On PTT end: stop PTT and, if the player was transmitting, play the end
    // click on the frequency that was active.
    // =========================================================================

    public static class C2SWalkiePtt {
        public final int hand;      // 0 = main hand, otherwise off hand
        public final boolean start;
        public final float freq;

        public C2SWalkiePtt(int hand, boolean start, float freq) {
            this.hand = hand; this.start = start; this.freq = freq;
        }

        public static void encode(C2SWalkiePtt m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.writeBoolean(m.start); b.writeFloat(m.freq);
        }
        public static C2SWalkiePtt decode(FriendlyByteBuf b) {
            return new C2SWalkiePtt(b.readInt(), b.readBoolean(), b.readFloat());
        }

        /**
         * Start needs a walkie in the chosen hand and transmits on the frequency stored on that
         * item; stop needs no item check.
         */
        public static void handle(C2SWalkiePtt m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                if (m.start) {
                    InteractionHand h = m.hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    ItemStack held = sp.m_21120_(h);
                    if (!(held.m_41720_() instanceof WalkieTalkieItem)) {
                        org.apache.logging.log4j.LogManager.getLogger("TorneZo")
                                .warn("[TorneZo][walkie] PTT start from {} but no walkie in hand {}",
                                        sp.m_7755_().getString(), h);
                        return;
                    }
                    // Use the frequency stored on the item, not the client-sent one.
                    float freq = WalkieTalkieItem.getFrequency(held);
                    // PTT starts before the click plays, so the start click uses the same
                    // frequency now registered for the speaker.
                    WalkieTalkieManager.startPtt(sp, freq);
                    playWalkieClick(sp, freq, true);
                    org.apache.logging.log4j.LogManager.getLogger("TorneZo")
                            .info("[TorneZo][walkie] PTT START {} on {} MHz",
                                    sp.m_7755_().getString(), freq);
                } else {
                    // The frequency is read before stopPtt, so the end click uses the frequency
                    // that was active; null means the player was not transmitting, and no click
                    // plays.
                    Float prevFreq = WalkieTalkieManager.getTransmittingFrequency(sp.m_20148_());
                    WalkieTalkieManager.stopPtt(sp);
                    if (prevFreq != null) playWalkieClick(sp, prevFreq, false);
                    org.apache.logging.log4j.LogManager.getLogger("TorneZo")
                            .info("[TorneZo][walkie] PTT STOP {}", sp.m_7755_().getString());
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Plays the PTT click sound at the speaker's position, and at the position of
     * every other player in range listening on the same frequency.
     */
    private static void playWalkieClick(ServerPlayer sp, float freq, boolean start) {
        // The speaker hears the click at 0.6 volume and each listener at 0.5, played at each
        // listener's own position.
        ServerLevel lvl = sp.m_284548_();
        var ev = start ? tornezo.init.ModSounds.WALKIE_PTT_START.get()
                       : tornezo.init.ModSounds.WALKIE_PTT_END.get();
        // At the speaker's position
        lvl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ev, SoundSource.PLAYERS, 0.6f, 1.0f);

        // At each listener in range on the same frequency
        double rangeSq = WalkieTalkieManager.getRangeSq();
        for (ServerPlayer listener : lvl.m_6907_()) {
            // The speaker is skipped by UUID, since they already heard the click at their own
            // position.
            if (listener.m_20148_().equals(sp.m_20148_())) continue;
            if (!WalkieTalkieManager.isListeningOn(listener, freq)) continue;
            // Listeners beyond WalkieTalkieManager's range value get no click.
            if (listener.m_20280_(sp) > rangeSq) continue;
            lvl.m_6263_(null, listener.m_20185_(), listener.m_20186_(), listener.m_20189_(),
                    ev, SoundSource.PLAYERS, 0.5f, 1.0f);
        }
    }

    // =========================================================================
    // Loudspeaker — C2S set mode / frequency
    // =========================================================================

    public static class C2SLoudspeakerSet {
        public final BlockPos pos;
        public final int mode;
        public final float freq;

        public C2SLoudspeakerSet(BlockPos pos, int mode, float freq) {
            this.pos = pos; this.mode = mode; this.freq = freq;
        }
        public static void encode(C2SLoudspeakerSet m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeInt(m.mode); b.writeFloat(m.freq);
        }
        public static C2SLoudspeakerSet decode(FriendlyByteBuf b) {
            return new C2SLoudspeakerSet(b.m_130135_(), b.readInt(), b.readFloat());
        }
        public static void handle(C2SLoudspeakerSet m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // Validate proximity — prevent remote manipulation.
                if (sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;
                // The position check uses the block centre, +0.5 on each axis, against 64.0; mode
                // and frequency are then set together, and the loudspeaker pass of
                // tickRadioReceivers acts only on MODE_FM entries.
                net.minecraft.world.level.block.entity.BlockEntity be =
                        sp.m_284548_().m_7702_(m.pos);
                if (be instanceof tornezo.block.LoudspeakerBlockEntity ls) {
                    ls.setMode(m.mode);
                    ls.setFrequency(m.freq);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Walkie-Talkie — C2S set frequency
    // =========================================================================

    public static class C2SWalkieSetFreq {
        public final int hand;
        public final float freq;

        public C2SWalkieSetFreq(int hand, float freq) { this.hand = hand; this.freq = freq; }

        public static void encode(C2SWalkieSetFreq m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.writeFloat(m.freq);
        }
        public static C2SWalkieSetFreq decode(FriendlyByteBuf b) {
            return new C2SWalkieSetFreq(b.readInt(), b.readFloat());
        }
        public static void handle(C2SWalkieSetFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // 0 selects the main hand and any other value the off hand.
                InteractionHand h = m.hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ItemStack stack = sp.m_21120_(h);
                if (stack.m_41720_() instanceof WalkieTalkieItem) {
                    // The new frequency is written to the item, which the PTT start handler reads
                    // instead of trusting its own packet field.
                    WalkieTalkieItem.setFrequency(stack, m.freq);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Telephone — C2S dial
    // =========================================================================

    public static class C2STelephoneDial {
        public final BlockPos pos;
        public final String number;

        public C2STelephoneDial(BlockPos pos, String number) { this.pos = pos; this.number = number; }

        public static void encode(C2STelephoneDial m, FriendlyByteBuf b) {
            // Both the write and the read pass 16 as the maximum string length, so the two sides
            // must agree on it.
            b.m_130064_(m.pos); b.m_130072_(m.number, 16);
        }
        public static C2STelephoneDial decode(FriendlyByteBuf b) {
            return new C2STelephoneDial(b.m_130135_(), b.m_130136_(16));
        }
        /**
         * Decides in order: caller proximity and phone, caller already in a call, unknown number,
         * cellphone callee, calling self, busy callee, unresolvable callee phone, and finally a
         * block-to-block ring.
         */
        public static void handle(C2STelephoneDial m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // Validate proximity.
                if (sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;

                var callerLevel = sp.m_284548_();
                var callerBe = callerLevel.m_7702_(m.pos);
                if (!(callerBe instanceof tornezo.block.TelephoneBlockEntity callerPhone)) return;

                // Any non-zero state at the caller's position counts as already being in a call.
                if (tornezo.telephone.TelephoneCallManager.getState(m.pos) != 0) {
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                            "message.glaidens_radio_mod.telephone.already_in_call"), true);
                    return;
                }

                var callee = tornezo.telephone.TelephoneRegistry.find(m.number);
                // An unknown number gives the caller a start sound and a fake ring instead of an
                // error tone.
                if (callee == null) {
                    // No such number — play a fake ring.
                    tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                    callerPhone.startFakeRing(20);
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.telephone.no_such_number", m.number),
                            true);
                    return;
                }

                // Block-to-cell call.
                if (callee.isCell) {
                    // A cell callee is unavailable when its owner is offline or its cell state is
                    // non-zero; otherwise ringing starts from this block to the owner, and the
                    // owner sees an incoming message with "?" in place of the caller.
                    var srv = callerLevel.m_7654_();
                    var calleePlayer = srv == null ? null
                            : srv.m_6846_().m_11259_(callee.uuid);
                    boolean unavailable = calleePlayer == null
                            || tornezo.telephone.TelephoneCallManager.getCellState(callee.uuid) != 0;
                    if (unavailable) {
                        tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                        callerPhone.startFakeRing(20);
                        sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                                "message.glaidens_radio_mod.telephone.busy", m.number), true);
                        return;
                    }
                    var callerDim = callerLevel.m_46472_().m_135782_().toString();
                    tornezo.telephone.TelephoneCallManager.startRingingBlockToCell(
                            callerDim, m.pos, callee.uuid, callee.dim);
                    callerPhone.setState(tornezo.block.TelephoneBlockEntity.STATE_DIALING);
                    tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                    calleePlayer.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.cellphone.incoming", "?"), true);
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.telephone.calling", m.number), true);
                    return;
                }

                // Prevent calling yourself (same dimension + same pos).
                if (callee.dim.equals(callerLevel.m_46472_().m_135782_().toString())
                        && callee.pos.equals(m.pos)) {
                    // A phone calling its own number is refused; the check compares both the
                    // dimension string and the position.
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                            "message.glaidens_radio_mod.telephone.cannot_call_self"), true);
                    return;
                }

                // Callee already in a call.
                if (tornezo.telephone.TelephoneCallManager.getState(callee.pos) != 0) {
                    // Busy — play a fake ring.
                    tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                    // A busy callee gets the same fake ring as an unknown number, but with the
                    // busy message.
                    callerPhone.startFakeRing(20);
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.telephone.busy", m.number), true);
                    return;
                }

                // Resolve the callee's phone BlockEntity.
                var rl = net.minecraft.resources.ResourceLocation.m_135820_(callee.dim);
                // An invalid dimension string ends the dial silently, as do a missing server or
                // callee level.
                if (rl == null) return;
                var key = net.minecraft.resources.ResourceKey.m_135785_(
                        net.minecraft.core.registries.Registries.f_256858_, rl);
                var server = callerLevel.m_7654_();
                if (server == null) return;
                var calleeLevel = server.m_129880_(key);
                if (calleeLevel == null) return;

                var calleeBe = calleeLevel.m_7702_(callee.pos);
                // A registered number without a phone block entity at its position is treated like
                // an unknown number.
                if (!(calleeBe instanceof tornezo.block.TelephoneBlockEntity calleePhone)) {
                    // Number is registered but no phone found at that address.
                    // Play a fake ring.
                    tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                    callerPhone.startFakeRing(20);
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.telephone.no_such_number", m.number), true);
                    return;
                }

                var callerDim = callerLevel.m_46472_().m_135782_().toString();
                // Ringing is recorded in TelephoneCallManager first, then both phones change state
                // and the caller hears the start sound; the callee gets no chat message in a
                // block-to-block call.
                tornezo.telephone.TelephoneCallManager.startRinging(
                        callerDim, m.pos, callee.dim, callee.pos);
                callerPhone.setState(tornezo.block.TelephoneBlockEntity.STATE_DIALING);
                calleePhone.setState(tornezo.block.TelephoneBlockEntity.STATE_RINGING);
                tornezo.block.TelephoneBlock.playCallStart(callerLevel, m.pos);
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "message.glaidens_radio_mod.telephone.calling", m.number), true);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Telephone — C2S set number
    // =========================================================================

    public static class C2STelephoneSetNumber {
        public final BlockPos pos;
        public final String number;

        public C2STelephoneSetNumber(BlockPos pos, String number) { this.pos = pos; this.number = number; }

        public static void encode(C2STelephoneSetNumber m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.m_130072_(m.number, 16);
        }
        public static C2STelephoneSetNumber decode(FriendlyByteBuf b) {
            return new C2STelephoneSetNumber(b.m_130135_(), b.m_130136_(16));
        }
        public static void handle(C2STelephoneSetNumber m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                if (sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;
                var be = sp.m_284548_().m_7702_(m.pos);
                if (!(be instanceof tornezo.block.TelephoneBlockEntity phone)) return;

                // The number is trimmed and must be non-empty and all digits. Example: " 0123 "
                // becomes "0123" and is accepted; "12-3" is rejected.
                String num = m.number == null ? "" : m.number.trim();
                if (num.isEmpty() || !num.chars().allMatch(Character::isDigit)) {
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                            "message.glaidens_radio_mod.telephone.invalid_number"), true);
                    return;
                }
                // A taken number is still accepted when it already belongs to this phone, so
                // saving the same number again succeeds.
                if (tornezo.telephone.TelephoneRegistry.isTaken(num)
                        && !num.equals(phone.getNumber())) {
                    sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                            "message.glaidens_radio_mod.telephone.number_taken", num), true);
                    return;
                }
                phone.setNumber(num);
                sp.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                        "message.glaidens_radio_mod.telephone.number_set", num), true);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Radio Station — C2S set freq
    // =========================================================================

    public static class C2SRadioStationSetFreq {
        public final BlockPos pos;
        public final float freq;
        public C2SRadioStationSetFreq(BlockPos pos, float freq) { this.pos = pos; this.freq = freq; }
        public static void encode(C2SRadioStationSetFreq m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeFloat(m.freq);
        }
        public static C2SRadioStationSetFreq decode(FriendlyByteBuf b) {
            return new C2SRadioStationSetFreq(b.m_130135_(), b.readFloat());
        }
        public static void handle(C2SRadioStationSetFreq m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // Same position check as the other block messages here: block centre against 64.0.
                if (sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;
                var be = sp.m_284548_().m_7702_(m.pos);
                if (be instanceof tornezo.block.RadioStationBlockEntity st) {
                    // The frequency goes only to the station block entity; the station pass of
                    // tickRadioReceivers reads its registry entry.
                    st.setFrequency(m.freq);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Radio Station — C2S set mode
    // =========================================================================

    public static class C2SRadioStationSetMode {
        public final BlockPos pos;
        public final int mode;
        public C2SRadioStationSetMode(BlockPos pos, int mode) { this.pos = pos; this.mode = mode; }
        public static void encode(C2SRadioStationSetMode m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeInt(m.mode);
        }
        public static C2SRadioStationSetMode decode(FriendlyByteBuf b) {
            return new C2SRadioStationSetMode(b.m_130135_(), b.readInt());
        }
        public static void handle(C2SRadioStationSetMode m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                if (sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;
                var be = sp.m_284548_().m_7702_(m.pos);
                if (be instanceof tornezo.block.RadioStationBlockEntity st) {
                    // The mode decides whether the station pass relays a covering transmitter:
                    // only MODE_FM does.
                    st.setMode(m.mode);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // Radio Station — C2S PTT
    // =========================================================================

    public static class C2SRadioStationPtt {
        public final BlockPos pos;
        public final boolean start;
        public C2SRadioStationPtt(BlockPos pos, boolean start) { this.pos = pos; this.start = start; }
        public static void encode(C2SRadioStationPtt m, FriendlyByteBuf b) {
            b.m_130064_(m.pos); b.writeBoolean(m.start);
        }
        public static C2SRadioStationPtt decode(FriendlyByteBuf b) {
            return new C2SRadioStationPtt(b.m_130135_(), b.readBoolean());
        }
        public static void handle(C2SRadioStationPtt m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // Only a start needs the station in reach: the release also comes when the
                // server closed the screen because the player walked out of it.
                if (m.start && sp.m_20275_(m.pos.m_123341_() + 0.5, m.pos.m_123342_() + 0.5,
                                m.pos.m_123343_() + 0.5) > 64.0) return;
                var be = sp.m_284548_().m_7702_(m.pos);
                // Mode and frequency for the PTT come from the block entity, not from the client.
                if (!(be instanceof tornezo.block.RadioStationBlockEntity st)) return;
                tornezo.voice.RadioStationManager.setPtt(sp.m_20148_(), m.pos, m.start,
                        st.getMode(), st.getFrequency());
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // CellPhone — C2S dial
    // =========================================================================

    public static class C2SCellphoneDial {
        public final String number;
        public C2SCellphoneDial(String number) { this.number = number; }
        public static void encode(C2SCellphoneDial m, FriendlyByteBuf b) {
            b.m_130072_(m.number, 16);
        }
        public static C2SCellphoneDial decode(FriendlyByteBuf b) {
            return new C2SCellphoneDial(b.m_130136_(16));
        }
        public static void handle(C2SCellphoneDial m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                // All dial logic lives in CellphoneServerLogic; this handler only passes on the
                // sender and number.
                CellphoneServerLogic.dial(sp, m.number);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // =========================================================================
    // CellPhone — C2S set number
    // =========================================================================

    public static class C2SCellphoneSetNumber {
        public final int hand;
        public final String number;
        public C2SCellphoneSetNumber(int hand, String number) { this.hand = hand; this.number = number; }
        public static void encode(C2SCellphoneSetNumber m, FriendlyByteBuf b) {
            b.writeInt(m.hand); b.m_130072_(m.number, 16);
        }
        public static C2SCellphoneSetNumber decode(FriendlyByteBuf b) {
            return new C2SCellphoneSetNumber(b.readInt(), b.m_130136_(16));
        }
        public static void handle(C2SCellphoneSetNumber m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp == null) return;
                InteractionHand h = m.hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ItemStack held = sp.m_21120_(h);
                // A cellphone item must be in the chosen hand, and that stack is passed along so
                // the number can be stored on it.
                if (!(held.m_41720_() instanceof tornezo.item.CellphoneItem)) return;
                CellphoneServerLogic.setNumber(sp, m.number, held);
            });
            ctx.get().setPacketHandled(true);
        }
    }

}
