package tornezo.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Held in either hand, it lists the playing transmitters within 2000 blocks: the server sends
 * S2CScannerData every second and ScannerHudOverlay draws it.
 */
public class FrequencyScannerItem extends Item {

    public FrequencyScannerItem(Properties props) {
        super(props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.frequency_scanner.desc")
                .m_130940_(ChatFormatting.GRAY));
    }
}
