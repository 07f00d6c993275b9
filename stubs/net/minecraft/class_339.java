// Stand-in for the game's ClickableWidget: place, label, tooltip, active and visible flags.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x, y, height;
    protected int field_22758;
    private class_2561 message;
    private class_7919 tooltip;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return field_22758; }
    public int getHeight() { return height; }
    public void method_25358(int width) { this.field_22758 = width; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public class_7919 getTooltip() { return tooltip; }
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (field_22764) method_48579(context, mouseX, mouseY, deltaTicks);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks);
    protected abstract void method_47399(class_6382 builder);

    @Override public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + height;
    }

    /**
     * No click sound is played before onClick, unlike the game's ClickableWidget, and which mouse
     * button was pressed is not checked.
     */
    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !method_25405(click.x(), click.y())) return false;
        onClick(click, doubled);
        return true;
    }

    protected void onClick(class_11909 click, boolean doubled) {}
}
