/*
 * Client-side dialing screen for a telephone menu. A 3x4 keypad of buttons and the number keys
 * both feed one digit buffer capped at six digits. The render pass shows that buffer either as a
 * grey placeholder or as spaced digits with underscores for the empty places. The call key and the
 * save button each send the buffer and the menu's block position to the server in different
 * packets, then close the screen; both do nothing while the buffer is empty. The own-number
 * readout is read from the menu once, at construction.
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

@OnlyIn(Dist.CLIENT)
public class TelephoneScreen extends AbstractContainerScreen<TelephoneMenu> {

    private static final int W = 176;
    private static final int H = 180;
    /**
     * Digits typed so far, shared by the buttons and the key handler; press() keeps it at six
     * characters at most, which is also the number of places pad() draws.
     */
    private final StringBuilder dialed = new StringBuilder();
    private final String ownNumber;

    public TelephoneScreen(TelephoneMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
        this.ownNumber = menu.getOwnNumber();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;

        // Keypad cells are 36x18 with a 4-pixel gap, so each step is 40 across and 22 down,
        // starting 28 right of f_97735_ and 58 below f_97736_.
        int kx = x + 28;
        int ky = y + 58;
        int kw = 36, kh = 18;
        int gap = 4;

        // 1-9 (digits).
        for (int i = 1; i <= 9; i++) {
            // Digits fill the grid row by row: for 5, col = 4 % 3 = 1 and row = 4 / 3 = 1, so the
            // key sits 40 pixels right and 22 down from key 1.
            int col = (i - 1) % 3;
            int row = (i - 1) / 3;
            // The loop variable is not effectively final, so each lambda captures its own copy of
            // the digit.
            int digit = i;
            this.m_142416_(Button.m_253074_(Component.m_237113_(String.valueOf(digit)), b -> press(digit))
                    .m_252987_(kx + col * (kw + gap), ky + row * (kh + gap), kw, kh).m_253136_());
        }
        // bottom row: ⌫  0  ☎
        this.m_142416_(Button.m_253074_(Component.m_237113_("\u232B"), b -> pressBackspace())
                .m_252987_(kx, ky + 3 * (kh + gap), kw, kh).m_253136_());
        // The bottom row is row index 3, 66 pixels below ky, with 0 in the middle column; the save
        // button below it starts at y + 154 (H - 26), clear of this row, which ends at y + 142.
        this.m_142416_(Button.m_253074_(Component.m_237113_("0"), b -> press(0))
                .m_252987_(kx + (kw + gap), ky + 3 * (kh + gap), kw, kh).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("\u260E"), b -> pressCall())
                .m_252987_(kx + 2 * (kw + gap), ky + 3 * (kh + gap), kw, kh).m_253136_());

        // "Save as own number" under the keypad.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save as own number"),
                        b -> saveOwnNumber())
                .m_252987_(x + 8, y + H - 26, 160, 16).m_253136_());
    }

    private void press(int d) {
        // Digits past the sixth are dropped, not shifted in.
        if (dialed.length() >= 6) return;
        dialed.append(d);
    }

    private void pressBackspace() {
        // Backspace on an empty buffer is a no-op, so setLength never receives -1.
        if (dialed.length() == 0) return;
        dialed.setLength(dialed.length() - 1);
    }

    private void pressCall() {
        // An empty number is never sent, and the screen stays open.
        if (dialed.length() == 0) return;
        RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2STelephoneDial(f_97732_.getBlockPos(), dialed.toString()));
        // Close screen.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
    }

    private void saveOwnNumber() {
        // Same empty check as pressCall, but the number goes out as a set-number packet instead of
        // a dial packet.
        if (dialed.length() == 0) return;
        RadioNetwork.CHANNEL.sendToServer(
                new RadioNetwork.C2STelephoneSetNumber(f_97732_.getBlockPos(), dialed.toString()));
        if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // GLFW numbers the top-row keys 0 to 9 consecutively, so subtracting GLFW_KEY_0 gives the
        // digit (GLFW_KEY_7 yields 7); the keypad range below works the same way from
        // GLFW_KEY_KP_0.
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            press(keyCode - GLFW.GLFW_KEY_0);
            return true;
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            press(keyCode - GLFW.GLFW_KEY_KP_0);
            return true;
        }
        // Handled keys return true so super never sees them; every other key falls through to
        // super.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { pressBackspace(); return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            pressCall();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        VanillaGuiStyle.drawBackground(g, this.f_97735_, this.f_97736_, W, H);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        int x = this.f_97735_, y = this.f_97736_;
        // Title row.
        g.m_280614_(this.f_96547_, this.f_96539_, x + 8, y + 6, 0x555555, false);
        // Own number readout.
        g.m_280614_(this.f_96547_, Component.m_237110_("gui.glaidens_radio_mod.telephone.own_number",
                        ownNumber),
                x + 8, y + 22, 0x333333, false);
        // Current dialed input with an LCD-style placeholder.
        String show = dialed.length() == 0 ? "Type a number..." : pad(dialed.toString());
        // The placeholder is grey and a typed number is black; "42" shows as "4 2 _ _ _ _".
        int color = dialed.length() == 0 ? 0xAAAAAA : 0x000000;
        // 88 is half of W, so subtracting half the text width centres the string in the panel.
        int sx = x + 88 - this.f_96547_.m_92895_(show) / 2;
        g.m_280056_(this.f_96547_, show, sx, y + 40, color, false);
        this.m_280072_(g, mx, my);
    }

    /**
     * Puts a space between digits, then appends " _" for each of the six places not yet typed, so
     * "123" becomes "1 2 3 _ _ _" and six digits get no underscores.
     */
    private String pad(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(s.charAt(i));
        }
        // Show underscores for remaining positions.
        for (int i = s.length(); i < 6; i++) sb.append(" _");
        return sb.toString();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Labels drawn manually in m_88315_().
    }

    /**
     * Binds ModMenuTypes.TELEPHONE to this screen's constructor.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.TELEPHONE.get(),
                (menu, inv, title) -> new TelephoneScreen(menu, inv, title));
    }
}
