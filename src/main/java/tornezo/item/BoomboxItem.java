package tornezo.item;

import net.minecraft.core.BlockPos;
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

import tornezo.screen.BoomboxMenu;

/**
 * Boombox item. Used on a block it places the boombox, which takes the cassette kept in the
 * stack's BlockEntityTag; used in the air it opens the boombox screen for the carried boombox,
 * whose state lives in the stack tag (boombox_playing, boombox_startTime, boombox_volume,
 * boombox_repeat).
 */
public class BoomboxItem extends BlockItem {

    public BoomboxItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            CompoundTag tag = stack.m_41782_() ? stack.m_41783_() : new CompoundTag();
            final int handOrd = hand.ordinal();
            // A missing or zero volume means full volume, as C2SBoomboxItemPlay reads it.
            final float vol = tag.m_128457_("boombox_volume") > 0f ? tag.m_128457_("boombox_volume") : 1f;
            final boolean repeat = tag.m_128471_("boombox_repeat");
            final boolean playing = tag.m_128471_("boombox_playing");
            final long startTime = tag.m_128454_("boombox_startTime");
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("block.glaidens_radio_mod.boombox");
                }
                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    return new BoomboxMenu(id, inv, handOrd, vol, repeat, playing, startTime);
                }
            }, buf -> BoomboxMenu.writeOpenData(buf, false, BlockPos.f_121853_, handOrd,
                    vol, repeat, playing, startTime));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
