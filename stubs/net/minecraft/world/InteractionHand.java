// Stand-in for the game's InteractionHand (host API not served by any registry): only what this mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
