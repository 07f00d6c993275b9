// Stand-in for Fabric Loader's launcher (Knot): starts the real Mixin, loads the game, Fabric and
// the mods in a class loader of their own that passes each class through Mixin's transformer as it
// loads, and feeds the game its console lines, ticking it 20 times a second.
package net.fabricmc.loader.impl.launch.knot;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClient {
    static IMixinTransformer transformer;
    private static final Set<String> APPLIED_CONFIGS = new HashSet<>();
    /** Woven bytes by class name, so that each new game's loader gets the same classes. */
    private static final Map<String, byte[]> WOVEN = new ConcurrentHashMap<>();

    /** Arguments: the game directory (default "run"), and --server to join a dedicated server. */
    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        Path gameDir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run");
        Consumer<String> game = launch(gameDir, options.contains("--server"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        for (String line; ; ) {
            line = lines.poll(50, TimeUnit.MILLISECONDS);
            game.accept(line == null ? "tick 1" : line);
            if ("stop".equals(line)) System.exit(0);
        }
    }

    /** Starts a game in a new class loader; the result takes the game's console lines. */
    @SuppressWarnings("unchecked")
    public static synchronized Consumer<String> launch(Path gameDir, boolean dedicatedServer) throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        }
        ClassLoader knot = new KnotClassLoader();
        Object loader = Class.forName("net.fabricmc.loader.impl.FabricLoaderImpl", true, knot).getField("INSTANCE").get(null);
        loader.getClass().getMethod("load", Path.class).invoke(loader, gameDir);
        Method start = Class.forName("net.minecraft.client.main.Main", true, knot).getMethod("start", Path.class, boolean.class);
        return (Consumer<String>) start.invoke(null, gameDir, dedicatedServer);
    }

    /** Adds the mixin configs that are new, then enters the default phase, which applies them. */
    public static synchronized void applyMixinConfigs(List<String> configs) throws Exception {
        for (String config : configs) if (APPLIED_CONFIGS.add(config)) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
    }

    private static final class KnotClassLoader extends URLClassLoader {
        KnotClassLoader() { super(classPath(), KnotClient.class.getClassLoader()); }

        private static URL[] classPath() {
            return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).map(entry -> {
                try {
                    return new File(entry).toURI().toURL();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).toArray(URL[]::new);
        }

        private static boolean isGameClass(String name) {
            return (name.startsWith("net.minecraft.") || name.startsWith("net.fabricmc.") || name.startsWith("com.mojang.") || name.startsWith("com.bk."))
                    && !name.startsWith(KnotClient.class.getPackageName());
        }

        /** Resources come from the class path once, not from the parent loader again. */
        @Override public java.util.Enumeration<URL> getResources(String name) throws java.io.IOException { return findResources(name); }

        @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!isGameClass(name)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = WOVEN.get(name);
                    if (bytes == null) {
                        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                            if (in == null) throw new ClassNotFoundException(name);
                            bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                        } catch (java.io.IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                        WOVEN.put(name, bytes);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}
