// Stand-in for the game's MapColor (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.material;

/** A block's colour on maps; the stand-in keeps only its id. */
public final class MapColor {
    public static final MapColor f_283906_ = new MapColor(6);
    public static final MapColor f_283818_ = new MapColor(29);
    public static final MapColor f_283825_ = new MapColor(13);
    public static final MapColor f_283913_ = new MapColor(28);
    public static final MapColor f_283784_ = new MapColor(15);
    public static final MapColor f_283743_ = new MapColor(25);
    public static final MapColor f_283927_ = new MapColor(21);

    private final int id;

    private MapColor(int id) { this.id = id; }

    @Override public String toString() { return "MapColor" + id; }
}
