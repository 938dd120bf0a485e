package tornezo.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Cassette whose recorded URL lives in the stack tag under "url". The recorder names the stack
 * itself, so the recorded name shows as the stack's name.
 */
public class CassetteItem extends Item {

    private static final String NBT_URL = "url";

    public CassetteItem(Properties props) {
        super(props);
    }

    public static String getUrl(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A blank cassette reads as "", never null.
        return tag != null && tag.m_128441_(NBT_URL) ? tag.m_128461_(NBT_URL) : "";
    }

    public static void setUrl(ItemStack stack, String url) {
        stack.m_41784_().m_128359_(NBT_URL, url == null ? "" : url);
    }
}
