// Stand-in for the game's Formatting (chat colors), only the colors the mod uses.
package net.minecraft;

public enum class_124 {
    field_1054(0xFFFF55), // yellow
    field_1060(0x55FF55), // green
    field_1061(0xFF5555), // red
    field_1063(0x555555), // dark gray
    field_1065(0xFFAA00), // gold
    field_1068(0xFFFFFF), // white
    field_1075(0x55FFFF), // aqua
    field_1080(0xAAAAAA); // gray

    public final int color;

    class_124(int color) { this.color = color; }
}
