// Stand-in for the game's SpriteSet (host API not served by any registry): only what this mod calls.
package net.minecraft.client.particle;

/** The sprites of a particle type (no textures on the stand-in). */
public interface SpriteSet {}
