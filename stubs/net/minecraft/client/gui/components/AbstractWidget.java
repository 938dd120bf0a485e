// Stand-in for the game's AbstractWidget (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int f_93618_, f_93619_;
    private Component message;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }

    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    public boolean m_93696_() { return focused; }
    public void m_93692_(boolean focused) { this.focused = focused; }

    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }

    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        if (f_93624_) m_87963_(g, mx, my, pt);
    }

    protected abstract void m_87963_(GuiGraphics g, int mx, int my, float pt);

    /**
     * A left click inside the active, visible bounds runs m_5716_ but plays no sound in this stub,
     * unlike the game's widget, which plays the button click sound first.
     */
    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !m_5953_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }

    public boolean m_6348_(double mx, double my, int button) { return false; }

    public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }

    public void m_5716_(double mx, double my) {}

    public boolean m_7933_(int key, int scan, int mods) { return false; }

    public boolean m_5534_(char c, int mods) { return false; }
}
