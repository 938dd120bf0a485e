/*
 * Shows and edits one transmitter's settings through its menu copy. Frequency, volume, silence,
 * repeat and station name change in the menu at once and are then sent to the server. Play, skip,
 * seek and playlist only send a packet, and their effect shows once the server's sync updates the
 * menu. The render pass rereads the menu every frame, so the labels and elapsed time follow those
 * updates.
 */
package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

/**
 * Transmitter controls. Each control sends its packet with the block position; the play state
 * shown comes back through S2CTransmitterSync into the menu.
 *
 * Layout: frequency [<] [>], volume [-] [+], [|<] [<<] Play/Stop [>>] [>|], silence and repeat
 * switches, station name field with [Set], [Playlist], then the current track and time.
 */
@OnlyIn(Dist.CLIENT)
public class RadioTransmitterScreen extends AbstractContainerScreen<RadioTransmitterMenu> {

    /**
     * The background panel and every widget offset assume this 176 by 160 size; SEEK_STEP_MS is
     * the 10 second jump of << and >>.
     */
    private static final int W = 176, H = 160;
    private static final long SEEK_STEP_MS = 10_000L;

    private Button playBtn;
    private EditBox nameBox;

    public RadioTransmitterScreen(RadioTransmitterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        // Frequency: 0.1 steps within 88..108, rounded so float error does not build up.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b ->
                sendFrequency(Math.max(88f, Math.round((f_97732_.getFrequency() - 0.1f) * 10f) / 10f)))
                .m_252987_(x + 8, y + 18, 16, 14).m_253136_());
        // At 107.9 the sum rounds to 108.0 and passes the cap; at 108.0 the sum 108.1 is held at
        // 108 by Math.min. The < button mirrors this down to 88.
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b ->
                sendFrequency(Math.min(108f, Math.round((f_97732_.getFrequency() + 0.1f) * 10f) / 10f)))
                .m_252987_(x + 152, y + 18, 16, 14).m_253136_());

        // Volume: 10 % steps within 0..100 %.
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b ->
                sendVolume(Math.max(0f, Math.round((f_97732_.getVolume() - 0.1f) * 10f) / 10f)))
                .m_252987_(x + 8, y + 36, 16, 14).m_253136_());
        // At 0.9 the sum rounds to 1.0; pressing again stays at 1.0, shown as 100%.
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b ->
                sendVolume(Math.min(1f, Math.round((f_97732_.getVolume() + 0.1f) * 10f) / 10f)))
                .m_252987_(x + 152, y + 36, 16, 14).m_253136_());

        // Transport row.
        m_142416_(Button.m_253074_(Component.m_237113_("|<"), b -> skip(false))
                .m_252987_(x + 8, y + 56, 24, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("<<"), b -> seekBy(-SEEK_STEP_MS))
                .m_252987_(x + 34, y + 56, 24, 16).m_253136_());
        // Asks for the opposite of the menu's playing flag; the label changes in the render pass
        // only after sync updates that flag.
        playBtn = Button.m_253074_(playLabel(), b -> RadioNetwork.CHANNEL.sendToServer(
                        new RadioNetwork.C2STransmitterPlay(f_97732_.getBlockPos(), !f_97732_.isPlaying())))
                .m_252987_(x + 60, y + 56, 56, 16).m_253136_();
        m_142416_(playBtn);
        m_142416_(Button.m_253074_(Component.m_237113_(">>"), b -> seekBy(SEEK_STEP_MS))
                .m_252987_(x + 118, y + 56, 24, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">|"), b -> skip(true))
                .m_252987_(x + 144, y + 56, 24, 16).m_253136_());

        // Switches: the menu copy flips at once, the server's sync confirms it.
        m_142416_(new SwitchButton(x + 50, y + 76, 32, 16, f_97732_::isSilenced, b -> {
            // The flip comes before the send, so the packet carries the new value, and the switch
            // label, read after the press, shows it at once.
            f_97732_.setSilenced(!f_97732_.isSilenced());
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2STransmitterSilence(f_97732_.getBlockPos(), f_97732_.isSilenced()));
        }));
        m_142416_(new SwitchButton(x + 136, y + 76, 32, 16, f_97732_::isRepeat, b -> {
            // Same order as silence: flip, then send the flipped value.
            f_97732_.setRepeat(!f_97732_.isRepeat());
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2STransmitterRepeat(f_97732_.getBlockPos(), f_97732_.isRepeat()));
        }));

        // Station name, sent with [Set].
        nameBox = new EditBox(f_96547_, x + 8, y + 98, 120, 16, Component.m_237113_("Station"));
        nameBox.m_94199_(32);
        nameBox.m_94144_(f_97732_.getStationName());
        m_142416_(nameBox);
        m_142416_(Button.m_253074_(Component.m_237113_("Set"), b -> {
            // The menu copy takes the name now; the packet sends the field text unchanged, an
            // empty one included.
            f_97732_.setStationName(nameBox.m_94155_());
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SStationName(f_97732_.getBlockPos(), nameBox.m_94155_()));
        }).m_252987_(x + 132, y + 98, 36, 16).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Playlist"), b -> RadioNetwork.CHANNEL.sendToServer(
                        new RadioNetwork.C2SOpenPlaylist(f_97732_.getBlockPos())))
                .m_252987_(x + 8, y + 118, 60, 16).m_253136_());
    }

    private Component playLabel() {
        return Component.m_237113_(f_97732_.isPlaying() ? "Stop" : "Play");
    }

    /**
     * The menu is updated first, so the drawn frequency changes before the server answers.
     */
    private void sendFrequency(float freq) {
        f_97732_.setFrequency(freq);
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterFreq(f_97732_.getBlockPos(), freq));
    }

    private void sendVolume(float vol) {
        f_97732_.setVolume(vol);
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterVolume(f_97732_.getBlockPos(), vol));
    }

    private void skip(boolean forward) {
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterSkip(f_97732_.getBlockPos(), forward));
    }

    /** Seeks from the current position; the server ignores it while stopped. */
    private void seekBy(long deltaMs) {
        // Clamped at zero: 5 seconds in, << sends 0 rather than -5000. While stopped the elapsed
        // time is 0, so >> sends 10 000.
        long target = Math.max(0L, elapsedMs() + deltaMs);
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2STransmitterSeek(f_97732_.getBlockPos(), target));
    }

    private long elapsedMs() {
        // 65 000 ms after startTime gives 65 000; a start time ahead of the local clock gives 0
        // rather than a negative value.
        return f_97732_.isPlaying() ? Math.max(0L, System.currentTimeMillis() - f_97732_.getStartTime()) : 0L;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the name field has focus it takes every key but Escape, so typing an inventory
        // key does not close the screen.
        if (nameBox.m_93696_() && keyCode != GLFW.GLFW_KEY_ESCAPE) {
            // The key counts as handled even if the field ignores it, so it never reaches the base
            // screen; Escape still falls through and closes the screen.
            nameBox.m_7933_(keyCode, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, f_97735_, f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Refreshed every frame, so Play/Stop follows sync updates without rebuilding the widgets.
        playBtn.m_93666_(playLabel());
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        int x = f_97735_, y = f_97736_;
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);
        g.m_280056_(f_96547_, String.format("%.1f FM", f_97732_.getFrequency()), x + 60, y + 21, 0xAA0000, false);
        g.m_280056_(f_96547_, "Vol " + Math.round(f_97732_.getVolume() * 100) + "%", x + 64, y + 39, 0x555555, false);
        g.m_280056_(f_96547_, "Silence", x + 8, y + 80, 0x555555, false);
        g.m_280056_(f_96547_, "Repeat", x + 94, y + 80, 0x555555, false);

        // Current slot and track, with the time into it while playing, e.g. "#3 Song  1:05".
        String track = "#" + (f_97732_.getCurrentIndex() + 1) + " " + f_97732_.getCurrentTrackName();
        if (f_97732_.isPlaying()) {
            // 65 000 ms gives s = 65, shown as 1:05; minutes are not wrapped into hours.
            long s = elapsedMs() / 1000L;
            track += String.format("  %d:%02d", s / 60, s % 60);
        }
        g.m_280056_(f_96547_, track, x + 8, y + 142, 0x404040, false);

        m_280072_(g, mx, my);
    }

    /**
     * Left empty so the base class draws no title or inventory label of its own; the title is
     * drawn in the render method instead.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Labels drawn in m_88315_()
    }

    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.RADIO_TRANSMITTER.get(), RadioTransmitterScreen::new);
    }
}
