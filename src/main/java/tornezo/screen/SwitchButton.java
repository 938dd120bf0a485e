package tornezo.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * On/off switch: a button whose label follows the state it reads. The press action flips the
 * state; the label is read again after it.
 */
@OnlyIn(Dist.CLIENT)
public class SwitchButton extends Button {

    private final BooleanSupplier state;

    public SwitchButton(int x, int y, int w, int h, BooleanSupplier state, OnPress onPress) {
        super(x, y, w, h, label(state.getAsBoolean()), onPress, f_252438_);
        this.state = state;
    }

    private static Component label(boolean on) {
        return Component.m_237113_(on ? "ON" : "OFF");
    }

    @Override
    public void m_5691_() {
        super.m_5691_();
        m_93666_(label(state.getAsBoolean()));
    }
}
