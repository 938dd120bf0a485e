// Stand-in for the game's Mirror (host API not served by any registry): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /** no mirroring */
    NONE,
    /** flips north and south */
    LEFT_RIGHT,
    /** flips east and west */
    FRONT_BACK;

    /** getRotation: the turn that mirrors a block facing {@code d}. */
    public Rotation m_54846_(Direction d) {
        Direction.Axis flipped = this == LEFT_RIGHT ? Direction.Axis.Z : this == FRONT_BACK ? Direction.Axis.X : null;
        return d.m_122434_() == flipped ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
