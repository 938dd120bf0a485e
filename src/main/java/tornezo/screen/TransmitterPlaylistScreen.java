/*
 * Client screen for TransmitterPlaylistMenu. It draws the panel, the playlist slot frames and the
 * player inventory frames at the coordinates the menu gives its slots, and tints the menu's
 * current slot green while it is playing. The render pass then adds the title, a name tooltip for
 * the playlist slot under the mouse, and a "Now:" line naming the current cassette, shortened to
 * fit the panel. The back button sends a C2SOpenTransmitter packet for the menu's block position.
 */
package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.block.RadioTransmitterBlockEntity;
import tornezo.init.ModMenuTypes;
import tornezo.network.RadioNetwork;

@OnlyIn(Dist.CLIENT)
public class TransmitterPlaylistScreen extends AbstractContainerScreen<TransmitterPlaylistMenu> {

    private static final int W = 176;
    /**
     * SLOT_Y and INV_Y repeat the menu's slot origins; each frame is drawn one pixel up and left
     * (x + 7, y - 1) of its slot's position in the menu.
     */
    private static final int SLOT_Y = 20;
    private static final int INV_Y = 91;
    private static final int H = 173;

    public TransmitterPlaylistScreen(TransmitterPlaylistMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button only sends the request; it does not close this screen itself.
        this.m_142416_(Button.m_253074_(Component.m_237113_("< Back"), btn -> {
            RadioNetwork.CHANNEL.sendToServer(
                    new RadioNetwork.C2SOpenTransmitter(
                            this.f_97732_.getBlockPos()));
        }).m_252987_(f_97735_ + 8, f_97736_ + 4, 50, 14).m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        VanillaGuiStyle.drawBackground(g, x, y, W, H);

        // Slot panel: 3x9 = 27 slots.
        for (int i = 0; i < RadioTransmitterBlockEntity.SLOTS; i++) {
            int col = i % 9, row = i / 9;
            // Slot i sits at column i % 9 and row i / 9, as in the menu. The green fill is drawn
            // first and reaches one pixel past the 18-pixel cell on each side, so drawSlot paints
            // over it.
            int sx = x + 7 + col * 18, sy = y + SLOT_Y - 1 + row * 18;
            // Highlight currently-playing slot.
            if (i == f_97732_.getCurrentIndex() && f_97732_.isPlaying())
                g.m_280509_(sx - 1, sy - 1, sx + 19, sy + 19, 0xFF44AA44);
            VanillaGuiStyle.drawSlot(g, sx, sy);
        }

        // Player inventory.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + INV_Y - 1 + row * 18);
        // Hotbar frames sit 58 below INV_Y, matching the menu's hotbar row.
        for (int col = 0; col < 9; col++)
            VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + INV_Y - 1 + 58);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);

        // Title.
        g.m_280056_(f_96547_, "Playlist", f_97735_ + 65, f_97736_ + 7, 0x555555, false);

        // Tooltips on hover.
        for (int i = 0; i < RadioTransmitterBlockEntity.SLOTS; i++) {
            int col = i % 9, row = i / 9;
            int sx = f_97735_ + 7 + col * 18, sy = f_97736_ + SLOT_Y - 1 + row * 18;
            // Half-open bounds give a pixel on a shared edge to one cell only; empty slots show no
            // tooltip.
            if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                ItemStack stack = this.f_97732_.m_38853_(i).m_7993_();
                if (!stack.m_41619_())
                    g.m_280557_(f_96547_, stack.m_41786_(), mx, my);
            }
        }

        // Now-playing label.
        if (f_97732_.isPlaying()) {
            // The current index serves directly as a menu slot index, which reaches playlist slots
            // because they come first in the menu.
            ItemStack stack = this.f_97732_.m_38853_(f_97732_.getCurrentIndex()).m_7993_();
            if (!stack.m_41619_()) {
                String name = stack.m_41786_().getString();
                String label = "Now: " + name;
                // W - 16 = 160 pixels is the room from x + 8 to 8 short of the right edge.
                // Characters are trimmed until the text plus ".." fits, but never below five,
                // which is the length of "Now: ", so that prefix always stays.
                if (f_96547_.m_92895_(label) > W - 16) {
                    while (f_96547_.m_92895_(label + "..") > W - 16 && label.length() > 5)
                        label = label.substring(0, label.length() - 1);
                    label += "..";
                }
                // The y offset SLOT_Y + 54 + 2 = 76 lies just under three 18-pixel slot rows and
                // above the player inventory at 91.
                g.m_280056_(f_96547_, label,
                        f_97735_ + 8, f_97736_ + SLOT_Y + 54 + 2, 0x008000, false);
            }
        }

        this.m_280072_(g, mx, my);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {
        // Drawn above.
    }

    public static void register() {
        // Binds ModMenuTypes.TRANSMITTER_PLAYLIST to this screen's constructor.
        MenuScreens.m_96206_(ModMenuTypes.TRANSMITTER_PLAYLIST.get(),
                (menu, inv, title) -> new TransmitterPlaylistScreen(
                        menu, inv, title));
    }
}
