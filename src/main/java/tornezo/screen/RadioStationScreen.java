/*
 * Client screen for a radio station: cycles between FM and VHF bands, sets the frequency with
 * nudge buttons or a draggable bar, and keys push-to-talk with V or by holding the PTT button.
 * Band limits and steps come from the `RadioStationBlockEntity` constants, and `step`, `clamp`,
 * `roundStep` and the bar all choose them by `currentMode`, so the mode must change before they
 * run. Each change is sent at once with the block position, except drags, which send on release.
 * `pttHeld` ties the key and mouse paths together so each press sends true and each release sends
 * false, and `m_7861_` sends a release if the screen goes away while held.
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

import org.lwjgl.glfw.GLFW;

import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

import static tornezo.block.RadioStationBlockEntity.FM_MAX;
import static tornezo.block.RadioStationBlockEntity.FM_MIN;
import static tornezo.block.RadioStationBlockEntity.FM_STEP;
import static tornezo.block.RadioStationBlockEntity.MODE_VHF;
import static tornezo.block.RadioStationBlockEntity.VHF_MAX;
import static tornezo.block.RadioStationBlockEntity.VHF_MIN;
import static tornezo.block.RadioStationBlockEntity.VHF_STEP;

/**
 * Radio Station GUI.
 *
 * Layout (200x120):
 *   y+6   Title and ON AIR status
 *   y+22  [FM / VHF] mode cycle button
 *   y+28  Frequency display
 *   y+66  Frequency nudge buttons
 *   y+70  FM/VHF draggable bar
 *   y+78  PTT hint label
 *   y+94  PTT hold button
 */
@OnlyIn(Dist.CLIENT)
public class RadioStationScreen extends AbstractContainerScreen<RadioStationMenu> {

    private static final int W = 200, H = 120;
    /**
     * Bar offsets are relative to the origin in `f_97735_` and `f_97736_`; the bar is 140 × 6 px.
     */
    private static final int BAR_X = 30, BAR_Y = 70, BAR_W = 140, BAR_H = 6;

    private int   currentMode;
    private float currentFreq;
    private boolean dragging  = false;
    /**
     * Shared by the V key and the PTT button; a second V press while it is already held sends
     * nothing.
     */
    private boolean pttHeld   = false;

    private Button modeBtn;
    private Button pttBtn;

    public RadioStationScreen(RadioStationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_   = W;
        this.f_97727_  = H;
        this.currentMode  = menu.getMode();
        this.currentFreq  = menu.getFrequency();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        // Mode toggle button  FM ⟷ VHF
        modeBtn = Button.m_253074_(Component.m_237113_(modeLabel()), b -> {
            // `(currentMode + 1) % 2` alternates the mode between 0 and 1. The frequency is fixed
            // for the new band before anything is sent, so the frequency packet after the mode
            // packet already holds an in-band value.
            currentMode = (currentMode + 1) % 2;
            clampFreqToMode();
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationSetMode(f_97732_.getBlockPos(), currentMode));
            // Also sync current frequency for the new mode band
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationSetFreq(f_97732_.getBlockPos(), currentFreq));
            // The label is rebuilt after the mode changes, since `modeLabel()` reads
            // `currentMode`.
            modeBtn.m_93666_(Component.m_237113_(modeLabel()));
        }).m_252987_(x + 8, y + 22, 60, 16).m_253136_();
        m_142416_(modeBtn);

        // Freq nudge buttons
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // Step, then snap to a multiple of the step, then clamp to the band. For example, with
            // a step of 0.5, 100.0 − 0.5 gives 99.5.
            currentFreq = clamp(roundStep(currentFreq - step()));
            sendFreq();
        }).m_252987_(x + 8, y + 66, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            currentFreq = clamp(roundStep(currentFreq + step()));
            sendFreq();
        }).m_252987_(x + BAR_X + BAR_W + 4, y + 66, 16, 14).m_253136_());

        // PTT button — hold (mouse down = press, mouse up = release; keyboard V = PTT)
        pttBtn = Button.m_253074_(Component.m_237113_("PTT (hold)"), b -> {})
                .m_252987_(x + 60, y + H - 26, 80, 16)
                .m_253136_();
        m_142416_(pttBtn);
    }

    private float step() { return currentMode == MODE_VHF ? VHF_STEP : FM_STEP; }

    /**
     * On a band change, an out-of-band frequency jumps to that band's minimum rather than its
     * nearest end; an in-band value is kept.
     */
    private void clampFreqToMode() {
        if (currentMode == MODE_VHF) {
            if (currentFreq < VHF_MIN || currentFreq > VHF_MAX) currentFreq = VHF_MIN;
        } else {
            if (currentFreq < FM_MIN || currentFreq > FM_MAX) currentFreq = FM_MIN;
        }
    }

    /**
     * Pins the value to the nearest end of the current band.
     */
    private float clamp(float f) {
        float lo = currentMode == MODE_VHF ? VHF_MIN : FM_MIN;
        float hi = currentMode == MODE_VHF ? VHF_MAX : FM_MAX;
        return Math.max(lo, Math.min(hi, f));
    }

    private float roundStep(float f) {
        float s = step();
        // Snaps to the nearest whole multiple of the step; for example, with a step of 0.5, 145.3
        // gives round(290.6) × 0.5 = 145.5.
        return Math.round(f / s) * s;
    }

    private String modeLabel() { return currentMode == MODE_VHF ? "VHF" : "FM"; }

    private void sendFreq() {
        // Updates the menu's copy first, so it matches what was sent.
        f_97732_.setFrequency(currentFreq);
        RadioNetwork.CHANNEL.sendToServer(
            new RadioNetwork.C2SRadioStationSetFreq(f_97732_.getBlockPos(), currentFreq));
    }

    // ── Keyboard PTT ──────────────────────────────────────────────────────

    @Override
    public boolean m_7933_(int keyCode, int scan, int mods) {
        // V keys the transmitter once; the `pttHeld` check means a second V press while already
        // held sends nothing more.
        if (keyCode == GLFW.GLFW_KEY_V && !pttHeld) {
            pttHeld = true;
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationPtt(f_97732_.getBlockPos(), true));
            return true;
        }
        return super.m_7933_(keyCode, scan, mods);
    }

    @Override
    public boolean m_7920_(int keyCode, int scan, int mods) {
        // Only releases if the key path or mouse path marked PTT as held, so a stray V release
        // sends nothing.
        if (keyCode == GLFW.GLFW_KEY_V && pttHeld) {
            pttHeld = false;
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationPtt(f_97732_.getBlockPos(), false));
            return true;
        }
        return super.m_7920_(keyCode, scan, mods);
    }

    @Override
    public void m_7861_() {
        // Removing the screen while PTT is held (closed by the player or the server, or replaced)
        // sends the release, so the station does not stay keyed.
        if (pttHeld) {
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationPtt(f_97732_.getBlockPos(), false));
            pttHeld = false;
        }
        super.m_7861_();
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, f_97735_, f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_, y = f_97736_;

        // Title
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);

        // Frequency label
        String band = currentMode == MODE_VHF ? "VHF" : "FM";
        // For example, FM mode at 98.5 shows as "FM 98.5 MHz".
        String freqStr = String.format("%s %.1f MHz", band, currentFreq);
        g.m_280056_(f_96547_, freqStr, x + 76, y + 28, 0x0066AA, false);

        // PTT status
        if (pttHeld) {
            // This reflects the local `pttHeld` flag only, not any state reported by the server.
            g.m_280056_(f_96547_, "ON AIR", x + W - 60, y + 6, 0xCC2222, false);
        }

        // PTT hint
        g.m_280056_(f_96547_, "Hold V to talk", x + 8, y + H - 42, 0x666666, false);

        renderBar(g);
        m_280072_(g, mx, my);
    }

    private void renderBar(GuiGraphics g) {
        float min = currentMode == MODE_VHF ? VHF_MIN : FM_MIN;
        float max = currentMode == MODE_VHF ? VHF_MAX : FM_MAX;
        int bx = f_97735_ + BAR_X, by = f_97736_ + BAR_Y;

        VanillaGuiStyle.drawBarFrame(g, bx, by, BAR_W, BAR_H);
        g.m_280509_(bx, by, bx + BAR_W, by + BAR_H, 0xFF333333);

        // The ratio uses the current band's limits. For example, a frequency halfway between min
        // and max fills 70 of 140 px, and the fill colour also shows the band.
        float ratio  = (currentFreq - min) / (max - min);
        int   fillW  = (int)(BAR_W * ratio);
        int   color  = currentMode == MODE_VHF ? 0xFF4488CC : 0xFFCC4444;
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, color);
        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Mouse ──────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // PTT button handled via mouse down/up
        if (button == 0 && pttBtn != null && pttBtn.m_5953_(mx, my)) {
            pttHeld = true;
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationPtt(f_97732_.getBlockPos(), true));
            return true;
        }
        if (button == 0 && isInBar(mx, my)) {
            dragging = true;
            updateDrag(mx);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragging) { updateDrag(mx); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any left-button release ends a held PTT, including one that was started with the V key.
        if (pttHeld && button == 0) {
            pttHeld = false;
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SRadioStationPtt(f_97732_.getBlockPos(), false));
        }
        // A drag sends its final frequency only once, on release.
        if (dragging) {
            sendFreq();
            dragging = false;
        }
        return super.m_6348_(mx, my, button);
    }

    private boolean isInBar(double mx, double my) {
        int bx = f_97735_ + BAR_X, by = f_97736_ + BAR_Y;
        // The hit area is padded 2 px on each side and 4 px above and below the bar.
        return mx >= bx - 2 && mx <= bx + BAR_W + 2
            && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateDrag(double mx) {
        float min = currentMode == MODE_VHF ? VHF_MIN : FM_MIN;
        float max = currentMode == MODE_VHF ? VHF_MAX : FM_MAX;
        // For example, a pointer 70 px into the bar gives ratio 0.5, so the band's midpoint, which
        // is then snapped to the step and clamped.
        float ratio = Math.max(0f, Math.min(1f, (float)(mx - (f_97735_ + BAR_X)) / BAR_W));
        currentFreq = clamp(roundStep(min + ratio * (max - min)));
    }

    public static void register() {
        // Links the `RADIO_STATION` menu type to this screen's constructor.
        MenuScreens.m_96206_(ModMenuTypes.RADIO_STATION.get(), RadioStationScreen::new);
    }
}
