// Stand-in for Brigadier (not served by any registry here): the command tree, its parser, executor and completer.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.Step;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.*;
import java.util.concurrent.CompletableFuture;

/**
 * Parses along a single path: at each node it takes the first usable child, literals before
 * arguments, that reads a token ending at a space or at the end of the input, whereas Brigadier
 * parses every relevant child, keeps the best result and follows redirects and forks.
 */
public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    /**
     * Returns the node held in the tree after any merge, whereas Brigadier returns the freshly
     * built node.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node); // merges into an existing literal of the same name
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        List<Step<S>> steps = new ArrayList<>();
        steps.add(new Step<>(root, 0, 0, Map.of()));
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        String error;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            error = null;
            for (CommandNode<S> child : visibleChildren(node, source)) {
                reader.setCursor(start);
                Map<String, Object> tried = new LinkedHashMap<>(args);
                try {
                    child.parse(reader, tried);
                } catch (CommandSyntaxException e) {
                    error = e.getMessage();
                    continue;
                }
                // a match must read something and end at a space or at the end of the input
                if (reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
                    next = child;
                    args = tried;
                    break;
                }
            }
            if (next == null) break;
            node = next;
            steps.add(new Step<>(node, start, reader.getCursor(), args));
            if (reader.getRemaining().length() < 2) break; // end of input, or a trailing space
            reader.skip();
        }
        return new ParseResults<>(source, command, steps, error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        Step<S> last = parse.last();
        boolean atRoot = parse.steps.size() == 1;
        if (last.end() == input.length() && !atRoot) {
            if (last.node().getCommand() != null) {
                return last.node().getCommand().run(new CommandContext<>(source, input, last.args()));
            }
            throw error("Incomplete command", input, input.length());
        }
        String message = parse.error != null ? parse.error : "Unknown command";
        throw error(message, input, atRoot ? 0 : last.end() + 1);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        Step<S> last = parse.last();
        Step<S> at;
        int start;
        if (last.end() == input.length() && parse.steps.size() > 1) {
            // the last token matched a node but may still be typed on: complete among its siblings
            at = parse.steps.get(parse.steps.size() - 2);
            start = last.start();
        } else {
            at = last;
            start = parse.steps.size() == 1 ? 0 : last.end() + 1;
            if (input.indexOf(' ', start) >= 0) return Suggestions.empty(); // stuck before the last token
        }
        CommandContext<S> context = new CommandContext<>(parse.source, input, at.args());
        Set<String> texts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        for (CommandNode<S> child : visibleChildren(at.node(), parse.source)) {
            try {
                for (Suggestion s : child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()) {
                    texts.add(s.getText());
                }
            } catch (CommandSyntaxException e) {
                // a provider that fails suggests nothing
            }
        }
        List<Suggestion> list = new ArrayList<>();
        for (String text : texts) list.add(new Suggestion(text));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }

    /** Children the source may use, literals first (a matching literal wins over an argument). */
    private List<CommandNode<S>> visibleChildren(CommandNode<S> node, S source) {
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c.canUse(source) && c instanceof LiteralCommandNode) result.add(c);
        for (CommandNode<S> c : node.getChildren()) if (c.canUse(source) && !(c instanceof LiteralCommandNode)) result.add(c);
        return result;
    }

    private static CommandSyntaxException error(String message, String input, int position) {
        // Shows the whole input before the marker, whereas Brigadier's exception shows at most the
        // last ten characters, prefixed with "...".
        return new CommandSyntaxException(message + " at position " + position + ": " + input.substring(0, position) + "<--[HERE]");
    }
}
