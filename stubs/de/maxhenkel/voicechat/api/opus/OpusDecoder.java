// Stand-in for the voice-chat API's OpusDecoder (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono Opus decoder (concentus). */
public class OpusDecoder {
    private final io.github.jaredmdobson.concentus.OpusDecoder decoder;

    public OpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decoded samples, or null when the data is not a valid Opus packet. */
    public short[] decode(byte[] data) {
        short[] out = new short[5760];
        try {
            int n = decoder.decode(data, 0, data.length, out, 0, out.length, false);
            return Arrays.copyOf(out, n);
        } catch (OpusException e) {
            return null;
        }
    }

    public void close() {
    }
}
