// Stand-in for the voice-chat API's OpusEncoder (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono Opus encoder (concentus); one frame of PCM (e.g. 960 samples = 20 ms) per call. */
public class OpusEncoder {
    private final io.github.jaredmdobson.concentus.OpusEncoder encoder;

    public OpusEncoder(OpusEncoderMode mode) {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encode(short[] rawAudio) {
        byte[] out = new byte[4000];
        try {
            int n = encoder.encode(rawAudio, 0, rawAudio.length, out, 0, out.length);
            return Arrays.copyOf(out, n);
        } catch (OpusException e) {
            throw new IllegalArgumentException("Opus encode failed: " + e.getMessage(), e);
        }
    }

    public void close() {
    }
}
