// Stand-in for the game's WorldSavePath; ROOT is ".", as in the game.
package net.minecraft;

public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
