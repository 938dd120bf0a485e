// Stand-in for the game's RecipeType (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = new RecipeType<>() {
        @Override public String toString() { return "crafting"; }
    };
}
