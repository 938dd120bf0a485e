// Stand-in for the game's BlockPosArgument (host API not served by any registry): only what this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each an absolute integer or ~ (optionally with an offset) relative to the source's position. */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {

    /** blockPos */
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** getBlockPos: resolved against the source's position. */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        Vec3 at = context.getSource().m_81371_();
        return new BlockPos(c.resolve(0, at.f_82479_), c.resolve(1, at.f_82480_), c.resolve(2, at.f_82481_));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            // Local ^ coordinates are not parsed in this stub, unlike Minecraft, which accepts
            // them on all three axes.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                if (reader.canRead() && reader.peek() != ' ') values[i] = reader.readDouble();
            } else {
                values[i] = reader.readInt();
            }
        }
        return new Coordinates(values, relative);
    }

    public static final class Coordinates {
        private final double[] values;
        private final boolean[] relative;

        Coordinates(double[] values, boolean[] relative) {
            this.values = values;
            this.relative = relative;
        }

        int resolve(int axis, double sourceCoord) {
            return (int) Math.floor(relative[axis] ? sourceCoord + values[axis] : values[axis]);
        }
    }
}
