/*
 * Client screen over a BoomboxMenu that keeps its own copy of volume, repeat and playback timing.
 * These start from the menu's values and change as soon as a control is clicked, before the
 * matching packet is sent. Each handler checks the menu's mode to choose the packet: block packets
 * carry the block position, item packets carry the hand index. Elapsed play time is modelled as
 * now minus startTime, with pausedAt freezing "now", so a seek can be worked out locally and sent
 * as an absolute target in milliseconds. The panel height and the control rows depend on the mode,
 * and slot frames are drawn only in block mode.
 */
package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

/**
 * Boombox controls: play, pause, resume, stop, repeat, volume steps and 10 s seeks. Opened from
 * the block they send the C2SBoomboxBlock* packets and show the cassette slot; opened from the
 * hand they send the C2SBoomboxItem* packets for that hand.
 */
@OnlyIn(Dist.CLIENT)
public class BoomboxScreen extends AbstractContainerScreen<BoomboxMenu> {

    /**
     * The block height leaves room for the hotbar, whose top is at INV_Y + 58 = 162 and which is
     * 18 px tall; item mode has no slots, so its panel ends under the controls.
     */
    private static final int W = 176;
    private static final int H_BLOCK = 186;
    private static final int H_ITEM  = 96;
    /**
     * Volume moves in steps of 0.1 between 0 and VOL_MAX, shown as 0% to 300%.
     */
    private static final float VOL_STEP = 0.1f;
    private static final float VOL_MAX  = 3.0f;
    /**
     * In milliseconds, the same unit as startTime and System.currentTimeMillis.
     */
    private static final long  SEEK_STEP_MS = 10_000L;

    // Actions of C2SBoomboxBlockPlay / C2SBoomboxItemPlay.
    private static final int PLAY = 1, PAUSE = 2, RESUME = 3, STOP = 0;

    /**
     * Local copies that clicks update at once; later labels and seeks read these, not the menu.
     */
    private float volume;
    private boolean repeat;
    /** Local estimate of the track start, moved by seeks, so the next seek steps from here. */
    private long startTime;
    /** When Pause was pressed, 0 while not paused: time spent paused is not played time. */
    private long pausedAt;
    private Button repeatBtn;

    public BoomboxScreen(BoomboxMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = menu.isBlockMode() ? H_BLOCK : H_ITEM;
        this.volume = menu.getVolume();
        this.repeat = menu.isRepeat();
        // A stopped boombox gets 0, which PAUSE and seekBy read as nothing playing.
        this.startTime = menu.isPlaying() ? menu.getStartTime() : 0L;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Controls sit under the cassette slot in block mode, right under the title otherwise.
        int y = f_97736_ + (f_97732_.isBlockMode() ? 42 : 18);

        // Transport row: four buttons across x 8 to 168, each sending its action code.
        m_142416_(Button.m_253074_(Component.m_237113_("Play"),   b -> action(PLAY))
                .m_252987_(f_97735_ + 8,   y, 38, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Pause"),  b -> action(PAUSE))
                .m_252987_(f_97735_ + 48,  y, 38, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Resume"), b -> action(RESUME))
                .m_252987_(f_97735_ + 88,  y, 40, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Stop"),   b -> action(STOP))
                .m_252987_(f_97735_ + 130, y, 38, 16).m_253136_());

        // Volume row 20 px lower; the gap between the two buttons holds the volume text that
        // m_88315_ draws at y + 24.
        m_142416_(Button.m_253074_(Component.m_237113_("Vol -"), b -> changeVolume(-VOL_STEP))
                .m_252987_(f_97735_ + 8, y + 20, 40, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vol +"), b -> changeVolume(VOL_STEP))
                .m_252987_(f_97735_ + 128, y + 20, 40, 16).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("<< 10s"), b -> seekBy(-SEEK_STEP_MS))
                .m_252987_(f_97735_ + 8, y + 40, 50, 16).m_253136_());
        // Kept in a field so toggleRepeat can relabel it; its label comes from the current repeat
        // value.
        repeatBtn = Button.m_253074_(Component.m_237113_(repeatLabel()), b -> toggleRepeat())
                .m_252987_(f_97735_ + 62, y + 40, 52, 16).m_253136_();
        m_142416_(repeatBtn);
        m_142416_(Button.m_253074_(Component.m_237113_("10s >>"), b -> seekBy(SEEK_STEP_MS))
                .m_252987_(f_97735_ + 118, y + 40, 50, 16).m_253136_());
    }

    private String repeatLabel() {
        return repeat ? "Repeat: ON" : "Repeat: OFF";
    }

    /**
     * Updates the local clock, then always sends the action. Example: Play at 1000 sets startTime
     * to 1000, Pause at 5000 sets pausedAt to 5000, and Resume at 8000 moves startTime to 4000, so
     * at 8000 the elapsed time is 4000 ms, the 4 s played before the pause.
     */
    private void action(int action) {
        long now = System.currentTimeMillis();
        // PLAY restarts from now. STOP clears startTime, so later seeks do nothing. PAUSE counts
        // only while playing and not already paused, and RESUME only while paused.
        if (action == PLAY || action == STOP) { startTime = action == PLAY ? now : 0L; pausedAt = 0L; }
        else if (action == PAUSE && startTime != 0L && pausedAt == 0L) pausedAt = now;
        else if (action == RESUME && pausedAt != 0L) { startTime += now - pausedAt; pausedAt = 0L; }
        if (f_97732_.isBlockMode())
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxBlockPlay(f_97732_.getBlockPos(), action));
        else
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxItemPlay(f_97732_.getHand(), action));
    }

    /**
     * Example: 2.95 + 0.1 = 3.05 is clamped to 3.0; 0.05 - 0.1 is clamped to 0.
     */
    private void changeVolume(float delta) {
        // Rounded to whole percent so repeated steps do not drift.
        volume = Math.round(Math.max(0f, Math.min(VOL_MAX, volume + delta)) * 100f) / 100f;
        if (f_97732_.isBlockMode())
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxBlockVolume(f_97732_.getBlockPos(), volume));
        else
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxItemVolume(f_97732_.getHand(), volume));
    }

    /** Seeks from the current position; nothing happens while nothing is playing. */
    private void seekBy(long deltaMs) {
        if (startTime == 0L) return;
        // While paused, the position is frozen at pausedAt, so a seek moves it without counting
        // paused time; Resume then shifts startTime by the pause length as usual.
        long now = pausedAt != 0L ? pausedAt : System.currentTimeMillis();
        // Example: startTime 1000 and now 21000 give 20000 ms played; a -10000 seek gives target
        // 10000 and startTime 11000. Seeking back from 4 s clamps the target at 0.
        long target = Math.max(0L, now - startTime + deltaMs);
        startTime = now - target;
        if (f_97732_.isBlockMode())
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxBlockSeek(f_97732_.getBlockPos(), target));
        else
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxItemSeek(f_97732_.getHand(), target));
    }

    /**
     * A single packet type serves both modes; the field that does not apply is sent as hand 0 or
     * BlockPos.f_121853_.
     */
    private void toggleRepeat() {
        repeat = !repeat;
        repeatBtn.m_93666_(Component.m_237113_(repeatLabel()));
        boolean block = f_97732_.isBlockMode();
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SBoomboxRepeat(block,
                block ? f_97732_.getBlockPos() : BlockPos.f_121853_, block ? 0 : f_97732_.getHand(), repeat));
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        VanillaGuiStyle.drawBackground(g, x, y, W, f_97727_);
        // Item mode draws only the panel, since its menu has no slots.
        if (!f_97732_.isBlockMode()) return;
        // Cassette slot, then the player inventory: three rows and the hotbar 4 px below.
        VanillaGuiStyle.drawSlot(g, x + 79, y + 19);
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + BoomboxMenu.INV_Y - 1 + row * 18);
        for (int col = 0; col < 9; col++)
            VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + BoomboxMenu.INV_Y + 57);
    }

    /**
     * Draws the dimmed background, then the panel and widgets, then the text, and the tooltips
     * last so they cover the rest.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        int x = f_97735_;
        // The same y as the control rows in m_7856_, so the volume text sits in the middle row
        // between Vol - and Vol +.
        int y = f_97736_ + (f_97732_.isBlockMode() ? 42 : 18);
        g.m_280614_(f_96547_, f_96539_, x + 8, f_97736_ + 6, 0x555555, false);
        if (f_97732_.isBlockMode())
            g.m_280056_(f_96547_, "Cassette", x + 100, f_97736_ + 24, 0x555555, false);
        String vol = "Volume " + Math.round(volume * 100) + "%";
        // Centred on x + 88, half the panel width; for example 1.3 is shown as "Volume 130%".
        g.m_280056_(f_96547_, vol, x + 88 - f_96547_.m_92895_(vol) / 2, y + 24, 0x555555, false);
        m_280072_(g, mx, my);
    }

    /**
     * Left empty; the title is drawn in m_88315_ instead.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /**
     * Binds this screen's constructor to the boombox menu type, so the client builds it whenever
     * that menu opens.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.BOOMBOX.get(),
                (menu, inv, title) -> new BoomboxScreen(menu, inv, title));
    }
}
