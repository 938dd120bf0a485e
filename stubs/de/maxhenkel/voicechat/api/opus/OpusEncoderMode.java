// Stand-in for the voice-chat API's OpusEncoderMode (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.opus;

public enum OpusEncoderMode {
    VOIP
}
