/*
 * Keeps the transmitter list last sent for the frequency scanner and draws it in the top-left
 * corner of the HUD. setData swaps in a new list, and render reads that list once per frame.
 */
package tornezo.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.init.ModItems;
import tornezo.network.RadioNetwork;

/**
 * HUD list of the transmitters the frequency scanner last heard, drawn while the local player
 * holds the scanner in either hand.
 */
@OnlyIn(Dist.CLIENT)
public final class ScannerHudOverlay {

    private static volatile List<RadioNetwork.S2CScannerData.Entry> entries = List.of();

    private ScannerHudOverlay() {}

    public static void setData(List<RadioNetwork.S2CScannerData.Entry> data) {
        // List.copyOf gives an immutable list, so later changes to the caller's list cannot reach
        // the HUD. It throws on a null list or null entries.
        entries = List.copyOf(data);
    }

    /** One line per transmitter, e.g. "98.5 FM  Rock FM  (120, 64, -40)", top left. */
    public static void render(GuiGraphics g, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // The overlay is skipped when there is no local player or when neither hand holds the
        // scanner.
        if (p == null || !(p.m_21205_().m_150930_(ModItems.FREQUENCY_SCANNER.get())
                || p.m_21206_().m_150930_(ModItems.FREQUENCY_SCANNER.get()))) return;
        // The volatile field is read once, so the header count and the lines drawn come from the
        // same list even if setData runs mid-frame.
        List<RadioNetwork.S2CScannerData.Entry> list = entries;
        int y = 8;
        g.m_280056_(mc.f_91062_, "Scanner: " + list.size() + " on air", 8, y, 0xFFFF55, true);
        for (RadioNetwork.S2CScannerData.Entry e : list) {
            // Lines are 10 pixels apart, so the header sits at y 8 and the first transmitter at y
            // 18.
            y += 10;
            // A transmitter with an empty station name shows "-" so the columns stay readable.
            String station = e.station.isEmpty() ? "-" : e.station;
            String line = String.format("%.1f FM  %s  (%d, %d, %d)", e.freq, station,
                    e.pos.m_123341_(), e.pos.m_123342_(), e.pos.m_123343_());
            g.m_280056_(mc.f_91062_, line, 8, y, 0xFFFFFF, true);
        }
    }
}
