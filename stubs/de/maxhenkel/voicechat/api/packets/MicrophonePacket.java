// Stand-in for the voice-chat API's MicrophonePacket (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final byte[] opus;

    public MicrophonePacket(byte[] opus) { this.opus = opus; }

    public byte[] getOpusEncodedData() { return opus; }
}
