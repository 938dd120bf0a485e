// Stand-in for the game's SimpleCraftingRecipeSerializer (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** Serializer of a special recipe whose data file holds only its category. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    public interface Factory<T extends CraftingRecipe> {
        T create(ResourceLocation id, CraftingBookCategory category);
    }

    private final Factory<T> factory;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) { this.factory = factory; }

    @Override
    public T create(ResourceLocation id, CraftingBookCategory category) { return factory.create(id, category); }
}
