// Stand-in for the game's VoxelShape (host API not served by any registry): only what this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;

/** A shape as a union of boxes, in block units (0..1, the mast may reach past 1). */
public class VoxelShape {
    /** Each box: minX, minY, minZ, maxX, maxY, maxZ. */
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) { this.boxes = List.copyOf(boxes); }

    /** Stand-in: whether one box covers the whole face of the block on side {@code d}. */
    public boolean coversFace(Direction d) {
        int a = d.m_122434_().ordinal();
        int u = (a + 1) % 3, v = (a + 2) % 3;
        boolean positive = d.stepX + d.stepY + d.stepZ > 0;
        for (double[] b : boxes) {
            boolean atFace = positive ? b[3 + a] >= 1 : b[a] <= 0;
            if (atFace && b[u] <= 0 && b[3 + u] >= 1 && b[v] <= 0 && b[3 + v] >= 1) return true;
        }
        return false;
    }
}
