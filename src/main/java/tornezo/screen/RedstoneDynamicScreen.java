/*
 * Client-side settings screen for a block menu, with a cassette slot, five mode buttons and a
 * draggable volume bar that spans 0 to 3 (shown as 0–300%). The constructor seeds mode and volume
 * from the menu; after that they live only in currentMode and currentVolume. A mode click sends
 * C2SDynamicMode at once. A volume drag changes the local value on every move and sends
 * C2SDynamicVolume once, on mouse release. The buttons must exist before updateModeButtons
 * relabels them, and register() binds the menu type to this constructor.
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
public class RedstoneDynamicScreen extends AbstractContainerScreen<RedstoneDynamicMenu> {

    // ── Размеры GUI ──────────────────────────────────────────────────────────
    private static final int W = 176;
    private static final int H = 186;

    // ── Полоса громкости ─────────────────────────────────────────────────────
    private static final int VOL_X = 35;  // смещение от левого края GUI
    private static final int VOL_Y = 44;  // смещение от верхнего края GUI
    private static final int VOL_W = 100;
    private static final int BAR_H = 6;

    /**
     * Working copies of the menu's values; edits change these first and reach the server only
     * through the packets sent in setMode and the mouse-release handler.
     */
    private float currentVolume;
    private int currentMode;
    /**
     * Set by a left press inside the bar's hit box and cleared by any mouse release; while set,
     * drag events go to the volume bar instead of the parent.
     */
    private boolean draggingVolume = false;

    // ── Кнопки режима ────────────────────────────────────────────────────────
    private Button repeatBtn;
    private Button stdBtn;
    private Button queueBtn;
    private Button overrideBtn;
    private Button toggleBtn;

    public RedstoneDynamicScreen(RedstoneDynamicMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_  = W;
        this.f_97727_ = H;
        this.currentVolume = menu.getVolume();
        this.currentMode   = menu.getMode();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Кнопки режима — два ряда по 2 + 1 в следующей строке
        repeatBtn   = Button.m_253074_(Component.m_237113_("Repeat"),   btn -> setMode(0))
                .m_252987_(x +  8, y + 56, 78, 16).m_253136_();
        stdBtn      = Button.m_253074_(Component.m_237113_("Standard"), btn -> setMode(1))
                .m_252987_(x + 90, y + 56, 78, 16).m_253136_();
        queueBtn    = Button.m_253074_(Component.m_237113_("Queue"),    btn -> setMode(2))
                .m_252987_(x +  8, y + 74, 78, 16).m_253136_();
        overrideBtn = Button.m_253074_(Component.m_237113_("Override"), btn -> setMode(3))
                .m_252987_(x + 90, y + 74, 78, 16).m_253136_();
        toggleBtn   = Button.m_253074_(Component.m_237113_("Toggle"),   btn -> setMode(4))
                .m_252987_(x +  8, y + 92, 160, 12).m_253136_();

        m_142416_(repeatBtn);
        m_142416_(stdBtn);
        m_142416_(queueBtn);
        m_142416_(overrideBtn);
        m_142416_(toggleBtn);
        // Marks the starting mode; it dereferences all five buttons, so it must run after they are
        // created above.
        updateModeButtons();
    }

    /**
     * The local mode is set before relabelling so the brackets move on this screen as soon as the
     * button is clicked.
     */
    private void setMode(int mode) {
        currentMode = mode;
        RadioNetwork.CHANNEL.sendToServer(
            new RadioNetwork.C2SDynamicMode(f_97732_.getBlockPos(), mode));
        updateModeButtons();
    }

    private void updateModeButtons() {
        // The active mode is shown by wrapping its label in brackets; with currentMode 2 only
        // Queue reads [Queue], and a mode outside 0–4 leaves every label plain.
        repeatBtn.m_93666_(Component.m_237113_(currentMode == 0 ? "[Repeat]"   : "Repeat"));
        stdBtn.m_93666_(Component.m_237113_(currentMode == 1 ? "[Standard]" : "Standard"));
        queueBtn.m_93666_(Component.m_237113_(currentMode == 2 ? "[Queue]"    : "Queue"));
        overrideBtn.m_93666_(Component.m_237113_(currentMode == 3 ? "[Override]" : "Override"));
        toggleBtn.m_93666_(Component.m_237113_(currentMode == 4 ? "[Toggle]"   : "Toggle"));
    }

    // ── Рендер ───────────────────────────────────────────────────────────────

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_;
        int y = f_97736_;

        // Фон
        VanillaGuiStyle.drawBackground(g, x, y, W, H);

        // Слот кассеты
        VanillaGuiStyle.drawSlot(g, x + 8, y + 20);

        // Инвентарь игрока
        int invY = 104;
        // Three inventory rows at y + 103, 121 and 139, 18 pixels apart, then the hotbar row at y
        // + 161.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, x + 7 + col * 18, y + invY - 1 + row * 18);
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, x + 7 + col * 18, y + invY + 57);
    }

    private void drawSlotBg(GuiGraphics g, int sx, int sy) {
        VanillaGuiStyle.drawSlot(g, sx, sy);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // Text and the volume bar are drawn after the parent call, so they land on top of what it
        // paints.
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_;
        int y = f_97736_;

        // Заголовок
        g.m_280614_(f_96547_, f_96539_,                        x +  8, y +  6, 0x555555, false);
        g.m_280056_(f_96547_,  "Cassette",                     x + 30, y + 26, 0x555555, false);

        // Полоса громкости
        renderVolumeBar(g, x, y);

        m_280072_(g, mx, my);
    }

    private void renderVolumeBar(GuiGraphics g, int x, int y) {
        int bx = x + VOL_X;
        int by = y + VOL_Y;

        // Fill width is vol/3 of VOL_W, truncated to whole pixels: 1.5 gives 50 pixels, 1.0 gives
        // 33.
        float vol = currentVolume;  // 0.0–3.0

        // Метка "Vol"
        g.m_280056_(f_96547_, "Vol", x + 8, by - 1, 0x555555, false);

        // Фон и рамка
        VanillaGuiStyle.drawBarFrame(g, bx, by, VOL_W, BAR_H);

        // Тёмная дорожка
        g.m_280509_(bx, by, bx + VOL_W, by + BAR_H, 0xFF333333);

        // Заливка громкости (синий → красный при > 1.0)
        int fillW = (int)(VOL_W * (vol / 3.0f));
        // Above 1.0 (past 100%) the fill turns red; exactly 1.0 stays blue.
        int volColor = vol > 1.0f ? 0xFFCC4444 : 0xFF4488CC;
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, volColor);

        // Бегунок
        int hx = bx + fillW;
        // Two-pixel-wide handle centred on the fill end, overhanging the bar by 2 pixels above and
        // below.
        g.m_280509_(hx - 1, by - 2, hx + 1, by + BAR_H + 2, 0xFFFFFFFF);

        // Значение в процентах
        int volPct = (int)(vol * 100);
        // The percentage is truncated, so a volume of 1.337 shows 133%.
        g.m_280056_(f_96547_, volPct + "%", bx + VOL_W + 5, by - 1, 0x555555, false);
    }

    /**
     * Left empty so nothing is drawn through this hook; the title and labels are drawn in m_88315_
     * instead.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    // ── Drag регулировки громкости ───────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only a left press in the padded hit box starts a drag, and the first value is applied at
        // once, so a plain click also sets the volume.
        if (button == 0 && isInVolBar(mx, my)) {
            draggingVolume = true;
            updateVolumeDrag(mx);
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Once dragging, any pointer position updates the value, because updateVolumeDrag clamps
        // the ratio; the pointer need not stay on the bar.
        if (draggingVolume) { updateVolumeDrag(mx); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Ends the drag on the release of any button and sends the final volume once; the values
        // passed through while dragging never reach the server.
        if (draggingVolume) {
            RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2SDynamicVolume(f_97732_.getBlockPos(), currentVolume));
            draggingVolume = false;
        }
        return super.m_6348_(mx, my, button);
    }

    private boolean isInVolBar(double mx, double my) {
        int bx = f_97735_ + VOL_X;
        int by = f_97736_ + VOL_Y;
        // The hit box is padded 2 pixels left and right and 4 pixels above and below the 6-pixel
        // bar.
        return mx >= bx - 2 && mx <= bx + VOL_W + 2
            && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateVolumeDrag(double mx) {
        int bx = f_97735_ + VOL_X;
        // With the pointer 25 pixels right of the bar start, the ratio is 0.25 and the volume
        // 0.75; pointers left of or past the bar clamp to 0 and 3.
        float ratio = Math.max(0.0f, Math.min(1.0f, (float) (mx - bx) / VOL_W));
        currentVolume = ratio * 3.0f;  // 0–300% → масштабируем до 0–3
    }

    // ── Регистрация ───────────────────────────────────────────────────────────

    public static void register() {
        // Binds the REDSTONE_DYNAMIC menu type to a factory that builds this screen for each
        // opened menu.
        MenuScreens.m_96206_(
            ModMenuTypes.REDSTONE_DYNAMIC.get(),
            (menu, inv, title) -> new RedstoneDynamicScreen(menu, inv, title));
    }
}
