// Stand-in for the voice-chat API's EntityAudioChannel (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Follows an entity: heard by the players of its level within its distance of where the entity is now. */
public class EntityAudioChannel extends AudioChannel {
    private final Entity entity;
    private float distance = 48f;

    public EntityAudioChannel(UUID id, Entity entity) {
        super(id, "entity");
        this.entity = entity;
    }

    public void setDistance(float distance) { this.distance = distance; }

    @Override
    protected List<ServerPlayer> listeners() {
        double d2 = (double) distance * distance;
        return ((ServerLevel) entity.m_9236_()).m_6907_().stream()
                .filter(p -> p.m_20275_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()) <= d2).toList();
    }
}
