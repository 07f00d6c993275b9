// Stand-in for Brigadier (not served by any registry here): a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
        // A mismatch leaves the cursor where it was and throws nothing, whereas Brigadier's
        // literal throws an incorrect-literal error.
        if (reader.getString().startsWith(getName(), reader.getCursor())) reader.setCursor(reader.getCursor() + getName().length());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(getName());
        return builder.buildFuture();
    }
}
