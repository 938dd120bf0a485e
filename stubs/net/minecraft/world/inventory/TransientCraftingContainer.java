// Stand-in for the game's TransientCraftingContainer (host API not served by any registry): only what this mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.SimpleContainer;

/** A width x height crafting grid, row by row. */
public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final int width, height;

    public TransientCraftingContainer(@Nullable AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.width = width;
        this.height = height;
    }

    @Override public int m_39346_() { return width; }
    @Override public int m_39347_() { return height; }
}
