// Stand-in for the game's Util: the system's file browser is not opened, what it would open prints.
package net.minecraft;

import java.net.URI;

public final class class_156 {
    public static class_158 method_668() { return new class_158(); }

    public static class class_158 {
        public void method_673(URI uri) { System.out.println("📁 " + uri); }
    }
}
