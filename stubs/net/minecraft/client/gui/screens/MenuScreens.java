// Stand-in for the game's MenuScreens (host API not served by any registry): only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

import java.util.HashMap;
import java.util.Map;

/** The screen to open for each menu type. */
public class MenuScreens {
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
                                                                                 ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * Stand-in for the client side of opening a menu: builds the client's menu through the type's
     * factory from the server's extra data and opens the screen registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void open(MenuType<?> type, int id, Component title, FriendlyByteBuf data) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ScreenConstructor constructor = SCREENS.get(type);
        if (player == null || constructor == null) return;
        Inventory inv = player.m_150109_();
        AbstractContainerMenu menu = type.factory() instanceof IContainerFactory<?> f
                ? f.create(id, inv, data) : type.m_39985_(id, inv);
        player.f_36096_ = menu;
        mc.m_91152_(constructor.m_96214_(menu, inv, title));
    }
}
