// Stand-in for the game's ClickEvent.
package net.minecraft;

public interface class_2558 {
    /** Copies the value to the clipboard. */
    record class_10606(String value) implements class_2558 {}
    /** Runs the command as the clicking player. */
    record class_10609(String command) implements class_2558 {}
}
