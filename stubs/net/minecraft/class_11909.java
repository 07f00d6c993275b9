// Stand-in for the game's Click (1.21.9): where the mouse was clicked and with which button
// (0 is the left one). The button accessor's name is the stand-in's own.
package net.minecraft;

public record class_11909(double x, double y, int button) {
    public int method_74245() { return button; }
}
