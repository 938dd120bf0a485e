// Stand-in for Brigadier's StringReader (host API not served by any registry): only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

/** A typed command line with a cursor; argument types read their text from it. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space (or the end). */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException { return readNumber("integer", Integer::parseInt); }

    public double readDouble() throws CommandSyntaxException { return readNumber("double", Double::parseDouble); }

    private <T> T readNumber(String what, Function<String, T> parser) throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        try {
            return parser.apply(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException(s.isEmpty() ? "Expected " + what : "Invalid " + what + " '" + s + "'");
        }
    }
}
