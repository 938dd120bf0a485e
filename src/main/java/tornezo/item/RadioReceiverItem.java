package tornezo.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.RadioReceiverMenu;

/**
 * Item of both receiver blocks: used on a block it places the receiver; used in the air it opens
 * the receiver screen in item mode for the carried receiver. Tuning lives on the stack under
 * receiver_freq, receiver_volume and receiver_active, which RadioNetwork reads and writes.
 */
public class RadioReceiverItem extends BlockItem {

    public RadioReceiverItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Same defaults as RadioNetwork's toggle: 88 MHz and volume 1 when nothing is stored.
            CompoundTag tag = stack.m_41783_();
            float freq = tag != null && tag.m_128441_("receiver_freq") ? tag.m_128457_("receiver_freq") : 88.0f;
            float vol = tag != null && tag.m_128441_("receiver_volume") ? tag.m_128457_("receiver_volume") : 1.0f;
            boolean on = tag != null && tag.m_128471_("receiver_active");
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override public Component m_5446_() {
                    return Component.m_237115_(m_40614_().m_7705_());
                }
                @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    return new RadioReceiverMenu(id, inv, sp.m_20183_(), freq, vol, true, on);
                }
            }, buf -> {
                buf.m_130064_(sp.m_20183_());
                buf.writeFloat(freq);
                buf.writeFloat(vol);
                buf.writeBoolean(true);
                buf.writeBoolean(on);
            });
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
