// Stand-in for the game's Packet (host API not served by any registry): only what this mod calls.
package net.minecraft.network.protocol;

/** A vanilla packet for a listener of type T. */
public interface Packet<T> {}
