// Stand-in for the game's PlayerEntity: its profile, and the chat and action-bar lines it gets,
// printed as "[chat Name] text" or "[action bar Name] text", with any hover text and click action.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1297 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) { this.profile = profile; }

    public GameProfile method_7334() { return profile; }
    public String method_5820() { return profile.name(); }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + (overlay ? "action bar " : "chat ") + profile.name() + "] " + describe(message));
    }

    /** The text without its § formatting codes, then the hover texts and click actions of its parts. */
    public static String describe(class_2561 text) {
        StringBuilder sb = new StringBuilder(text.getString().replaceAll("§.", ""));
        appendEvents(text, sb);
        return sb.toString();
    }

    private static void appendEvents(class_2561 text, StringBuilder sb) {
        class_2583 style = text.getStyle();
        if (style.hoverEvent() instanceof class_2568.class_10613 hover) sb.append(" {hover: ").append(hover.value().getString()).append('}');
        if (style.clickEvent() != null) sb.append(" {click: ").append(style.clickEvent()).append('}');
        for (class_2561 sibling : text.getSiblings()) appendEvents(sibling, sb);
    }
}
