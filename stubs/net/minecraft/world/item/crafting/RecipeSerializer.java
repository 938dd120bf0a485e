// Stand-in for the game's RecipeSerializer (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** Makes recipes of one type from their data file (here: the id and the category). */
public interface RecipeSerializer<T extends Recipe<?>> {
    T create(ResourceLocation id, CraftingBookCategory category);
}
