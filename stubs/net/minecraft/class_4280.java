// Stand-in for the game's AlwaysSelectedEntryListWidget: rows of one height from the top of the
// list (no scrolling); a click goes to the row under the mouse, and selects it when the row takes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> extends class_339 {
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public class_4280(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.itemHeight = itemHeight;
    }

    public List<E> method_25396() { return children; }
    protected void method_25339() { children.clear(); }
    protected int method_25321(E entry) { children.add(entry); return children.size() - 1; }
    public void method_25313(E entry) { selected = entry; }
    public E method_25334() { return selected; }
    protected E method_25336() { return selected; }
    public class_364 method_25399() { return method_25336(); }
    public int method_25322() { return 220; }
    protected int method_25342() { return method_46426() + field_22758 / 2 - method_25322() / 2 + 2; }
    protected int method_25337(int index) { return method_46427() + 4 + index * itemHeight; }

    /**
     * Rows are drawn only while they fit whole inside the list, and always with hovered false; the
     * game's list scrolls, clips rows at its edges and passes whether the mouse is over each row.
     */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (int i = 0; i < children.size() && method_25337(i) + itemHeight <= method_46427() + getHeight(); i++) {
            children.get(i).method_25343(context, mouseX, mouseY, false, deltaTicks);
        }
    }

    @Override protected void method_47399(class_6382 builder) {}

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        int index = (int) Math.floor((click.y() - method_46427() - 4) / itemHeight);
        if (click.x() < method_25342() || click.x() >= method_25342() + method_25322() || index < 0 || index >= children.size()) return false;
        E entry = children.get(index);
        if (!entry.method_25402(click, doubled)) return false;
        method_25313(entry);
        return true;
    }

    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks);
        public abstract class_2561 method_37006();
    }
}
