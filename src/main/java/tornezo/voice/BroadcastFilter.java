package tornezo.voice;

/**
 * Old broadcast sound for voice relayed over FM (microphones, station push-to-talk): a 200–4500 Hz
 * band at the decoder's 48 kHz, gentle valve-like saturation and a faint 50 Hz mains hum.
 * Processed in place, so the frame keeps its length; state carries over between frames.
 */
public class BroadcastFilter {

    private static final int SAMPLE_RATE = 48000;

    private final WalkieAudioFilter.Biquad highPass = WalkieAudioFilter.Biquad.highPass(SAMPLE_RATE, 200.0);
    private final WalkieAudioFilter.Biquad lowPass  = WalkieAudioFilter.Biquad.lowPass(SAMPLE_RATE, 4500.0);
    private long sampleIndex = 0;

    public void process(short[] pcm) {
        for (int i = 0; i < pcm.length; i++) {
            double x = lowPass.next(highPass.next(pcm[i] / 32768.0));
            // Asymmetric soft saturation adds the even harmonics of an old valve set.
            x = Math.tanh(x * 1.6 + 0.1 * x * x) * 0.85;
            x += 0.004 * Math.sin(2 * Math.PI * 50.0 * (sampleIndex++) / SAMPLE_RATE);
            pcm[i] = WalkieAudioFilter.toShort(x);
        }
    }
}
