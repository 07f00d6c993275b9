// Stand-in for the game's DrawContext: nothing is drawn; the texts are recorded with their places.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * method_25294 paints nothing here, unlike the game's DrawContext, which fills the rectangle with
 * the color.
 */
public class class_332 {
    public final List<String> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    public void method_25303(class_327 renderer, String text, int x, int y, int color) { texts.add("text \"" + text + "\" at " + x + "," + y); }
    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) { method_25303(renderer, text.getString(), x, y, color); }
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) { method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color); }
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { method_25300(renderer, text.getString(), centerX, y, color); }
}
