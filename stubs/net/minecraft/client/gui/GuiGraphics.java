// Stand-in for the game's GuiGraphics (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; keeps every text it is asked to draw, in order, so a test can read what is shown. */
public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();

    private int text(Font font, String s, int x) {
        texts.add(s);
        return x + font.m_92895_(s);
    }

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) { return text(font, s, x); }

    public int m_280488_(Font font, String s, int x, int y, int color) { return text(font, s, x); }

    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) { return text(font, c.getString(), x); }

    public int m_280430_(Font font, Component c, int x, int y, int color) { return text(font, c.getString(), x); }

    public void m_280137_(Font font, String s, int centreX, int y, int color) { text(font, s, centreX); }

    public void m_280653_(Font font, Component c, int centreX, int y, int color) { text(font, c.getString(), centreX); }

    public void m_280557_(Font font, Component c, int x, int y) { text(font, c.getString(), x); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void m_280588_(int x1, int y1, int x2, int y2) {}

    public void m_280618_() {}

    /** All kept texts, one per line. */
    public String text() { return String.join("\n", texts); }
}
