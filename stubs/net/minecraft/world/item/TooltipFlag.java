// Stand-in for the game's TooltipFlag (host API not served by any registry): only what this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Plain tooltips (no advanced details). */
    TooltipFlag NORMAL = () -> false;

    boolean m_7050_();
}
