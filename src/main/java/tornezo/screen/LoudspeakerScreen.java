/*
 * Client-only loudspeaker screen that edits a working copy of the mode and frequency, seeded from
 * the menu. A mode button cycles OFF, VHF and FM. The arrow buttons move the frequency by one band
 * step. Pressing and dragging on the bar sets the frequency in proportion to the pointer's
 * position. Every committed change goes through send, which writes the values into the menu and
 * sends a C2S packet with the block position, mode and frequency. Dragging sends only when the
 * mouse is released. roundStep snaps the frequency to the band step, and clamp keeps it inside the
 * current band.
 */
package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

import static tornezo.block.LoudspeakerBlockEntity.FM_MAX;
import static tornezo.block.LoudspeakerBlockEntity.FM_MIN;
import static tornezo.block.LoudspeakerBlockEntity.MODE_FM;
import static tornezo.block.LoudspeakerBlockEntity.MODE_OFF;
import static tornezo.block.LoudspeakerBlockEntity.MODE_VHF;
import static tornezo.block.LoudspeakerBlockEntity.VHF_MAX;
import static tornezo.block.LoudspeakerBlockEntity.VHF_MIN;

/**
 * Loudspeaker GUI: mode cycler (OFF / VHF / FM) plus a frequency dial with
 * step buttons. Changes are sent to the server as they are made.
 */
@OnlyIn(Dist.CLIENT)
public class LoudspeakerScreen extends AbstractContainerScreen<LoudspeakerMenu> {
    private static final int W = 176;
    private static final int H = 100;

    // Frequency dial geometry (relative to the GUI origin).
    private static final int FREQ_X = 8 + 22;
    private static final int FREQ_Y = 36 + 24;  // beneath the readout
    /**
     * The left arrow sits at x + 8, and the right arrow starts 4 px after the bar's end, at 30 +
     * 108 + 4 px from the origin.
     */
    private static final int FREQ_W = 108;
    private static final int BAR_H  = 6;

    /**
     * A local working copy: the menu sees these values only when send runs.
     */
    private int currentMode;
    private float currentFreq;

    /**
     * Set only when a left click lands on the bar while the mode is not OFF. It is cleared on
     * release, after sending.
     */
    private boolean dragging = false;

    private Button modeBtn;

    public LoudspeakerScreen(LoudspeakerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.currentMode = menu.getMode();
        this.currentFreq = menu.getFrequency();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = f_97735_, y = f_97736_;

        // Mode cycler: OFF → VHF → FM → OFF
        modeBtn = Button.m_253074_(Component.m_237113_(modeLabel()), btn -> {
            // The mode cycles through the values 0, 1 and 2 by modulo 3.
            currentMode = (currentMode + 1) % 3;
            // Clamp frequency into the new band.
            if (currentMode == MODE_VHF) {
                // A frequency outside the new band is reset to that band's minimum, not moved to
                // the nearest edge. Switching to OFF keeps the frequency as it is, and that value
                // is still sent.
                if (currentFreq < VHF_MIN || currentFreq > VHF_MAX) currentFreq = VHF_MIN;
            } else if (currentMode == MODE_FM) {
                if (currentFreq < FM_MIN || currentFreq > FM_MAX) currentFreq = FM_MIN;
            }
            send();
            // The label is refreshed after sending, so it shows the mode that was just committed.
            btn.m_93666_(Component.m_237113_(modeLabel()));
        }).m_252987_(x + 8, y + 22, 60, 16).m_253136_();
        m_142416_(modeBtn);

        // Step buttons on either side of the dial.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> {
            if (currentMode == MODE_OFF) return;
            // Steps, then snaps, then clamps: in FM, 98.3 becomes 98.2. At a band edge, clamp
            // keeps the value at the limit.
            currentFreq = clamp(roundStep(currentFreq - (currentMode == MODE_VHF ? 0.5f : 0.1f)));
            send();
        }).m_252987_(x + 8, y + FREQ_Y - 4, 16, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> {
            if (currentMode == MODE_OFF) return;
            currentFreq = clamp(roundStep(currentFreq + (currentMode == MODE_VHF ? 0.5f : 0.1f)));
            send();
        }).m_252987_(x + FREQ_X + FREQ_W + 4, y + FREQ_Y - 4, 16, 14).m_253136_());
    }

    /**
     * Any mode value other than the three constants is shown as "?".
     */
    private String modeLabel() {
        return switch (currentMode) {
            case MODE_OFF -> "OFF";
            case MODE_VHF -> "VHF";
            case MODE_FM -> "FM";
            default -> "?";
        };
    }

    /**
     * OFF, and any unknown mode, returns the value unchanged.
     */
    private float clamp(float f) {
        float min, max;
        if (currentMode == MODE_VHF)     { min = VHF_MIN; max = VHF_MAX; }
        else if (currentMode == MODE_FM) { min = FM_MIN;  max = FM_MAX; }
        else return f; // OFF doesn't matter
        return Math.max(min, Math.min(max, f));
    }

    private float roundStep(float f) {
        // VHF steps 0.5 MHz, FM steps 0.1 MHz
        float step = currentMode == MODE_VHF ? 0.5f : 0.1f;
        // Divides by the step, rounds to the nearest whole step and multiplies back: 98.26 / 0.1
        // rounds to 983, giving about 98.3. The float product can carry a tiny error, which the
        // one-decimal readout hides.
        return Math.round(f / step) * step;
    }

    private void send() {
        // The menu is updated before the packet goes out, so it always mirrors the last values
        // sent.
        f_97732_.setMode(currentMode);
        f_97732_.setFrequency(currentFreq);
        RadioNetwork.CHANNEL.sendToServer(
            new RadioNetwork.C2SLoudspeakerSet(f_97732_.getBlockPos(), currentMode, currentFreq));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, f_97735_, f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        g.m_280614_(this.f_96547_, this.f_96539_, f_97735_ + 8, f_97736_ + 6, 0x555555, false);

        if (currentMode != MODE_OFF) {
            String band = currentMode == MODE_VHF ? "VHF" : "FM";
            // One decimal place shows VHF half steps such as x.5, as well as FM tenths.
            String txt = String.format("%s %.1f MHz", band, currentFreq);
            g.m_280056_(this.f_96547_, txt, f_97735_ + 76, f_97736_ + 28, 0x66AA, false);
            renderBar(g);
        } else {
            g.m_280056_(this.f_96547_, "Loudspeaker disabled", f_97735_ + 76, f_97736_ + 28, 0x999999, false);
        }

        m_280072_(g, mx, my);
    }

    private void renderBar(GuiGraphics g) {
        float min, max;
        // Any mode other than VHF uses the FM bounds. render only calls this when the mode is not
        // OFF.
        if (currentMode == MODE_VHF)     { min = VHF_MIN; max = VHF_MAX; }
        else                             { min = FM_MIN;  max = FM_MAX; }

        int bx = f_97735_ + FREQ_X;
        int by = f_97736_ + FREQ_Y;
        VanillaGuiStyle.drawBarFrame(g, bx, by, FREQ_W, BAR_H);
        g.m_280509_(bx, by, bx + FREQ_W, by + BAR_H, 0xFF333333);

        // The fill width is proportional to the frequency's position in the band: a frequency at
        // the band's midpoint gives ratio 0.5 and a 54 px fill.
        float ratio = (currentFreq - min) / (max - min);
        int fillW = (int) (FREQ_W * ratio);
        int color = currentMode == MODE_VHF ? 0xFF4488CC : 0xFFCC4444;
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, color);
        // A 2 px white marker at the fill edge, extending 2 px above and below the bar.
        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) { }

    // ---------------------------------------------------------------- mouse

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 starts a drag. The frequency jumps to the pointer at once, but nothing is
        // sent until release.
        if (button == 0 && currentMode != MODE_OFF && isInBar(mx, my)) {
            dragging = true;
            updateDrag(mx);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Each drag event updates the frequency locally without sending a packet.
        if (dragging) { updateDrag(mx); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release sends once and ends the drag, wherever the pointer is.
        if (dragging) { send(); dragging = false; }
        return super.m_6348_(mx, my, button);
    }

    private boolean isInBar(double mx, double my) {
        int bx = f_97735_ + FREQ_X;
        int by = f_97736_ + FREQ_Y;
        // The hit area is the bar enlarged by 2 px on each side horizontally and 4 px vertically.
        return mx >= bx - 2 && mx <= bx + FREQ_W + 2
            && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateDrag(double mx) {
        float min, max;
        if (currentMode == MODE_VHF)     { min = VHF_MIN; max = VHF_MAX; }
        else if (currentMode == MODE_FM) { min = FM_MIN;  max = FM_MAX; }
        else return;

        // The pointer's offset from the bar start is divided by the bar width and held within 0 to
        // 1. A pointer 27 px into the 108 px bar gives 0.25, which maps to a quarter of the way
        // through the band before snapping and clamping.
        float ratio = Math.max(0.0f, Math.min(1.0f,
                (float) (mx - (f_97735_ + FREQ_X)) / FREQ_W));
        currentFreq = clamp(roundStep(min + ratio * (max - min)));
    }

    /**
     * Binds the LOUDSPEAKER menu type to a factory that builds this screen.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.LOUDSPEAKER.get(),
            (menu, inv, title) -> new LoudspeakerScreen(menu, inv, title));
    }
}
