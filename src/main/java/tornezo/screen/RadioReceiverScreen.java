/*
 * Client screen for a radio receiver that can be opened for a block or in item mode, as reported
 * by `isItemMode()` on `f_97732_`. It draws the panel and the player inventory slot backgrounds,
 * an 88–108 FM frequency bar, a 0–3 volume bar, a power switch, a status word and a scrolling
 * station/track line. Clicks, drags and the switch change the local fields `currentFreq`,
 * `currentVolume` and `powered`, then send `RadioNetwork` packets: player-level packets in item
 * mode, block-position packets otherwise. Frequency and volume drags update only local state while
 * moving and are sent once on mouse release. The status and track text are re-read from
 * `RadioAudioManager` every frame.
 */
package tornezo.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.audio.RadioAudioManager;
import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

/**
 * Radio Receiver — vanilla-styled.
 *
 * Layout:
 *   Frequency display and [<] [>] tune buttons
 *   Freq bar:  draggable FM tuning slider
 *   Volume:    draggable volume slider
 *   Power switch, signal status and track info
 *   Player inv slots
 */
@OnlyIn(Dist.CLIENT)
public class RadioReceiverScreen extends AbstractContainerScreen<RadioReceiverMenu> {

    /**
     * Panel size, used both for the values stored in the constructor and for the background drawn
     * in `m_7286_`.
     */
    private static final int W = 176, H = 166;

    /**
     * Bar offsets are relative to the origin in `f_97735_` and `f_97736_`. Both bars are 108 px
     * wide, so one pixel of the frequency bar covers 20/108 ≈ 0.185 MHz.
     */
    private static final int FREQ_X = 30, FREQ_Y = 28, FREQ_W = 108;
    private static final int VOL_X  = 30, VOL_Y  = 48, VOL_W  = 108;
    private static final int BAR_H  = 6;

    /**
     * Kept so the switch can be created in `m_7856_`; its on/off look comes from the `powered`
     * supplier, not from this reference.
     */
    private SwitchButton powerBtn;

    /**
     * Frequency in MHz, held within 88–108 by the buttons and the drag code.
     */
    private float   currentFreq;
    /**
     * Volume as a gain factor: 1.0 shows as 100% and the drag allows up to 3.0 (300%).
     */
    private float   currentVolume;
    private boolean draggingFreq   = false;
    private boolean draggingVolume = false;
    private boolean powered        = false; // local power state, toggled by the power switch

    // Marquee scroll animation timing
    private long   marqueeStartTime = 0L;
    /**
     * Starts empty, so the first non-empty text always counts as new and sets the start time.
     */
    private String lastMarqueeText  = "";

    public RadioReceiverScreen(RadioReceiverMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_  = W;
        this.f_97727_ = H;
        // Starting values come from the menu; after this the screen changes its own copies and
        // pushes them to the server.
        this.currentFreq   = menu.getFrequency();
        this.currentVolume = menu.getVolume();
    }

    /**
     * Returns the local player's id from `m_19879_()`, or -1 when `f_91074_` is null. That id keys
     * the item-mode audio lookups.
     */
    private int selfEntityId() {
        return Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_19879_() : -1;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        // Tune down [<]  and  tune up [>]
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // Steps down 0.1 MHz and rounds to one decimal so float drift does not pile up. For
            // example, 98.3 − 0.1 may give 98.19999, which becomes round(981.9999) / 10 = 98.2. At
            // 88.0 the result 87.9 is raised back to 88.
            currentFreq = Math.max(88f, Math.round((currentFreq - 0.1f) * 10f) / 10f);
            sendFrequency();
            RadioSounds.playChannelChange();
        }).m_252987_(x + 8, y + 24, 16, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            // Mirror of the tune-down step, capped at 108. The button sits 4 px right of the
            // frequency bar's end.
            currentFreq = Math.min(108f, Math.round((currentFreq + 0.1f) * 10f) / 10f);
            sendFrequency();
            RadioSounds.playChannelChange();
        }).m_252987_(x + FREQ_X + FREQ_W + 4, y + 24, 16, 14).m_253136_());

        // Power switch button
        powered = f_97732_.isPowered();
        // `powered` was refreshed from the menu just before this. The switch reads it through a
        // supplier, so toggles show without rebuilding the widget.
        powerBtn = new SwitchButton(x + 8, y + 58, 32, 16, () -> powered, b -> togglePower());
        m_142416_(powerBtn);
    }

    /**
     * Flips the local state first and then sends it. Only the block path also writes the new state
     * into the menu; item mode sends a player-level toggle with no position.
     */
    private void togglePower() {
        powered = !powered;
        if (f_97732_.isItemMode()) {
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SPlayerReceiverToggle(powered));
        } else {
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SReceiverToggle(f_97732_.getBlockPos(), powered));
            f_97732_.setPowered(powered);
        }
    }

    /**
     * Writes the frequency into the menu before sending, so the menu's copy matches what was sent.
     */
    private void sendFrequency() {
        f_97732_.setFrequency(currentFreq);
        if (f_97732_.isItemMode()) {
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SPlayerReceiverFreq(currentFreq));
        } else {
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SReceiverFreq(f_97732_.getBlockPos(), currentFreq));
        }
    }

    /**
     * Unlike `sendFrequency`, this does not write into the menu. Local playback volume was already
     * set during the drag by `updateVolumeDrag`.
     */
    private void sendVolume() {
        if (f_97732_.isItemMode()) {
            RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SPlayerReceiverVolume(currentVolume));
        } else {
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SReceiverVolume(f_97732_.getBlockPos(), currentVolume));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;

        // Draws only the panel and slot backgrounds; all text and bars are drawn later in
        // `m_88315_`.
        VanillaGuiStyle.drawBackground(g, x, y, W, H);

        // Inventory slots
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSlotBg(g, x + 7 + col * 18, y + 83 + row * 18);
        // Hotbar row: drawn at y+141, 58 px below the first of the three 18 px inventory rows at
        // y+83.
        for (int col = 0; col < 9; col++)
            drawSlotBg(g, x + 7 + col * 18, y + 141);
    }

    private void drawSlotBg(GuiGraphics g, int sx, int sy) {
        VanillaGuiStyle.drawSlot(g, sx, sy);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        // Everything drawn after this call lands over what the superclass call draws.
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_, y = f_97736_;

        // Title
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);

        // Frequency label
        String freqStr = String.format("%.1f FM", currentFreq);
        // The frequency is shown with one decimal, for example 98.2 becomes "98.2 FM".
        g.m_280056_(f_96547_, freqStr, x + 8, y + 15, 0xAA0000, false);

        // Frequency FM slider bar
        renderFrequencyBar(g, x, y);

        // Volume bar
        g.m_280056_(f_96547_, "Vol", x + 8, y + 45, 0x555555, false);
        renderVolumeBar(g, x, y);

        // Signal status — position to the right of the power button (x+8, y+58)
        boolean receiving;
        // In item mode, "receiving" needs the local switch on and audio playing under this
        // player's entity key. In block mode it depends only on the block's playback, whatever
        // `powered` says.
        if (f_97732_.isItemMode()) {
            receiving = powered && RadioAudioManager.isEntityPlaying(
                    RadioAudioManager.radioKey(selfEntityId()));
        } else {
            receiving = RadioAudioManager.isPlaying(f_97732_.getBlockPos());
        }
        RadioAudioManager.RadioInfo info;
        if (f_97732_.isItemMode()) {
            info = RadioAudioManager.getEntityRadioInfo(selfEntityId());
        } else {
            info = RadioAudioManager.getRadioInfo(f_97732_.getBlockPos());
        }
        // "Tuned" means info exists and carries a non-empty station name, whether or not audio is
        // actually playing.
        boolean tunedToStation = info != null && !info.stationName.isEmpty();

        int statusX = x + 44, statusY = y + 62;
        // Status priority runs RECEIVING, then ON AIR, then NO SIGNAL, then OFF. For example, a
        // powered receiver whose info has station "X" but no playback shows ON AIR.
        if (receiving) {
            g.m_280056_(f_96547_, "RECEIVING", statusX, statusY, 0x008000, false);
        } else if (powered && tunedToStation) {
            g.m_280056_(f_96547_, "ON AIR",   statusX, statusY, 0x008000, false);
        } else if (powered) {
            g.m_280056_(f_96547_, "NO SIGNAL", statusX, statusY, 0xAA0000, false);
        } else {
            g.m_280056_(f_96547_, "OFF",      statusX, statusY, 0x666666, false);
        }

        // Track info — under the power button, scrolling marquee if needed
        if ((receiving || tunedToStation) && info != null) {
            String infoText = buildInfoText(info.stationName, info.trackName);
            if (!infoText.isEmpty()) {
                // The 160 px box starts at x+8, so it ends 8 px inside the 176 px panel.
                renderMarquee(g, x + 8, y + 74, 160, infoText, 0x404040);
            }
        }

        m_280072_(g, mx, my);
    }

    /**
     * The bar's fill ratio maps 88–108 onto 0–1; for example, 98.0 gives 10/20 = 0.5, so the fill
     * is 54 px. The 2 px wide white marker straddles the fill edge and sticks out 2 px above and
     * below.
     */
    private void renderFrequencyBar(GuiGraphics g, int x, int y) {
        int bx = x + FREQ_X, by = y + FREQ_Y;

        VanillaGuiStyle.drawBarFrame(g, bx, by, FREQ_W, BAR_H);
        g.m_280509_(bx, by, bx + FREQ_W, by + BAR_H, 0xFF333333);

        float ratio  = (currentFreq - 88f) / (108f - 88f);
        int   fillW  = (int)(FREQ_W * ratio);
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, 0xFFCC4444);

        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);
    }

    private void renderVolumeBar(GuiGraphics g, int x, int y) {
        int bx = x + VOL_X, by = y + VOL_Y;

        VanillaGuiStyle.drawBarFrame(g, bx, by, VOL_W, BAR_H);
        g.m_280509_(bx, by, bx + VOL_W, by + BAR_H, 0xFF333333);

        // Volume fills the bar over 0–3, so 1.5 gives 108 × 0.5 = 54 px. Above 1.0 the fill turns
        // red.
        int fillW = (int)(VOL_W * (currentVolume / 3f));
        int color = currentVolume > 1.0f ? 0xFFCC4444 : 0xFF4488CC;
        g.m_280509_(bx, by, bx + fillW, by + BAR_H, color);

        g.m_280509_(bx + fillW - 1, by - 2, bx + fillW + 1, by + BAR_H + 2, 0xFFFFFFFF);

        // Truncating cast: 1.5 becomes "150%", and 0.999 becomes "99%".
        String volStr = (int)(currentVolume * 100) + "%";
        g.m_280056_(f_96547_, volStr, bx + VOL_W + 4, by - 1, 0x555555, false);
    }

    /** Builds "Station" or "Station - Track" depending on what's available. */
    private String buildInfoText(String stationName, String trackName) {
        // When both names are empty, it returns "", which the caller checks so that nothing is
        // drawn.
        if (stationName.isEmpty() && trackName.isEmpty()) return "";
        if (stationName.isEmpty()) return trackName;
        if (trackName.isEmpty())   return stationName;
        return stationName + " - " + trackName;
    }

    /**
     * Renders {@code text} in a box of {@code maxWidth} px at ({@code drawX}, {@code drawY}).
     * If the string fits, it is centered. If it overflows, it scrolls horizontally with a
     * "     •     " separator between loop repetitions (~33 px/sec).
     */
    private void renderMarquee(GuiGraphics g, int drawX, int drawY, int maxWidth,
                               String text, int color) {
        // A change of text restarts the scroll at offset 0, so new text does not appear part-way
        // through its loop.
        if (!text.equals(lastMarqueeText)) {
            lastMarqueeText  = text;
            marqueeStartTime = System.currentTimeMillis();
        }

        int textWidth = f_96547_.m_92895_(text);
        // Text that fits is centred; for example, 100 px of text in the 160 px box is drawn 30 px
        // in.
        if (textWidth <= maxWidth) {
            // Fits — centre it
            g.m_280488_(f_96547_, text, drawX + (maxWidth - textWidth) / 2, drawY, color);
        } else {
            // Scroll: the scissor clips rendering to [drawX, drawX+maxWidth)
            String gap        = "     \u2022     ";
            // One loop period is the width of the text plus the gap; the scroll offset wraps at
            // this value.
            int    cycleWidth = f_96547_.m_92895_(text + gap);
            long   elapsed    = System.currentTimeMillis() - marqueeStartTime;
            // For example, after 4500 ms the offset is 150 px; with a cycle of 200 px it stays
            // 150, and after 6000 ms it wraps to 0.
            int    scrollPx   = (int)(elapsed / 30L) % cycleWidth; // 1 px every 30 ms ~ 33 px/s

            // The offset is always below one cycle and the box is narrower than the text. So the
            // string, shifted left by up to a cycle, still covers the whole box with a second copy
            // lined up exactly one cycle later.
            String doubled = text + gap + text + gap; // two full repetitions for seamless loop
            // The clip box runs 1 px above and below the text, using the font's `f_92710_` for its
            // height.
            g.m_280588_(drawX, drawY - 1, drawX + maxWidth, drawY + f_96547_.f_92710_ + 1);
            g.m_280488_(f_96547_, doubled, drawX - scrollPx, drawY, color);
            g.m_280618_();
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Labels drawn in m_88315_()
    }

    // ── Mouse events ──────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only the left button starts a drag, and a bar hit returns before the superclass, so
        // widgets never see that click. The two hit areas (y 24–38 and 44–58) do not overlap.
        if (button == 0) {
            if (isInBar(mx, my, FREQ_X, FREQ_Y, FREQ_W)) {
                draggingFreq = true;
                updateFreqDrag(mx);
                return true;
            }
            if (isInBar(mx, my, VOL_X, VOL_Y, VOL_W)) {
                draggingVolume = true;
                updateVolumeDrag(mx);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Drags follow the x position only, and they keep following it even after the pointer
        // leaves the bar's hit area.
        if (draggingFreq)   { updateFreqDrag(mx);   return true; }
        if (draggingVolume) { updateVolumeDrag(mx); return true; }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // The frequency is sent once per drag, on release. The release is handled for any button,
        // and the superclass still receives it.
        if (draggingFreq)   { sendFrequency(); draggingFreq = false;   RadioSounds.playChannelChange(); }
        if (draggingVolume) { sendVolume();    draggingVolume = false; }
        return super.m_6348_(mx, my, button);
    }

    private boolean isInBar(double mx, double my, int barOffX, int barOffY, int barW) {
        int bx = f_97735_ + barOffX, by = f_97736_ + barOffY;
        // The hit area is padded 2 px on each side and 4 px above and below, so the 6 px bar has a
        // 14 px tall target.
        return mx >= bx - 2 && mx <= bx + barW + 2 && my >= by - 4 && my <= by + BAR_H + 4;
    }

    private void updateFreqDrag(double mx) {
        // For example, a pointer 55 px into the bar gives ratio 55/108 ≈ 0.509 and 88 + 10.185 =
        // 98.185 MHz. That rounds to 98.2 and is then clamped to 88–108.
        float ratio = getBarRatio(mx, FREQ_X, FREQ_W);
        currentFreq = 88f + ratio * (108f - 88f);
        currentFreq = Math.round(currentFreq * 10f) / 10f;
        currentFreq = Math.max(88f, Math.min(108f, currentFreq));
    }

    private void updateVolumeDrag(double mx) {
        // Volume is not rounded, so any value from 0 to 3 can result.
        currentVolume = getBarRatio(mx, VOL_X, VOL_W) * 3f;
        // Apply immediately locally; syncs to server when drag ends
        if (f_97732_.isItemMode()) {
            RadioAudioManager.setEntityVolume(RadioAudioManager.radioKey(selfEntityId()), currentVolume);
        } else {
            RadioAudioManager.setVolume(f_97732_.getBlockPos(), currentVolume);
        }
    }

    private float getBarRatio(double mx, int barOffX, int barW) {
        int bx = f_97735_ + barOffX;
        // The pointer's offset is divided by the bar width and clamped to 0–1, so positions past
        // either end pin to the end values.
        return Math.max(0f, Math.min(1f, (float)(mx - bx) / barW));
    }

    public static void register() {
        // Links the `RADIO_RECEIVER` menu type to this screen's constructor.
        MenuScreens.m_96206_(ModMenuTypes.RADIO_RECEIVER.get(), RadioReceiverScreen::new);
    }
}
