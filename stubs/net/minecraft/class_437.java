// Stand-in for the game's Screen: its widgets in order, clicks routed to the one under the mouse,
// and the focused widget.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 getTitle() { return field_22785; }

    /** Called when the screen opens or is resized. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = new class_327();
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    protected void method_25426() {}

    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    public List<? extends class_364> method_25396() { return children; }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /**
     * No background is drawn here; the game's Screen draws one beneath its widgets.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_364 child : children) if (child instanceof class_339 widget) widget.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : children) {
            if (child.method_25405(click.x(), click.y()) && child.method_25402(click, doubled)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    public class_364 method_25399() { return focused; }

    public void method_25419() { field_22787.method_1507(null); }
}
