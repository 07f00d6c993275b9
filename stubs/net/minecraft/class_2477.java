// Stand-in for the game's Language: the en_us entries of every assets/<namespace>/lang/en_us.json
// on the class path, for the game's namespace and each loaded mod's.
package net.minecraft;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.loader.api.FabricLoader;

public final class class_2477 {
    private static Map<String, String> entries;

    /**
     * A static call in this stub; the game instead calls get on the instance that
     * Language.getInstance() returns.
     */
    public static synchronized String get(String key) {
        if (entries == null) {
            entries = new HashMap<>();
            load("minecraft");
            for (String modId : FabricLoader.getInstance().getModIds()) load(modId);
        }
        return entries.getOrDefault(key, key);
    }

    @SuppressWarnings("unchecked")
    private static void load(String namespace) {
        try {
            Enumeration<URL> files = class_2477.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStreamReader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    entries.putAll(new Gson().fromJson(reader, Map.class));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files of " + namespace, e);
        }
    }
}
