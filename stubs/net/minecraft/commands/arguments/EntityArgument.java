// Stand-in for the game's EntityArgument (host API not served by any registry): only what this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Players chosen by @a (all), @p (nearest in the source's level), @s (the source) or a player name. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {

    /** players */
    public static EntityArgument m_91470_() { return new EntityArgument(); }

    /** getPlayers: the selected players; none found is an error. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).select(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Only @a, @p and @s parse here, unlike Minecraft, which also accepts @r, @e and bracketed
        // filters such as @a[distance=..5].
        if (text.startsWith("@") && !(text.equals("@a") || text.equals("@p") || text.equals("@s"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        }
        if (text.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return new Selector(text);
    }

    public static final class Selector {
        private final String text;

        Selector(String text) { this.text = text; }

        List<ServerPlayer> select(CommandSourceStack source) {
            List<ServerPlayer> out = new ArrayList<>();
            switch (text) {
                case "@a" -> out.addAll(source.m_81377_().m_6846_().m_11314_());
                case "@p" -> {
                    Vec3 p = source.m_81371_();
                    source.m_81372_().m_6907_().stream()
                            .min(Comparator.comparingDouble(sp -> sp.m_20275_(p.f_82479_, p.f_82480_, p.f_82481_)))
                            .ifPresent(out::add);
                }
                case "@s" -> {
                    if (source.m_81373_() instanceof ServerPlayer sp) out.add(sp);
                }
                // This stub matches names only, unlike Minecraft, which also accepts a UUID here.
                default -> {
                    for (ServerPlayer sp : source.m_81377_().m_6846_().m_11314_())
                        if (sp.m_7755_().getString().equalsIgnoreCase(text)) out.add(sp);
                }
            }
            return out;
        }
    }
}
