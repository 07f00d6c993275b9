// Stand-in for the game's TextContent: what a Text shows before its siblings.
package net.minecraft;

public interface class_7417 {
    String resolve();

    record Literal(String string) implements class_7417 {
        @Override public String resolve() { return string; }
    }
}
