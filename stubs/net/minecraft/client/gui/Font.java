// Stand-in for the game's Font (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: 6 pixels a character, 9 a line. */
public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }
}
