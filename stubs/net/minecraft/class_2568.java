// Stand-in for the game's HoverEvent.
package net.minecraft;

public interface class_2568 {
    /** Shows a text on hover. */
    record class_10613(class_2561 value) implements class_2568 {}
}
