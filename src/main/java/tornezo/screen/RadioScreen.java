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
 * Radio block screen: a URL field with play and stop, volume steps and a seek field. Every control
 * sends its packet at once; the server answers all players tracking the radio's chunk.
 */
@OnlyIn(Dist.CLIENT)
public class RadioScreen extends AbstractContainerScreen<RadioMenu> {

    private static final int W = 176;
    private static final int H = 110;
    /** Volume runs 0–3 (RadioBlockEntity clamps to the same range) in steps of 10%. */
    private static final float VOL_STEP = 0.1f;
    private static final float VOL_MAX  = 3.0f;

    private EditBox urlBox;
    private EditBox seekBox;
    private float volume;

    public RadioScreen(RadioMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.volume = menu.getVolume();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_97735_, y = f_97736_;

        urlBox = new EditBox(f_96547_, x + 8, y + 20, W - 16, 16, Component.m_237113_("URL"));
        urlBox.m_94199_(1024);
        urlBox.m_94144_(f_97732_.getUrl());
        m_142416_(urlBox);

        m_142416_(Button.m_253074_(Component.m_237113_("Play"), b -> play())
                .m_252987_(x + 8, y + 40, 78, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Stop"), b -> stop())
                .m_252987_(x + 90, y + 40, 78, 16).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Vol -"), b -> changeVolume(-VOL_STEP))
                .m_252987_(x + 8, y + 62, 40, 16).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vol +"), b -> changeVolume(VOL_STEP))
                .m_252987_(x + 128, y + 62, 40, 16).m_253136_());

        // Seek takes a time from the track start, as seconds ("90") or minutes:seconds ("1:30").
        seekBox = new EditBox(f_96547_, x + 8, y + 86, 78, 16, Component.m_237113_("Seek time"));
        seekBox.m_94199_(8);
        m_142416_(seekBox);
        m_142416_(Button.m_253074_(Component.m_237113_("Seek"), b -> seek())
                .m_252987_(x + 90, y + 86, 78, 16).m_253136_());
    }

    private void play() {
        String url = urlBox.m_94155_().trim();
        // An empty URL would read as stop on the server, so Play with an empty field does nothing.
        if (url.isEmpty()) return;
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SRadioPlay(f_97732_.getBlockPos(), url));
    }

    private void stop() {
        // The server treats an empty URL as stop.
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SRadioPlay(f_97732_.getBlockPos(), ""));
    }

    private void changeVolume(float delta) {
        // Rounded to whole percent so repeated steps do not drift, e.g. 0.1 + 0.2 stays 30%.
        volume = Math.round(Math.max(0f, Math.min(VOL_MAX, volume + delta)) * 100f) / 100f;
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SRadioVolume(f_97732_.getBlockPos(), volume));
    }

    private void seek() {
        long ms = parseSeekMs(seekBox.m_94155_());
        if (ms < 0) return;
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SRadioSeek(f_97732_.getBlockPos(), ms));
    }

    /** "90" → 90 000 ms, "1:30" → 90 000 ms; anything else → -1. */
    static long parseSeekMs(String text) {
        String t = text.trim();
        try {
            int colon = t.indexOf(':');
            long sec = colon < 0 ? Long.parseLong(t)
                    : Long.parseLong(t.substring(0, colon)) * 60 + Long.parseLong(t.substring(colon + 1));
            return sec < 0 ? -1 : sec * 1000L;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (urlBox.m_93696_()) { play(); return true; }
            if (seekBox.m_93696_()) { seek(); return true; }
        }
        // Any key but Escape goes to a focused field first, so typing "e" in a URL does not close
        // the screen as the inventory key would.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) {
            if (urlBox.m_7933_(keyCode, scanCode, modifiers) || urlBox.m_94204_()) return true;
            if (seekBox.m_7933_(keyCode, scanCode, modifiers) || seekBox.m_94204_()) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, f_97735_, f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        int x = f_97735_, y = f_97736_;
        g.m_280614_(f_96547_, f_96539_, x + 8, y + 6, 0x555555, false);
        String vol = "Volume " + Math.round(volume * 100) + "%";
        g.m_280056_(f_96547_, vol, x + 88 - f_96547_.m_92895_(vol) / 2, y + 66, 0x555555, false);
        m_280072_(g, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.RADIO.get(),
                (menu, inv, title) -> new RadioScreen(menu, inv, title));
    }
}
