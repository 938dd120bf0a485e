// Stand-in for the game's TextureSheetParticle (host API not served by any registry): only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.1f;
    protected SpriteSet sprites;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    /** Picks the sprite for the current age (nothing to show on the stand-in). */
    protected void m_108339_(SpriteSet sprites) { this.sprites = sprites; }
}
