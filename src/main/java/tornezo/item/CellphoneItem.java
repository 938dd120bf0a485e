/*
 * Keeps a phone number as a string in the item stack's tag, creating one from
 * TelephoneRegistry.generateUnused the first time a server-side path calls ensureNumber. On the
 * server, the use handler reads the player's cell state from TelephoneCallManager. State 1 answers
 * through CellphoneServerLogic.pickup, states 2 and 3 hang up, and any other state opens the
 * keypad menu. The inventory tick re-registers the number with the player's UUID and dimension,
 * and the tooltip shows the number once one is stored.
 */
package tornezo.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import tornezo.network.CellphoneServerLogic;
import tornezo.screen.CellphoneMenu;
import tornezo.telephone.TelephoneCallManager;
import tornezo.telephone.TelephoneRegistry;

public class CellphoneItem extends Item {

    /**
     * Tag key shared by getNumber and setNumber, so a number written by one is read back by the
     * other.
     */
    private static final String NBT_NUMBER = "number";

    public CellphoneItem(Properties props) {
        super(props.m_41487_(1));
    }

    // --- NBT helpers ---
    public static String getNumber(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(NBT_NUMBER))
            return tag.m_128461_(NBT_NUMBER);
        // A missing tag or key gives "" rather than null, which ensureNumber treats as having no
        // number yet.
        return "";
    }

    public static void setNumber(ItemStack stack, String num) {
        // A null argument is stored as "", so the tag never holds null and a later getNumber reads
        // the stack as unnumbered.
        stack.m_41784_().m_128359_(NBT_NUMBER, num == null ? "" : num);
    }

    public static String ensureNumber(ItemStack stack) {
        String n = getNumber(stack);
        // Only an empty value triggers generation, so an existing number is kept. The new number
        // is written back so the next call on the same stack returns it unchanged.
        if (n == null || n.isEmpty()) {
            n = TelephoneRegistry.generateUnused();
            setNumber(stack, n);
        }
        return n;
    }

    // --- Right-click: answer a ringing call, hang up an active one, otherwise open the keypad ---
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Assigned before the state checks, so answering or hanging up also leaves the stack
            // numbered. The value is also captured by the menu provider and the buffer writer
            // below.
            String num = ensureNumber(stack);

            // Ringing: answer; states 2 and 3: hang up
            int state = TelephoneCallManager.getCellState(sp.m_20148_());
            // Each branch returns at once, so a single use never both answers and opens the
            // keypad.
            if (state == 1) {
                CellphoneServerLogic.pickup(sp);
                return InteractionResultHolder.m_19096_(stack);
            }
            if (state == 2
                    || state == 3) {
                CellphoneServerLogic.hangup(sp);
                return InteractionResultHolder.m_19096_(stack);
            }

            // Captured as an int because both the menu and the client buffer carry the hand as its
            // ordinal.
            final int handOrd = hand.ordinal();

            // Open custom keypad menu
            NetworkHooks.openScreen(sp,
                    new MenuProvider() {
                        @Override
                        public Component m_5446_() {
                            return Component.m_237115_("item.glaidens_radio_mod.cellphone");
                        }

                        @Override
                        public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                            return new CellphoneMenu(id, inv, num, handOrd);
                        }
                    },
                    buf -> {
                        // The number is written first and the hand second; whatever reads this
                        // buffer must take them in that order.
                        buf.m_130070_(num); // own number (string)
                        buf.writeInt(handOrd); // hand used
                    });

            return InteractionResultHolder.m_19096_(stack);
        }
        // Reached when the level flag is set or the player is not a ServerPlayer; no number is
        // assigned on this path.
        return InteractionResultHolder.m_19090_(stack);
    }

    // --- Register number on inventory tick (server, every 100 ticks) ---
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot,
            boolean selected) {
        if (level.f_46443_)
            return; // server only
        if (!(entity instanceof ServerPlayer sp))
            return;

        // A time value of 200 passes and 250 returns, so each held stack registers at most once
        // per 100-tick step instead of on every call.
        if (sp.m_9236_().m_46467_() % 100L != 0L)
            return;

        String num = ensureNumber(stack);
        // The dimension id is passed as text, so the registry entry pairs number, owner UUID and
        // dimension string.
        String dim = sp.m_284548_().m_46472_().m_135782_().toString();
        TelephoneRegistry.registerCell(num, sp.m_20148_(), dim);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Show number if present
        String num = getNumber(stack);
        // The number line is skipped for a stack without one; the description and usage lines
        // below are always added.
        if (!num.isEmpty()) {
            tooltip.add(Component
                    .m_237110_("tooltip.glaidens_radio_mod.cellphone.number", num)
                    .m_130940_(ChatFormatting.AQUA));
        }

        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.cellphone.desc")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.cellphone.usage")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
