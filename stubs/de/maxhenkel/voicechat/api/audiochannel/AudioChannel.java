// Stand-in for the voice-chat API's AudioChannel (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.standin.VoiceHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** A stream of Opus frames from the server; each frame sent goes to the players listening to it at that moment. */
public abstract class AudioChannel {
    private final UUID id;
    private final String kind;
    private String category;

    protected AudioChannel(UUID id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public void setCategory(String category) { this.category = category; }

    /** The players this channel reaches now (those without a voice connection hear nothing). */
    protected abstract List<ServerPlayer> listeners();

    public void send(byte[] opusData) {
        for (ServerPlayer p : listeners())
            VoiceHost.deliver(p.m_20148_(), new VoiceHost.Frame(kind, id, category, opusData));
    }
}
