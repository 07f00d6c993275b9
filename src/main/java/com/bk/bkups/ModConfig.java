package com.bk.bkups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings kept in bkups.json in the loader's config dir. Commands change the public fields and
 * then call save. Fields missing from the file keep the defaults below, because Gson builds the
 * object through the no-arg constructor before it fills in what the file has.
 */
public class ModConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "bkups.json";

    // "path reset" writes this back. Relative paths are taken from the game root.
    public String backupPath = "bkups";
    // "fast" zips at level 1, "heavy" at level 9.
    public String compression = "fast";

    public boolean autoEnabled = false;
    public int backupIntervalMinutes = 60;

    public boolean exitEnabled = false;
    public int minExitMinutes = 0;

    // "backups" counts files, "gb" limits the total size.
    public int storageLimit = 10;
    public String storageType = "backups";

    // "hours", "backups" or "backups_accumulated". "trash on" keeps these, so they must work as is.
    public boolean trashEnabled = false;
    public int trashLimit = 24;
    public String trashType = "hours";

    public boolean reminderEnabled = false;
    public int reminderHours = 3;

    public boolean showProgress = true;
    public boolean hideManual = false;
    public boolean hideAuto = false;
    public boolean soundManual = false;
    public boolean soundAuto = false;

    // 0 to 2, cycled by the pause screen button.
    public int pauseButtonLayout = 0;

    // Player names with admin rights besides operators.
    public List<String> admins = new ArrayList<>();

    private static Path getFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * A missing file gives the defaults and is written at once. A file that cannot be read also
     * gives the defaults, but is left as it is so the user can fix it.
     */
    public static ModConfig load() {
        Path file = getFile();
        if (!Files.exists(file)) {
            ModConfig config = new ModConfig();
            config.save();
            return config;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, ModConfig.class);
        } catch (Exception e) {
            BkupsMod.LOGGER.error("Error cargando config, usando valores por defecto", e);
            return new ModConfig();
        }
    }

    public void save() {
        Path file = getFile();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (Exception e) {
            BkupsMod.LOGGER.error("Error guardando config", e);
        }
    }
}
