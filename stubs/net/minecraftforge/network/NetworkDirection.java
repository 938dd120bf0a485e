// Stand-in for Forge's NetworkDirection (host API not served by any registry): only what this mod calls.
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
