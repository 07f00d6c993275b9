// Stand-in for the game's ServerCommandSource: who runs a command (a player, or the console with
// no entity) and where its feedback goes; the console's lines print as "[Console] text".
package net.minecraft;

import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final String name;

    public class_2168(MinecraftServer server, class_1297 entity, String name) {
        this.server = server;
        this.entity = entity;
        this.name = name;
    }

    public MinecraftServer method_9211() { return server; }
    public class_1297 method_9228() { return entity; }

    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) { send(feedbackSupplier.get()); }
    public void method_9213(class_2561 message) { send(message); }

    private void send(class_2561 message) {
        if (entity instanceof class_3222 player) player.method_64398(message);
        else System.out.println("[Console] " + class_1657.describe(message));
    }

    @Override public Collection<String> method_9262() {
        return server.method_3760().method_14571().stream().map(class_1657::method_5820).toList();
    }

    @Override public String toString() { return name; }
}
