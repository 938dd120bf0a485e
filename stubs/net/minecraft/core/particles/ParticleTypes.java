// Stand-in for the game's ParticleTypes (host API not served by any registry): only what this mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** NOTE (the telephone's ring shows it) */
    public static final SimpleParticleType f_123758_ = new SimpleParticleType(false);

    private ParticleTypes() {}
}
