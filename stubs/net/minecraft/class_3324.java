// Stand-in for the game's PlayerManager: the online players and the operators, read from the
// game directory's ops.json as the game does.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) if (player.method_5820().equalsIgnoreCase(name)) return player;
        return null;
    }

    /**
     * A missing ops.json gives an empty array; otherwise the file is read anew on every call and
     * bad contents throw, whereas the game answers from the operator list it loaded at start.
     */
    public String[] method_14584() {
        Path ops = server.method_3831().resolve("ops.json");
        if (!Files.exists(ops)) return new String[0];
        try {
            JsonObject[] entries = new Gson().fromJson(Files.readString(ops), JsonObject[].class);
            List<String> names = new ArrayList<>();
            for (JsonObject entry : entries) names.add(entry.get("name").getAsString());
            return names.toArray(new String[0]);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read ops.json", e);
        }
    }
}
