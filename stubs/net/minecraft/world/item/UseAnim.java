// Stand-in for the game's UseAnim (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW }
