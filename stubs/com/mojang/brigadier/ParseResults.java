// Stand-in for Brigadier (not served by any registry here): the path of nodes an input reached, kept for execution and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** One matched node: where its token starts and ends, and the arguments parsed up to and including it. */
    record Step<S>(CommandNode<S> node, int start, int end, Map<String, Object> args) {}

    final S source;
    final String input;
    final List<Step<S>> steps; // steps.get(0) is the root
    final String error;        // why an argument failed where parsing stopped, or null

    ParseResults(S source, String input, List<Step<S>> steps, String error) {
        this.source = source;
        this.input = input;
        this.steps = steps;
        this.error = error;
    }

    Step<S> last() { return steps.get(steps.size() - 1); }
}
