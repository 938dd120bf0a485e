// Stand-in for the voice-chat API's VoicechatServerApi (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.standin.VoiceHost;

import java.util.UUID;

/** The server side of the voice-chat host: connections and the audio channels plugins send frames on. */
public class VoicechatServerApi extends VoicechatApi {
    /** The player's connection, or null when the player is offline or has no voice chat. */
    public VoicechatConnection getConnectionOf(UUID player) { return VoiceHost.connection(player); }

    public StaticAudioChannel createStaticAudioChannel(UUID channelId, ServerLevel level, VoicechatConnection connection) {
        return new StaticAudioChannel(channelId, connection);
    }

    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position) {
        return new LocationalAudioChannel(channelId, (net.minecraft.server.level.ServerLevel) level.getServerLevel(), position);
    }

    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        return new EntityAudioChannel(channelId, (net.minecraft.world.entity.Entity) entity.getEntity());
    }
}
