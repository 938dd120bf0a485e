package tornezo.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The walkie and broadcast filters keep the frame length and shape the band they stand for. */
class VoiceFilterTest {

    private static short[] tone(double hz, int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 48000.0));
        return s;
    }

    /** RMS of the second half, after the filters have settled. */
    private static double rms(short[] s) {
        double sum = 0;
        for (int i = s.length / 2; i < s.length; i++) sum += (double) s[i] * s[i];
        return Math.sqrt(sum / (s.length - s.length / 2));
    }

    @Test
    void walkieKeepsLengthAndPassesOnlyTheHandsetBand() {
        short[] voice = tone(1000, 960), hum = tone(80, 960), hiss = tone(12000, 960);
        short[] original = voice.clone();
        new WalkieAudioFilter(48000).process(voice);
        new WalkieAudioFilter(48000).process(hum);
        new WalkieAudioFilter(48000).process(hiss);
        assertEquals(960, voice.length);
        assertFalse(Arrays.equals(original, voice));
        // 1 kHz passes (driven a little louder), 80 Hz and 12 kHz are cut well below it.
        assertTrue(rms(voice) > 4000, "1 kHz rms " + rms(voice));
        assertTrue(rms(hum) < rms(voice) / 5, "80 Hz rms " + rms(hum));
        assertTrue(rms(hiss) < rms(voice) / 10, "12 kHz rms " + rms(hiss));
    }

    @Test
    void broadcastKeepsLengthAndCutsHighsAcrossFrames() {
        BroadcastFilter f = new BroadcastFilter();
        short[] voice = tone(1000, 1920);
        short[] original = voice.clone();
        f.process(voice);
        assertEquals(1920, voice.length);
        assertFalse(Arrays.equals(original, voice));
        short[] hiss = tone(15000, 1920);
        new BroadcastFilter().process(hiss);
        assertTrue(rms(hiss) < rms(voice) / 5, "15 kHz rms " + rms(hiss));
        // Silence stays near silence: only the faint hum is added.
        short[] quiet = new short[960];
        f.process(quiet);
        assertTrue(rms(quiet) < 300, "silence rms " + rms(quiet));
    }
}
