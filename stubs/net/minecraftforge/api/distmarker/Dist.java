// Stand-in for Forge's Dist (host API not served by any registry): only what this mod calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
