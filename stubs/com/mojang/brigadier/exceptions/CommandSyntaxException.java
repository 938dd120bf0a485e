// Stand-in for Brigadier's CommandSyntaxException (host API not served by any registry): only what this mod calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
