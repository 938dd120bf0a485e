// Stand-in for the game's MenuType (host API not served by any registry): only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A kind of menu and the factory building it (Forge's IContainerFactory extends MenuSupplier). */
public class MenuType<T extends AbstractContainerMenu> {
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }

    private final MenuSupplier<T> factory;

    public MenuType(MenuSupplier<T> factory) { this.factory = factory; }

    public MenuSupplier<T> factory() { return factory; }

    public T m_39985_(int id, Inventory inventory) { return factory.create(id, inventory); }
}
