package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;

/** Draws the plain grey panels, slots and bar frames of the vanilla container screens with flat fills. */
public final class VanillaGuiStyle {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int PANEL = 0xFFC6C6C6;
    private static final int SHADOW = 0xFF555555;
    private static final int SLOT_DARK = 0xFF373737;
    private static final int SLOT_FILL = 0xFF8B8B8B;

    private VanillaGuiStyle() {}

    /** A raised grey panel with a black outline, w by h at (x, y). */
    public static void drawBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x + 1, y, x + w - 1, y + h, BLACK);
        g.m_280509_(x, y + 1, x + w, y + h - 1, BLACK);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
        bevel(g, x + 1, y + 1, w - 2, h - 2, WHITE, SHADOW);
        g.m_280509_(x + 3, y + 3, x + w - 3, y + h - 3, PANEL);
    }

    /** A sunken 18 by 18 slot whose outer corner is (x, y). */
    public static void drawSlot(GuiGraphics g, int x, int y) {
        bevel(g, x, y, 18, 18, SLOT_DARK, WHITE);
        g.m_280509_(x + 1, y + 1, x + 17, y + 17, SLOT_FILL);
    }

    /** A one-pixel sunken frame just outside a w by h bar at (x, y). */
    public static void drawBarFrame(GuiGraphics g, int x, int y, int w, int h) {
        bevel(g, x - 1, y - 1, w + 2, h + 2, SLOT_DARK, WHITE);
    }

    /** topLeft on the top and left edges, bottomRight on the bottom and right edges; the caller fills the inside. */
    private static void bevel(GuiGraphics g, int x, int y, int w, int h, int topLeft, int bottomRight) {
        g.m_280509_(x, y, x + w, y + h, bottomRight);
        g.m_280509_(x, y, x + w - 1, y + h - 1, topLeft);
    }
}
