// Stand-in for the game's CommandSource: player names and the suggestion helpers, which offer the
// candidates that start with what has been typed, ignoring case.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    Collection<String> method_9262();

    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String candidate : candidates) if (candidate.toLowerCase().startsWith(remaining)) builder.suggest(candidate);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
        return method_9265(Arrays.asList(candidates), builder);
    }
}
