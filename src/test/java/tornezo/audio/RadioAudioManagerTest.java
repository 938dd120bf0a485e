/*
 * Plays sound on the client through server commands, network messages sent to the listener, or
 * direct RadioAudioManager calls. The test then advances ticks and reads back the last buffer the
 * loopback device rendered. level() gives that buffer's RMS loudness, and crossings() gives a
 * zero-crossing count that identifies the pitch. Test WAVs are made so that each second has its
 * own frequency, so the pitch heard shows the playback position. Each test gets a fresh host, with
 * the listener half a block from the origin and about two blocks from AT.
 */
package tornezo.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.sun.net.httpserver.HttpServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.audio.LoopbackAudio;
import tornezo.init.ModBlocks;
import tornezo.network.RadioNetwork;
import tornezo.network.RadioNetwork.S2CRadioPause;
import tornezo.network.RadioNetwork.S2CRadioPlay;
import tornezo.network.RadioNetwork.S2CRadioSeek;
import tornezo.network.RadioNetwork.S2CRadioSignal;
import tornezo.network.RadioNetwork.S2CRadioVolume;
import tornezo.network.RadioNetwork.S2CRadioSignalStop;
import tornezo.network.RadioNetwork.S2CReceiverNoise;

/** Client audio read back from the loopback device: each tick renders 50 ms, so an f Hz tone crosses zero f/10 times. */
class RadioAudioManagerTest {

    private static final BlockPos AT = new BlockPos(0, 64, 2);
    /**
     * Sample rate of every generated WAV; one second is exactly RATE samples.
     */
    private static final int RATE = 22050;

    @TempDir Path dir;
    private Host host;
    private ServerPlayer listener;

    @BeforeEach
    void start() {
        host = Host.start(dir);
        listener = host.join("Listener");
        listener.setPos(0.5, 64, 0.5);
    }

    @AfterEach
    void stop() { host.stop(); }

    /** A mono WAV whose k-th second is a tone of freqs[k] Hz. */
    private static byte[] wav(double seconds, int... freqs) throws IOException {
        // For example, wav(2, 300) gives 44100 samples and 88200 bytes of 16-bit PCM.
        int n = (int) (RATE * seconds);
        byte[] pcm = new byte[n * 2];
        double phase = 0;
        for (int i = 0; i < n; i++) {
            // i / RATE is the whole second a sample falls in, clamped to the last frequency, so
            // wav(4, 300, 600, 900, 1200) plays 900 Hz during its third second. Phase is
            // accumulated rather than recomputed from i, so the wave stays continuous where the
            // frequency changes.
            phase += 2 * Math.PI * freqs[Math.min(i / RATE, freqs.length - 1)] / RATE;
            // An amplitude of 8000 stays well inside the short range and far above the silence
            // threshold of 2.
            short v = (short) (Math.sin(phase) * 8000);
            // Low byte first, matching the little-endian signed AudioFormat given below.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream length is counted in frames, which for mono 16-bit is n.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(RATE, 16, 1, true, false), n),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    private String file(String name, byte[] data) throws IOException {
        // Returns a file: URI for the written file inside the per-test temp directory.
        return Files.write(dir.resolve(name), data).toUri().toString();
    }

    private void toClient(Object msg) { RadioNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> listener), msg); }

    private static double level() {
        short[] s = LoopbackAudio.lastRendered();
        double sum = 0;
        for (short x : s) sum += (double) x * x;
        // The max(1, …) keeps an empty buffer from dividing by zero, so it reads as level 0.
        return Math.sqrt(sum / Math.max(1, s.length));
    }

    /** OpenAL Soft dithers its 16-bit output by about one step, and fades a stopped source out within a tick. */
    private static void assertSilent(String what) {
        assertTrue(level() < 2, what + ": level " + level());
    }

    private static int crossings() {
        short[] s = LoopbackAudio.lastRendered();
        int n = 0;
        // Adjacent samples are summed in pairs, and a crossing is counted whenever a pair's sign
        // differs from the previous pair's. Sums of two shorts fit in an int, so nothing
        // overflows. Per the class comment, a 300 Hz tone gives about 30.
        for (int i = 2; i + 1 < s.length; i += 2)
            if ((s[i] + s[i + 1] >= 0) != (s[i - 2] + s[i - 1] >= 0)) n++;
        return n;
    }

    /** Ticks (letting a background fetch finish) until the condition holds, for at most about 5 s. */
    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // The loop does not fail on timeout; each caller asserts afterward.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            host.tick();
            Thread.sleep(20);
        }
    }

    @Test
    void commandSoundsFromAFileAndALoopbackServerPlayAndStopWithRadioStop() throws Exception {
        host.command("radio playat 0 64 2 " + file("tone.wav", wav(2, 300)));
        // The tone is 300 Hz, so three ticks in the check expects 30 ± 3 crossings.
        host.tick(3);
        assertEquals(30, crossings(), 3);
        host.command("radio stop");
        host.tick(2);
        assertSilent("after radio stop");

        byte[] body = wav(2, 900);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/song.wav", ex -> {
            // The declared length equals the body, so the client reads a complete WAV.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            host.command("radio playto Listener http://127.0.0.1:" + http.getAddress().getPort() + "/song.wav");
            // The fetch runs in the background, so ticks continue until sound is heard before the
            // pitch is measured. 900 Hz gives 90 crossings.
            tickUntil(() -> level() > 100);
            host.tick(2);
            assertEquals(90, crossings(), 3);
            host.command("radio stop");
            host.tick(2);
            assertSilent("after radio stop");
        } finally {
            // The HTTP server is stopped even when an assertion above fails.
            http.stop(0);
        }
    }

    @Test
    void aBlockTrackJoinsLateSeeksPausesResumesAndStops() throws Exception {
        String url = file("steps.wav", wav(4, 300, 600, 900, 1200));
        // Started 1.5 s ago on the server: a client joining now hears the second second.
        toClient(new S2CRadioPlay(AT, url, System.currentTimeMillis() - 1500));
        host.tick(3);
        // Started 1500 ms earlier, the track is in its second second, at 600 Hz, so 60 crossings
        // are expected.
        assertEquals(60, crossings(), 3);

        toClient(new S2CRadioSeek(AT, 2200));
        host.tick(3);
        // 2200 ms falls in the third second, at 900 Hz, giving 90.
        assertEquals(90, crossings(), 3);

        toClient(new S2CRadioPause(AT, true));
        host.tick(2);
        assertSilent("paused");
        assertFalse(RadioAudioManager.isPlaying(AT));
        host.tick(40); // 2 s paused: the position must not move on
        toClient(new S2CRadioPause(AT, false));
        host.tick(2);
        // Still 90 after 40 paused ticks (2 s) means the paused time was not counted as played.
        assertEquals(90, crossings(), 3);

        // An empty URL with start time 0 is the stop signal.
        toClient(new S2CRadioPlay(AT, "", 0L));
        host.tick(2);
        assertSilent("stopped");
    }

    @Test
    void repeatLoopsAndATrackEndFiresItsCallbackOnce() throws Exception {
        String url = file("short.wav", wav(0.3, 600));
        AtomicInteger ends = new AtomicInteger();
        long start = System.currentTimeMillis();
        RadioAudioManager.play(AT, url, start);
        RadioAudioManager.setOnTrackEnd(AT, ends::incrementAndGet);
        // Twenty ticks is one second, well past the 0.3 s track, so its end must already have
        // fired exactly once.
        host.tick(20);
        assertEquals(1, ends.get());
        assertFalse(RadioAudioManager.isPlaying(AT));
        assertSilent("ended");
        // Same URL and same start time, so no new play begins and no second end fires.
        RadioAudioManager.play(AT, url, start); // the same track again changes nothing
        host.tick(10);
        assertEquals(1, ends.get());

        RadioAudioManager.setRepeat(AT, true);
        // Repeat is set before play, and start + 1 makes this a new play.
        RadioAudioManager.play(AT, url, start + 1);
        RadioAudioManager.setOnTrackEnd(AT, ends::incrementAndGet);
        host.tick(40);
        assertTrue(RadioAudioManager.isPlaying(AT));
        // After two seconds the 0.3 s track is still sounding only because it loops. At 600 Hz
        // that means 60 crossings.
        assertEquals(60, crossings(), 3);
        RadioAudioManager.setRepeat(AT, false);
        host.tick(20);
        // With repeat off, the loop reaches its end within a second and fires the newly set
        // callback, bringing the count to 2.
        assertEquals(2, ends.get());
        RadioAudioManager.stop(AT);
    }

    @Test
    void staticStartsWithItsMixAndStops() {
        // With a mix of 0 the static must stay silent; with 1 it must exceed an RMS of 300 after
        // 60 ticks.
        toClient(new S2CReceiverNoise(AT, true, 0f, 0.3f, 0f));
        host.tick(10);
        assertSilent("mix 0");
        toClient(new S2CReceiverNoise(AT, true, 1f, 0.3f, 0f));
        host.tick(60);
        assertTrue(level() > 300, "noise level " + level());
        toClient(new S2CReceiverNoise(AT, false, 0f, 0.3f, 0f));
        host.tick(2);
        assertSilent("noise stopped");
    }

    @Test
    void aCarriedTrackFollowsItsHolderAndFadesWithDistance() throws Exception {
        ServerPlayer holder = host.join("Holder");
        holder.setPos(100, 64, 0);
        RadioAudioManager.playForEntity(holder.m_19879_(), file("tone.wav", wav(3, 300)), System.currentTimeMillis(), 1f);
        host.tick(3);
        // At 100 blocks from the listener, the attenuated track must be inaudible.
        assertSilent("100 blocks away");
        holder.setPos(2, 64, 0);
        host.tick(2);
        // Moving the holder two blocks away makes the same 300 Hz track audible, with no new play
        // call.
        assertEquals(30, crossings(), 3);
        RadioAudioManager.stopForEntity(holder.m_19879_());
        host.tick(2);
        assertSilent("stopped");
    }

    @Test
    void aStandardReceiverSoundsLikeAnOldRadioAndAHighQualityOneIsClean() throws Exception {
        BlockPos hq = new BlockPos(1, 64, 2);
        host.place(listener, AT, ModBlocks.RADIO_RECEIVER.get());
        host.place(listener, hq, ModBlocks.HIGH_QUALITY_RADIO_RECEIVER.get());
        // A 100 Hz tone lets the standard receiver's filtering show up as a lower level than the
        // high-quality one.
        String url = file("low.wav", wav(2, 100)); // below the old set's band
        toClient(new S2CRadioSignal(AT, url, System.currentTimeMillis(), 1f, AT));
        host.tick(4);
        double old = level();
        toClient(new S2CRadioSignalStop(AT));
        toClient(new S2CRadioSignal(hq, url, System.currentTimeMillis(), 1f, hq));
        host.tick(4);
        double clean = level();
        assertTrue(old < clean / 2, "old radio " + old + ", clean " + clean);

        // The level follows the receiver's volume times its signal strength.
        toClient(new S2CRadioVolume(hq, 2f));
        host.tick(5);
        assertEquals(clean * 2, level(), clean / 10);
        toClient(new S2CRadioVolume(hq, 0.5f));
        toClient(new S2CReceiverNoise(hq, false, 0f, 0f, 0.5f));
        host.tick(5);
        // The expected quarter is the 0.5 volume times the noise message's last value of 0.5.
        assertEquals(clean / 4, level(), clean / 20);
        toClient(new S2CRadioSignalStop(hq));
    }

    @Test
    void anUploadedFileIsFetchedFromTheServerAndPlays() throws Exception {
        AudioFileStorage.startUpload("id1", "tone.wav", 1);
        AudioFileStorage.receiveChunk("id1", 0, wav(2, 300));
        // The upload is a single chunk, and finalizing it stores the file under the server's world
        // path and returns the reference the client plays.
        String ref = AudioFileStorage.finalizeUpload("id1", host.server().m_129843_(LevelResource.f_78182_));
        toClient(new S2CRadioPlay(AT, ref, System.currentTimeMillis()));
        host.tick(3);
        assertEquals(30, crossings(), 3);
        toClient(new S2CRadioPlay(AT, "", 0L));
    }

    @Test
    void addressesThatCannotBePlayedPlayNothingAndTheClientRunsOn() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Leaving the try closes the socket, so the port it picked has no listener.
            closedPort = s.getLocalPort();
        }
        // The cases are non-audio bytes, a missing file, a refused connection, an ftp address and
        // text that is no address. Each must end not playing and silent.
        String[] bad = { file("junk.wav", "not audio at all".getBytes()), dir.resolve("missing.wav").toUri().toString(),
                "http://127.0.0.1:" + closedPort + "/a.wav", "ftp://127.0.0.1/a.wav", "no address" };
        for (String url : bad) {
            toClient(new S2CRadioPlay(AT, url, System.currentTimeMillis()));
            tickUntil(() -> !RadioAudioManager.isPlaying(AT));
            assertFalse(RadioAudioManager.isPlaying(AT), url);
            assertSilent(url);
        }
        // A good file afterward shows the client still plays normally after every failure.
        toClient(new S2CRadioPlay(AT, file("good.wav", wav(2, 300)), System.currentTimeMillis()));
        host.tick(3);
        assertEquals(30, crossings(), 3);
        toClient(new S2CRadioPlay(AT, "", 0L));
    }
}
