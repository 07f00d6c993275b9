// Stand-in for the game's SaveProperties (level.dat's contents): the level name.
package net.minecraft;

public record class_5219(String method_150) {}
