// Stand-in for the game's CraftingContainer (host API not served by any registry): only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** A crafting grid. */
public interface CraftingContainer extends Container {
    int m_39346_();

    int m_39347_();
}
