// Stand-in for the game's ParticleOptions (host API not served by any registry): only what this mod calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
