// Stand-in for the game's CraftingBookCategory (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory { BUILDING, REDSTONE, EQUIPMENT, MISC }
