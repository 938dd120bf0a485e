// Stand-in for the game's Commands (host API not served by any registry): only what this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/** The server's command dispatcher, with the vanilla /gamerule; mods add theirs through RegisterCommandsEvent. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // This stub registers only /gamerule, unlike Minecraft, which also registers its other
        // built-in commands here.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(s -> s.m_6761_(2));
        for (GameRules.Key<?> key : GameRules.keys()) gamerule.then(gameruleNode(key));
        dispatcher.register(gamerule);
    }

    private static <T extends GameRules.Value<T>> LiteralArgumentBuilder<CommandSourceStack> gameruleNode(GameRules.Key<T> key) {
        String id = key.m_46328_();
        return m_82127_(id)
                .executes(ctx -> {
                    T rule = ctx.getSource().m_81377_().m_129900_().m_46170_(key);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + id + " is currently set to: " + rule), false);
                    return 1;
                })
                .then(m_82129_("value", StringArgumentType.word()).executes(ctx -> {
                    String text = StringArgumentType.getString(ctx, "value");
                    T rule = ctx.getSource().m_81377_().m_129900_().m_46170_(key);
                    try {
                        rule.set(text);
                    } catch (IllegalArgumentException e) {
                        throw new CommandSyntaxException("Invalid value '" + text + "' for gamerule " + id);
                    }
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + id + " is now set to: " + rule), true);
                    return 1;
                }));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a typed line (a leading slash is dropped); a failure is told to the source and gives 0. */
    public int performCommand(CommandSourceStack source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
