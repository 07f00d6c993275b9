// Stand-in for the game's server (integrated or dedicated): one world folder, its players, its
// commands and a task queue that runs on the game thread at each tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer {
    private final Path runDirectory;
    private final Path worldDirectory;
    private final GameProfile hostProfile;
    private final class_5219 saveProperties;
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final List<class_3218> worlds = List.of(new class_3218());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** hostProfile is the single player's host, or null for a dedicated server. */
    public MinecraftServer(Path runDirectory, String levelName, GameProfile hostProfile) {
        this.runDirectory = runDirectory;
        this.worldDirectory = runDirectory.resolve("saves").resolve(levelName);
        this.hostProfile = hostProfile;
        this.saveProperties = new class_5219(levelName);
    }

    public Path method_3831() { return runDirectory; }
    /** Whether this is a single-player (integrated) server. */
    public boolean method_3724() { return hostProfile != null; }
    public GameProfile method_43824() { return hostProfile; }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    public Iterable<class_3218> method_3738() { return worlds; }
    public class_5219 method_27728() { return saveProperties; }
    /** The world's save path: WorldSavePath.ROOT is ".", so the root is the world folder with "." appended. */
    public Path method_27050(class_5218 savePath) { return worldDirectory.resolve(savePath.relativePath()); }
    /** Saves every world; the stand-in's world lives on disk already. */
    public boolean method_39218(boolean suppressLogs, boolean flush, boolean force) { return true; }
    public void execute(Runnable task) { tasks.add(task); }

    public class_2168 getCommandSource() { return new class_2168(this, null, "Server"); }

    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.getDispatcher(), null,
                method_3724() ? class_2170.class_5364.INTEGRATED : class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }
}
