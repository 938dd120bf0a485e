// Stand-in for the game's RenderShape (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
