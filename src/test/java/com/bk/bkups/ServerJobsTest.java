/*
 * Runs the backup commands end to end on a launched game, typed as Player, another player or the
 * console. It checks chat, action bar and sound lines in the output, plus the files written. Each
 * test gets a world with level.dat and one region file of 20000 text lines, big enough for
 * progress to show and for compression levels to differ. backup() waits for both the chat line and
 * the file before it returns the timestamped name.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a server-side job (shared/JOBS.md 1–16), typed as a player or the console would. */
class ServerJobsTest {
    @TempDir Path dir;
    Game game;

    @BeforeEach void start() throws Exception {
        // createDirectories returns the region folder, so its parent is the world folder.
        Path world = Files.createDirectories(dir.resolve("saves/World/region")).getParent();
        Files.writeString(world.resolve("level.dat"), "LevelName: World\n");
        StringBuilder region = new StringBuilder();
        // The two moduli make lines that repeat unevenly, so the text compresses without shrinking
        // to almost nothing.
        for (int i = 0; i < 20000; i++) region.append("chunk ").append(i % 977).append(" block ").append(i * 31 % 4099).append('\n');
        Files.writeString(world.resolve("region/r.0.0.mca"), region);
        game = new Game(dir, false);
    }

    /** The mod's background work ends before the folder goes. */
    @AfterEach void settle() { ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS); }

    /** Makes a backup with /bk <name> and returns its file name. */
    String backup(String folder, String name) {
        game.run("/bk " + name).await("Backup saved: Manual/" + name + "_");
        // The chat line can come before the file shows up in the folder, so the helper also waits
        // for a file starting with name_.
        game.until(() -> game.files(folder).stream().anyMatch(f -> f.startsWith(name + "_")), "the backup " + name);
        // The full name is only known from the folder because it ends in a timestamp.
        return game.files(folder).stream().filter(f -> f.startsWith(name + "_")).findFirst().get();
    }

    @Test void manualBackupZipsTheWorldWithProgressAndAdminPath() throws Exception {
        String out = game.run("/bk First").await("Backup saved");
        // Progress must reach 100% on the action bar.
        assertTrue(out.contains("[action bar Player] Backing up... 100%"), out);
        // The saved line names the file as Name_Manual_ plus a year-month-day_hour-minute-second
        // stamp, with a hover giving the path under bkups/Manual and a click action.
        assertTrue(out.matches("(?s).*\\[chat Player] \\[Bkups] Backup saved: Manual/First_Manual_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip \\{hover: Saved at .*/bkups/Manual/First_Manual_.*\\{click: .*"), out);
        try (ZipFile zip = new ZipFile(dir.resolve("bkups/Manual").resolve(game.files("bkups/Manual").get(0)).toFile())) {
            // Entries are relative to the world and hold only its files. A folder with files gets
            // no entry of its own.
            assertEquals(List.of("level.dat", "region/r.0.0.mca"), zip.stream().map(e -> e.getName()).sorted().toList());
        }
    }

    @Test void timedBackupsComeEachIntervalOfTicks() throws Exception {
        // "auto on 1" means one minute, 1200 ticks. After about 1101 ticks nothing may exist yet.
        game.run("/bkup auto on 1", "tick 1100");
        assertEquals(List.of(), game.files("bkups/Auto"));
        // About 100 more ticks pass the minute, and one Auto backup must appear.
        game.run("tick 100");
        game.until(() -> game.files("bkups/Auto").size() == 1, "an Auto backup");
        // After auto off, two more minutes of ticks must add no backup.
        game.run("/bkup auto off", "tick 2400");
        assertEquals(1, game.files("bkups/Auto").size());
    }

    @Test void exitBackupOnlyAfterTheMinimumSession() throws Exception {
        game.run("/bkup exit on 1").await("Exit backups enabled for sessions of at least 1 minutes.");
        // The session lasted far less than the 1-minute minimum, so stopping makes no exit backup.
        game.run("stop");
        assertEquals(List.of(), game.files("bkups/Exit"));
        // The stopped game is replaced by a new one on the same folder.
        game = new Game(dir, false);
        // Exit mode is turned on without a minimum here.
        game.run("/bkup exit on").await("Exit backups enabled: a backup");
        game.run("stop");
        // Stopping now leaves an exit backup named after the world.
        assertTrue(game.files("bkups/Exit").get(0).matches("World_Exit_.*\\.zip"));
    }

    @Test void restoreMakesNumberedWorldsBesideTheCurrentOne() throws Exception {
        String name = backup("bkups/Manual", "World");
        // A quoted name is accepted, and the restore gets R1.
        game.run("/bkup restore \"" + name + "\"").await("New world: [R1]_World_Manual");
        // The unquoted name works as well, and restoring the same backup again takes R2.
        game.run("/bkup restore " + name).await("New world: [R2]_World_Manual");
        // The restored region file must match the live world's text exactly.
        assertEquals(Files.readString(dir.resolve("saves/World/region/r.0.0.mca")), Files.readString(dir.resolve("saves/[R2]_World_Manual/region/r.0.0.mca")));
        assertTrue(Files.exists(dir.resolve("saves/[R1]_World_Manual/level.dat")));

        // A game-made backup holds the world in one top folder.
        Path legacy = Files.createDirectories(dir.resolve("legacy/World"));
        Files.writeString(legacy.resolve("level.dat"), "old");
        // Zipping the parent puts World/level.dat in the zip, and the file lands in backups, which
        // commands address as Legacy.
        ZipUtils.zipFolder(legacy.getParent(), dir.resolve("backups/2026_World.zip"), 1, null);
        game.run("/bkup restore Legacy/2026_World.zip").await("New world: [R1]_2026_World_Legacy");
        // level.dat must have been lifted to the top of the new world, which is named from the
        // zip's name plus Legacy.
        assertEquals("old", Files.readString(dir.resolve("saves/[R1]_2026_World_Legacy/level.dat")));
    }

    @Test void favouritesGetThePrefixAndLoseIt() throws Exception {
        String name = backup("bkups/Manual", "b2");
        // fav renames the file with the [Fav] prefix.
        game.run("/bkup fav \"" + name + "\"").await("Marked as favorite: [Fav]" + name);
        game.run("/bkup unfav [Fav]" + name).await("Favorite removed: " + name);
        // unfav restores the original name, and no copy is left behind.
        assertEquals(List.of(name), game.files("bkups/Manual"));
    }

    @Test void deleteGoesToTrashWhenOnAndForGoodFromTrash() throws Exception {
        String first = backup("bkups/Manual", "b3");
        // Trash is still off, so this delete removes the file for good.
        game.run("/bkup delete Manual/" + first).await("Deleted: " + first);
        String second = backup("bkups/Manual", "b4");
        // With trash on, the quoted delete moves the file to trash instead.
        game.run("/bkup trash on", "/bkup delete \"Manual/" + second + "\"").await("Moved to trash: " + second);
        assertEquals(List.of(second), game.files("bkups/trash"));
        // Deleting through the trash/ path removes the file for good.
        game.run("/bkup delete trash/" + second).await("Deleted: " + second);
        assertEquals(List.of(), game.files("bkups/trash"));
        assertEquals(List.of(), game.files("bkups/Manual"));
    }

    @Test void trashRecoversAndClears() throws Exception {
        game.file("bkups/trash/World_Auto_2026-01-01_00-00-00.zip", 0);
        game.file("bkups/trash/World_Manual_2026-01-01_00-00-00.zip", 0);
        // The Auto type word in the name sends the file back to Auto.
        game.run("/bkup trash recover \"trash/World_Auto_2026-01-01_00-00-00.zip\"").await("Recovered World_Auto_2026-01-01_00-00-00.zip to Auto.");
        // clear reports only the one file still in trash.
        game.run("/bkup trash clear").await("Trash emptied: 1 files deleted.");
        assertEquals(List.of("World_Auto_2026-01-01_00-00-00.zip"), game.files("bkups/Auto"));
        assertEquals(List.of(), game.files("bkups/trash"));
    }

    @Test void storageLimitMovesTheOldestNonFavouritesToTrash() throws Exception {
        game.file("bkups/Manual/a_Manual_1.zip", 5);
        game.file("bkups/Manual/[Fav]b_Manual_2.zip", 4);
        game.file("bkups/Auto/c_Auto_3.zip", 3);
        game.file("bkups/Exit/d_Exit_4.zip", 2);
        // Four backups face a limit of 2.
        game.run("/bkup trash on", "/bkup storage 2 backups").await("Storage limit set to 2 backups.");
        game.until(() -> game.files("bkups/trash").size() == 1, "the oldest in the trash");
        // Only a, the oldest non-favourite at 5 hours, moves to trash, leaving c and d plus the
        // favourite b.
        assertEquals(List.of("a_Manual_1.zip"), game.files("bkups/trash"));
        assertEquals(List.of("[Fav]b_Manual_2.zip"), game.files("bkups/Manual"));
    }

    @Test void backupsFolderCanMoveAndBeReset() throws Exception {
        Path elsewhere = Files.createDirectories(dir.resolve("elsewhere"));
        // An absolute folder becomes the backup folder.
        game.run("/bkup path " + elsewhere).await("Backup folder set to " + elsewhere);
        // The next backup lands under its Manual subfolder.
        backup("elsewhere/Manual", "b5");
        game.run("/bkup path reset").await("Backup folder reset");
        // After reset, backups go to bkups again.
        backup("bkups/Manual", "b6");
    }

    @Test void heavyCompressionMakesSmallerZips() throws Exception {
        // The same world is backed up at level 1 and then at level 9, and heavy must come out
        // strictly smaller.
        long fast = Files.size(dir.resolve("bkups/Manual").resolve(backup("bkups/Manual", "b7")));
        game.run("/bkup compression heavy").await("Compression set to heavy");
        long heavy = Files.size(dir.resolve("bkups/Manual").resolve(backup("bkups/Manual", "b8")));
        assertTrue(heavy < fast, heavy + " < " + fast);
    }

    @Test void notificationsHideMuteSoundAndRemind() throws Exception {
        // "noti on 1" asks for a reminder after 1 hour, and 72000 ticks is one hour at 20 ticks a
        // second.
        game.run("/bkup config noti on 1", "tick 72000").await("You have been playing for 1 hours without a backup. [Back up now] {hover: /bk} {click: class_10609[command=/bk]}");
        // Manual messages are hidden and muted, and the progress display is hidden.
        game.run("/bkup config manual hide mute", "/bkup config progress hide").await("Settings for progress: hide, -");
        game.clear().run("/bk");
        game.until(() -> game.files("bkups/Manual").size() == 1, "a hidden backup");
        // A few more ticks pass after the file appears, so late messages would still be caught.
        game.run("tick 5");
        assertFalse(game.output().contains("Backup saved") || game.output().contains("Backing up"), game.output());
        // Showing everything again with sound adds a sound line to the next backup.
        game.run("/bkup config all show sound");
        game.clear().run("/bk").await("[sound Player] field_14725");
    }

    @Test void statusShowsEverySetting() throws Exception {
        // Trash set to backups without "accumulated" is reported as batch.
        game.run("/bkup trash on 5 backups", "/bkup status").await("Trash: ON (5 backups batch)");
        // The other lines show the defaults: auto every 60 minutes, exit minimum 0, and a storage
        // limit of 10.
        assertTrue(game.output().contains("[chat Player] Auto: OFF (every 60 min)\n[chat Player] Exit: OFF (min. session 0 min)\n[chat Player] Storage: 0 / 10 backups"), game.output());
    }

    @Test void helpListsCommandsAndDetails() throws Exception {
        game.run("/bkup help", "/bkup help trash").await("/bkup TRASH:");
        game.run("tick 2");
        String out = game.output();
        // Each command gets a one-line summary, followed by a pointer to help <command>.
        assertTrue(out.contains("[chat Player]  /bkup status - shows the current settings\n") && out.contains("Type /bkup help <command> for details."), out);
        assertTrue(out.contains("/bkup TRASH:\n[chat Player] /bkup trash on <N> hours deletes"), out);
        // No raw translation key starting with text.bkups. may leak into the output.
        assertFalse(out.contains("text.bkups."), out);
    }

    @Test void adminsAreAddedAndRemovedAndTold() throws Exception {
        // Alex joins without rights, so /bk is unknown to Alex.
        game.run("join Alex", "as Alex /bk").await("[chat Alex] Unknown or incomplete command");
        // admin tells Alex in Alex's own chat.
        game.run("/bkup admin Alex").await("[chat Alex] [Bkups] You can now use the backup commands.");
        game.clear().run("as Alex /bk").await("[chat Alex] [Bkups] Backup saved");
        // unadmin tells Alex and takes the rights away again.
        game.run("/bkup unadmin Alex").await("[chat Alex] [Bkups] You can no longer use the backup commands.");
        game.clear().run("as Alex /bk").await("[chat Alex] Unknown or incomplete command");
    }

    @Test void tabCompletesFileNamesAndWords() throws Exception {
        String name = backup("bkups/Manual", "b9");
        game.run("complete /bkup restore ", "complete /bkup delete ", "complete /bkup help tr", "complete /bkup storage 3 ")
                .await("completions: backups | gb");
        // The completions arrive in command order: restore offers quoted bare names, delete offers
        // names with their folder, "help tr" offers trash, and the storage type offers backups or
        // gb.
        assertTrue(game.output().contains("completions: \"" + name + "\"\ncompletions: \"Manual/" + name + "\"\ncompletions: trash\n"), game.output());
    }

    @Test void settingsSurviveARestart() throws Exception {
        game.run("/bkup storage 3 backups", "/bkup admin Alex").await("Alex is now a backup admin.");
        game.run("stop");
        // The new game on the same folder must read back the storage limit and Alex's admin rights
        // from the config.
        game = new Game(dir, false);
        game.run("/bkup status").await("Storage: 0 / 3 backups");
        game.run("join Alex", "as Alex /bk").await("[chat Alex] [Bkups] Backup saved");
    }
}
