// Stand-in for the game's Style: color, underline, click and hover events of a Text.
package net.minecraft;

public record class_2583(Integer color, boolean underline, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 EMPTY = new class_2583(null, false, null, null);

    public class_2583 method_10977(class_124 formatting) { return new class_2583(formatting.color, underline, clickEvent, hoverEvent); }
    public class_2583 method_36139(int rgb) { return new class_2583(rgb, underline, clickEvent, hoverEvent); }
    /**
     * Null throws on unboxing here; the game's Style accepts null as unset.
     */
    public class_2583 method_30938(Boolean underlined) { return new class_2583(color, underlined, clickEvent, hoverEvent); }
    public class_2583 method_10958(class_2558 click) { return new class_2583(color, underline, click, hoverEvent); }
    public class_2583 method_10949(class_2568 hover) { return new class_2583(color, underline, clickEvent, hover); }
}
