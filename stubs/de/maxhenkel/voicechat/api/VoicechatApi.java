// Stand-in for the voice-chat API's VoicechatApi (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;

/** What a plugin gets at initialize: codecs (48 kHz mono Opus) and wrappers of game objects. */
public class VoicechatApi {
    public OpusDecoder createDecoder() { return new OpusDecoder(); }

    public OpusEncoder createEncoder(OpusEncoderMode mode) { return new OpusEncoder(mode); }

    public Position createPosition(double x, double y, double z) { return new Position(x, y, z); }

    public ServerLevel fromServerLevel(Object level) { return new ServerLevel((net.minecraft.server.level.ServerLevel) level); }

    public Entity fromEntity(Object entity) { return new Entity((net.minecraft.world.entity.Entity) entity); }
}
