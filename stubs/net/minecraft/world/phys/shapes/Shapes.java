// Stand-in for the game's Shapes (host API not served by any registry): only what this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new double[] {0, 0, 0, 1, 1, 1}));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    /** block: the full cube */
    public static VoxelShape m_83144_() { return BLOCK; }
    /** empty */
    public static VoxelShape m_83040_() { return EMPTY; }

    /** box in block units */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new double[] {x1, y1, z1, x2, y2, z2}));
    }

    /** or */
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { return m_83124_(a, b); }

    /** or of many */
    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        List<double[]> all = new ArrayList<>(first.boxes);
        for (VoxelShape s : others) all.addAll(s.boxes);
        return new VoxelShape(all);
    }
}
