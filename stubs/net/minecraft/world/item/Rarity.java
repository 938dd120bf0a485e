// Stand-in for the game's Rarity (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
