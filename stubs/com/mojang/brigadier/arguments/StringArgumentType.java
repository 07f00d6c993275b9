// Stand-in for Brigadier (not served by any registry here): string arguments (one word, or the rest of the input).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Offers only word and greedyString, without Brigadier's quoted string() type.
 */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (greedy || isWordChar(reader.peek()))) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }
}
