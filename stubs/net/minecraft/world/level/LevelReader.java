// Stand-in for the game's LevelReader (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
