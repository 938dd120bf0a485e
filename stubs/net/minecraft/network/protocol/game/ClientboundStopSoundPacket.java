// Stand-in for the game's ClientboundStopSoundPacket (host API not served by any registry): only what this mod calls.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Tells a client to stop a sound by id (all sounds when null) in a source. */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Nullable public ResourceLocation name() { return name; }
    @Nullable public SoundSource source() { return source; }
}
