// Stand-in for the game's EditBox (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/** A one-line text field: typed characters go in at the end, backspace takes the last off. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94186_(boolean editable) { this.editable = editable; }

    /** Visible, focused and editable: keys go to it. */
    public boolean m_94204_() { return f_93624_ && m_93696_() && editable; }

    public void m_94164_(String text) {
        if (editable) m_94144_((value + text).substring(0, Math.min(maxLength, value.length() + text.length())));
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        if (!m_94204_() || c < ' ' || c == 127) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    /**
     * Only backspace is handled here, taking off the last character; the game's EditBox also
     * handles delete, arrow, home, end, select-all and clipboard keys, and edits at a movable
     * cursor.
     */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!m_94204_()) return false;
        if (key == 259 && !value.isEmpty()) { m_94144_(value.substring(0, value.length() - 1)); return true; }
        return key == 259;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        boolean inside = f_93624_ && mx >= m_252754_() && my >= m_252907_()
                && mx < m_252754_() + f_93618_ && my < m_252907_() + f_93619_;
        m_93692_(inside);
        return inside;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        g.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }
}
