// Stand-in for Brigadier (not served by any registry here): an integer argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;

    private IntegerArgumentType(int minimum) { this.minimum = minimum; }

    public static IntegerArgumentType integer(int min) { return new IntegerArgumentType(min); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Takes every character up to a space, whereas Brigadier's readInt stops at the first
        // character that is not a digit, '-' or '.'.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected an integer, found '" + token + "'");
        }
        if (value < minimum) throw new CommandSyntaxException("Integer must be at least " + minimum + ", found " + value);
        return value;
    }
}
