// Stand-in for the voice-chat API's Entity (host API not served by any registry): only what this mod calls.
package de.maxhenkel.voicechat.api;

/** Wraps one of the game's entities; its position is read live. */
public class Entity {
    private final net.minecraft.world.entity.Entity entity;

    public Entity(net.minecraft.world.entity.Entity entity) { this.entity = entity; }

    public Object getEntity() { return entity; }

    public java.util.UUID getUuid() { return entity.m_20148_(); }

    public Position getPosition() { return new Position(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()); }
}
