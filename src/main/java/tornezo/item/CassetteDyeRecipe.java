package tornezo.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import tornezo.init.ModItems;
import tornezo.init.ModRecipes;

/**
 * Shapeless special recipe: one cassette (blank, recorded or already coloured) and one dye, with
 * nothing else in the grid, make a coloured cassette keeping the cassette's URL and name.
 */
public class CassetteDyeRecipe extends CustomRecipe {

    public CassetteDyeRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    @Override
    public boolean m_5818_(CraftingContainer inv, Level level) {
        return find(inv, false) != null;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer inv, RegistryAccess access) {
        ItemStack cassette = find(inv, false);
        if (cassette == null) return ItemStack.f_41583_;
        ItemStack result = new ItemStack(ModItems.CASSETTE_COLORED.get());
        // The whole tag goes across, so the URL and the recorded name stay.
        if (cassette.m_41782_()) result.m_41751_(cassette.m_41783_().m_6426_());
        ColoredCassetteItem.setColor(result,
                ((DyeItem) find(inv, true).m_41720_()).m_41089_().m_41060_());
        return result;
    }

    /**
     * The cassette (or the dye when {@code dye} is set) of a grid holding exactly one cassette
     * and one dye; null for any other grid.
     */
    private static ItemStack find(CraftingContainer inv, boolean dye) {
        ItemStack cassette = null, dyeStack = null;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_41619_()) continue;
            if (s.m_41720_() instanceof CassetteItem && cassette == null) cassette = s;
            else if (s.m_41720_() instanceof DyeItem && dyeStack == null) dyeStack = s;
            else return null;
        }
        if (cassette == null || dyeStack == null) return null;
        return dye ? dyeStack : cassette;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.CASSETTE_DYE.get();
    }
}
