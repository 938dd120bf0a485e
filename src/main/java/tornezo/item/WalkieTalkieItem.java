/*
 * Implements a push-to-talk radio whose frequency is stored as a float in the stack's tag, clamped
 * to 130.0 to 170.0 and defaulting to 145.0. Sneaking while using it opens a tuning menu from the
 * server, sending the hand ordinal and the current frequency. A plain use starts holding the item
 * and, on the client, sends a C2SWalkiePtt message with transmit on and marks WalkiePttState
 * active. Releasing sends the matching off message and clears that state. The long use duration
 * keeps the hold from ending by itself.
 */
package tornezo.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import tornezo.client.WalkiePttState;
import tornezo.network.RadioNetwork;
import tornezo.screen.WalkieTalkieMenu;

public class WalkieTalkieItem extends Item {

    // Frequency range: 130.0 to 170.0 in 0.5 steps
    public static final float MIN_FREQ = 130.0f;
    public static final float MAX_FREQ = 170.0f;
    /**
     * The step gives 81 selectable values across the range: (170.0 - 130.0) / 0.5 + 1.
     */
    public static final float FREQ_STEP = 0.5f;
    /**
     * Returned by getFrequency when the stack has no stored frequency; it lies on the 0.5 grid
     * inside the range.
     */
    public static final float DEFAULT_FREQ = 145.0f;

    /**
     * Tag key used by both getFrequency and setFrequency.
     */
    private static final String NBT_FREQ = "walkie_freq";

    public WalkieTalkieItem(Properties props) {
        super(props.m_41487_(1));
    }

    public static float getFrequency(ItemStack stack) {
        // Stored values are clamped again on read, so a tag holding 200.0 comes back as 170.0. The
        // read does not re-snap to the step.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(NBT_FREQ)) {
            float stored = stack.m_41783_().m_128457_(NBT_FREQ);
            return Math.max(MIN_FREQ, Math.min(MAX_FREQ, stored));
        }
        return DEFAULT_FREQ;
    }

    public static void setFrequency(ItemStack stack, float freq) {
        // Snap to nearest step
        float snapped = Math.round(freq / FREQ_STEP) * FREQ_STEP;
        // Clamping after snapping keeps the stored value in range. For example, 120.2 snaps to
        // 120.0 and is then raised to 130.0.
        snapped = Math.max(MIN_FREQ, Math.min(MAX_FREQ, snapped));
        stack.m_41784_().m_128350_(NBT_FREQ, snapped);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (player.m_6144_()) {
            // Sneak + use = open frequency tuning GUI
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                final int handOrd = hand.ordinal();
                // Read once and captured, so the menu and the client buffer get the same value.
                final float freq = getFrequency(stack);

                NetworkHooks.openScreen(sp,
                        new MenuProvider() {
                            @Override
                            public Component m_5446_() {
                                return Component.m_237115_("item.glaidens_radio_mod.walkie_talkie");
                            }

                            @Override
                            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                                return new WalkieTalkieMenu(id, inv, handOrd, freq);
                            }
                        },
                        buf -> {
                            // Hand first, then frequency; the reading side must take the buffer in
                            // this order.
                            buf.writeInt(handOrd);
                            buf.writeFloat(freq);
                        });
            }
            // The sneak branch returns without starting item use, so no push-to-talk message is
            // sent while tuning.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        } else {
            // Regular right-click: start PTT
            player.m_6672_(hand);
            if (level.f_46443_) {
                float freq = getFrequency(stack);
                RadioNetwork.CHANNEL.sendToServer(
                        new RadioNetwork.C2SWalkiePtt(hand.ordinal(), true, freq));
                // Mark PTT as active on the client
                WalkiePttState.set(true, freq);
            }
            return InteractionResultHolder.m_19096_(stack);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Called when player stops using the item (releases right-click) = PTT off
        if (level.f_46443_ && entity instanceof Player) {
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SWalkiePtt(0, false, 0.0f));
            WalkiePttState.set(false, 0.0f);
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000; // 1 hour, effectively infinite
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        float freq = getFrequency(stack);
        // One decimal place shows every 0.5 step exactly, for example 147.5.
        tooltip.add(Component
                .m_237110_("tooltip.glaidens_radio_mod.walkie_talkie.freq", String.format("%.1f", freq))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.glaidens_radio_mod.walkie_talkie.usage")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
