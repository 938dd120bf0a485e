// Stand-in for the game's ClickType (host API not served by any registry): only what this mod calls.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
