// Stand-in for the game's SoundEvents: the two the mod plays, named by their intermediary names.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14622 = new class_3414("field_14622");
    public static final class_3414 field_14725 = new class_3414("field_14725");
}
