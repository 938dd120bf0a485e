package tornezo.item;

import net.minecraft.world.item.ItemStack;

/**
 * A cassette dyed by CassetteDyeRecipe; the dye colour's id is kept under "color" beside the URL.
 */
public class ColoredCassetteItem extends CassetteItem {

    private static final String NBT_COLOR = "color";

    public ColoredCassetteItem(Properties props) {
        super(props);
    }

    public static int getColor(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(NBT_COLOR) : 0;
    }

    public static void setColor(ItemStack stack, int colorId) {
        stack.m_41784_().m_128405_(NBT_COLOR, colorId);
    }
}
