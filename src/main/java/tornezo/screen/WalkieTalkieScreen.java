/*
 * Client screen that tunes a walkie talkie between 130 and 170 in steps of 0.5, holding the value
 * in currentFreq, which is seeded from the menu. The two arrow buttons step, round and clamp the
 * value and send it at once. A press of button 0 on the bar starts a drag that only updates
 * currentFreq locally, and the release sends the value once. send() writes the value back into the
 * menu and sends C2SWalkieSetFreq with the menu's hand value. Rendering shows the value as text
 * and as a filled bar with a white marker at the fill edge.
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

@OnlyIn(Dist.CLIENT)
public class WalkieTalkieScreen extends AbstractContainerScreen<WalkieTalkieMenu> {

    private static final int W = 176;
    private static final int H = 80;
    private static final int FREQ_X = 30;
    private static final int FREQ_Y = 38;
    private static final int FREQ_W = 108;
    private static final int BAR_H = 6;
    private static final float FREQ_MIN = 130.0f;
    private static final float FREQ_MAX = 170.0f;
    private static final float FREQ_STEP = 0.5f;

    /**
     * Edited copy of the frequency; the menu and the server see it only when send() runs.
     */
    private float currentFreq;
    /**
     * Set by a press inside the bar and cleared on release, so drags that start elsewhere pass to
     * super.
     */
    private boolean dragging = false;

    public WalkieTalkieScreen(WalkieTalkieMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.currentFreq = menu.getFrequency();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> {
            // Rounding comes before clamping, so the limits stay exact: at 170, the > button gives
            // 170.5, clamp brings it back to 170, and it is still sent.
            currentFreq = clamp(round(currentFreq - FREQ_STEP));
            send();
        }).m_252987_(x + 8, y + FREQ_Y - 4, 16, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> {
            currentFreq = clamp(round(currentFreq + FREQ_STEP));
            send();
        }).m_252987_(x + FREQ_X + FREQ_W + 4, y + FREQ_Y - 4, 16, 14).m_253136_());
    }

    private float clamp(float f) { return Math.max(FREQ_MIN, Math.min(FREQ_MAX, f)); }

    /**
     * Snaps to the nearest multiple of 0.5: 145.3 / 0.5 = 290.6, which rounds to 291 and gives
     * 145.5.
     */
    private float round(float f) { return Math.round(f / FREQ_STEP) * FREQ_STEP; }

    private void send() {
        this.f_97732_.setFrequency(currentFreq);
        RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SWalkieSetFreq(this.f_97732_.getHand(), currentFreq));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, f_97735_, f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_, y = f_97736_;
        g.m_280614_(this.f_96547_, this.f_96539_, x + 8, y + 6, 0x555555, false);
        // One decimal place is enough for 0.5 steps, for example "VHF 147.5 MHz".
        String freqStr = String.format("VHF %.1f MHz", currentFreq);
        g.m_280056_(this.f_96547_, freqStr, x + 8, y + 22, 0x0066AA, false);

        renderBar(g);
        this.m_280072_(g, mx, my);
    }

    private void renderBar(GuiGraphics g) {
        int bx = f_97735_ + FREQ_X;
        int by = f_97736_ + FREQ_Y;
        // The dark background is filled after drawBarFrame over the rectangle bx..bx + FREQ_W.
        VanillaGuiStyle.drawBarFrame(g, bx, by, FREQ_W, BAR_H);
        // Background.
        g.m_280509_(bx, by, bx + FREQ_W, by + BAR_H, 0xFF333333);
        // Fill: represents (currentFreq - FREQ_MIN) / (FREQ_MAX - FREQ_MIN)
        float ratio = (currentFreq - FREQ_MIN) / (FREQ_MAX - FREQ_MIN);
        // Fill width is FREQ_W times the position in the range: 150 gives ratio 0.5 and fillW 54
        // of 108, and the cast truncates. The marker drawn after it is 2 pixels wide, centred on
        // the fill edge, and extends 2 pixels past the bar at top and bottom.
        int fillW = (int) (FREQ_W * ratio);
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, 0xFF4488CC);
        // Thumb marker.
        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ---- drag handling ---------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Button 0 inside the padded bar area starts a drag and jumps to the clicked position;
        // returning true keeps super from also handling it.
        if (button == 0 && isInBar(mx, my)) {
            dragging = true;
            updateDrag(mx);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int b, double dx, double dy) {
        if (dragging) {
            updateDrag(mx);
            return true;
        }
        return super.m_7979_(mx, my, b, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int b) {
        // The frequency is sent once per drag, on release, not for every movement; super still
        // receives the release.
        if (dragging) {
            send();
            dragging = false;
        }
        return super.m_6348_(mx, my, b);
    }

    private boolean isInBar(double mx, double my) {
        int bx = f_97735_ + FREQ_X;
        int by = f_97736_ + FREQ_Y;
        // The hit area reaches 2 pixels past each end of the bar and 4 above and below, so the
        // 6-pixel bar is easier to grab.
        return mx >= bx - 2 && mx <= bx + FREQ_W + 2
                && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateDrag(double mx) {
        int bx = f_97735_ + FREQ_X;
        // The pointer position across the bar is clamped to 0..1 before mapping, so dragging past
        // either end pins to 130 or 170: mx = bx + 27 gives 0.25, and 130 + 0.25 * 40 = 140.
        float ratio = Math.max(0, Math.min(1,
                (float) (mx - bx) / FREQ_W));
        currentFreq = clamp(round(FREQ_MIN + ratio * (FREQ_MAX - FREQ_MIN)));
    }

    public static void register() {
        // Binds ModMenuTypes.WALKIE_TALKIE to this screen's constructor.
        MenuScreens.m_96206_(ModMenuTypes.WALKIE_TALKIE.get(),
                (menu, inv, title) -> new WalkieTalkieScreen(
                        menu, inv, title));
    }
}
