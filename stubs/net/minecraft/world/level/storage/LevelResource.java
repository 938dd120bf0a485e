// Stand-in for the game's LevelResource (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    /** getId: the path relative to the world folder */
    public String m_78187_() { return id; }
}
