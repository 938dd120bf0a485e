// Stand-in for the game's ParticleRenderType (host API not served by any registry): only what this mod calls.
package net.minecraft.client.particle;

public class ParticleRenderType {
    public static final ParticleRenderType f_107431_ = new ParticleRenderType();
}
