// Stand-in for Fabric Loader's loader: reads every fabric.mod.json on the class path, applies the
// mixin configs they name, and creates and calls their entrypoints by name.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final List<JsonObject> mods = new ArrayList<>();
    private Path gameDir;

    /** Called by the launcher before any game class loads. */
    public void load(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        List<String> mixinConfigs = new ArrayList<>();
        Enumeration<URL> files = getClass().getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod);
                if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // Unlike Fabric Loader, the object form's environment field is ignored, so a
                    // config meant for one side is applied on both sides.
                    mixinConfigs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        KnotClient.applyMixinConfigs(mixinConfigs);
    }

    /** Creates each mod's entrypoints of this kind ("main", "client") and hands them to invoker. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> invoker) throws Exception {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                // Entries must be plain class names with a no-argument constructor; Fabric Loader
                // also accepts objects with an adapter and Class::member references.
                Class<?> entrypoint = Class.forName(name.getAsString(), true, getClass().getClassLoader());
                invoker.accept(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
            }
        }
    }

    @Override public Path getGameDir() { return gameDir; }
    @Override public Path getConfigDir() { return gameDir.resolve("config"); }
    @Override public Collection<String> getModIds() { return mods.stream().map(mod -> mod.get("id").getAsString()).toList(); }
}
