package tornezo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The local player's own walkie-talkie push-to-talk state, set by WalkieTalkieItem when PTT is
 * pressed and released, and shown on the HUD while talking.
 */
@OnlyIn(Dist.CLIENT)
public final class WalkiePttState {

    private static volatile boolean active = false;
    private static volatile float frequency = 0.0f;

    private WalkiePttState() {}

    public static void set(boolean isActive, float freq) {
        active = isActive;
        frequency = freq;
    }

    /** HUD line drawn while the player is transmitting, e.g. "● TX 145.0 MHz". */
    public static void render(GuiGraphics g, int screenWidth, int screenHeight) {
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        String text = "\u25CF TX " + String.format("%.1f", frequency) + " MHz";
        int x = screenWidth / 2 - mc.f_91062_.m_92895_(text) / 2;
        g.m_280056_(mc.f_91062_, text, x, screenHeight - 72, 0xFF5555, true);
    }
}
