// Stand-in for the game's Element: something on a screen that takes clicks.
package net.minecraft;

public interface class_364 {
    default boolean method_25405(double mouseX, double mouseY) { return false; }
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
}
