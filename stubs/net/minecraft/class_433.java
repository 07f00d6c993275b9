// Stand-in for the game's pause screen (GameMenuScreen), with its "Back to Game" and "Options..."
// buttons where the game puts them.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433(boolean showMenu) { super(class_2561.method_43471("menu.game")); }

    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 24 - 16, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> {})
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 48 - 16, 204, 20).method_46431());
    }
}
