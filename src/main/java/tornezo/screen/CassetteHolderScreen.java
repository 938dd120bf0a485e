/*
 * Client screen for a CassetteHolderMenu. It draws a fixed panel with frames for the nine cassette
 * slots and the player inventory, placed from the menu's own layout constants, then the title and
 * tooltips.
 */
package tornezo.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import tornezo.init.ModMenuTypes;

@OnlyIn(Dist.CLIENT)
public class CassetteHolderScreen extends AbstractContainerScreen<CassetteHolderMenu> {

    private static final int W = 176;
    /**
     * The hotbar frames start at 50 + 58 = 108 and are 18 px tall, so they end at 126, inside this
     * height.
     */
    private static final int H = 133;

    public CassetteHolderScreen(CassetteHolderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = W;
        this.f_97727_ = H;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
        int x = f_97735_, y = f_97736_;
        VanillaGuiStyle.drawBackground(g, x, y, W, H);
        // Frames sit one pixel up and left of the menu's slot positions.
        for (int i = 0; i < CassetteHolderMenu.SIZE; i++)
            VanillaGuiStyle.drawSlot(g, x + 7 + i * 18, y + CassetteHolderMenu.SLOT_Y - 1);
        // Inventory rows sit at INV_Y 51, framed at 50; the hotbar frames follow 58 px below that.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + CassetteHolderMenu.INV_Y - 1 + row * 18);
        for (int col = 0; col < 9; col++)
            VanillaGuiStyle.drawSlot(g, x + 7 + col * 18, y + CassetteHolderMenu.INV_Y - 1 + 58);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        super.m_88315_(g, mx, my, pt);
        g.m_280614_(f_96547_, f_96539_, f_97735_ + 8, f_97736_ + 6, 0x555555, false);
        this.m_280072_(g, mx, my);
    }

    /**
     * Left empty; m_88315_ draws the title.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mx, int my) {}

    /**
     * Binds this screen to the holder menu type.
     */
    public static void register() {
        MenuScreens.m_96206_(ModMenuTypes.CASSETTE_HOLDER.get(),
                (menu, inv, title) -> new CassetteHolderScreen(menu, inv, title));
    }
}
