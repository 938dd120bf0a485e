// Stand-in for the game's ParticleType (host API not served by any registry): only what this mod calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: drawn even where particle limits would drop it (the stand-in draws none). */
    protected ParticleType(boolean overrideLimiter) {}
}
