// Stand-in for the game's TranslatableTextContent: a key and its arguments, filled into the
// language file's %s (or %1$s) placeholders.
package net.minecraft;

public record class_2588(String key, Object... args) implements class_7417 {
    public String method_11022() { return key; }

    @Override public String resolve() {
        String format = class_2477.get(key);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { sb.append(c); continue; }
            char d = format.charAt(++i);
            if (d == '%') { sb.append('%'); continue; }
            int index = next++;
            // Only a one-digit position is read; the game's pattern also takes several digits, as
            // in %10$s.
            if (Character.isDigit(d) && format.startsWith("$s", i + 1)) { index = d - '1'; i += 2; }
            Object arg = index < args.length ? args[index] : "";
            sb.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
        }
        return sb.toString();
    }
}
