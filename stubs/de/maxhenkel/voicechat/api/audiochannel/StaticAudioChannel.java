// Stand-in for the voice-chat API's StaticAudioChannel (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.VoicechatConnection;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Heard, without position, by the one player of the connection. */
public class StaticAudioChannel extends AudioChannel {
    private final VoicechatConnection connection;

    public StaticAudioChannel(UUID id, VoicechatConnection connection) {
        super(id, "static");
        this.connection = connection;
    }

    @Override
    protected List<ServerPlayer> listeners() {
        return List.of((ServerPlayer) connection.getPlayer().getEntity());
    }
}
