// Stand-in for Forge's ForgeGui (host API not served by any registry): only what this mod calls.
package net.minecraftforge.client.gui.overlay;

/** The in-game HUD that draws the overlays. */
public class ForgeGui {}
