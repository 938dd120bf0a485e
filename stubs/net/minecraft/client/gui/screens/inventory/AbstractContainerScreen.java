// Stand-in for the game's AbstractContainerScreen (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen over a menu: the image of f_97726_ x f_97727_ is centred at f_97735_, f_97736_. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8, f_97729_ = 6;
    protected int f_97730_ = 8, f_97731_ = 166 - 94;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97735_, f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    public T m_6262_() { return f_97732_; }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_7286_(g, pt, mx, my);
        super.m_88315_(g, mx, my, pt);
        m_280003_(g, mx, my);
    }

    protected abstract void m_7286_(GuiGraphics g, float pt, int mx, int my);

    protected void m_280003_(GuiGraphics g, int mx, int my) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics g, int mx, int my) {}

    protected void m_181908_() {}

    @Override
    public void m_86600_() { m_181908_(); }

    @Override
    public boolean m_7043_() { return false; }

    /** Closing the screen closes the menu on the client and on the server. */
    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
