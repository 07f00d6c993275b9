// Stand-in for the game's Entity: a position and a random source.
package net.minecraft;

public class class_1297 {
    private final class_5819 random = new class_5819();

    public double method_23317() { return 0.5; }
    public double method_23318() { return 64; }
    public double method_23321() { return 0.5; }
    public class_5819 method_59922() { return random; }
}
