/*
 * Lists backup zip files and lets the user filter, search, favorite, delete, recover from trash or
 * restore them into the saves folder. Normal mode reads the Manual, Auto and Exit subfolders of
 * the configured backup folder plus a "backups" folder under the game directory. Trash mode reads
 * only the "trash" subfolder. The init method builds the widgets, and loadBackups then rebuilds
 * allBackups newest first, calls updateStats for the header text and calls updateList to copy the
 * matching entries into backupList. Each action that moves or deletes a file calls loadBackups
 * again, while isRestoring keeps the action buttons disabled during a background unzip.
 */
package com.bk.bkups.gui;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5244;
import net.minecraft.class_526;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class BackupsScreen extends class_437 {
    /**
     * Screen that method_25419 returns to, unless it is a class_526, in which case a new class_526
     * is built instead.
     */
    private final class_437 parent;
    private BackupList backupList;
    private class_342 searchBox;
    private class_4185 filterButton, trashButton;
    private class_4185 btnRestore, btnDelete, btnFavorite;
    private HoverArea storageHoverArea;
    private HoverArea favHoverArea;

    // Datos
    private List<BackupEntry> allBackups = new ArrayList<>();
    /**
     * Only read outside trash mode; next() skips TRASH, so button clicks never select it.
     */
    private FilterType currentFilter = FilterType.ALL;
    private boolean inTrashMode = false; // Modo Papelera
    private String storageText = "";
    private int favoritesCount = 0;
    /**
     * Drawn for 5000 ms after statusMessageTime, and only while no restore is running, because the
     * progress bar takes its place.
     */
    private class_2561 statusMessage = null;
    private long statusMessageTime = 0;
    private int statusColor = 0xFFFFFF;

    /**
     * Set on the render thread when a restore starts and cleared only through field_22787.execute,
     * on both success and failure.
     */
    private boolean isRestoring = false;
    /**
     * Percent in the range 0 to 100, written by the unzip callback on the background thread and
     * read by the render method to size the bar.
     */
    private double restoreProgress = 0;

    @Environment(EnvType.CLIENT)
    private enum FilterType {
        /**
         * TRASH tags entries loaded from the trash folder so their row shows that label; it is
         * never a filter choice.
         */
        ALL, MANUAL, AUTO, EXIT, LEGACY, TRASH;

        // Ciclo de filtros; TRASH no es un filtro seleccionable
        public FilterType next() {
            // With six constants, LEGACY (ordinal 4) plus one gives ordinal 5, which is TRASH and
            // is mapped to ALL, so the cycle is ALL, MANUAL, AUTO, EXIT, LEGACY, ALL.
            FilterType next = values()[(ordinal() + 1) % values().length];
            return next == TRASH ? ALL : next;
        }
    }

    public BackupsScreen(class_437 parent) {
        super(class_2561.method_43471("text.bkups.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // --- TOP ROW ---
        int searchW = 140;
        // Centred and then shifted 40 px left to leave room on the right for the filter and two
        // icon buttons. Each keystroke only re-filters allBackups and does not read the disk.
        this.searchBox = new class_342(this.field_22793, this.field_22789 / 2 - searchW / 2 - 40, 22, searchW, 20, class_2561.method_43471("text.bkups.gui.search"));
        this.searchBox.method_1863(text -> updateList());
        method_37063(this.searchBox);

        int btnY = 22;
        // The filter button starts 5 px right of the search box; the trash and folder buttons
        // follow it with 5 px gaps.
        int filterX = this.field_22789 / 2 - searchW / 2 - 40 + searchW + 5;
        int filterW = 80;
        this.filterButton = class_4185.method_46430(class_2561.method_43470(""), (b) -> {
            this.currentFilter = this.currentFilter.next();
            updateFilterButton();
            updateList();
        }).method_46434(filterX, btnY, filterW, 20).method_46431();
        method_37063(this.filterButton);

        // BOTÓN PAPELERA (TOGGLE)
        this.trashButton = class_4185.method_46430(class_2561.method_43470("🗑"), (b) -> toggleTrashMode())
                .method_46434(filterX + filterW + 5, btnY, 20, 20).method_46431();
        method_37063(this.trashButton);

        class_4185 btnFolder = class_4185.method_46430(class_2561.method_43470("📁"), (b) -> {
            // Opens the trash or main folder to match the mode, creating it first so the URI
            // passed to the open call points at an existing directory.
            File folder = inTrashMode ? new File(getBkupsDir(), "trash") : getBkupsDir();
            if(!folder.exists()) folder.mkdirs();
            class_156.method_668().method_673(folder.toURI());
        }).method_46434(filterX + filterW + 5 + 20 + 5, btnY, 20, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("text.bkups.gui.folder_tooltip")))
                .method_46431();
        method_37063(btnFolder);

        // --- LISTA ---
        int headerHeight = 50;
        int footerHeight = 40;
        // The list fills the space between a 50 px header and a 40 px footer, with 40 px rows that
        // match the row height BackupEntry draws.
        int listHeight = this.field_22790 - headerHeight - footerHeight;
        this.backupList = new BackupList(this.field_22787, this.field_22789, listHeight, headerHeight, 40);
        method_37063(this.backupList);

        // --- BOTONES ACCIÓN ---
        int bottomY = this.field_22790 - 28;
        int actionW = 80;
        int centerX = this.field_22789 / 2;

        // Favoritos (Solo útil en modo normal)
        this.btnFavorite = class_4185.method_46430(class_2561.method_43470("★"), (b) -> actionFavorite())
                .method_46434(centerX - 155, bottomY, 20, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.favorite")))
                .method_46431();
        method_37063(this.btnFavorite);

        // Restaurar / Recuperar
        this.btnRestore = class_4185.method_46430(class_2561.method_43471("text.bkups.gui.restore"), (b) -> {
            if (inTrashMode) actionRecover();
            else actionRestore();
        }).method_46434(centerX - 130, bottomY, actionW, 20).method_46431();
        method_37063(this.btnRestore);

        this.btnDelete = class_4185.method_46430(class_2561.method_43471("text.bkups.gui.delete"), (b) -> actionDelete())
                .method_46434(centerX - 45, bottomY, actionW, 20).method_46431();
        method_37063(this.btnDelete);

        method_37063(class_4185.method_46430(class_2561.method_43471("text.bkups.gui.back"), (b) -> this.method_25419())
                .method_46434(centerX + 40, bottomY, actionW, 20).method_46431());

        // Invisible widgets placed over the storage and favorites text that the render method
        // draws, so that text can show a tooltip; updateStats resizes their widths.
        this.storageHoverArea = new HoverArea(10, 25, 150, 10);
        method_37063(this.storageHoverArea);

        // FAVORITOS
        this.favHoverArea = new HoverArea(10, 37, 100, 10);
        this.favHoverArea.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.favorites_hint")));
        method_37063(this.favHoverArea);

        // Order matters: updateTrashModeUI writes to every button built above, and loadBackups
        // needs searchBox and backupList. updateButtonsActive runs last because it overrides the
        // favorite button's active flag.
        updateTrashModeUI();
        loadBackups();
        updateFilterButton();
        updateButtonsActive();
    }

    /**
     * The reload is required because trash mode reads a different folder. The search text is kept
     * and applied to the new set.
     */
    private void toggleTrashMode() {
        this.inTrashMode = !this.inTrashMode;
        updateTrashModeUI();
        loadBackups(); // Recargar carpeta correcta
        updateButtonsActive();
    }

    /**
     * In trash mode, updateList ignores the type filter, so the filter button is disabled and
     * shows "---". The favorites line is not drawn in that mode, so its tooltip area is hidden
     * too.
     */
    private void updateTrashModeUI() {
        if (this.inTrashMode) {
            this.trashButton.method_25355(class_2561.method_43470("↩")); // Icono Salir Papelera
            this.filterButton.field_22763 = false; // Desactivar filtro
            this.filterButton.method_25355(class_2561.method_43470("---"));
            this.btnRestore.method_25355(class_2561.method_43471("text.bkups.gui.recover")); // "Recuperar"
            // updateButtonsActive overwrites this flag later, and it also checks inTrashMode, so
            // the two agree.
            this.btnFavorite.field_22763 = false; // Desactivar favoritos
            this.storageHoverArea.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.gui.trash_tooltip")));

            // Ocultar zona de tooltip de favoritos
            this.favHoverArea.field_22764 = false;
        } else {
            this.trashButton.method_25355(class_2561.method_43470("🗑"));
            this.filterButton.field_22763 = true;
            // Restores the filter label that trash mode replaced with "---".
            updateFilterButton();
            this.btnRestore.method_25355(class_2561.method_43471("text.bkups.gui.restore"));
            this.btnFavorite.field_22763 = true;
            this.storageHoverArea.method_47400(class_7919.method_47407(class_2561.method_43471("text.bkups.tooltip.storage_hint")));
            this.favHoverArea.field_22764 = true;
        }
    }

    /**
     * Called after every list change and, through BackupList.method_25313, on every selection
     * change. All three buttons need a selection and no running restore; favorite also needs
     * normal mode.
     */
    public void updateButtonsActive() {
        boolean hasSelection = this.backupList.method_25334() != null;
        boolean isWorking = this.isRestoring;

        this.btnRestore.field_22763 = hasSelection && !isWorking;
        this.btnDelete.field_22763 = hasSelection && !isWorking;
        this.btnFavorite.field_22763 = hasSelection && !isWorking && !inTrashMode;
    }

    /**
     * The timestamp starts the 5-second display window that the render method checks.
     */
    private void setStatus(String text, int color) {
        this.statusMessage = class_2561.method_43470(text);
        this.statusColor = color;
        this.statusMessageTime = System.currentTimeMillis();
    }

    private File getBkupsDir() {
        // Resolved against the game directory, the same field_22787.field_1697 that actionRestore
        // uses to find "saves".
        return BkupsMod.resolvePath(this.field_22787.field_1697, BkupsMod.config.backupPath);
    }

    /**
     * Rebuilds allBackups from scratch on every call. The three subfolders are read only if the
     * backup root exists, but the legacy folder is checked on its own, so legacy entries can
     * appear even without a root.
     */
    private void loadBackups() {
        this.allBackups.clear();
        File root = getBkupsDir();

        // Modo Papelera: Solo buscar en carpeta Trash
        if (inTrashMode) {
            File trash = new File(root, "trash");
            if (trash.exists()) loadFromFolder(trash, FilterType.TRASH);
        } else {
            // Modo Normal: Buscar en carpetas normales
            if(root.exists()) {
                loadFromFolder(new File(root, "Manual"), FilterType.MANUAL);
                loadFromFolder(new File(root, "Auto"), FilterType.AUTO);
                loadFromFolder(new File(root, "Exit"), FilterType.EXIT);
            }
            File legacyRoot = new File(this.field_22787.field_1697, "backups");
            if (legacyRoot.exists()) loadFromFolder(legacyRoot, FilterType.LEGACY);
        }

        // Newest first by last-modified time. updateStats must run before updateList so the header
        // matches the full set and not the filtered one.
        this.allBackups.sort((a, b) -> Long.compare(b.dateMillis, a.dateMillis));
        updateStats();
        updateList();
    }

    private void loadFromFolder(File folder, FilterType type) {
        // Reads top-level files only, with a case-sensitive ".zip" suffix; a null result from
        // listFiles adds nothing.
        if (!folder.exists() || !folder.isDirectory()) return;
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (files != null) for (File f : files) this.allBackups.add(new BackupEntry(f, type));
    }

    private void updateList() {
        this.backupList.clearAll();
        // The search is a case-insensitive substring match on the display name. That name may be
        // cut to 35 characters plus "...", so text past the cut never matches.
        String search = this.searchBox.method_1882().toLowerCase();

        for (BackupEntry entry : allBackups) {
            // Filtrado de tipo solo si NO estamos en papelera
            if (!inTrashMode && this.currentFilter != FilterType.ALL && entry.type != this.currentFilter) continue;

            if (!search.isEmpty() && !entry.name.toLowerCase().contains(search)) continue;

            this.backupList.addBackup(entry);
        }

        // Drops a selection that the new filter removed, so the action buttons cannot act on a
        // hidden entry.
        if (this.backupList.method_25334() != null && !this.backupList.method_25396().contains(this.backupList.method_25334())) {
            this.backupList.method_25313(null);
        }
        updateButtonsActive();
    }

    /**
     * Totals count every loaded entry, legacy included, regardless of the current filter or
     * search. In trash mode only the file count is shown.
     */
    private void updateStats() {
        if (inTrashMode) {
            this.storageText = allBackups.size() + " BK"; // En papelera mostramos # archivos
            this.favoritesCount = 0;
        } else {
            long totalBytes = 0;
            int totalCount = 0;
            this.favoritesCount = 0;

            for (BackupEntry entry : allBackups) {
                totalBytes += entry.file.length();
                totalCount++;
                if (entry.isFavorite) this.favoritesCount++;
            }

            if (BkupsMod.config.storageType.equals("gb")) {
                // Example: 1,610,612,736 bytes divided by 1024³ gives 1.50, shown as "1.50 /
                // <limit> GB".
                double currentGB = totalBytes / (1024.0 * 1024.0 * 1024.0);
                this.storageText = String.format("%.2f / %d GB", currentGB, BkupsMod.config.storageLimit);
            } else {
                this.storageText = totalCount + " / " + BkupsMod.config.storageLimit + " BK";
            }
        }

        if (this.storageHoverArea != null) {
            // Each hover area is set to the drawn text width plus 5 px so its tooltip covers
            // exactly that text.
            this.storageHoverArea.method_25358(this.field_22793.method_1727(this.storageText) + 5);
        }
        if (this.favHoverArea != null && !inTrashMode) {
            String txt = favoritesCount + " ⭐";
            this.favHoverArea.method_25358(this.field_22793.method_1727(txt) + 5);
        }
    }

    private void updateFilterButton() {
        // Returns early so the "---" label set by updateTrashModeUI stays while in trash.
        if(inTrashMode) return;
        class_124 color = switch (this.currentFilter) {
            case MANUAL -> class_124.field_1060;
            case AUTO -> class_124.field_1075;
            case EXIT -> class_124.field_1061;
            case LEGACY -> class_124.field_1080;
            default -> class_124.field_1068;
        };
        this.filterButton.method_25355(class_2561.method_43471("text.bkups.filter.prefix").method_10852(class_2561.method_43470(this.currentFilter.name()).method_27692(color)));
    }

    // --- ACCIONES ---

    private void actionFavorite() {
        if (inTrashMode) return; // Seguridad
        BackupEntry selected = this.backupList.method_25334();
        if (selected == null) return;
        if (selected.type == FilterType.LEGACY) return;

        File file = selected.file;
        String name = file.getName();
        boolean isFav = name.startsWith("[Fav]");
        String newName = isFav ? name.substring(5) : "[Fav]" + name;
        File dest = new File(file.getParentFile(), newName);
        if (file.renameTo(dest)) {
            loadBackups();
            for(BackupEntry e : this.backupList.method_25396()) {
                if(e.file.getName().equals(newName)) {
                    this.backupList.method_25313(e);
                    break;
                }
            }
        }
        updateButtonsActive();
    }

    private void actionRecover() {
        BackupEntry selected = this.backupList.method_25334();
        if (selected == null) return;

        // Mover de Trash a su carpeta original (adivinada por nombre o Manual por defecto)
        File file = selected.file;
        String name = file.getName();
        String destFolder = "Manual";

        // Intentar adivinar tipo basado en nombre para recuperar correctamente
        if (name.contains("_Auto_")) destFolder = "Auto";
        else if (name.contains("_Exit_")) destFolder = "Exit";

        File targetDir = new File(getBkupsDir(), destFolder);
        if (!targetDir.exists()) targetDir.mkdirs();

        File dest = new File(targetDir, name);
        // Refuses to overwrite a backup of the same name in the destination folder.
        if (dest.exists()) {
            setStatus("Error: El archivo ya existe en destino", 0xFF5555);
            return;
        }

        if (file.renameTo(dest)) {
            setStatus("Archivo recuperado a " + destFolder, 0x55FF55);
            loadBackups();
        } else {
            setStatus("Error al recuperar archivo", 0xFF5555);
        }
    }

    private void actionDelete() {
        BackupEntry selected = this.backupList.method_25334();
        if (selected == null) return;

        // Si estamos en papelera, borrado permanente.
        // Si no, también es permanente si la papelera está desactivada o es un backup legacy.
        boolean permanentDelete = inTrashMode || !BkupsMod.config.trashEnabled || selected.type == FilterType.LEGACY;

        class_2561 title = class_2561.method_43471("text.bkups.gui.confirm_delete_title");
        class_2561 desc = permanentDelete ?
                class_2561.method_43469("text.bkups.gui.confirm_delete_desc", selected.name) :
                class_2561.method_43469("text.bkups.gui.confirm_delete_trash_desc", selected.name);

        // Whichever answer is chosen, the callback reopens this same screen instance, so trash
        // mode, filter and search survive the dialog.
        class_410 confirmScreen = new class_410((confirmed) -> {
            if (confirmed) {
                performDelete(selected, permanentDelete);
            }
            this.field_22787.method_1507(this);
        }, title, desc, class_5244.field_24336, class_5244.field_24337);
        this.field_22787.method_1507(confirmScreen);
    }

    /**
     * The move to trash keeps the file name, so recover can later find the type marker in it. The
     * list is reloaded whether or not the file operation succeeded.
     */
    private void performDelete(BackupEntry selected, boolean permanent) {
        if (permanent) {
            if (selected.file.delete()) {
                setStatus(class_2561.method_43471("text.bkups.msg.deleted").getString(), 0xFFAAAAAA);
            } else {
                setStatus(class_2561.method_43471("text.bkups.delete_error").getString(), 0xFF5555);
            }
        } else {
            File trashRoot = new File(getBkupsDir(), "trash");
            if(!trashRoot.exists()) trashRoot.mkdirs();
            File dest = new File(trashRoot, selected.file.getName());
            if (selected.file.renameTo(dest)) {
                setStatus(class_2561.method_43471("text.bkups.msg.moved_trash").getString(), 0xFFFF55);
            } else {
                setStatus(class_2561.method_43471("text.bkups.error.move_trash").getString(), 0xFF5555);
            }
        }
        loadBackups();
    }

    /**
     * Extraction runs off the render thread, and every screen update is posted back through
     * field_22787.execute. The new world folder is named "[Rn]_<base>_<Type>", where n is one more
     * than the highest n already used for that base and type.
     */
    private void actionRestore() {
        BackupEntry selected = this.backupList.method_25334();
        if (selected == null) return;

        this.isRestoring = true;
        this.restoreProgress = 0;
        updateButtonsActive();

        File gameDirectory = this.field_22787.field_1697;
        CompletableFuture.runAsync(() -> {
            try {
                File savesDir = new File(gameDirectory, "saves");
                String baseName = BkupsMod.getCleanName(selected.file.getName().replace(".zip", ""));
                // Turns the enum name into title case: MANUAL becomes "Manual" and LEGACY becomes
                // "Legacy".
                String typeSuffix = selected.type.name().charAt(0) + selected.type.name().substring(1).toLowerCase();
                int nextR = 1;
                // Pattern.quote makes the base name and type match literally. Example: with
                // "[R1]_w_Manual" and "[R3]_w_Manual" already in saves, the loop ends with nextR =
                // 4.
                Pattern rPattern = Pattern.compile("^\\[R(\\d+)\\]_" + Pattern.quote(baseName) + "_" + Pattern.quote(typeSuffix) + "$");
                if(savesDir.exists()) {
                    File[] existingSaves = savesDir.listFiles(File::isDirectory);
                    if(existingSaves != null) {
                        for(File save : existingSaves) {
                            Matcher m = rPattern.matcher(save.getName());
                            if(m.matches()) {
                                int r = Integer.parseInt(m.group(1));
                                if(r >= nextR) nextR = r + 1;
                            }
                        }
                    }
                }
                String restoreName = String.format("[R%d]_", nextR) + baseName + "_" + typeSuffix;
                File targetDir = new File(savesDir, restoreName);
                // createDirectories also succeeds when the folder already exists.
                Files.createDirectories(targetDir.toPath());
                this.field_22787.execute(() -> setStatus(class_2561.method_43469("text.bkups.msg.restoring_file", restoreName).getString(), 0x55FFFF));
                // The progress lambda writes restoreProgress directly from the worker thread, and
                // the next frame picks it up.
                ZipUtils.unzipWithProgress(selected.file.toPath(), targetDir.toPath(), percent -> this.restoreProgress = percent);
                ZipUtils.fixWorldFolderStructure(targetDir.toPath());
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    setStatus(class_2561.method_43471("text.bkups.msg.restore_done").getString() + " " + class_2561.method_43469("text.bkups.msg.new_world", restoreName).getString(), 0x55FF55);
                    updateButtonsActive();
                });
            } catch (Throwable t) {
                t.printStackTrace();
                this.field_22787.execute(() -> {
                    this.isRestoring = false;
                    setStatus(class_2561.method_43469("text.bkups.error.critical", t.getMessage()).getString(), 0xFF5555);
                    updateButtonsActive();
                });
            }
        });
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Fills the background before calling super, so the widgets and the text drawn below sit
        // on top of it.
        guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF303030); // Fondo oscuro
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // Storage y Favoritos
        int statX = 10;
        int statY = 25;
        int color = inTrashMode ? 0xFFFF5555 : 0xFFAAAAAA; // Rojo si papelera
        guiGraphics.method_25303(this.field_22793, storageText, statX, statY, color);

        if (!inTrashMode) {
            String favText = favoritesCount + " ⭐";
            guiGraphics.method_25303(this.field_22793, favText, statX, statY + 12, 0xFFFFAA00);
        }

        // Título principal
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFFFF);

        if (isRestoring) {
            int barWidth = 200;
            int barHeight = 10;
            int barX = this.field_22789 / 2 - barWidth / 2;
            int barY = this.field_22790 - 55;
            guiGraphics.method_25294(barX, barY, barX + barWidth, barY + barHeight, 0xFF000000);
            // Example: at 45.5 percent, 200 × 0.455 = 91.0, so 91 px of the bar are filled.
            int fillW = (int)(barWidth * (restoreProgress / 100.0));
            guiGraphics.method_25294(barX, barY, barX + fillW, barY + barHeight, 0xFF55FF55);
            String progText = String.format("Restaurando: %.0f%%", restoreProgress);
            guiGraphics.method_25300(this.field_22793, progText, this.field_22789 / 2, barY - 10, 0xFFFFFFFF);
        } else if (statusMessage != null && System.currentTimeMillis() - statusMessageTime < 5000) {
            guiGraphics.method_27534(this.field_22793, statusMessage, this.field_22789 / 2, this.field_22790 - 45, statusColor);
        }
    }

    public void method_25419() {
        // A class_526 parent is replaced by a fresh class_526 built around a new class_442; any
        // other parent is reopened as it was stored.
        if (this.parent instanceof class_526) this.field_22787.method_1507(new class_526(new class_442(true)));
        else this.field_22787.method_1507(this.parent);
    }

    @Environment(EnvType.CLIENT)
    class HoverArea extends class_339 {
        public HoverArea(int x, int y, int w, int h) { super(x, y, w, h, class_2561.method_43473()); }
        @Override public void method_48579(class_332 g, int mx, int my, float pt) {}
        @Override protected void method_47399(class_6382 output) {}
    }

    @Environment(EnvType.CLIENT)
    class BackupList extends class_4280<BackupEntry> {
        public BackupList(class_310 minecraft, int width, int height, int top, int itemHeight) { super(minecraft, width, height, top, itemHeight); }
        public void clearAll() { this.method_25339(); }
        public void addBackup(BackupEntry entry) { super.method_25321(entry); }
        @Override public int method_25322() { return this.field_22758 - 40; }
        protected int getScrollbarPosition() { return this.field_22758 - 10; }
        public int getRowTopPub(int index) { return this.method_25337(index); }
        public int getRowLeftPub() { return this.method_25342(); }
        /**
         * Overridden so every selection change, including updateList clearing it to null,
         * refreshes the action buttons.
         */
        @Override public void method_25313(BackupEntry entry) {
            super.method_25313(entry);
            BackupsScreen.this.updateButtonsActive();
        }
        @Override public @Nullable class_364 method_25399() { return super.method_25336(); }
    }

    @Environment(EnvType.CLIENT)
    class BackupEntry extends class_4280.class_4281<BackupEntry> {
        final File file;
        final String name, dateStr, sizeStr;
        final FilterType type;
        final boolean isFavorite;
        final long dateMillis;
        private long lastClickTime = 0;

        public BackupEntry(File file, FilterType type) {
            this.file = file;
            this.type = type;
            this.dateMillis = file.lastModified();
            String rawName = file.getName();
            // Taken from the raw name before cleaning, since the "[Fav]" prefix is the only
            // favorite marker.
            this.isFavorite = rawName.startsWith("[Fav]");
            String cleanName = BkupsMod.getCleanName(rawName);
            if (cleanName.length() > 35) cleanName = cleanName.substring(0, 35) + "...";
            this.name = cleanName;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
            this.dateStr = sdf.format(new Date(this.dateMillis));
            long bytes = file.length();
            // Example: 1,572,864 bytes shows as "1.5 MB", while 500,000 bytes shows as "488 KB"
            // because integer division drops the remainder.
            if (bytes >= 1024 * 1024 * 1024) this.sizeStr = String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
            else if (bytes >= 1024 * 1024) this.sizeStr = String.format("%.1f MB", bytes / (1024.0 * 1024.0));
            else this.sizeStr = (bytes / 1024) + " KB";
        }

        @Override public void method_25343(class_332 guiGraphics, int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            // The row position comes from the entry's index in the list, a linear search on each
            // draw.
            int index = BackupsScreen.this.backupList.method_25396().indexOf(this);
            int top = BackupsScreen.this.backupList.getRowTopPub(index);
            int left = BackupsScreen.this.backupList.getRowLeftPub();
            int width = BackupsScreen.this.backupList.method_25322();
            int height = 40;
            // The selected row gets a translucent fill and a 1 px white border on all four sides;
            // a hovered row gets only a fainter fill.
            if (BackupsScreen.this.backupList.method_25334() == this) {
                guiGraphics.method_25294(left, top, left + width, top + height, 0x33FFFFFF);
                int border = 0xFFFFFFFF;
                guiGraphics.method_25294(left, top, left+width, top+1, border);
                guiGraphics.method_25294(left, top+height-1, left+width, top+height, border);
                guiGraphics.method_25294(left, top, left+1, top+height, border);
                guiGraphics.method_25294(left+width-1, top, left+width, top+height, border);
            } else if (isMouseOver) {
                guiGraphics.method_25294(left, top, left + width, top + height, 0x11FFFFFF);
            }
            int textX = left + 25;
            int line1Y = top + 6;
            int line2Y = top + 22;
            if (isFavorite) guiGraphics.method_25303(BackupsScreen.this.field_22793, "★", left + 5, top + 12, 0xFFFFAA00);
            guiGraphics.method_25303(BackupsScreen.this.field_22793, name, textX, line1Y, 0xFFFFFFFF);

            String typeName = type.name();
            class_124 typeColor = switch(type) {
                case MANUAL -> class_124.field_1060;
                case AUTO -> class_124.field_1075;
                case EXIT -> class_124.field_1061;
                case LEGACY -> class_124.field_1080;
                case TRASH -> class_124.field_1061;
                default -> class_124.field_1080;
            };
            class_2561 infoLine = class_2561.method_43470("[").method_27692(class_124.field_1063)
                    .method_10852(class_2561.method_43470(typeName).method_27692(typeColor))
                    .method_10852(class_2561.method_43470("]  ").method_27692(class_124.field_1063))
                    .method_10852(class_2561.method_43470(dateStr).method_27692(class_124.field_1080))
                    .method_10852(class_2561.method_43470("  -  ").method_27692(class_124.field_1063))
                    .method_10852(class_2561.method_43470(sizeStr).method_27692(class_124.field_1080));
            guiGraphics.method_27535(BackupsScreen.this.field_22793, infoLine, textX, line2Y, 0xFFAAAAAA);
        }

        /**
         * Only button 0 counts. A double click is detected by this entry's own timer: a second
         * left click on the same entry within 250 ms recovers it in trash mode or restores it
         * otherwise. Returns true to consume the click.
         */
        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            if (click.method_74245() == 0) {
                BackupsScreen.this.backupList.method_25313(this);
                BackupsScreen.this.updateButtonsActive();
                long now = System.currentTimeMillis();
                // Doble clic: recuperar o restaurar
                if (now - lastClickTime < 250) {
                    if (BackupsScreen.this.inTrashMode) BackupsScreen.this.actionRecover();
                    else BackupsScreen.this.actionRestore();
                }
                lastClickTime = now;
                return true;
            }
            return false;
        }
        /**
         * Narration reads the possibly truncated display name.
         */
        @Override public class_2561 method_37006() { return class_2561.method_43470(name); }
    }
}
