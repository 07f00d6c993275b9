// Stand-in for the game's TitleScreen (empty).
package net.minecraft;

public class class_442 extends class_437 {
    public class_442(boolean doBackgroundFade) { super(class_2561.method_43470("Minecraft")); }
}
