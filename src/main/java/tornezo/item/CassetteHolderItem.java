/*
 * Cassette case item whose use opens a CassetteHolderMenu on the server. The server menu gets the
 * used stack itself, while the client is sent only the hand ordinal.
 */
package tornezo.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import tornezo.screen.CassetteHolderMenu;

/**
 * Case for cassettes: use opens its screen, whose slots keep their cassettes on this stack's tag.
 */
public class CassetteHolderItem extends Item {

    public CassetteHolderItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // The ordinal is final so the menu provider and the buffer lambda can both capture it.
            final int handOrd = hand.ordinal();
            NetworkHooks.openScreen(sp,
                    new MenuProvider() {
                        @Override
                        public Component m_5446_() {
                            return Component.m_237115_("item.glaidens_radio_mod.cassette_holder");
                        }

                        @Override
                        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                            // The server menu gets the exact stack from the used hand, so the
                            // slots it backs act on that stack's tag.
                            return new CassetteHolderMenu(id, inv, stack, handOrd);
                        }
                    },
                    buf -> buf.writeInt(handOrd));
            // This result is returned only after the screen was opened on the server.
            return InteractionResultHolder.m_19096_(stack);
        }
        // The client side, and any player that is not a ServerPlayer, gets this result without
        // opening anything.
        return InteractionResultHolder.m_19090_(stack);
    }
}
