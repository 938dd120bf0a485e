// Stand-in for the recipe-viewer API's IRecipeRegistration (host API not served by any registry): only what this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.network.chat.Component;

public interface IRecipeRegistration {
    /** An info page for the ingredient, with these lines of text. */
    <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptions);
}
