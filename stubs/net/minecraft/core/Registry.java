// Stand-in for the game's Registry (host API not served by any registry): only what this mod calls.
package net.minecraft.core;

/** Marker for a registry's type; entries are kept by Forge's registries (stand-in in net.minecraftforge). */
public interface Registry<T> {
}
