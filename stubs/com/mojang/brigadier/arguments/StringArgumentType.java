// Stand-in for Brigadier's StringArgumentType (host API not served by any registry): only what this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    /** One word, up to the next space. */
    public static StringArgumentType word() { return new StringArgumentType(false); }

    /** The rest of the line, spaces included. */
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String s;
        if (greedy) {
            s = reader.getRemaining();
            reader.setCursor(reader.getCursor() + s.length());
        } else {
            s = reader.readUnquotedString();
        }
        if (s.isEmpty()) throw new CommandSyntaxException("Expected string");
        return s;
    }
}
