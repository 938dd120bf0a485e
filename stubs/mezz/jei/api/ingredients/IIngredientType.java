// Stand-in for the recipe-viewer API's IIngredientType (host API not served by any registry): only what this mod calls.
package mezz.jei.api.ingredients;

/** A kind of ingredient the viewer shows (item stacks, ...). */
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
