// Stand-in for the game's SoundType (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block;

/** The sounds a block makes; the stand-in only tells the kinds apart. */
public final class SoundType {
    /** METAL */
    public static final SoundType f_56743_ = new SoundType();
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType();

    private SoundType() {}
}
