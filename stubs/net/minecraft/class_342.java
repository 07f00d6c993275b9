// Stand-in for the game's TextFieldWidget: typed text, and a listener told of each change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }
    public String method_1882() { return text; }

    /** Types text at the end of the field. */
    public void write(String typed) {
        text += typed;
        if (changedListener != null) changedListener.accept(text);
    }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25303(null, "[" + text + "]", method_46426(), method_46427(), 0xFFFFFFFF);
    }
    @Override protected void method_47399(class_6382 builder) {}
}
