// Stand-in for the game's RegistryAccess (host API not served by any registry): only what this mod calls.
package net.minecraft.core;

/** Access to the registries a recipe may read; the stand-in's recipes read none. */
public interface RegistryAccess {
}
