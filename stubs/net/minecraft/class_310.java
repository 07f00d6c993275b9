// Stand-in for the game's client (MinecraftClient): its player, run directory, open screen and a
// task queue that runs on the game thread at each tick.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    public class_746 field_1724;
    public final File field_1697;
    public class_437 currentScreen;
    private final boolean integratedServer;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDirectory, boolean integratedServer) {
        this.field_1697 = runDirectory;
        this.integratedServer = integratedServer;
    }

    /** Whether this client runs its own (single-player) server. */
    public boolean method_1496() { return integratedServer; }

    public void method_1507(class_437 screen) {
        currentScreen = screen;
        if (screen != null) screen.init(this, 400, 240);
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
