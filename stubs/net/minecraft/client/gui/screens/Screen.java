// Stand-in for the game's Screen (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    /** Opened: takes the client's size and builds its widgets. */
    public final void m_6575_(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96547_ = mc.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /**
     * Widgets added here are drawn as well, unlike Minecraft, where addWidget only makes a widget
     * take input and drawing needs addRenderableWidget.
     */
    protected <T extends AbstractWidget> T m_7787_(T widget) { return m_142416_(widget); }

    protected void m_169411_(AbstractWidget widget) { widgets.remove(widget); }

    protected void m_169413_() { widgets.clear(); }

    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        for (AbstractWidget w : new ArrayList<>(widgets)) w.m_88315_(g, mx, my, pt);
    }

    public void m_280273_(GuiGraphics g) {}

    public void m_86600_() {}

    public boolean m_7043_() { return true; }

    public boolean m_6913_() { return true; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() {}

    public boolean m_6375_(double mx, double my, int button) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.m_6375_(mx, my, button)) {
                m_7522_(w);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mx, double my, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mx, my, button);
    }

    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return dragging && focused != null && focused.m_7979_(mx, my, button, dx, dy);
    }

    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // In this stub the Tab and arrow keys do not move focus, unlike Minecraft, which uses them
        // to walk focus between widgets.
        return focused != null && focused.m_7933_(key, scan, mods);
    }

    /**
     * This stub always returns false, unlike Minecraft, which passes a key release on to the
     * focused widget.
     */
    public boolean m_7920_(int key, int scan, int mods) { return false; }

    public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }

    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** Stand-in: the widgets in the order they were added. */
    public List<AbstractWidget> widgets() { return widgets; }

    /** Stand-in: the button whose message reads the given text, or null. */
    public Button button(String label) {
        for (AbstractWidget w : widgets)
            if (w instanceof Button b && b.m_6035_().getString().equals(label)) return b;
        return null;
    }

    /** Stand-in: types text into the focused widget, one character at a time. */
    public void type(String text) {
        for (char c : text.toCharArray()) m_5534_(c, 0);
    }
}
