// Stand-in for the game's MutableText.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }
    @Override public class_2583 getStyle() { return style; }
    @Override public List<class_2561> getSiblings() { return siblings; }

    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_27693(String string) { return method_10852(class_2561.method_43470(string)); }
    public class_5250 method_27692(class_124 formatting) { return method_27694(s -> s.method_10977(formatting)); }
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { style = styleUpdater.apply(style); return this; }

    /**
     * Gives the plain string, whereas the game's MutableText gives a debug form of its content.
     */
    @Override public String toString() { return getString(); }
}
