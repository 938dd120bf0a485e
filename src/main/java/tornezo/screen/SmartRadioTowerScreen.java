/*
 * Client-side screen for a radio tower menu, editing a frequency between 88 and 108 in 0.1 steps
 * and a radius held between the menu's minimum and maximum. Each value can be changed with its
 * arrow buttons or by dragging its bar. Both paths write the local copy, then sendFrequency or
 * sendRadius writes it into the menu and sends a packet to the server. Buttons send at once while
 * drags send only on mouse release, and frequency changes also call RadioSounds.playChannelChange.
 * Bars and labels are drawn from the local copies on every frame.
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
public class SmartRadioTowerScreen extends AbstractContainerScreen<SmartRadioTowerMenu> {

    // ── Размеры GUI ──────────────────────────────────────────────────────────
    private static final int W = 176;
    private static final int H = 166;

    // ── Полосы частоты и радиуса ─────────────────────────────────────────────
    private static final int FREQ_X = 30;
    private static final int FREQ_Y = 28;
    private static final int FREQ_W = 108;
    private static final int RAD_X  = 30;
    private static final int RAD_Y  = 55;
    private static final int RAD_W  = 108;
    private static final int BAR_H  = 6;

    // ── Шаг кнопок радиуса (в блоках) ───────────────────────────────────────
    private static final int RADIUS_STEP = 50;

    /**
     * Local copies seeded from the menu; the bars and labels draw from these.
     */
    private float currentFreq;
    private int   currentRadius;
    /**
     * A press sets at most one of these, since the press handler returns after starting the first
     * matching drag.
     */
    private boolean draggingFreq   = false;
    private boolean draggingRadius = false;

    public SmartRadioTowerScreen(SmartRadioTowerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_  = W;
        this.f_97727_ = H;
        this.currentFreq   = menu.getFrequency();
        this.currentRadius = menu.getRadius();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        // Кнопки частоты
        m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> {
            // Rounding to one decimal after each step stops float error from piling up, so 98.0
            // steps to 97.9 instead of drifting; at 88.0 the value stays 88.0.
            currentFreq = Math.max(88f, Math.round((currentFreq - 0.1f) * 10f) / 10f);
            sendFrequency();
            RadioSounds.playChannelChange();
        }).m_252987_(x + 8, y + FREQ_Y - 4, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> {
            currentFreq = Math.min(108f, Math.round((currentFreq + 0.1f) * 10f) / 10f);
            sendFrequency();
            RadioSounds.playChannelChange();
        }).m_252987_(x + FREQ_X + FREQ_W + 4, y + FREQ_Y - 4, 16, 14).m_253136_());

        // Кнопки радиуса
        m_142416_(Button.m_253074_(Component.m_237113_("<"), btn -> {
            // Radius moves by RADIUS_STEP (50) per click and is clamped to the menu's range, so at
            // the maximum the right button resends the same value.
            currentRadius = clampRadius(currentRadius - RADIUS_STEP);
            sendRadius();
        }).m_252987_(x + 8, y + RAD_Y - 4, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), btn -> {
            currentRadius = clampRadius(currentRadius + RADIUS_STEP);
            sendRadius();
        }).m_252987_(x + RAD_X + RAD_W + 4, y + RAD_Y - 4, 16, 14).m_253136_());
    }

    private void sendFrequency() {
        // Writes into the client menu as well as sending C2STowerFreq; the block position tells
        // the server which tower to change.
        f_97732_.setFrequency(currentFreq);
        RadioNetwork.CHANNEL.sendToServer(
            new RadioNetwork.C2STowerFreq(f_97732_.getBlockPos(), currentFreq));
    }

    private void sendRadius() {
        f_97732_.setRadius(currentRadius);
        RadioNetwork.CHANNEL.sendToServer(
            new RadioNetwork.C2STowerRange(f_97732_.getBlockPos(), currentRadius));
    }

    private int clampRadius(int r) {
        // Max is applied first and min last, so if the menu ever reports min above max, the
        // minimum wins.
        return Math.max(f_97732_.getMinRadius(), Math.min(f_97732_.getMaxRadius(), r));
    }

    // ── Рендер ───────────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        // Фон
        VanillaGuiStyle.drawBackground(g, x, y, W, H);

        // Инвентарь игрока
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, x + 7 + col * 18, y + 83 + row * 18);
        // Inventory rows sit at y + 83, 101 and 119, with the hotbar at y + 141.
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, x + 7 + col * 18, y + 141);
    }

    private void drawSlotBg(GuiGraphics g, int sx, int sy) {
        VanillaGuiStyle.drawSlot(g, sx, sy);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_, y = f_97736_;

        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);

        // ── Блок частоты ──────────────────────────────────────────────────────
        String freqStr = String.format("%.1f FM", currentFreq);
        // The frequency readout sits 13 pixels above its bar in dark red, formatted to one
        // decimal, such as 98.5 FM.
        g.m_280056_(f_96547_, freqStr, x + 8, y + FREQ_Y - 13, 0xAA0000, false);
        renderFreqBar(g, x, y);

        // ── Блок радиуса ──────────────────────────────────────────────────────
        String radStr = "Radius: " + currentRadius + " / " + f_97732_.getMaxRadius();
        g.m_280056_(f_96547_, radStr, x + 8, y + RAD_Y - 13, 0x555555, false);
        renderRadiusBar(g, x, y);

        m_280072_(g, mx, my);
    }

    private void renderFreqBar(GuiGraphics g, int x, int y) {
        int bx = x + FREQ_X, by = y + FREQ_Y;
        VanillaGuiStyle.drawBarFrame(g, bx, by, FREQ_W, BAR_H);
        g.m_280509_(bx, by, bx + FREQ_W, by + BAR_H, 0xFF333333);

        // Frequency maps linearly onto the bar: 98.0 gives a ratio of 0.5 and a 54-pixel fill out
        // of 108.
        float ratio = (currentFreq - 88f) / 20f;
        int fillW = (int)(FREQ_W * ratio);
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, 0xFFCC4444);  // красноватый

        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    private void renderRadiusBar(GuiGraphics g, int x, int y) {
        int bx = x + RAD_X, by = y + RAD_Y;
        VanillaGuiStyle.drawBarFrame(g, bx, by, RAD_W, BAR_H);
        g.m_280509_(bx, by, bx + RAD_W, by + BAR_H, 0xFF333333);

        int minR = f_97732_.getMinRadius(), maxR = f_97732_.getMaxRadius();
        // When max does not exceed min the range is empty, so the bar is drawn full instead of
        // dividing by zero; the clamp after it keeps out-of-range radii on the bar.
        float ratio = maxR > minR ? (float)(currentRadius - minR) / (maxR - minR) : 1f;
        ratio = Math.max(0, Math.min(1, ratio));
        int fillW = (int)(RAD_W * ratio);
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, 0xFF44AA44);

        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Drag ─────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            // The frequency bar is tested first; the two hit boxes (bars at y 28 and 55, padded by
            // 4) do not overlap.
            if (isInBar(mx, my, FREQ_X, FREQ_Y, FREQ_W)) {
                draggingFreq = true; updateFreqDrag(mx); return true;
            }
            if (isInBar(mx, my, RAD_X, RAD_Y, RAD_W)) {
                draggingRadius = true; updateRadiusDrag(mx); return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingFreq)   { updateFreqDrag(mx);   return true; }
        if (draggingRadius) { updateRadiusDrag(mx); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release sends each dragged value once and clears its flag; only a frequency drag plays
        // the channel-change sound, and the release still goes to the parent.
        if (draggingFreq)   { sendFrequency(); draggingFreq   = false; RadioSounds.playChannelChange(); }
        if (draggingRadius) { sendRadius();    draggingRadius = false; }
        return super.m_6348_(mx, my, button);
    }

    private boolean isInBar(double mx, double my, int barOffX, int barOffY, int barW) {
        int bx = f_97735_ + barOffX, by = f_97736_ + barOffY;
        return mx >= bx - 2 && mx <= bx + barW + 2
            && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateFreqDrag(double mx) {
        float ratio = Math.max(0.0f, Math.min(1.0f, (float) (mx - (f_97735_ + FREQ_X)) / FREQ_W));
        currentFreq = 88f + ratio * 20f;
        // Drag values snap to 0.1: a pointer 54 pixels into the bar gives 98.0, and the final
        // clamp keeps the rounded value within 88–108.
        currentFreq = Math.round(currentFreq * 10f) / 10f;
        currentFreq = Math.max(88f, Math.min(108f, currentFreq));
    }

    private void updateRadiusDrag(double mx) {
        float ratio = Math.max(0.0f, Math.min(1.0f, (float) (mx - (f_97735_ + RAD_X)) / RAD_W));
        int minR = f_97732_.getMinRadius(), maxR = f_97732_.getMaxRadius();
        // With a minimum of 100 and a maximum of 500, a pointer halfway along gives 300, and
        // clampRadius then bounds the result.
        int raw = Math.round(minR + ratio * (maxR - minR));
        currentRadius = clampRadius(raw);
    }

    // ── Регистрация ───────────────────────────────────────────────────────────

    public static void register() {
        // Binds the SMART_RADIO_TOWER menu type to a factory that builds this screen.
        MenuScreens.m_96206_(
            ModMenuTypes.SMART_RADIO_TOWER.get(),
            (menu, inv, title) -> new SmartRadioTowerScreen(menu, inv, title));
    }
}
