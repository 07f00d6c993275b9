/*
 * Drives a launched game with console lines: key presses, clicks at screen coordinates, typed text
 * and screen dumps. It then matches the printed widgets and the files on disk for the quick backup
 * key, the pause menu buttons and the backups screen. Each test starts a fresh Game in its own
 * temp folder. screen() clears the captured output first, so a check sees only the current dump.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a client-side job (shared/JOBS.md 17–19): keys, pause-menu buttons, the backups screen. */
class ClientJobsTest {
    @TempDir Path dir;

    /**
     * Waits up to ten seconds for the common fork-join pool to go quiet, so that nothing still
     * running there writes into the temp folder while JUnit removes it.
     */
    @AfterEach void settle() { ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS); }

    @Test void quickBackupKeyRunsBkOnlyWithPermission() throws Exception {
        // With the flag false, Player may back up. "tick 2" gives the save more ticks, and the
        // chat line is matched only up to the timestamp in the file name.
        new Game(dir, false).run("key key.bkups.quick_backup", "tick 2").await("[chat Player] [Bkups] Backup saved: Manual/World_Manual_");
        // With the flag true, the same key must answer with the permission message instead of
        // backing up.
        new Game(dir, true).run("key key.bkups.quick_backup").await("[chat Player] You don't have permission to make backups.");
    }

    @Test void pauseButtonsCycleLayoutsBackUpAndOpenTheBackupsScreen() throws Exception {
        Game game = new Game(dir, false).run("esc");
        // Layout 0 puts both buttons in one column at x 306, with y 68 and y 92.
        assertTrue(game.screen().contains("button \"💾\" at 306,68 size 20x20 tooltip \"Backups\"\nbutton \"⚡\" at 306,92 size 20x20 tooltip \"Quick backup (/bk)\""), game.output());
        // The point 10,220 cycles the layout. After one step the quick backup button jumps to
        // 74,68 while the backups button stays.
        game.run("click 10 220");
        assertTrue(game.screen().contains("button \"💾\" at 306,68 size 20x20 tooltip \"Backups\"\nbutton \"⚡\" at 74,68 "), game.output());
        game.run("click 10 220");
        assertTrue(game.screen().contains("button \"💾\" at 74,68 size 20x20 tooltip \"Backups\"\nbutton \"⚡\" at 74,92 "), game.output());
        // After the second step both buttons sit at x 74, and index 2 is already in the config
        // file, so each cycle is saved.
        assertTrue(Files.readString(dir.resolve("config/bkups.json")).contains("\"pauseButtonLayout\": 2"));
        // In layout 2 the quick backup button spans 74 to 94 across and 92 to 112 down, so 80,100
        // lands on it.
        game.run("click 80 100").await("Backup saved: Manual/World_Manual_");
        // 80,70 falls inside the backups button at 74,68.
        game.run("click 80 70");
        assertTrue(game.screen().contains("== screen: Backups =="), game.output());
    }

    @Test void withoutPermissionPauseButtonsAreInactive() throws Exception {
        // 310,70 is on the backups button in layout 0. Without rights the click must leave the
        // game menu open.
        Game game = new Game(dir, true).run("esc", "click 310 70");
        String screen = game.screen();
        assertTrue(screen.contains("== screen: Game Menu =="), screen);
        assertTrue(screen.contains("button \"💾\" at 306,68 size 20x20 inactive tooltip \"You need backup admin permission\"\nbutton \"⚡\" at 306,92 size 20x20 inactive tooltip \"You need backup admin permission\""), screen);
    }

    @Test void backupsScreenListsNewestFirstSearchesFiltersAndOpensFolders() throws Exception {
        Game game = new Game(dir, false);
        // Ages of 3, 2 and 1 hours fix the expected order, newest first: the favourite manual
        // file, then the auto file, then the one in the legacy backups folder.
        game.file("backups/Old.zip", 3);
        game.file("bkups/Auto/World_Auto_2026-01-01_00-00-00.zip", 2);
        game.file("bkups/Manual/[Fav]Base_Manual_2026-01-02_00-00-00.zip", 1);
        game.run("esc", "click 310 70");
        String screen = game.screen();
        // Rows are 40 pixels apart from y 60, each with its kind tag, and the favourite is shown
        // without its prefix. The header counts 3 of the default limit of 10, plus 1 favourite.
        assertTrue(screen.matches("(?s).*\"Base_Manual_2026-01-02_00-00-00.zip\" at 47,60.*\\[MANUAL].*World_Auto_2026-01-01_00-00-00.zip\" at 47,100.*\\[AUTO].*\"Old.zip\" at 47,140.*\\[LEGACY].*"
                + "text \"3 / 10 BK\" at 10,25\ntext \"1 ⭐\" at 10,37.*"), screen);
        // 100,30 focuses the search box. Typing auto must leave exactly one World_Auto row and no
        // manual row.
        game.run("click 100 30", "type auto");
        assertEquals(1, game.screen().split("World_Auto").length - 1, game.output());
        assertFalse(game.output().contains("Base_Manual"), game.output());
        // The screen is reopened to drop the search, and 240,30 steps the filter once, to MANUAL.
        game.run("esc", "click 310 70", "click 240 30");
        screen = game.screen();
        assertTrue(screen.contains("button \"Filter: MANUAL\"") && screen.contains("Base_Manual") && !screen.contains("World_Auto"), screen);
        // Clearing first limits the check to what these two header clicks and the dump print: the
        // trash folder as a file URI, and the ↩ and Recover buttons.
        screen = game.clear().run("click 325 30", "click 350 30", "screen").output();
        assertTrue(screen.contains("📁 " + dir.resolve("bkups/trash").toFile().toURI()) && screen.contains("button \"↩\"") && screen.contains("button \"Recover\""), screen);
    }

    @Test void backupsScreenRestoresByButtonAndByDoubleClick() throws Exception {
        Game game = new Game(dir, false);
        game.run("/bk").await("Backup saved");
        game.run("esc", "click 310 70");
        // Restore stays inactive until a row is picked. The later match ends in a newline, which
        // shows that no inactive flag follows.
        assertTrue(game.screen().contains("button \"Restore\" at 70,212 size 80x20 inactive"), game.output());
        game.run("click 100 60");
        assertTrue(game.screen().contains("button \"Restore\" at 70,212 size 80x20\n"), game.output());
        game.run("click 100 220");
        // The first restore of this backup gets R1, so the double click on the same row must
        // produce R2.
        game.until(() -> game.screen().contains("Restore complete! New world: [R1]_World_Manual"), "the restore");
        assertTrue(Files.exists(dir.resolve("saves/[R1]_World_Manual/level.dat")));
        game.run("dclick 100 60");
        game.until(() -> Files.exists(dir.resolve("saves/[R2]_World_Manual/level.dat")), "the double-click restore");
    }

    @Test void backupsScreenFavouritesDeletesToTrashRecoversAndGoesBack() throws Exception {
        Game game = new Game(dir, false);
        game.file("bkups/Manual/World_Manual_2026-01-02_00-00-00.zip", 1);
        // Trash is on, so the later delete moves the file instead of removing it. With the row
        // selected, 50,220 adds the favourite prefix.
        game.run("/bkup trash on", "esc", "click 310 70", "click 100 60", "click 50 220");
        assertEquals(List.of("[Fav]World_Manual_2026-01-02_00-00-00.zip"), game.files("bkups/Manual"));
        // The same button takes the favourite off first, since favourites cannot be deleted. Then
        // 190,220 asks to delete, and the prompt cuts the long name with an ellipsis.
        game.run("click 50 220", "click 190 220");
        assertTrue(game.screen().contains("World_Manual_2026-01-02_00-00-00.zi... will be moved to the trash."), game.output());
        // 100,140 confirms the prompt.
        game.run("click 100 140");
        assertEquals(List.of("World_Manual_2026-01-02_00-00-00.zip"), game.files("bkups/trash"));
        // 325,30 opens the trash view. Selecting the row and clicking 100,220 must put the file
        // back in Manual.
        game.run("click 325 30", "click 100 60", "click 100 220");
        assertEquals(List.of("World_Manual_2026-01-02_00-00-00.zip"), game.files("bkups/Manual"));
        // 280,220 leaves the backups screen for the game menu.
        game.run("click 280 220");
        assertTrue(game.screen().contains("== screen: Game Menu =="), game.output());
    }
}
