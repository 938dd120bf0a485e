/*
 * Keeps every sound as a Stream held in static maps keyed by block position or entity key, or in
 * the one-shot lists; the public methods create, replace, pause or close those streams, and tick()
 * drives them all. A Stream first gets its PCM, at once or later from the fetch thread or an
 * upload download, then on a later tick opens an OpenAL source, keeps it fed with 100 ms buffers,
 * places it and sets its gain. Knobs outlive streams, so a device's volume, repeat and signal
 * carry over to its next track. Only the decode path runs off the client thread, which is why pcm,
 * rate and failed are volatile.
 */
package tornezo.audio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.openal.AL10;

import tornezo.block.HighQualityRadioReceiverBlockEntity;
import tornezo.block.RadioReceiverBlockEntity;
import tornezo.network.RadioNetwork;

/**
 * Client-side playback of everything the mod plays: URL audio at a block or following an entity,
 * /radio command sounds, static (through {@link WhiteNoisePlayer}) and short tuning bursts.
 * A URL (http, https, file or an uploaded-file reference) is fetched, decoded with
 * javax.sound.sampled to mono 16-bit PCM and streamed into an OpenAL source in 100 ms buffers,
 * as WhiteNoisePlayer streams its noise. Everything advances in {@link #tick()}, once per client tick.
 */
public class RadioAudioManager {

    private static final Logger LOG = LogManager.getLogger("TorneZo");

    private static final int NUM_BUFFERS = 4;          // 400 ms queued, as WhiteNoisePlayer
    /**
     * Within 4 blocks of the listener the gain is full; falloff() brings it down to zero at 48
     * blocks.
     */
    private static final float REF_DISTANCE = 4.0f;
    private static final float MAX_DISTANCE = 48.0f;
    /**
     * Sample rate of the tuning bursts: a 250 ms burst holds 48000 * 250 / 1000 = 12000 samples.
     */
    private static final int NOISE_RATE = 48000;

    /** Remote URLs are fetched and decoded off the client thread, one at a time. */
    private static final ExecutorService FETCHER = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread does not keep the JVM alive at shutdown, even while a fetch is still
        // waiting on the network.
        Thread t = new Thread(r, "TorneZo audio fetch");
        t.setDaemon(true);
        return t;
    });

    /**
     * Station and track names a receiver displays, kept per block or per entity apart from any
     * stream.
     */
    public static class RadioInfo {
        public final String stationName;
        public final String trackName;

        public RadioInfo(String stationName, String trackName) {
            this.stationName = stationName;
            this.trackName = trackName;
        }
    }

    /** What a device keeps between tracks: its volume knob, repeat switch, signal and sound. */
    private static final class Knobs {
        /**
         * Multiplies the gain in setGain; it is not clamped, so values above 1 are capped only by
         * the source's AL_MAX_GAIN of 3.
         */
        float volume = 1f;
        /**
         * Clamped to 0..1 in setGain before it scales the gain.
         */
        float signal = 1f;
        /**
         * Read live by frameAt and fill, so switching it while a track plays changes where the
         * track goes at its end.
         */
        boolean repeat;
        boolean oldRadio;
    }

    /** Set by S2CDynamicInit for a redstone dynamic block. */
    private record Dynamic(float distanceMultiplier, boolean reportTrackEnd, long startTime) {}

    /**
     * At most one stream per block: replace closes the previous one before it puts the new one.
     */
    private static final Map<BlockPos, Stream> blockStreams = new HashMap<>();
    /**
     * Keys are an entity id for a boombox, or radioKey(id) for a receiver that entity carries.
     */
    private static final Map<Integer, Stream> entityStreams = new HashMap<>();
    /**
     * Cleared only by stopAll, so a knob set before any track plays, or between tracks, still
     * applies to the next one.
     */
    private static final Map<BlockPos, Knobs> blockKnobs = new HashMap<>();
    private static final Map<Integer, Knobs> entityKnobs = new HashMap<>();
    /**
     * These lists are emptied by tickOneShots, which releases and drops each stream once its tick
     * returns false.
     */
    private static final List<Stream> commandSounds = new ArrayList<>();
    private static final List<Stream> bursts = new ArrayList<>();
    private static final Map<BlockPos, WhiteNoisePlayer> noise = new HashMap<>();
    private static final Map<Integer, WhiteNoisePlayer> entityNoise = new HashMap<>();
    /**
     * Read each tick by place and at a track's end by reportDynamicEnd; stop removes the entry.
     */
    private static final Map<BlockPos, Dynamic> dynamics = new HashMap<>();
    private static final Map<BlockPos, RadioInfo> infos = new HashMap<>();
    private static final Map<Integer, RadioInfo> entityInfos = new HashMap<>();

    // ── At a block ────────────────────────────────────────────────────

    /** Plays url at pos from now minus startTime; the same track already there is left as it is. */
    public static void play(BlockPos pos, String url, long startTime) {
        // The knobs are fetched before the stream is built so that the stream shares this same
        // object and later setVolume or setRepeat calls reach it.
        Knobs knobs = blockKnobs(pos);
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded world the block entity is null, so the old-radio sound stays off.
        BlockEntity be = mc.f_91073_ == null ? null : mc.f_91073_.m_7702_(pos);
        // Standard receivers sound like an old set; high-quality ones and every other device play clean.
        knobs.oldRadio = be instanceof RadioReceiverBlockEntity && !(be instanceof HighQualityRadioReceiverBlockEntity);
        // replace returns null when this url and startTime are already playing, and the running
        // stream then keeps its hook.
        Stream s = replace(blockStreams, pos, url, startTime, new Stream(url, startTime, pos, -1, knobs));
        // Set only on a block stream made by play, and place also uses that to decide whether a
        // Dynamic distance multiplier applies.
        if (s != null) s.endHook = () -> reportDynamicEnd(pos);
    }

    public static void stop(BlockPos pos) {
        close(blockStreams.remove(pos));
        // A later play here reports no track end until configureDynamic is called again.
        dynamics.remove(pos);
    }

    /**
     * Before the audio has loaded this only records the flag; open then leaves the source stopped.
     */
    public static void pause(BlockPos pos)            { Stream s = blockStreams.get(pos); if (s != null) s.setPaused(true); }
    public static void resume(BlockPos pos)           { Stream s = blockStreams.get(pos); if (s != null) s.setPaused(false); }
    /**
     * Before decoding finishes, the time is kept as pendingSeekMs and used when tick opens the
     * source.
     */
    public static void seek(BlockPos pos, long timeMs) { Stream s = blockStreams.get(pos); if (s != null) s.seek(timeMs); }
    public static void setVolume(BlockPos pos, float v) { blockKnobs(pos).volume = v; }
    public static void setRepeat(BlockPos pos, boolean r) { blockKnobs(pos).repeat = r; }
    public static void setSignalMultiplier(BlockPos pos, float m) { blockKnobs(pos).signal = m; }
    /**
     * Only the current stream gets the callback; a stream put here later by play starts without
     * one.
     */
    public static void setOnTrackEnd(BlockPos pos, Runnable r) { Stream s = blockStreams.get(pos); if (s != null) s.onTrackEnd = r; }
    public static boolean isPlaying(BlockPos pos)     { return isPlaying(blockStreams.get(pos)); }

    private static Knobs blockKnobs(BlockPos pos) { return blockKnobs.computeIfAbsent(pos, p -> new Knobs()); }

    /**
     * May arrive before or after play, since place and reportDynamicEnd look the entry up each
     * time they run.
     */
    public static void configureDynamic(BlockPos pos, float distanceMultiplier, boolean reportTrackEnd, long startTime) {
        dynamics.put(pos, new Dynamic(distanceMultiplier, reportTrackEnd, startTime));
    }

    private static void reportDynamicEnd(BlockPos pos) {
        Dynamic d = dynamics.get(pos);
        // The start time is sent along so the report names which start of the track ended.
        if (d != null && d.reportTrackEnd())
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STrackEndReport(pos, d.startTime()));
    }

    // ── Following an entity ───────────────────────────────────────────

    /** The key of a carried receiver's stream, apart from a boombox the same entity carries (keyed by its id). */
    public static int radioKey(int entityId) { return -1 - entityId; }

    private static Knobs entityKnobs(int key) { return entityKnobs.computeIfAbsent(key, k -> new Knobs()); }

    /**
     * The volume is stored before replace, so it takes effect even when the same track is left
     * playing.
     */
    public static void playForEntity(int entityId, String url, long startTime, float volume) {
        entityKnobs(entityId).volume = volume;
        replace(entityStreams, entityId, url, startTime, new Stream(url, startTime, null, entityId, entityKnobs(entityId)));
    }

    public static void playRadioForEntity(int entityId, String url, long startTime, float volume) {
        int key = radioKey(entityId);
        entityKnobs(key).volume = volume;
        // The knobs sit under the radio key, while the stream gets the real entity id, which place
        // uses to find the entity.
        replace(entityStreams, key, url, startTime, new Stream(url, startTime, null, entityId, entityKnobs(key)));
    }

    /**
     * Takes the map key: pass radioKey(id) to stop a carried receiver rather than a boombox.
     */
    public static void stopForEntity(int key)                 { close(entityStreams.remove(key)); }
    public static void pauseForEntity(int key)                { Stream s = entityStreams.get(key); if (s != null) s.setPaused(true); }
    public static void resumeForEntity(int key)               { Stream s = entityStreams.get(key); if (s != null) s.setPaused(false); }
    public static void seekEntity(int key, long timeMs)       { Stream s = entityStreams.get(key); if (s != null) s.seek(timeMs); }
    public static void setEntityVolume(int key, float v)      { entityKnobs(key).volume = v; }
    public static void setEntityRepeat(int key, boolean r)    { entityKnobs(key).repeat = r; }
    public static void setEntityOldRadioEffect(int key, boolean on) { entityKnobs(key).oldRadio = on; }
    public static void setEntitySignalMultiplier(int key, float m)  { entityKnobs(key).signal = m; }
    public static void setEntityOnTrackEnd(int key, Runnable r) { Stream s = entityStreams.get(key); if (s != null) s.onTrackEnd = r; }
    public static boolean isEntityPlaying(int key)            { return isPlaying(entityStreams.get(key)); }

    /**
     * Puts a new stream under key unless the same url and startTime is already there. A new start of the
     * same url reuses its decoded audio. Returns the new stream, or null when the old one stays.
     */
    private static <K> Stream replace(Map<K, Stream> map, K key, String url, long startTime, Stream fresh) {
        Stream old = map.get(key);
        // Same url and startTime: nothing changes and the old stream keeps its position, knobs and
        // callbacks.
        if (old != null && old.url.equals(url) && old.startTime == startTime) return null;
        // A restart of the same url at a new time copies the decoded samples and skips the fetch;
        // if the old stream is still fetching, pcm is null and the url is loaded again.
        if (old != null && old.url.equals(url) && old.pcm != null) fresh.setAudio(old.pcm, old.rate);
        else fresh.load();
        // Closing marks the old stream, so a fetch of it still in flight is dropped by decode
        // instead of setting audio.
        close(old);
        map.put(key, fresh);
        return fresh;
    }

    /**
     * A stream still fetching counts as playing, since none of the three flags is set yet.
     */
    private static boolean isPlaying(Stream s) { return s != null && !s.failed && !s.ended && !s.paused; }

    // ── Static ────────────────────────────────────────────────────────

    public static void startNoise(BlockPos pos, float volume, float mixRatio) {
        startNoise(noise.computeIfAbsent(pos, WhiteNoisePlayer::new), volume, mixRatio);
    }

    public static void stopNoise(BlockPos pos) {
        WhiteNoisePlayer p = noise.remove(pos);
        if (p != null) p.stop();
    }

    public static void startEntityNoise(int entityId, float volume, float mixRatio) {
        startNoise(entityNoise.computeIfAbsent(entityId, id -> {
            // The tracked entity is set before the first start, so that player follows the entity.
            WhiteNoisePlayer p = new WhiteNoisePlayer(BlockPos.f_121853_);
            p.setTrackedEntity(id);
            return p;
        }), volume, mixRatio);
    }

    public static void stopEntityNoise(int entityId) {
        WhiteNoisePlayer p = entityNoise.remove(entityId);
        if (p != null) p.stop();
    }

    /**
     * Volume and mix are set before start so they apply on an existing player too.
     */
    private static void startNoise(WhiteNoisePlayer p, float volume, float mixRatio) {
        p.setVolume(volume);
        p.setMixRatio(mixRatio);
        p.start();
    }

    /** The short burst of static heard while tuning. */
    public static void playBurstAtBlock(BlockPos pos, float volume, int durationMs) {
        // The empty url is never loaded: burst puts the samples in directly, and start time 0
        // plays them from the first frame.
        burst(new Stream("", 0L, pos, -1, oneShotKnobs(volume)), durationMs);
    }

    public static void playBurstAtEntity(int entityId, float volume, int durationMs) {
        burst(new Stream("", 0L, null, entityId, oneShotKnobs(volume)), durationMs);
    }

    private static void burst(Stream s, int durationMs) {
        Random random = new Random();
        // Math.max keeps at least one sample, so a zero duration still makes a valid one-sample
        // buffer.
        short[] pcm = new short[Math.max(1, NOISE_RATE * durationMs / 1000)];
        // Gaussian noise with a standard deviation of 4000, about an eighth of full scale.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (random.nextGaussian() * 4000);
        s.setAudio(pcm, NOISE_RATE);
        bursts.add(s);
    }

    /**
     * Fresh knobs per sound: repeat and oldRadio stay false, so the sound plays once, clean.
     */
    private static Knobs oneShotKnobs(float volume) {
        Knobs k = new Knobs();
        k.volume = volume;
        return k;
    }

    // ── /radio command sounds ─────────────────────────────────────────

    public static void playCommandBlockSound(BlockPos pos, String url, float volume) {
        // Start time 0 makes tick open the source at the beginning of the sound.
        commandSound(new Stream(url, 0L, pos, -1, oneShotKnobs(volume)));
    }

    /** Follows the player it was sent to, so it is heard at full level wherever that player goes. */
    public static void playCommandGlobalSound(int entityId, String url, float volume) {
        commandSound(new Stream(url, 0L, null, entityId, oneShotKnobs(volume)));
    }

    private static void commandSound(Stream s) {
        // A failed load leaves the stream in the list only until the next tick, whose false result
        // removes it.
        s.load();
        commandSounds.add(s);
    }

    public static void stopAllCommandSounds() {
        commandSounds.forEach(RadioAudioManager::close);
        commandSounds.clear();
    }

    // ── Station and track shown by receivers ──────────────────────────

    public static void setRadioInfo(BlockPos pos, String station, String track) { infos.put(pos, new RadioInfo(station, track)); }
    public static RadioInfo getRadioInfo(BlockPos pos)   { return infos.get(pos); }
    public static void clearRadioInfo(BlockPos pos)      { infos.remove(pos); }
    public static void setEntityRadioInfo(int entityId, String station, String track) { entityInfos.put(entityId, new RadioInfo(station, track)); }
    public static RadioInfo getEntityRadioInfo(int entityId) { return entityInfos.get(entityId); }
    public static void clearEntityRadioInfo(int entityId)    { entityInfos.remove(entityId); }

    // ── Client tick ───────────────────────────────────────────────────

    /** Called every client tick (ClientSetup): refills every stream and noise player. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Copies are iterated because a stream ending in tick runs its callbacks, which may call
        // play or stop and change these maps; ended streams stay in the maps, and isPlaying
        // reports them as stopped.
        for (Stream s : new ArrayList<>(blockStreams.values())) s.tick(mc);
        for (Stream s : new ArrayList<>(entityStreams.values())) s.tick(mc);
        tickOneShots(commandSounds, mc);
        tickOneShots(bursts, mc);
        noise.values().forEach(WhiteNoisePlayer::tick);
        entityNoise.values().forEach(WhiteNoisePlayer::tick);
    }

    /** Leaving the world: everything stops and is forgotten. */
    public static void stopAll() {
        // Each stream is closed before the maps are cleared, so late decodes are dropped and
        // OpenAL sources freed.
        blockStreams.values().forEach(RadioAudioManager::close);
        entityStreams.values().forEach(RadioAudioManager::close);
        commandSounds.forEach(RadioAudioManager::close);
        bursts.forEach(RadioAudioManager::close);
        noise.values().forEach(WhiteNoisePlayer::stop);
        entityNoise.values().forEach(WhiteNoisePlayer::stop);
        for (Map<?, ?> m : List.of(blockStreams, entityStreams, blockKnobs, entityKnobs, noise, entityNoise,
                dynamics, infos, entityInfos)) m.clear();
        commandSounds.clear();
        bursts.clear();
    }

    private static void tickOneShots(List<Stream> list, Minecraft mc) {
        for (Iterator<Stream> it = list.iterator(); it.hasNext(); ) {
            Stream s = it.next();
            // Release runs even for a stream that never opened a source; with no source it only
            // clears idle.
            if (!s.tick(mc)) { s.release(); it.remove(); }
        }
    }

    private static void close(Stream s) {
        if (s == null) return;
        // The flag is set before release so that tick returns false and a decode finishing later
        // does nothing.
        s.closed = true;
        s.release();
    }

    // ── One playing track ─────────────────────────────────────────────

    private static final class Stream {
        final String url;
        final long startTime;
        final BlockPos pos;          // null when following an entity
        final int entityId;          // followed entity, -1 at a block
        final Knobs knobs;
        Runnable onTrackEnd;
        Runnable endHook;

        /**
         * Written by decode, possibly on the fetch thread; tick treats null as still loading.
         */
        volatile short[] pcm;        // mono 16-bit, set once fetched and decoded
        volatile int rate;
        /**
         * Also written from the fetch thread; tick reads it to end the stream.
         */
        volatile boolean failed;
        boolean closed, paused, ended;
        /**
         * A seek that arrived before the audio; -1 when there is none.
         */
        long pendingSeekMs = -1;

        /**
         * -1 means no OpenAL source: not opened yet, released, or finished.
         */
        int source = -1;
        int[] buffers;
        /**
         * Buffer ids not currently queued on the source, waiting to be filled.
         */
        final ArrayDeque<Integer> idle = new ArrayDeque<>();
        /**
         * Index of the next sample fill copies; past the end of pcm means the track is used up.
         */
        int nextFrame;

        // Old-radio colouring state.
        float hpIn, hpOut, lp1, lp2;
        /**
         * Source of the hiss colour adds to the old-radio sound.
         */
        final Random random = new Random();

        Stream(String url, long startTime, BlockPos pos, int entityId, Knobs knobs) {
            this.url = url; this.startTime = startTime; this.pos = pos;
            this.entityId = entityId; this.knobs = knobs;
        }

        void setAudio(short[] pcm, int rate) {
            // The rate is written before the volatile pcm, so a thread that sees pcm set also sees
            // this rate.
            this.rate = rate;
            this.pcm = pcm;
        }

        /** Local files and uploads are read at once; http and https in the background. */
        void load() {
            String stored = AudioFileStorage.storedNameOf(url);
            if (stored != null) {
                // decode runs at once when the file is already downloaded, otherwise when the
                // server's copy arrives.
                AudioFileStorage.fetch(stored, this::decode);
                return;
            }
            String scheme = url.contains(":") ? url.substring(0, url.indexOf(':')).toLowerCase() : "";
            switch (scheme) {
                // Local files are read and decoded on the calling thread.
                case "file" -> decode(fetch());
                // The single-thread executor runs remote fetches one after another.
                case "http", "https" -> FETCHER.execute(() -> decode(fetch()));
                default -> fail("unsupported address", null);
            }
        }

        private byte[] fetch() {
            try {
                // The whole body is read into memory; the connection gives up after 10 s without
                // connecting or 30 s without data.
                URLConnection c = URI.create(url).toURL().openConnection();
                c.setConnectTimeout(10_000);
                c.setReadTimeout(30_000);
                try (InputStream in = c.getInputStream()) {
                    return in.readAllBytes();
                }
            } catch (Exception | LinkageError e) {
                fail("cannot fetch", e);
                return null;
            }
        }

        private void decode(byte[] bytes) {
            // A null from a failed fetch was already reported by fail; a closed stream has been
            // replaced or stopped.
            if (bytes == null || closed) return;
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(bytes))) {
                AudioFormat f = in.getFormat();
                int ch = f.getChannels();
                // Same rate and channels, 16-bit signed little-endian, so each frame is ch * 2
                // bytes.
                AudioFormat pcm16 = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
                        ch, ch * 2, f.getSampleRate(), false);
                byte[] raw;
                try (AudioInputStream conv = AudioSystem.getAudioInputStream(pcm16, in)) {
                    raw = conv.readAllBytes();
                }
                // One mono sample per frame: 1000 bytes of stereo give 1000 / 4 = 250 samples.
                short[] mono = new short[raw.length / (2 * ch)];
                // Empty audio counts as a decode failure, so fill never meets a zero-length track.
                if (mono.length == 0) throw new IllegalArgumentException("no audio frames");
                // OpenAL positions only mono sources: the channels are averaged.
                for (int i = 0, b = 0; i < mono.length; i++) {
                    int sum = 0;
                    // Little-endian sample: the low byte is masked, and the high byte's sign
                    // carries through the shift.
                    for (int c = 0; c < ch; c++, b += 2) sum += (short) ((raw[b] & 0xFF) | (raw[b + 1] << 8));
                    // Integer average: stereo samples 1000 and -2000 give -500.
                    mono[i] = (short) (sum / ch);
                }
                // A fractional rate is rounded, e.g. 44100.0 becomes 44100.
                setAudio(mono, Math.round(f.getSampleRate()));
            } catch (Exception e) {
                fail("cannot decode", e);
            }
        }

        private void fail(String why, Throwable e) {
            // Set before logging; tick sees it, ends the stream and runs the end hook.
            failed = true;
            LOG.warn("{} audio {}: {}", why, url, e == null ? "" : e.toString());
        }

        void setPaused(boolean p) {
            paused = p;
            // Without a source the flag alone counts; open and tick apply it later.
            if (source == -1) return;
            if (p) AL10.alSourcePause(source);
            else AL10.alSourcePlay(source);
        }

        void seek(long timeMs) {
            if (pcm == null) { pendingSeekMs = timeMs; return; }
            // The source is rebuilt at the new position, since buffers already queued hold audio
            // from the old one.
            release();
            // Cleared so that seeking a finished track makes it play again.
            ended = false;
            open(timeMs);
        }

        /** Frame at timeMs into the track; looped with repeat, past the end without. */
        private int frameAt(long timeMs) {
            // Example at 44100 Hz: 2500 ms gives frame 110250; with repeat and a 100000-sample
            // track that wraps to 10250, without it clamps to 100000, so fill finds nothing left
            // and the track finishes.
            long f = Math.max(0L, timeMs) * rate / 1000L;
            return (int) (knobs.repeat ? f % pcm.length : Math.min(f, pcm.length));
        }

        private void open(long timeMs) {
            nextFrame = frameAt(timeMs);
            source = AL10.alGenSources();
            // Distance is turned into gain by place through falloff instead.
            AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0f); // the falloff is applied by hand
            AL10.alSourcef(source, AL10.AL_MAX_GAIN, 3f);       // volumes go up to 300 %
            buffers = new int[NUM_BUFFERS];
            AL10.alGenBuffers(buffers);
            // Every new buffer starts idle; refill fills and queues as many as the audio allows.
            for (int b : buffers) idle.add(b);
            refill();
            if (!paused) AL10.alSourcePlay(source);
        }

        /** Fills and queues idle buffers while there is audio left. */
        private void refill() {
            // Stops at the first buffer fill refuses, which means no audio is left.
            while (!idle.isEmpty() && fill(idle.peek()))
                AL10.alSourceQueueBuffers(source, idle.pop());
        }

        private boolean fill(int buf) {
            short[] data = pcm;
            // One buffer is a tenth of a second: 4410 samples at 44100 Hz.
            short[] chunk = new short[rate / 10];
            int n = 0;
            while (n < chunk.length) {
                if (nextFrame >= data.length) {
                    if (!knobs.repeat) break;
                    // With repeat the copy wraps to the start inside the same buffer, so the loop
                    // has no gap.
                    nextFrame = 0;
                }
                // Copies up to whichever comes first, the buffer's end or the track's end.
                int k = Math.min(chunk.length - n, data.length - nextFrame);
                System.arraycopy(data, nextFrame, chunk, n, k);
                n += k;
                nextFrame += k;
            }
            // Only reached at the end of a track without repeat.
            if (n == 0) return false;
            // Only the filled samples are coloured; the filter state carries over between buffers
            // so they join without clicks.
            if (knobs.oldRadio) colour(chunk, n);
            // The last buffer can be shorter than 100 ms; the data is handed over in native byte
            // order.
            ByteBuffer bb = ByteBuffer.allocateDirect(n * 2).order(ByteOrder.nativeOrder());
            for (int i = 0; i < n; i++) bb.putShort(chunk[i]);
            bb.flip();
            AL10.alBufferData(buf, AL10.AL_FORMAT_MONO16, bb, rate);
            return true;
        }

        /** Old-radio sound: band-limited to about 300-3000 Hz, softly clipped, with a faint hiss. */
        private void colour(short[] s, int n) {
            // First-order high-pass coefficient at 300 Hz: at 48000 Hz it is 48000 / (48000 +
            // 1885) ≈ 0.962.
            float hp = rate / (rate + 2f * (float) Math.PI * 300f);
            // First-order low-pass coefficient at 3000 Hz: at 48000 Hz it is 18850 / 66850 ≈
            // 0.282.
            float lp = 2f * (float) Math.PI * 3000f / (rate + 2f * (float) Math.PI * 3000f);
            for (int i = 0; i < n; i++) {
                float x = s[i] / 32768f;
                // High-pass step: the output follows changes of the input and lets a steady level
                // decay away.
                hpOut = hp * (hpOut + x - hpIn);
                hpIn = x;
                // Two low-pass stages in series cut high frequencies more steeply than one would.
                lp1 += lp * (hpOut - lp1);
                lp2 += lp * (lp1 - lp2);
                // tanh(1.5x) / 1.5 keeps quiet samples near their level and bends loud ones toward
                // ±0.667; the Gaussian term adds hiss with a deviation of 0.004.
                float y = (float) (Math.tanh(lp2 * 1.5) / 1.5) + (float) random.nextGaussian() * 0.004f;
                // Clamped before the cast so the hiss cannot wrap a peak around to the other sign.
                s[i] = (short) Math.max(-32768, Math.min(32767, y * 32767f));
            }
        }

        /** Advances one client tick; false once the track has ended or cannot play. */
        boolean tick(Minecraft mc) {
            // A failed stream runs only the end hook, once, so a dynamic block still reports an
            // end; onTrackEnd is not called.
            if (failed && !ended) { ended = true; if (endHook != null) endHook.run(); } // ends as a finished track
            if (failed || closed) return false;
            if (pcm == null) return true;                   // still fetching
            if (source == -1 && !ended)
                open(pendingSeekMs >= 0 ? pendingSeekMs : startTime > 0 ? System.currentTimeMillis() - startTime : 0L);
            if (ended) return false;

            int state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
            // While paused, or while mc.m_91104_() holds, the source is held; the play call
            // further down resumes it afterwards.
            if (paused || mc.m_91104_()) {
                if (state == AL10.AL_PLAYING) AL10.alSourcePause(source);
                return true;
            }
            int processed = AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED);
            while (processed-- > 0) idle.add(AL10.alSourceUnqueueBuffers(source));
            refill();
            int queued = AL10.alGetSourcei(source, AL10.AL_BUFFERS_QUEUED);
            // With repeat, fill always finds audio, so only a track without repeat reaches zero
            // queued buffers.
            if (queued == 0) {
                finish();
                return false;
            }
            // Also restarts a source that ran dry because ticks fell behind.
            if (state != AL10.AL_PLAYING) AL10.alSourcePlay(source);
            place(mc);
            return true;
        }

        /** A natural end without repeat: the callbacks run once and the source is freed. */
        private void finish() {
            ended = true;
            // The source is released before the callbacks, which may start another track on the
            // same key.
            release();
            if (onTrackEnd != null) onTrackEnd.run();
            if (endHook != null) endHook.run();
        }

        private void place(Minecraft mc) {
            float x, y, z;
            // Volume and signal still apply; only the distance gain is fixed at 1.
            if (entityId >= 0 && mc.f_91074_ != null && mc.f_91074_.m_19879_() == entityId) {
                // Carried by the local player: heard in the head, at full level.
                AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                AL10.alSource3f(source, AL10.AL_POSITION, 0f, 0f, 0f);
                setGain(1f);
                return;
            }
            if (entityId >= 0) {
                Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(entityId);
                // An entity the client has not loaded is muted, while its stream keeps advancing
                // so it stays in time.
                if (e == null) { setGain(0f); return; }
                x = (float) e.m_20185_(); y = (float) e.m_20188_(); z = (float) e.m_20189_();
            } else {
                // The sound sits at the block's centre.
                x = pos.m_123341_() + 0.5f; y = pos.m_123342_() + 0.5f; z = pos.m_123343_() + 0.5f;
            }
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
            AL10.alSource3f(source, AL10.AL_POSITION, x, y, z);
            SoundPhysicsCompat.processSource(source, x, y, z);
            // Without a local player the gain set on the previous tick stays.
            if (mc.f_91074_ == null) return;
            Vec3 ear = mc.f_91074_.m_20299_(1.0f);
            double dx = x - ear.f_82479_, dy = y - ear.f_82480_, dz = z - ear.f_82481_;
            // Only a block stream started by play with a configured Dynamic scales distance: with
            // multiplier 2, a listener 20 blocks away is heard as at 10.
            Dynamic d = pos != null && endHook != null ? dynamics.get(pos) : null;
            // The floor of 0.01 keeps the division away from zero.
            float scale = d != null ? Math.max(0.01f, d.distanceMultiplier()) : 1f;
            setGain(falloff(Math.sqrt(dx * dx + dy * dy + dz * dz) / scale));
        }

        private void setGain(float distGain) {
            // Signal is clamped to 0..1, volume is not, so a 300 % volume reaches the source's max
            // gain of 3.
            float signal = Math.max(0f, Math.min(1f, knobs.signal));
            AL10.alSourcef(source, AL10.AL_GAIN, Math.max(0f, distGain * knobs.volume * signal));
        }

        void release() {
            if (source != -1) {
                // Sound Physics' effects are detached first, while the source still exists.
                SoundPhysicsCompat.removeSource(source);
                AL10.alSourceStop(source);
                int queued = AL10.alGetSourcei(source, AL10.AL_BUFFERS_QUEUED);
                // Every queued buffer is unqueued so that the buffers can be deleted.
                for (int i = 0; i < queued; i++) AL10.alSourceUnqueueBuffers(source);
                AL10.alDeleteSources(source);
                source = -1;
            }
            if (buffers != null) {
                AL10.alDeleteBuffers(buffers);
                buffers = null;
            }
            // After this, a second call only clears idle again.
            idle.clear();
        }
    }

    /** WhiteNoisePlayer's raised-cosine falloff between REF_DISTANCE and MAX_DISTANCE. */
    private static float falloff(double dist) {
        // Raised-cosine falloff: at 26 blocks t = 22 / 44 = 0.5, cos(π/2) = 0, so the gain is 0.5.
        if (dist <= REF_DISTANCE) return 1f;
        if (dist >= MAX_DISTANCE) return 0f;
        double t = (dist - REF_DISTANCE) / (MAX_DISTANCE - REF_DISTANCE);
        return (float) ((Math.cos(t * Math.PI) + 1.0) * 0.5);
    }
}
