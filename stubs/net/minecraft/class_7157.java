// Stand-in for the game's CommandRegistryAccess (the mod does not use it).
package net.minecraft;

public interface class_7157 {}
