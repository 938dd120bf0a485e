/*
 * Registers the serializer for the cassette dye crafting recipe, whose matching and result logic
 * live in CassetteDyeRecipe.
 */
package tornezo.init;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import tornezo.TorneZo;
import tornezo.item.CassetteDyeRecipe;

public class ModRecipes {

	public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
			DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, TorneZo.MOD_ID);
	
	/**
	 * SimpleCraftingRecipeSerializer reads no ingredients from JSON and passes only the recipe id
	 * and crafting category to the CassetteDyeRecipe constructor, so a recipe file needs little
	 * more than its type set to this serializer's id.
	 */
	public static final RegistryObject<RecipeSerializer<CassetteDyeRecipe>> CASSETTE_DYE =
			RECIPE_SERIALIZERS.register("cassette_dye", () -> new SimpleCraftingRecipeSerializer<>(CassetteDyeRecipe::new));
	
}
