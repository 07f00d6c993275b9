// Stand-in for the game's ServerWorld: only its save switch.
package net.minecraft;

public class class_3218 {
    /** While true the game does not save this world. */
    public boolean field_13957;
}
