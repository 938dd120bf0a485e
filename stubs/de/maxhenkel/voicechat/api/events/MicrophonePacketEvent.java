// Stand-in for the voice-chat API's MicrophonePacketEvent (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A connected player's microphone frame reached the server. */
public class MicrophonePacketEvent implements Event {
    private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatConnection sender, MicrophonePacket packet) {
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatConnection getSenderConnection() { return sender; }

    public MicrophonePacket getPacket() { return packet; }
}
