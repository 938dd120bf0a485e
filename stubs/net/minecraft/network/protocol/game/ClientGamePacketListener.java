// Stand-in for the game's ClientGamePacketListener (host API not served by any registry): only what this mod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
