/*
 * Client-only phone dialer screen that keeps the number being dialed in a buffer of at most six
 * digits. Keypad buttons and number keys append digits, and backspace trims the buffer. Call, or
 * Enter, sends the buffer to the server in a dial packet. The wide bottom button sends the buffer
 * with the menu's getHandOrd value in a set-number packet. The phone's own number is read from the
 * menu once, at construction, and drawn as a label; register binds this screen to the CELLPHONE
 * menu type.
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

/**
 * Phone dialer. Digit buttons build a number, CALL fires a C2S dial packet,
 * and a secondary "Save as own number" button sends the current buffer as
 * the phone's own number via a separate C2S packet.
 */
@OnlyIn(Dist.CLIENT)
public class CellphoneScreen extends AbstractContainerScreen<CellphoneMenu> {
    private static final int W = 176;
    private static final int H = 180;

    /**
     * Holds only the characters 0 to 9, because every append goes through pressDigit with a value
     * from a button or a key-code offset; its length stays between 0 and 6.
     */
    private final StringBuilder dialed = new StringBuilder();
    /**
     * A snapshot taken in the constructor: saving a new number does not change this label while
     * the screen stays open.
     */
    private final String ownNumber;

    public CellphoneScreen(CellphoneMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.ownNumber = menu.getOwnNumber();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = f_97735_, y = f_97736_;
        // The keypad starts 28 px right of and 58 px below the GUI origin. Each 36x18 key is
        // followed by a 4 px gap, so columns are 40 px apart and rows are 22 px apart.
        int kx = x + 28, ky = y + 58;
        int kw = 36, kh = 18, gap = 4;

        for (int i = 1; i <= 9; i++) {
            // Digits 1 to 9 fill a 3x3 grid row by row: for i = 5, col = 1 and row = 1, so the
            // button sits at kx + 40, ky + 22.
            int col = (i - 1) % 3, row = (i - 1) / 3;
            // The lambda cannot capture i, because i changes on each iteration, so each button
            // gets its own copy of the digit.
            int digit = i;
            m_142416_(Button.m_253074_(Component.m_237113_(String.valueOf(digit)), b -> pressDigit(digit))
                    .m_252987_(kx + col * (kw + gap), ky + row * (kh + gap), kw, kh).m_253136_());
        }
        // The fourth row (row index 3) holds backspace, 0 and call, from left to right.
        m_142416_(Button.m_253074_(Component.m_237113_("⌫"), b -> pressBackspace())
                .m_252987_(kx, ky + 3 * (kh + gap), kw, kh).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("0"), b -> pressDigit(0))
                .m_252987_(kx + (kw + gap), ky + 3 * (kh + gap), kw, kh).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("☎"), b -> pressCall())
                .m_252987_(kx + 2 * (kw + gap), ky + 3 * (kh + gap), kw, kh).m_253136_());

        // The button spans the panel width less an 8 px margin on each side, and sits 26 px above
        // the bottom edge.
        m_142416_(Button.m_253074_(Component.m_237113_("Save as own number"),
                b -> pressSaveOwnNumber())
                .m_252987_(x + 8, y + H - 26, W - 16, 16).m_253136_());
    }

    private void pressDigit(int d) {
        // A seventh digit is silently dropped, and the buffer stays unchanged.
        if (dialed.length() >= 6) return;
        dialed.append(d);
    }
    private void pressBackspace() {
        if (dialed.length() == 0) return;
        dialed.setLength(dialed.length() - 1);
    }
    private void pressCall() {
        // An empty buffer sends nothing. The buffer is not cleared after sending.
        if (dialed.length() == 0) return;
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SCellphoneDial(dialed.toString()));
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }
    private void pressSaveOwnNumber() {
        if (dialed.length() == 0) return;
        // Sends the menu's getHandOrd value together with the buffer, so the server receives both
        // the hand ordinal and the new number.
        RadioNetwork.CHANNEL.sendToServer(new RadioNetwork.C2SCellphoneSetNumber(
                f_97732_.getHandOrd(), dialed.toString()));
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7933_(int keyCode, int scan, int mods) {
        // Top-row and keypad digits, backspace, and Enter or keypad Enter.
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            // GLFW key codes for 0 to 9 are consecutive, so GLFW_KEY_7 - GLFW_KEY_0 gives 7. The
            // key is consumed even when the buffer is full.
            pressDigit(keyCode - GLFW.GLFW_KEY_0);
            return true;
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            // The keypad digit codes are also consecutive, so they map to digits the same way.
            pressDigit(keyCode - GLFW.GLFW_KEY_KP_0);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { pressBackspace(); return true; }
        // Enter goes through pressCall, so an empty buffer still sends nothing.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { pressCall(); return true; }
        return super.m_7933_(keyCode, scan, mods);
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
        g.m_280614_(this.f_96547_,
                Component.m_237110_("gui.glaidens_radio_mod.telephone.own_number", ownNumber),
                f_97735_ + 8, f_97736_ + 22, 0x333333, false);
        // An empty buffer shows a grey placeholder. Otherwise the digits are padded to six slots,
        // so "42" is shown as "4 2 _ _ _ _".
        String shown = dialed.length() == 0 ? "Type a number..." : pad(dialed.toString());
        int color = dialed.length() == 0 ? 0xAAAAAA : 0x000000;
        // Centres the text by subtracting half of its measured width from the panel's midpoint.
        int sx = f_97735_ + W / 2 - this.f_96547_.m_92895_(shown) / 2;
        g.m_280056_(this.f_96547_, shown, sx, f_97736_ + 40, color, false);
        m_280072_(g, mx, my);
    }

    /** Pretty-print the dialled buffer as blank "_" for empty slots, with 6 max. */
    private String pad(String s) {
        // Separates the digits with single spaces, then adds " _" for each slot from s.length() up
        // to 6. A string longer than six characters gets no underscores.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(s.charAt(i));
        }
        for (int i = s.length(); i < 6; i++) sb.append(" _");
        return sb.toString();
    }

    /**
     * The render override draws the title at its own position, so this hook draws nothing.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /**
     * Binds the CELLPHONE menu type to a factory that builds this screen for each opened menu.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.CELLPHONE.get(),
                (menu, inv, title) -> new CellphoneScreen(menu, inv, title));
    }
}
