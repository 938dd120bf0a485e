// Stand-in for the voice-chat API's LocationalAudioChannel (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Position;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Heard by the players of its level within its distance of a fixed position. */
public class LocationalAudioChannel extends AudioChannel {
    private final ServerLevel level;
    private final Position position;
    private float distance = 48f;

    public LocationalAudioChannel(UUID id, ServerLevel level, Position position) {
        super(id, "locational");
        this.level = level;
        this.position = position;
    }

    public void setDistance(float distance) { this.distance = distance; }

    @Override
    protected List<ServerPlayer> listeners() {
        double d2 = (double) distance * distance;
        return level.m_6907_().stream()
                .filter(p -> p.m_20275_(position.getX(), position.getY(), position.getZ()) <= d2).toList();
    }
}
