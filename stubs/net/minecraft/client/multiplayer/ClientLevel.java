// Stand-in for the game's ClientLevel (host API not served by any registry): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's view of one dimension. In single player it shows what the integrated server's
 * level of that dimension holds; particles and local sounds stay on the client.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    /** Sounds played on this client (m_7785_), in order. */
    public final List<SoundEvent> localSounds = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    /** Stand-in: the server level this view shows. */
    public ServerLevel serverLevel() { return server; }

    @Override public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    @Override public BlockEntity m_7702_(BlockPos pos) { return server.m_7702_(pos); }

    @Override
    public Entity m_6815_(int id) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == id) return mc.f_91074_;
        return server.m_6815_(id);
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.m_91087_().f_91061_.create(options, this, x, y, z, dx, dy, dz);
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        localSounds.add(sound);
    }
}
