/*
 * Keeps zip backups of the running world in Manual, Auto and Exit subfolders of a configurable
 * root. Permitted users can create, restore, favorite, delete, trash and recover them through the
 * /bk and /bkup commands. Settings live in the static ModConfig: commands edit and save it, and
 * the tick and lifecycle handlers read it. A tick handler drives the periodic trash sweep, the
 * long-session reminder and timed Auto backups, while the stopping event runs a blocking Exit
 * backup. Zipping during play, unzipping, status and cleanup run in CompletableFuture tasks, and
 * trash moves, recoveries and favorite renames are followed by checkAndCleanStorage, which ends
 * with checkAndCleanTrash.
 */
package com.bk.bkups;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tick counters are instance fields, so the handlers registered in onInitialize work on this
 * instance, while config and the path helpers are static and shared with the static suggestion
 * providers.
 */
public class BkupsMod implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("bkups");
    /**
     * Null until onInitialize loads it; the path helpers and the file suggestion providers read
     * it, so none of them work before that point.
     */
    public static ModConfig config;

    /**
     * Counts ticks toward the next Auto backup; it advances only while auto backups are enabled
     * and method_3724 is true, and resets to 0 at each Auto backup and each server start.
     */
    private int ticks = 0;
    /**
     * Advances on every tick regardless of settings; at 6000 it resets and, if the trash is
     * enabled, triggers a sweep, which at the 1200 ticks per minute used elsewhere is once every
     * five minutes.
     */
    private int trashCheckTicks = 0;
    /**
     * Ticks since the server started, counted only while method_3724 is true; the reminder
     * compares it for equality with its target, and the Exit backup compares it with
     * minExitMinutes * 1200.
     */
    private int sessionTicks = 0;
    /**
     * Set by runBackup as soon as a backup starts, before the zip is finished or known to succeed,
     * and cleared on server start; while it is true the long-session reminder stays silent.
     */
    private boolean backupMadeThisSession = false;

    // --- COMUNICACIÓN CON EL CLIENTE ---

    public static final class_8710.class_9154<AdminSyncPayload> ADMIN_SYNC_TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("bkups", "admin_sync"));

    /**
     * Carries one flag to the client telling it whether its player currently passes
     * hasAdminPermission; it is sent on join and again when /bkup admin or unadmin changes that
     * player's status.
     */
    public record AdminSyncPayload(boolean isAdmin) implements class_8710 {
        /**
         * Encodes the record as its one field, read with isAdmin and rebuilt with the canonical
         * constructor.
         */
        public static final class_9139<class_9129, AdminSyncPayload> CODEC = class_9139.method_56434(
                class_9135.field_48547, // STREAM_CODEC bool
                AdminSyncPayload::isAdmin,
                AdminSyncPayload::new
        );

        /**
         * Returns the shared ADMIN_SYNC_TYPE, the same identifier registered together with CODEC
         * in onInitialize.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ADMIN_SYNC_TYPE;
        }
    }

    // --- UTILIDADES DE PATH ---

    public static File getBackupsFolder(MinecraftServer server) {
        // With no server the root falls back to the process's current directory; otherwise
        // config.backupPath is resolved against the server's method_3831 directory, so the default
        // "bkups" becomes <root>/bkups.
        File rootDir = (server != null) ? server.method_3831().toFile() : new File(".");
        return resolvePath(rootDir, config.backupPath);
    }

    /**
     * Creates <backups>/trash when it is absent, and mkdirs also creates the backup root, so any
     * caller, a suggestion request included, can create folders as a side effect.
     */
    public static File getTrashFolder(MinecraftServer server) {
        File bkup = getBackupsFolder(server);
        File trash = new File(bkup, "trash");
        if (!trash.exists()) trash.mkdirs();
        return trash;
    }

    /**
     * Absolute paths are used as given; anything else is taken relative to rootGameDir, so "bkups"
     * under root R gives R/bkups, while an absolute path ignores R entirely.
     */
    public static File resolvePath(File rootGameDir, String pathStr) {
        File f = new File(pathStr);
        if (f.isAbsolute()) return f;
        return new File(rootGameDir, pathStr);
    }

    // --- SUGERENCIAS (AUTOCOMPLETADO) ---

    private static final SuggestionProvider<class_2168> SUGGEST_ALL_ZIP = (context, builder) -> {
        // Offers bare file names from Manual, Auto and Exit, favorites included, wrapped in double
        // quotes; executeRestore strips the quotes and searches the three folders itself, so the
        // suggestion does not include the folder.
        File bkupsRoot = getBackupsFolder(context.getSource().method_9211());
        List<String> suggestions = new ArrayList<>();
        String[] types = {"Manual", "Auto", "Exit"};
        for (String t : types) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip"));
                if (files != null) for (String f : files) suggestions.add("\"" + f + "\"");
            }
        }
        // Zips in a "backups" folder directly under the server's method_3831 directory are offered
        // with a "Legacy/" prefix, which tells executeRestore to look there instead of under the
        // configured root.
        File legacy = new File(context.getSource().method_9211().method_3831().toFile(), "backups");
        if (legacy.exists()) {
            String[] files = legacy.list((d, name) -> name.endsWith(".zip"));
            if (files != null) for (String f : files) suggestions.add("\"Legacy/" + f + "\"");
        }
        return class_2172.method_9265(suggestions, builder);
    };

    /**
     * Unlike the restore list, entries carry their folder, such as "Auto/name.zip", because
     * executeDeleteRequest resolves the text against the backup root; trash is included, and
     * favorites are left out because they cannot be deleted.
     */
    private static final SuggestionProvider<class_2168> SUGGEST_BACKUPS = (context, builder) -> {
        File bkupsRoot = getBackupsFolder(context.getSource().method_9211());
        String[] subFolders = {"Manual", "Auto", "Exit", "trash"};
        for (String folder : subFolders) {
            File dir = new File(bkupsRoot, folder);
            if (dir.exists() && dir.isDirectory()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && !name.startsWith("[Fav]"));
                if (files != null) for (String file : files) builder.suggest("\"" + folder + "/" + file + "\"");
            }
        }
        return builder.buildFuture();
    };

    /**
     * Candidates for /bkup fav: zips in the three backup folders that do not yet carry the "[Fav]"
     * prefix, given as bare quoted names to match the lookup in executeSetFavorite.
     */
    private static final SuggestionProvider<class_2168> SUGGEST_NON_FAV = (context, builder) -> {
        File bkupsRoot = getBackupsFolder(context.getSource().method_9211());
        List<String> suggestions = new ArrayList<>();
        String[] types = {"Manual", "Auto", "Exit"};
        for (String t : types) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && !name.startsWith("[Fav]"));
                if (files != null) for (String f : files) suggestions.add("\"" + f + "\"");
            }
        }
        return class_2172.method_9265(suggestions, builder);
    };

    /**
     * The mirror of SUGGEST_NON_FAV for /bkup unfav, listing only names that start with "[Fav]".
     */
    private static final SuggestionProvider<class_2168> SUGGEST_ONLY_FAV = (context, builder) -> {
        File bkupsRoot = getBackupsFolder(context.getSource().method_9211());
        List<String> suggestions = new ArrayList<>();
        String[] types = {"Manual", "Auto", "Exit"};
        for (String t : types) {
            File dir = new File(bkupsRoot, t);
            if (dir.exists()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip") && name.startsWith("[Fav]"));
                if (files != null) for (String f : files) suggestions.add("\"" + f + "\"");
            }
        }
        return class_2172.method_9265(suggestions, builder);
    };

    /**
     * Names are offered as "trash/name.zip", and executeRecover accepts them with or without that
     * prefix; because this goes through getTrashFolder, the folder is created if it is missing.
     */
    private static final SuggestionProvider<class_2168> SUGGEST_TRASH = (context, builder) -> {
        File trashRoot = getTrashFolder(context.getSource().method_9211());
        if (trashRoot.exists() && trashRoot.isDirectory()) {
            String[] files = trashRoot.list((d, name) -> name.endsWith(".zip"));
            if (files != null) for (String file : files) builder.suggest("\"trash/" + file + "\"");
        }
        return builder.buildFuture();
    };

    /**
     * Fixed topic words for /bkup help; showHelp turns each one into the translation key
     * text.bkups.help.detail.<word>.
     */
    private static final SuggestionProvider<class_2168> SUGGEST_HELP = (context, builder) ->
            class_2172.method_9253(new String[]{
                    "bk", "restore", "fav", "unfav", "auto", "exit",
                    "storage", "path", "config", "delete", "admin",
                    "status", "trash", "compression"
            }, builder);

    /**
     * Builds a new "[Bkups] " text on each call; every message here starts with it and appends to
     * it.
     */
    private class_5250 getPrefix() {
        return class_2561.method_43470("[Bkups] ").method_27692(class_124.field_1068);
    }

    /**
     * Loads config first, since every handler and command registered below reads it, then
     * registers the payload type, the join and lifecycle handlers, the command tree and the tick
     * handler.
     */
    @Override
    public void onInitialize() {
        config = ModConfig.load();

        // Registro de Payload
        PayloadTypeRegistry.playS2C().register(ADMIN_SYNC_TYPE, AdminSyncPayload.CODEC);

        // Evento de entrada del jugador
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The flag comes from the same hasAdminPermission check the commands use, applied to
            // handler.method_32311().method_64396(), so the client learns the player's status as
            // soon as it joins.
            boolean isAdmin = hasAdminPermission(handler.method_32311().method_64396());
            sender.sendPacket(new AdminSyncPayload(isAdmin));
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The counters are instance fields that outlive a single server run, so each start
            // clears them; without this a later start would inherit the previous run's tick counts
            // and backup flag.
            sessionTicks = 0;
            this.ticks = 0;
            this.trashCheckTicks = 0;
            this.backupMadeThisSession = false;
        });

        // Every /bkup subcommand hangs off one root guarded by hasAdminPermission, so each branch
        // may assume a permitted source. File arguments are greedy strings so spaces and brackets
        // survive, and each handler strips the quotes the suggestion providers add.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // --- COMANDO /bkup ---
            dispatcher.register(class_2170.method_9247("bkup")
                    .requires(this::hasAdminPermission)

                    .then(class_2170.method_9247("restore")
                            .then(class_2170.method_9244("file", StringArgumentType.greedyString()).suggests(SUGGEST_ALL_ZIP)
                                    .executes(context -> {
                                        // The whole remaining input becomes the file name;
                                        // executeRestore does the lookup and reports its own
                                        // errors, so the command returns 1 either way.
                                        executeRestore(context.getSource(), StringArgumentType.getString(context, "file"));
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("fav")
                            .then(class_2170.method_9244("file", StringArgumentType.greedyString()).suggests(SUGGEST_NON_FAV)
                                    .executes(context -> {
                                        // Passing true adds the "[Fav]" prefix; the unfav branch
                                        // passes false to remove it, and both go through
                                        // executeSetFavorite.
                                        executeSetFavorite(context.getSource(), StringArgumentType.getString(context, "file"), true);
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("unfav")
                            .then(class_2170.method_9244("file", StringArgumentType.greedyString()).suggests(SUGGEST_ONLY_FAV)
                                    .executes(context -> {
                                        executeSetFavorite(context.getSource(), StringArgumentType.getString(context, "file"), false);
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("help").executes(context -> {
                                // Without a topic, showHelp receives null and prints the full
                                // list; with a topic word it prints only that topic's detail text.
                                showHelp(context.getSource(), null);
                                return 1;
                            })
                            .then(class_2170.method_9244("command", StringArgumentType.word()).suggests(SUGGEST_HELP)
                                    .executes(context -> {
                                        showHelp(context.getSource(), StringArgumentType.getString(context, "command"));
                                        return 1;
                                    }))
                    )

                    .then(class_2170.method_9247("delete")
                            .then(class_2170.method_9244("file_path", StringArgumentType.greedyString())
                                    .suggests(SUGGEST_BACKUPS)
                                    .executes(context -> {
                                        // file_path is relative to the backup root, such as
                                        // "Manual/name.zip" or "trash/name.zip", or it starts with
                                        // "Legacy/".
                                        executeDeleteRequest(context.getSource(), StringArgumentType.getString(context, "file_path"));
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("admin")
                            .then(class_2170.method_9244("player", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(c.getSource().method_9262(), b))
                                    .executes(context -> {
                                        // The owner protection applies only while method_3724 is
                                        // true; the owner's profile name is compared ignoring
                                        // case, and the command returns 0 without touching the
                                        // list.
                                        String targetName = StringArgumentType.getString(context, "player");
                                        MinecraftServer server = context.getSource().method_9211();
                                        if (server.method_3724()) {
                                            GameProfile owner = server.method_43824();
                                            if (owner != null && targetName.equalsIgnoreCase(owner.name())) {
                                                context.getSource().method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.owner_protected").method_27692(class_124.field_1061)));
                                                return 0;
                                            }
                                        }
                                        // contains is case-sensitive, so "ab" and "AB" would be
                                        // stored as separate entries, while hasAdminPermission
                                        // matches OP names ignoring case.
                                        if (config.admins.contains(targetName)) {
                                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.already", targetName)), false);
                                        } else {
                                            // The change is saved at once, so both the next
                                            // hasAdminPermission call and the next load see it.
                                            config.admins.add(targetName);
                                            config.save();
                                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.added", targetName)), true);

                                            // Avisar al jugador y actualizar su packet si está online
                                            class_3222 target = server.method_3760().method_14566(targetName);
                                            // Only an online player is told and sent the updated
                                            // flag; a player who is offline gets the flag from the
                                            // join handler on their next join.
                                            if (target != null) {
                                                target.method_64398(getPrefix().method_10852(class_2561.method_43471("text.bkups.notify.granted")));
                                                // Actualización de rol específica
                                                ServerPlayNetworking.send(target, new AdminSyncPayload(true));
                                                server.method_3734().method_9241(target);
                                            }
                                        }
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("unadmin")
                            .then(class_2170.method_9244("player", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(config.admins, b))
                                    .executes(context -> {
                                        // Applies the same owner protection as the admin branch,
                                        // checked before the list is touched.
                                        String targetName = StringArgumentType.getString(context, "player");
                                        MinecraftServer server = context.getSource().method_9211();
                                        if (server.method_3724()) {
                                            GameProfile owner = server.method_43824();
                                            if (owner != null && targetName.equalsIgnoreCase(owner.name())) {
                                                context.getSource().method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.owner_protected").method_27692(class_124.field_1061)));
                                                return 0;
                                            }
                                        }
                                        // Removing a name that is not listed sends the not_found
                                        // message but still returns 1.
                                        if (config.admins.contains(targetName)) {
                                            config.admins.remove(targetName);
                                            config.save();
                                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.removed", targetName)), true);

                                            // Avisar al jugador y actualizar su packet si está online y ya no tiene permiso (p. ej. no es OP)
                                            class_3222 target = server.method_3760().method_14566(targetName);
                                            // A removed player who is still an OP, or the owner,
                                            // keeps access, so they get no revocation notice and
                                            // no false flag; only a player who now fails
                                            // hasAdminPermission is told.
                                            if (target != null && !hasAdminPermission(target.method_64396())) {
                                                target.method_64398(getPrefix().method_10852(class_2561.method_43471("text.bkups.notify.revoked")));
                                                // Actualización de rol específica
                                                ServerPlayNetworking.send(target, new AdminSyncPayload(false));
                                                server.method_3734().method_9241(target);
                                            }
                                        } else {
                                            context.getSource().method_9213(getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.not_found", targetName).method_27692(class_124.field_1061)));
                                        }
                                        return 1;
                                    })))

                    .then(class_2170.method_9247("compression")
                            .then(class_2170.method_9247("fast").executes(context -> {
                                // Only "fast" and "heavy" are ever written here; runBackup and
                                // runBackupSync map "heavy" to Deflater.BEST_COMPRESSION and any
                                // other value to BEST_SPEED.
                                config.compression = "fast"; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.compression.set_fast")), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("heavy").executes(context -> {
                                config.compression = "heavy"; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.compression.set_heavy")), false);
                                return 1;
                            }))
                    )

                    // --- LÓGICA DE PAPELERA ---
                    .then(class_2170.method_9247("trash")
                            // "ON" tiene tres opciones (horas, lote, acumulado)
                            .then(class_2170.method_9247("on")
                                    .executes(context -> {
                                        // Plain "on" enables the trash but keeps the trashLimit
                                        // and trashType stored before, and it runs no sweep.
                                        config.trashEnabled = true;
                                        config.save();
                                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.trash.on_default")), false);
                                        return 1;
                                    })
                                    // OPCIÓN 1: HORAS (X hours) -> Borra si X horas pasadas
                                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                            .then(class_2170.method_9247("hours").executes(context -> {
                                                // The argument bound keeps amount at 1 or more. In
                                                // hours mode a limit of 24 removes trash files last
                                                // modified more than 86,400,000 ms ago, and a sweep
                                                // runs at once with the new rule.
                                                int val = IntegerArgumentType.getInteger(context, "amount");
                                                config.trashEnabled = true;
                                                config.trashLimit = val;
                                                config.trashType = "hours";
                                                config.save();
                                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_hours", val)), false);
                                                checkAndCleanTrash(context.getSource().method_9211());
                                                return 1;
                                            }))

                                            // OPCIÓN 2: BACKUPS (X backups) -> LOTE COMPLETO (Papelera llena -> borrar todo)
                                            .then(class_2170.method_9247("backups")
                                                    .executes(context -> {
                                                        // In batch mode, once the trash holds more zips than
                                                        // the limit, all of them are deleted: a limit of 5
                                                        // keeps up to 5, and the sweep after a sixth arrives
                                                        // empties it.
                                                        int val = IntegerArgumentType.getInteger(context, "amount");
                                                        config.trashEnabled = true;
                                                        config.trashLimit = val;
                                                        config.trashType = "backups";
                                                        config.save();
                                                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_backups_batch", val)), false);
                                                        checkAndCleanTrash(context.getSource().method_9211());
                                                        return 1;
                                                    })

                                                    // OPCIÓN 3: ACCUMULATED (X backups accumulated) -> ROTATIVO (Borra el más viejo al entrar uno nuevo)
                                                    .then(class_2170.method_9247("accumulated")
                                                            .executes(context -> {
                                                                // Rotating mode, entered as "on <amount> backups
                                                                // accumulated": the oldest files are deleted one by
                                                                // one until at most amount remain, so 6 files with a
                                                                // limit of 5 lose only the oldest.
                                                                int val = IntegerArgumentType.getInteger(context, "amount");
                                                                config.trashEnabled = true;
                                                                config.trashLimit = val;
                                                                config.trashType = "backups_accumulated";
                                                                config.save();
                                                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_backups_accumulated", val)), false);
                                                                checkAndCleanTrash(context.getSource().method_9211());
                                                                return 1;
                                                            })))
                                    )
                            )
                            .then(class_2170.method_9247("off").executes(context -> {
                                // Files already in the trash stay there; from now on performDelete
                                // and the storage cleanup delete outright instead of moving files
                                // to the trash.
                                config.trashEnabled = false;
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.trash.off")), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("clear").executes(context -> {
                                // Deletes every entry in the trash, not only zips, and counts only
                                // the deletes that succeed, so a non-empty subfolder is left in
                                // place and not counted. The copy into finalCount is needed
                                // because the lambda can capture only an effectively final local.
                                File trash = getTrashFolder(context.getSource().method_9211());
                                File[] files = trash.listFiles(); int count = 0;
                                if (files != null) for (File f : files) if (f.delete()) count++;
                                int finalCount = count;
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.cleared", finalCount)), false);
                                return 1;
                            }))
                            .then(class_2170.method_9247("recover")
                                    .then(class_2170.method_9244("file", StringArgumentType.greedyString()).suggests(SUGGEST_TRASH)
                                            .executes(context -> {
                                                // Goes through executeRecover, which puts the file
                                                // back in the folder named by the type tag in its
                                                // name.
                                                executeRecover(context.getSource(), StringArgumentType.getString(context, "file"));
                                                return 1;
                                            })))
                    )

                    .then(class_2170.method_9247("auto")
                            .then(class_2170.method_9247("on").executes(context -> {
                                // Plain "on" resets the interval to 60 minutes; the tick handler
                                // multiplies it by 1200, so the default means a backup every
                                // 72,000 ticks.
                                config.autoEnabled = true;
                                config.backupIntervalMinutes = 60;
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.enabled", config.backupIntervalMinutes)), false);
                                return 1;
                            }).then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1)).executes(context -> {
                                // A new interval leaves the tick counter as it is, so if ticks
                                // already exceeds minutes * 1200 the next Auto backup starts on
                                // the following tick.
                                config.backupIntervalMinutes = IntegerArgumentType.getInteger(context, "minutes");
                                config.autoEnabled = true; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.enabled", config.backupIntervalMinutes)), false);
                                return 1;
                            })))
                            .then(class_2170.method_9247("off").executes(context -> {
                                // Disabling stops the tick counter from advancing but does not
                                // reset it, so re-enabling resumes from the same count.
                                config.autoEnabled = false; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.disabled")), false);
                                return 1;
                            }))
                    )

                    // --- Exit Backup ---
                    .then(class_2170.method_9247("exit")
                            .then(class_2170.method_9247("on").executes(context -> {
                                // With minExitMinutes at 0, the stopping handler's check becomes
                                // sessionTicks >= 0, which always holds.
                                config.exitEnabled = true;
                                config.minExitMinutes = 0; // Por defecto, backup siempre
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.exit_on_always")), false);
                                return 1;
                            }).then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1)).executes(context -> {
                                // With minutes set, the Exit backup needs a session at least that
                                // long: 10 minutes requires sessionTicks of 12,000 or more at
                                // shutdown.
                                config.minExitMinutes = IntegerArgumentType.getInteger(context, "minutes");
                                config.exitEnabled = true; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.exit_on_min", config.minExitMinutes)), false);
                                return 1;
                            })))
                            .then(class_2170.method_9247("off").executes(context -> {
                                config.exitEnabled = false; config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.exit_off")), false);
                                return 1;
                            }))
                    )

                    .then(class_2170.method_9247("path").then(class_2170.method_9244("path_or_reset", StringArgumentType.greedyString()).executes(context -> {
                        // Quotes are stripped and "reset" is matched ignoring case, which restores
                        // the default "bkups"; any other value must already exist, and a relative
                        // value is resolved against the server's method_3831 directory.
                        String inputPath = StringArgumentType.getString(context, "path_or_reset").replace("\"", "");
                        File rootDir = context.getSource().method_9211().method_3831().toFile();
                        if (inputPath.equalsIgnoreCase("reset")) {
                            config.backupPath = "bkups"; config.save();
                            createStructure(resolvePath(rootDir, "bkups"));
                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.path_reset")), true);
                            return 1;
                        }
                        // The path is stored as typed, not resolved, so a relative value keeps
                        // following the server directory; createStructure then adds Manual, Auto,
                        // Exit and trash inside it, and existing backups at the old location are
                        // not moved.
                        File targetDir = resolvePath(rootDir, inputPath);
                        if (!targetDir.exists()) {
                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.path_not_found").method_27692(class_124.field_1061)), false);
                            return 0;
                        }
                        config.backupPath = inputPath; config.save();
                        createStructure(targetDir);
                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.path_set", config.backupPath)), true);
                        return 1;
                    }))
                    )

                    .then(class_2170.method_9247("storage")
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                    .then(class_2170.method_9244("type", StringArgumentType.word()).suggests((c, b) -> class_2172.method_9253(new String[]{"gb", "backups"}, b)).executes(context -> {
                                        // The type is lower-cased before validation, so "GB" is
                                        // accepted, and any other word is rejected before config
                                        // changes.
                                        int val = IntegerArgumentType.getInteger(context, "amount");
                                        String type = StringArgumentType.getString(context, "type").toLowerCase();
                                        if (!type.equals("gb") && !type.equals("backups")) {
                                            context.getSource().method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.invalid_type")));
                                            return 0;
                                        }
                                        config.storageLimit = val; config.storageType = type; config.save();
                                        if (type.equals("gb")) context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.storage_set_gb", val)), false);
                                        else context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.storage_set_count", val)), false);
                                        // Cleanup runs right away, so lowering the limit can move
                                        // or delete the oldest non-favorite backups at once.
                                        checkAndCleanStorage(context.getSource().method_9211());
                                        return 1;
                                    }))
                            )
                    )

                    // --- CONFIG ---
                    .then(class_2170.method_9247("config")
                            // Caso especial: noti
                            .then(class_2170.method_9247("noti")
                                    .then(class_2170.method_9247("on").executes(context -> {
                                        // Plain "on" resets the reminder to 3 hours, which the
                                        // tick handler turns into a target of 216,000 ticks.
                                        config.reminderEnabled = true; config.reminderHours = 3; config.save();
                                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config.noti_on", config.reminderHours)), false);
                                        return 1;
                                    }).then(class_2170.method_9244("hours", IntegerArgumentType.integer(1)).executes(context -> {
                                                int h = IntegerArgumentType.getInteger(context, "hours");
                                                config.reminderEnabled = true; config.reminderHours = h; config.save();
                                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config.noti_on", h)), false);
                                                return 1;
                                            })))
                                    .then(class_2170.method_9247("off").executes(context -> {
                                        config.reminderEnabled = false; config.save();
                                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.config.noti_off")), false);
                                        return 1;
                                    }))
                            )
                            // CONFIG PROGRESS
                            .then(class_2170.method_9247("progress")
                                    .then(class_2170.method_9244("visibility", StringArgumentType.word())
                                            .suggests((c, b) -> class_2172.method_9253(new String[]{"hide", "show"}, b))
                                            .executes(context -> {
                                                // Any word other than "hide" turns progress display
                                                // on, so an unrecognised word counts as show.
                                                String vis = StringArgumentType.getString(context, "visibility").toLowerCase();
                                                config.showProgress = !vis.equals("hide"); config.save();
                                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config_set", "progress", vis, "-")), false);
                                                return 1;
                                            })))
                            // CONFIG MANUAL/AUTO/ALL (3 ARGUMENTOS)
                            .then(class_2170.method_9244("category", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(new String[]{"all", "manual", "auto"}, b))
                                    .then(class_2170.method_9244("visibility", StringArgumentType.word())
                                            .suggests((c, b) -> class_2172.method_9253(new String[]{"hide", "show"}, b))
                                            .then(class_2170.method_9244("sound", StringArgumentType.word())
                                                    .suggests((c, b) -> class_2172.method_9253(new String[]{"sound", "mute"}, b))
                                                    .executes(context -> {
                                                        // Values are lower-cased; only "hide" hides and only
                                                        // "sound" enables sound, so any other word means
                                                        // show or mute. "all" sets both groups, and an
                                                        // unknown category changes nothing but still saves
                                                        // and reports.
                                                        String cat = StringArgumentType.getString(context, "category").toLowerCase();
                                                        String vis = StringArgumentType.getString(context, "visibility").toLowerCase();
                                                        String snd = StringArgumentType.getString(context, "sound").toLowerCase();

                                                        boolean hide = vis.equals("hide");
                                                        boolean sound = snd.equals("sound");

                                                        if (cat.equals("all") || cat.equals("manual")) { config.hideManual = hide; config.soundManual = sound; }
                                                        if (cat.equals("all") || cat.equals("auto")) { config.hideAuto = hide; config.soundAuto = sound; }

                                                        config.save();
                                                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config_set", cat, vis, snd)), false);
                                                        return 1;
                                                    })))))
                    .then(class_2170.method_9247("status").executes(context -> {
                        // showStatus builds and sends its lines from a background task, so this
                        // returns before the report appears.
                        showStatus(context.getSource()); return 1;
                    }))
            );

            // --- COMANDO /bk ---
            dispatcher.register(class_2170.method_9247("bk")
                    .requires(this::hasAdminPermission)
                    .executes(context -> {
                        // A separate root command with the same permission check; with no argument
                        // the zip is named from the world folder, and otherwise from the sanitised
                        // custom name.
                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.manual_start")), false);
                        runBackup(context.getSource().method_9211(), "Manual", null); return 1;
                    })
                    .then(class_2170.method_9244("custom_name", StringArgumentType.greedyString())
                            .executes(context -> {
                                String customName = StringArgumentType.getString(context, "custom_name");
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.manual_start")), false);
                                runBackup(context.getSource().method_9211(), "Manual", customName); return 1;
                            }))
            );
        });

        // Runs after every server tick. The trash-sweep counter advances unconditionally, while
        // the reminder and Auto counters advance only while method_3724 is true.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            trashCheckTicks++;
            // 6000 ticks is five minutes at 20 ticks per second; the counter resets whether or not
            // the trash is enabled.
            if (trashCheckTicks >= 6000) {
                trashCheckTicks = 0;
                if (config.trashEnabled) checkAndCleanTrash(server);
            }

            if (server.method_3724()) {
                sessionTicks++;
                // Because sessionTicks must equal the target exactly and keeps growing afterwards,
                // the reminder fires at most once per session, and any backup earlier in the
                // session, manual or Auto, suppresses it.
                if (config.reminderEnabled && !backupMadeThisSession && config.reminderHours > 0) {
                    // Cast to long before multiplying: 3 hours gives 3 * 60 * 60 * 20 = 216,000
                    // ticks.
                    long targetTicks = (long) config.reminderHours * 60 * 60 * 20;
                    if (sessionTicks == targetTicks) {
                        class_5250 clickHere = class_2561.method_43471("text.bkups.warn_click")
                                .method_27694(s -> s.method_10977(class_124.field_1065)
                                        .method_30938(true)
                                        .method_10958(new class_2558.class_10609("/bk"))
                                        .method_10949(new class_2568.class_10613(class_2561.method_43470("/bk")))
                                );
                        class_2561 warnMsg = getPrefix().method_10852(class_2561.method_43469("text.bkups.warn_long_session", config.reminderHours).method_27692(class_124.field_1054)).method_10852(class_2561.method_43470(" ")).method_10852(clickHere);
                        // Every online player gets the message, whose clickable part carries
                        // "/bk", and a sound packet built at their own position.
                        for (class_3222 p : server.method_3760().method_14571()) { p.method_64398(warnMsg); p.field_13987.method_14364(new class_2767(class_3417.field_14622, class_3419.field_15250, p.method_23317(), p.method_23318(), p.method_23321(), 1.0F, 0.5F, p.method_59922().method_43055())); }
                    }
                }
                if (config.autoEnabled) {
                    ticks++;
                    // With the default 60 minutes the threshold is 60 * 1200 = 72,000 ticks; ticks
                    // resets before runBackup, so the next interval starts counting at once.
                    if (ticks >= config.backupIntervalMinutes * 1200) { ticks = 0; runBackup(server, "Auto", null); }
                }
            }
        });

        // --- Lógica Backup al Salir/Cerrar ---
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Runs only when exit backups are enabled and method_3724 is true; the session length
            // comes from sessionTicks, which the tick handler counts under the same condition.
            if (config.exitEnabled && server.method_3724()) {
                // Calcular tiempo de sesión
                if (sessionTicks >= config.minExitMinutes * 1200) {
                    // The threshold is minExitMinutes * 1200 ticks, so 0 accepts any session,
                    // including one that stops at once.
                    runBackupSync(server); // blocking execution
                }
            }
        });
    }

    // --- Helpers (Restauradores y Lógica Principal) ---

    private void executeRestore(class_2168 source, String fileNameRaw) {
        // Without the "Legacy/" prefix, the bare name is tried in Manual, Auto, then Exit, and the
        // first existing match sets both the file and the bkType used in the new world's name;
        // isWithin rejects names that escape their folder.
        String fileName = fileNameRaw.replace("\"", "");
        File bkupsRoot = getBackupsFolder(source.method_9211());
        File targetFile = null; String bkType = "Manual";
        if (!fileName.startsWith("Legacy/")) {
            for (String t : new String[]{"Manual", "Auto", "Exit"}) {
                File typeDir = new File(bkupsRoot, t);
                File f = new File(typeDir, fileName);
                if (f.exists() && isWithin(typeDir, f)) { targetFile = f; bkType = t; break; }
            }
        } else {
            File root = source.method_9211().method_3831().toFile();
            // replace strips every "Legacy/" occurrence, and the result must still lie inside the
            // legacy "backups" folder or the target is dropped.
            targetFile = new File(root, "backups/" + fileName.replace("Legacy/", ""));
            if (!isWithin(new File(root, "backups"), targetFile)) targetFile = null;
            bkType = "Legacy";
        }
        // A missing file ends the restore here with a message, and nothing is created.
        if (targetFile == null || !targetFile.exists()) { source.method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found").method_27692(class_124.field_1061))); return; }

        // The root save path is the world folder with "." appended, so the folder that holds the
        // world is two levels up, and the restored world lands beside the current one.
        Path savesDir = source.method_9211().method_27050(class_5218.field_24188).getParent().getParent();
        // The base name drops ".zip" and is cleaned by getCleanName, so
        // "[Fav]Farm_Auto_<stamp>.zip" becomes "Farm".
        String baseName = getCleanName(targetFile.getName().replace(".zip", ""));
        int nextR = 1;
        // Scans sibling folders named [R<n>]_<base>_<type> and takes one more than the highest n:
        // with [R1]_Farm_Auto and [R3]_Farm_Auto present, nextR is 4, so gaps are not reused and
        // the new name matches none of them.
        Pattern rPattern = Pattern.compile("^\\[R(\\d+)\\]_" + Pattern.quote(baseName) + "_" + Pattern.quote(bkType) + "$");
        if (savesDir.toFile().exists()) {
            File[] existingSaves = savesDir.toFile().listFiles(File::isDirectory);
            if (existingSaves != null) for (File save : existingSaves) { Matcher m = rPattern.matcher(save.getName()); if (m.matches()) { int r = Integer.parseInt(m.group(1)); if (r >= nextR) nextR = r + 1; } }
        }
        String restoreName = String.format("[R%d]_", nextR) + baseName + "_" + bkType;
        Path targetDir = savesDir.resolve(restoreName);
        File finalTargetFile = targetFile;
        source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.msg.restoring_file", restoreName).method_27692(class_124.field_1054)), true);
        // Unzipping runs off the calling thread, and the success and failure messages are queued
        // back with method_9211().execute; createDirectories accepts an existing folder, and
        // fixWorldFolderStructure runs on the extracted tree after unzip.
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(targetDir);
                ZipUtils.unzip(finalTargetFile.toPath(), targetDir);
                ZipUtils.fixWorldFolderStructure(targetDir);
                source.method_9211().execute(() -> { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.msg.restore_done").method_27692(class_124.field_1060)), true); source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.msg.new_world", restoreName).method_27692(class_124.field_1075)), true); });
            } catch (Exception e) { LOGGER.error("Error restaurando", e); source.method_9211().execute(() -> source.method_9213(getPrefix().method_10852(class_2561.method_43469("text.bkups.error.critical", e.getMessage()).method_27692(class_124.field_1061)))); }
        });
    }

    /**
     * Looks the bare name up in Manual, Auto and Exit in that order, taking the first match; the
     * rename keeps the file in the same folder.
     */
    private void executeSetFavorite(class_2168 source, String fileNameRaw, boolean addFav) {
        String fileName = fileNameRaw.replace("\"", "");
        File bkupsRoot = getBackupsFolder(source.method_9211());
        File targetFile = null;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) {
            File typeDir = new File(bkupsRoot, t);
            File f = new File(typeDir, fileName);
            if (f.exists() && isWithin(typeDir, f)) { targetFile = f; break; }
        }
        if (targetFile == null) { source.method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found"))); return; }
        String name = targetFile.getName(); boolean isFav = name.startsWith("[Fav]");

        if (addFav) {
            if (isFav) { source.method_9213(getPrefix().method_10852(class_2561.method_43469("text.bkups.error.already_fav", name))); return; }
            String newName = "[Fav]" + name; File dest = new File(targetFile.getParentFile(), newName);
            // The storage limit is checked again after a rename because favorites are excluded
            // from it, so unfavoriting can make a file the oldest candidate and remove it at once.
            if (targetFile.renameTo(dest)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.fav.added", newName)), true); checkAndCleanStorage(source.method_9211()); }
            else source.method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.rename")));
        } else {
            if (!isFav) { source.method_9213(getPrefix().method_10852(class_2561.method_43469("text.bkups.error.not_fav", name))); return; }
            // substring(5) removes exactly the five characters of "[Fav]".
            String newName = name.substring(5); File dest = new File(targetFile.getParentFile(), newName);
            if (targetFile.renameTo(dest)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.fav.removed", newName)), true); checkAndCleanStorage(source.method_9211()); }
            else source.method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.rename")));
        }
    }

    /**
     * Favorites are refused before performDelete; resolveFile returns null for a path outside its
     * base, and that is reported as not found.
     */
    private void executeDeleteRequest(class_2168 source, String path) {
        String clean = path.replace("\"", ""); File file = resolveFile(source.method_9211(), clean);
        if (file != null && file.exists()) { if (file.getName().startsWith("[Fav]")) { source.method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.delete_fav").method_27692(class_124.field_1061))); return; } performDelete(source, clean); }
        else source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found").method_27692(class_124.field_1061)), false);
    }

    /**
     * Resolves the path again rather than taking a File, then either moves the file to the trash
     * or deletes it.
     */
    private void performDelete(class_2168 source, String clean) {
        File file = resolveFile(source.method_9211(), clean);
        if (file != null && file.exists()) {
            // A path containing "trash/" counts as already trashed and is deleted permanently, as
            // is every file while the trash is disabled; Legacy files are also moved to the trash.
            if (config.trashEnabled && !clean.contains("trash/")) {
                File trashRoot = getTrashFolder(source.method_9211()); File dest = new File(trashRoot, file.getName());
                // A trashed file with the same name is deleted first so the rename has a free
                // target, and that older copy is lost.
                if (dest.exists()) dest.delete();
                // After a move, the trash rules and the storage limit are both checked again in
                // background tasks.
                if (file.renameTo(dest)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.moved", file.getName())), false); checkAndCleanTrash(source.method_9211()); checkAndCleanStorage(source.method_9211()); }
                else source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.delete_error").method_27692(class_124.field_1061)), false);
                return;
            }
            if (file.delete()) source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.delete_success", file.getName())), false);
            else source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.delete_error").method_27692(class_124.field_1061)), false);
        }
    }

    /**
     * Accepts "trash/name.zip" or a bare name, and the file must exist inside the trash folder.
     */
    private void executeRecover(class_2168 source, String path) {
        String clean = path.replace("\"", ""); File trashRoot = getTrashFolder(source.method_9211());
        String fileName; if (clean.startsWith("trash/")) fileName = clean.substring(6); else fileName = clean;
        File file = new File(trashRoot, fileName);
        if (!file.exists() || !isWithin(trashRoot, file)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found").method_27692(class_124.field_1061)), false); return; }
        // The destination comes from the type tag in the name, so "Farm_Auto_<stamp>.zip" goes to
        // Auto. Tags are tested in the order Auto, Exit, Manual, and a name with none, such as a
        // former Legacy file, goes to Manual.
        String destFolder; if (fileName.contains("_Auto_")) destFolder = "Auto"; else if (fileName.contains("_Exit_")) destFolder = "Exit"; else if (fileName.contains("_Manual_")) destFolder = "Manual"; else destFolder = "Manual";
        File targetDir = new File(getBackupsFolder(source.method_9211()), destFolder); if (!targetDir.exists()) targetDir.mkdirs();
        File dest = new File(targetDir, fileName);
        if (!isWithin(targetDir, dest)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.move_failed").method_27692(class_124.field_1061)), false); return; }
        // A backup of the same name already in the destination is not overwritten; the recovery is
        // refused instead.
        if (dest.exists()) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.exists").method_27692(class_124.field_1061)), false); return; }
        // The storage limit is checked again because the recovered file counts toward it once
        // more.
        if (file.renameTo(dest)) { source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.recovered", fileName, destFolder)), false); checkAndCleanStorage(source.method_9211()); }
        else source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.move_failed").method_27692(class_124.field_1061)), false);
    }

    /**
     * Creates the root and the four subfolders the other helpers expect; mkdirs does nothing for
     * folders that already exist.
     */
    private void createStructure(File root) { if (!root.exists()) root.mkdirs(); new File(root, "Manual").mkdirs(); new File(root, "Auto").mkdirs(); new File(root, "Exit").mkdirs(); new File(root, "trash").mkdirs(); }

    // Lógica de permisos general
    private boolean hasAdminPermission(class_2168 source) {
        // Any source whose method_9228 is not a class_3222 passes. For a player, the checks run in
        // order: the config admin list by exact name, the OP names from method_14584 ignoring
        // case, then, while method_3724 is true, a match between the player's profile id and the
        // owner profile's id.
        if (!(source.method_9228() instanceof class_3222 player)) return true;
        String playerName = player.method_5820();

        // 1. Chequeo rápido en la lista de admins
        if (config.admins.contains(playerName)) return true;

        // 2. Chequeo de OPs de Minecraft
        String[] ops = source.method_9211().method_3760().method_14584();
        for (String op : ops) if (op.equalsIgnoreCase(playerName)) return true;
        if (source.method_9211().method_3724()) { GameProfile owner = source.method_9211().method_43824(); if (owner != null && owner.id().equals(player.method_7334().id())) return true; }
        return false;
    }

    /**
     * Each line is sent as a separate message. For a topic, the word is lower-cased to build
     * text.bkups.help.detail.<word> and upper-cased for the heading; any word produces a key,
     * without checking that a translation exists.
     */
    private void showHelp(class_2168 source, String command) {
        source.method_9226(() -> class_2561.method_43470("\u00a78\u00a7m----------------\u00a7r ").method_10852(getPrefix()).method_27693("\u00a78\u00a7m----------------"), false);
        source.method_9226(() -> class_2561.method_43473(), false);
        if (command == null) {
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bk [name] ").method_10852(class_2561.method_43471("text.bkups.help.bk").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup restore < file> ").method_10852(class_2561.method_43471("text.bkups.help.restore").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup fav < file> ").method_10852(class_2561.method_43471("text.bkups.help.fav").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup unfav < file> ").method_10852(class_2561.method_43471("text.bkups.help.unfav").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup auto <on/off> [min] ").method_10852(class_2561.method_43471("text.bkups.help.auto").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup exit <on/off> [min] ").method_10852(class_2561.method_43471("text.bkups.help.exit").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup storage <num> <gb/backups> ").method_10852(class_2561.method_43471("text.bkups.help.storage").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup trash on/off ").method_10852(class_2561.method_43471("text.bkups.help.trash_toggle").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup trash on <X> hours/backups ").method_10852(class_2561.method_43471("text.bkups.help.trash_desc").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup trash clear ").method_10852(class_2561.method_43471("text.bkups.help.trash_clear").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup trash recover < file> ").method_10852(class_2561.method_43471("text.bkups.help.trash_recover").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup compression <fast/heavy> ").method_10852(class_2561.method_43471("text.bkups.help.compression").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup path <path_or_reset> ").method_10852(class_2561.method_43471("text.bkups.help.path").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup config <cat> <hide/show> ").method_10852(class_2561.method_43471("text.bkups.help.config").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup config noti <on/off> ").method_10852(class_2561.method_43471("text.bkups.help.config_noti").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup delete < file> ").method_10852(class_2561.method_43471("text.bkups.help.delete").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup admin/unadmin <player> ").method_10852(class_2561.method_43471("text.bkups.help.admin").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup status ").method_10852(class_2561.method_43471("text.bkups.help.status").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43473(), false);
            source.method_9226(() -> class_2561.method_43471("text.bkups.help.footer_hint").method_27692(class_124.field_1054), false);
        } else {
            String lowerCmd = command.toLowerCase();
            String key = "text.bkups.help.detail." + lowerCmd;
            source.method_9226(() -> class_2561.method_43470(" \u00a7e/bkup " + lowerCmd.toUpperCase() + ":"), false);
            source.method_9226(() -> class_2561.method_43471(key).method_27692(class_124.field_1080), false);
        }
        source.method_9226(() -> class_2561.method_43470("\u00a78\u00a7m---------------------------------------------"), false);
    }

    // --- TRASH MANAGER ---
    private void checkAndCleanTrash(MinecraftServer server) {
        // Runs in a background task and does not read trashEnabled: the tick handler checks it
        // first, but checkAndCleanStorage calls this with the trash off too. Only .zip files are
        // considered, sorted by last-modified time, oldest first.
        CompletableFuture.runAsync(() -> {
            try {
                File trashRoot = getTrashFolder(server);
                File[] files = trashRoot.listFiles(trashFile -> trashFile.getName().endsWith(".zip"));
                // An empty or unlistable trash ends the sweep without changes.
                if (files == null || files.length == 0) return;
                List<File> trashFiles = new ArrayList<>(Arrays.asList(files));
                trashFiles.sort(Comparator.comparingLong(File::lastModified));

                // A trashType matching none of the three modes deletes nothing.
                if (config.trashType.equals("hours")) {
                    // The limit is cast to long before multiplying: 24 hours gives 86,400,000 ms,
                    // compared with each file's last-modified age.
                    long now = System.currentTimeMillis(); long limitMillis = (long) config.trashLimit * 60 * 60 * 1000;
                    for (File f : trashFiles) if (now - f.lastModified() > limitMillis) f.delete();
                }
                else if (config.trashType.equals("backups")) {
                    // LOTE COMPLETO
                    if (trashFiles.size() > config.trashLimit) {
                        // Batch rule: with a limit of 5, five files stay untouched and six are all
                        // deleted together.
                        for (File f : trashFiles) f.delete(); // Borrar todo si se pasa
                    }
                }
                else if (config.trashType.equals("backups_accumulated")) {
                    // ACUMULADO (ROTATIVO)
                    while (trashFiles.size() > config.trashLimit) {
                        // Rotating rule: the sorted list is trimmed from the front, so 7 files
                        // with a limit of 5 lose the two oldest.
                        File oldest = trashFiles.remove(0); // Sacar el más viejo
                        oldest.delete(); // Borrarlo
                    }
                }
            } catch (Exception e) { LOGGER.error("Error limpiando papelera", e); }
        });
    }

    /**
     * "Legacy/x.zip" maps into the legacy backups folder, and anything else is taken relative to
     * the backup root; in both cases a result outside its base, or the base itself, gives null.
     */
    private File resolveFile(MinecraftServer server, String path) { if (path.startsWith("Legacy/")) { File root = server.method_3831().toFile(); File legacy = new File(root, "backups/" + path.replace("Legacy/", "")); return isWithin(new File(root, "backups"), legacy) ? legacy : null; } File bkupsRoot = getBackupsFolder(server); File f = new File(bkupsRoot, path); return isWithin(bkupsRoot, f) ? f : null; }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first:
     * Manual/../Auto/x.zip is not within Manual. The base itself counts as outside, and an
     * IOException while canonicalising gives false.
     */
    private static boolean isWithin(File base, File file) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path filePath = file.getCanonicalFile().toPath();
            return filePath.startsWith(basePath) && !filePath.equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gathers sizes and counts in a background task and sends each line as it is built. When
     * storageType is gb the storage line shows gigabytes to two decimals, and otherwise the zip
     * count, against storageLimit.
     */
    private void showStatus(class_2168 source) {
        CompletableFuture.runAsync(() -> {
            boolean isGB = config.storageType.equals("gb");
            long currentBytes = calculateTotalSize(source.method_9211());
            int currentCount = calculateTotalCount(source.method_9211());
            // Converts bytes to binary gigabytes: 3,221,225,472 bytes shows as 3.00.
            double currentGB = currentBytes / (1024.0 * 1024 * 1024);

            class_2561 on = class_2561.method_43471("text.bkups.on");
            class_2561 off = class_2561.method_43471("text.bkups.off");
            class_2561 manualVis = config.hideManual ? class_2561.method_43471("text.bkups.hidden") : class_2561.method_43471("text.bkups.visible");
            class_2561 manualSndComp = config.soundManual ? class_2561.method_43471("text.bkups.sound") : class_2561.method_43471("text.bkups.mute");
            class_2561 autoVis = config.hideAuto ? class_2561.method_43471("text.bkups.hidden") : class_2561.method_43471("text.bkups.visible");
            class_2561 autoSndComp = config.soundAuto ? class_2561.method_43471("text.bkups.sound") : class_2561.method_43471("text.bkups.mute");
            class_2561 progressVis = config.showProgress ? class_2561.method_43471("text.bkups.visible") : class_2561.method_43471("text.bkups.hidden");

            source.method_9226(() -> class_2561.method_43470("\u00a77--- ").method_10852(getPrefix()).method_27693("\u00a77---"), false);
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.auto", config.autoEnabled ? on : off, config.backupIntervalMinutes), false);
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.exit", config.exitEnabled ? on : off, config.minExitMinutes), false);
            if (isGB) source.method_9226(() -> class_2561.method_43469("text.bkups.status.storage_gb", String.format("%.2f", currentGB), config.storageLimit), false);
            else source.method_9226(() -> class_2561.method_43469("text.bkups.status.storage_count", currentCount, config.storageLimit), false);

            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_manual", manualVis, manualSndComp), false);
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_auto", autoVis, autoSndComp), false);
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_progress", progressVis), false);

            source.method_9226(() -> class_2561.method_43470("Noti: ").method_10852(config.reminderEnabled ? on : off).method_10852(class_2561.method_43470(" (" + config.reminderHours + " h)").method_27692(class_124.field_1068)), false);

            // The detail in brackets names the mode; a trashType matching none of the three shows
            // empty brackets.
            class_5250 trashInfo = class_2561.method_43470("Trash: ").method_27692(class_124.field_1068).method_10852(config.trashEnabled ? on : off);
            if (config.trashEnabled) {
                class_5250 details = class_2561.method_43470(" (").method_27692(class_124.field_1068);
                if (config.trashType.equals("hours")) details.method_10852(class_2561.method_43470(config.trashLimit + " h").method_27692(class_124.field_1068));
                else if (config.trashType.equals("backups")) details.method_10852(class_2561.method_43470(config.trashLimit + " backups batch").method_27692(class_124.field_1068));
                else if (config.trashType.equals("backups_accumulated")) details.method_10852(class_2561.method_43470(config.trashLimit + " backups accumulated").method_27692(class_124.field_1068));
                details.method_10852(class_2561.method_43470(")").method_27692(class_124.field_1068));
                trashInfo.method_10852(details);
            }
            source.method_9226(() -> trashInfo, false);
            source.method_9226(() -> class_2561.method_43470("\u00a77--------------------"), false);
        });
    }

    // --- CÁLCULOS DE STORAGE ---
    private long calculateTotalSize(MinecraftServer server) {
        // Sums zip sizes in Manual, Auto and Exit only, favorites included and trash excluded; a
        // missing root gives 0.
        File root = getBackupsFolder(server); if (!root.exists()) return 0; long total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) { File f = new File(root, t); File[] files = f.listFiles(file -> file.getName().endsWith(".zip")); if (files != null) for (File file : files) total += file.length(); }
        return total;
    }
    private int calculateTotalCount(MinecraftServer server) {
        // Counts every zip in the three folders, favorites included, so it can exceed the
        // candidate count checkAndCleanStorage uses, which leaves favorites out.
        File root = getBackupsFolder(server); if (!root.exists()) return 0; int total = 0;
        for (String t : new String[]{"Manual", "Auto", "Exit"}) { File f = new File(root, t); File[] files = f.listFiles(file -> file.getName().endsWith(".zip")); if (files != null) total += files.length; }
        return total;
    }

    // --- GESTIÓN DE LÍMITES (DELETE MODE) ---
    private void checkAndCleanStorage(MinecraftServer server) {
        // Only non-favorite zips from the three folders are candidates, sorted oldest
        // last-modified first. While over the limit, each oldest file is moved to the trash when
        // it is enabled, or else deleted, and the trash sweep runs afterwards.
        CompletableFuture.runAsync(() -> {
            try {
                File root = getBackupsFolder(server); if (!root.exists()) return;
                List<File> all = new ArrayList<>();
                long currentSize = 0;
                for (String t : new String[]{"Manual", "Auto", "Exit"}) {
                    File f = new File(root, t); File[] files = f.listFiles(file -> file.getName().endsWith(".zip"));
                    if (files != null) for (File file : files) if (!file.getName().startsWith("[Fav]")) { all.add(file); currentSize += file.length(); }
                }
                all.sort(Comparator.comparingLong(File::lastModified));
                boolean isGB = config.storageType.equals("gb");
                if (isGB) {
                    // The cast makes the multiplication long: a limit of 2 gives 2,147,483,648
                    // bytes, which int arithmetic would overflow.
                    long limitBytes = (long) config.storageLimit * 1024 * 1024 * 1024;
                    // Stops once the list is empty, even if favorites keep the total over the
                    // limit; a file that can be neither moved nor deleted leaves the list while
                    // its size stays counted.
                    while (currentSize > limitBytes && !all.isEmpty()) {
                        File oldest = all.remove(0); long size = oldest.length();
                        if (config.trashEnabled) { File trashRoot = getTrashFolder(server); File dest = new File(trashRoot, oldest.getName()); if (dest.exists()) dest.delete(); if (oldest.renameTo(dest)) { currentSize -= size; continue; } }
                        if (oldest.delete()) currentSize -= size;
                    }
                } else {
                    int limitCount = config.storageLimit;
                    // Counts list entries, not whether their removal succeeded: with a limit of 3
                    // and 5 candidates, the 2 oldest are handled.
                    while (all.size() > limitCount) {
                        File oldest = all.remove(0);
                        if (config.trashEnabled) {
                            File trashRoot = getTrashFolder(server); File dest = new File(trashRoot, oldest.getName()); if (dest.exists()) dest.delete(); if (oldest.renameTo(dest)) continue;
                        }
                        oldest.delete();
                    }
                }
                // The trash sweep follows every storage cleanup, regardless of trashEnabled.
                checkAndCleanTrash(server);
            } catch (Exception e) { LOGGER.error("Error limpieza", e); }
        });
    }

    /**
     * Strips, in order, "[Fav]", a trailing timestamp, a trailing type tag with optional
     * _<digits>, a leading [R<n>]_ and a leading bk_. The order matters:
     * "[Fav][R2]_Farm_Auto_<stamp>" exposes "[R2]_" at the start only once "[Fav]" is gone, and
     * ends as "Farm". A result of "." or empty becomes "World".
     */
    public static String getCleanName(String rawName) {
        String name = rawName;
        name = name.replace("[Fav]", "");
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        name = name.replaceAll("(?i)_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        name = name.replaceAll("^\\[R\\d+\\]_", "");
        if (name.startsWith("bk_")) name = name.substring(3);
        if (name.equals(".") || name.isEmpty()) return "World";
        return name;
    }

    // Usado durante el juego (Tareas asíncronas)
    private void runBackup(MinecraftServer server, String type, String customName) {
        // method_39218 runs on the calling thread before anything is zipped, and each level's
        // field_13957 stays true until the finally block queues its reset to false.
        server.method_39218(true, true, true);
        for (class_3218 level : server.method_3738()) level.field_13957 = true;
        backupMadeThisSession = true;

        CompletableFuture.runAsync(() -> {
            try {
                File bkupsRoot = getBackupsFolder(server); File typeFolder = new File(bkupsRoot, type);
                if (!typeFolder.exists()) typeFolder.mkdirs();
                // The base name comes from the world folder; when that name is "." or empty,
                // method_27728().method_150() is used instead.
                String actualFolderName = server.method_27050(class_5218.field_24188).getFileName().toString();
                if (actualFolderName.equals(".") || actualFolderName.isEmpty()) actualFolderName = server.method_27728().method_150();
                String baseName;
                // Custom names are trimmed, and the characters \ / : * ? " < > | become
                // underscores, so "my/world" gives "my_world"; a blank name falls back to the
                // cleaned folder name.
                if (customName != null && !customName.trim().isEmpty()) baseName = customName.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
                else baseName = getCleanName(actualFolderName);
                // A world restored as [R4]_Farm_Auto yields the prefix [R5]_ and base "Farm", so a
                // manual backup becomes "[R5]_Farm_Manual_<stamp>.zip"; a folder without the
                // prefix gets none.
                int currentR = 0; Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(actualFolderName);
                if (m.find()) currentR = Integer.parseInt(m.group(1));
                String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";
                // A timestamp to the second, in the same format getCleanName strips when a
                // restored world is named.
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                String zipName = String.format("%s%s_%s_%s.zip", rPrefix, baseName, type, time);
                File dest = new File(typeFolder, zipName); File sourceWorldDir = server.method_27050(class_5218.field_24188).toFile();

                // config.compression "heavy" selects Deflater.BEST_COMPRESSION, and any other
                // value keeps BEST_SPEED.
                int compressionLevel = Deflater.BEST_SPEED; if (config.compression.equals("heavy")) compressionLevel = Deflater.BEST_COMPRESSION;

                // The callback checks showProgress on every call, and each update is queued with
                // server.execute and sent to every online player through method_7353 with true.
                ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, percent -> {
                    if (!config.showProgress) return;
                    server.execute(() -> {
                        class_2561 barMsg = class_2561.method_43469("text.bkups.progress", percent);
                        for (class_3222 player : server.method_3760().method_14571()) player.method_7353(barMsg, true);
                    });
                });

                // Storage cleanup starts after the zip is written, so the new backup counts toward
                // the limit and an older one may be moved out at once.
                checkAndCleanStorage(server);

                server.execute(() -> {
                    boolean isManual = type.equals("Manual");
                    // Auto backups use the auto settings; only the type "Manual" uses the manual
                    // ones.
                    boolean hide = (isManual && config.hideManual) || (!isManual && config.hideAuto);
                    boolean sound = (isManual && config.soundManual) || (!isManual && config.soundAuto);

                    if (!hide) {
                        String cleanPath = dest.getAbsolutePath().replace("\\", "/");

                        // Mensaje 1: Seguro (Solo nombre) - para NO Admins
                        class_5250 safeFileComp = class_2561.method_43470(type + "/" + dest.getName())
                                .method_27694(s -> s.method_36139(0x55FF55));

                        // Mensaje 2: Hover (Nombre -> Ruta, Click -> Copiar) - para Admins
                        class_5250 adminFileComp = class_2561.method_43470(type + "/" + dest.getName())
                                .method_27694(s -> s.method_36139(0x55FF55)
                                        .method_30938(true)
                                        .method_10949(new class_2568.class_10613(
                                                class_2561.method_43471("text.bkups.hover_path")
                                                        .method_10852(class_2561.method_43470("\n" + cleanPath).method_27692(class_124.field_1054))
                                        ))
                                        .method_10958(new class_2558.class_10606(cleanPath))
                                );

                        class_2561 safeMsg = class_2561.method_43473().method_10852(getPrefix()).method_10852(class_2561.method_43471("text.bkups.success")).method_10852(safeFileComp);
                        class_2561 adminMsg = class_2561.method_43473().method_10852(getPrefix()).method_10852(class_2561.method_43471("text.bkups.success")).method_10852(adminFileComp);

                        // Permission is checked for each player at send time, so admins get the
                        // path details and everyone else gets only the folder and name.
                        for (class_3222 p : server.method_3760().method_14571()) {
                            if (hasAdminPermission(p.method_64396())) {
                                p.method_64398(adminMsg);
                            } else {
                                p.method_64398(safeMsg);
                            }
                            // The same call used for progress, now with empty text, replaces the
                            // last progress message.
                            p.method_7353(class_2561.method_43473(), true);
                        }
                    }
                    // The sound packet is built for each player at that player's own position.
                    if (sound) for (class_3222 player : server.method_3760().method_14571()) player.field_13987.method_14364(new class_2767(class_3417.field_14725, class_3419.field_15250, player.method_23317(), player.method_23318(), player.method_23321(), 1.0F, 1.0F, player.method_59922().method_43055()));
                });
            } catch (Exception e) { LOGGER.error("Error backup", e); } finally { server.execute(() -> { for (class_3218 level : server.method_3738()) level.field_13957 = false; }); }
        });
    }

    // Usado al cerrar (Bloqueante)
    private void runBackupSync(MinecraftServer server) {
        // Uses the same naming as runBackup with the type fixed to Exit, but zips on the calling
        // thread; any exception is logged, and the caller carries on.
        try {
            server.method_39218(true, true, true);
            File bkupsRoot = getBackupsFolder(server); File f = new File(bkupsRoot, "Exit"); if (!f.exists()) f.mkdirs();
            // The custom-name handling from runBackup is not repeated here.
            String folderName = server.method_27050(class_5218.field_24188).getFileName().toString();
            if (folderName.equals(".") || folderName.isEmpty()) folderName = server.method_27728().method_150(); String baseName = getCleanName(folderName);
            // The R prefix follows the same rule as in runBackup: [R4]_ in the folder name yields
            // [R5]_ in the zip name.
            int currentR = 0; Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(folderName); if(m.find()) currentR = Integer.parseInt(m.group(1));
            String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String zipName = String.format("%s%s_Exit_%s.zip", rPrefix, baseName, time);
            File dest = new File(f, zipName); File sourceWorldDir = server.method_27050(class_5218.field_24188).toFile();

            int compressionLevel = Deflater.BEST_SPEED; if (config.compression.equals("heavy")) compressionLevel = Deflater.BEST_COMPRESSION;

            // Sin callback de progreso: al cerrar no se actualiza la barra
            ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, null);
            // The cleanup runs as a background task, so unlike the zip it is not awaited before
            // this method returns.
            checkAndCleanStorage(server);
        } catch (Exception e) { LOGGER.error("Error backup salida", e); }
    }
}
