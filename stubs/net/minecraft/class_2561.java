// Stand-in for the game's Text (chat component); resolves translation keys through class_2477.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    class_7417 method_10851();
    class_2583 getStyle();
    List<class_2561> getSiblings();

    static class_5250 method_43470(String string) { return new class_5250(new class_7417.Literal(string)); }
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key)); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
    static class_5250 method_43473() { return method_43470(""); }

    /** The plain text of this component and its siblings, translated. */
    default String getString() {
        StringBuilder sb = new StringBuilder(method_10851().resolve());
        for (class_2561 sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }
}
