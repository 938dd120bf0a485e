// Stand-in for Brigadier's CommandDispatcher (host API not served by any registry): only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the command tree; parses a typed line against it and runs the command it reaches. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (no leading slash), checks each node's requires() for the source and runs the reached executes(). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        String[] error = {UNKNOWN};
        CommandNode<S> target = walk(root, new StringReader(input), source, args, error);
        if (target == null) throw new CommandSyntaxException(error[0]);
        return target.getCommand().run(new CommandContext<>(source, args));
    }

    /** Depth first over the children the source may use; the first full parse ending on a node with a command wins. */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, String[] error) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                error[0] = e.getMessage();
                continue;
            }
            if (value == null) continue;
            if (reader.canRead() && reader.peek() != ' ') {
                error[0] = "Expected whitespace to end one argument, but found trailing data";
                continue;
            }
            if (!child.isLiteral()) args.put(child.getName(), value);
            if (!reader.canRead()) {
                if (child.getCommand() != null) return child;
                error[0] = UNKNOWN;
            } else {
                reader.skip();
                CommandNode<S> found = walk(child, reader, source, args, error);
                if (found != null) return found;
            }
            if (!child.isLiteral()) args.remove(child.getName());
        }
        return null;
    }
}
