/*
 * Checks the rules the backup commands rely on, mostly through console commands on a launched
 * game, reading chat output and the files left under the temp folder. It covers how a backup name
 * shrinks to its world name, how restore numbers are picked, refusal of paths that leave their
 * folder, pruning by size, the trash modes, recovery from trash, who may run the commands, and the
 * answers to wrong input.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: names, numbering, paths, pruning, trash, recovery, permissions, mistakes. */
class RulesTest {
    @TempDir Path dir;

    @AfterEach void settle() { ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS); }

    @Test void cleanNameDropsFavouriteRestoreNumberTypeAndTime() {
        // The favourite prefix, the restore tag, the type word in any case, a leading bk_ and the
        // trailing timestamp or number all go. A name with nothing left, like ".", falls back to
        // World.
        assertEquals("Base", BkupsMod.getCleanName("[Fav][R2]_Base_Manual_2026-01-02_03-04-05"));
        assertEquals("Base", BkupsMod.getCleanName("[R1]_Base_auto"));
        assertEquals("Base", BkupsMod.getCleanName("bk_Base_Exit_2"));
        assertEquals("My_World", BkupsMod.getCleanName("My_World"));
        assertEquals("World", BkupsMod.getCleanName("."));
    }

    @Test void restoreNumberFollowsTheHighestAndLeavesGaps() throws Exception {
        // R1 and R3 exist but R2 does not. The new world must take R4, one past the highest, and
        // the gap stays.
        Files.createDirectories(dir.resolve("saves/[R1]_Base_Manual"));
        Files.createDirectories(dir.resolve("saves/[R3]_Base_Manual"));
        Game game = new Game(dir, false);
        // The zip is written straight into Manual with zipFolder, so only its name, Base_Manual,
        // decides the restored world's name.
        ZipUtils.zipFolder(dir.resolve("saves/World"), dir.resolve("bkups/Manual/Base_Manual_2026-01-01_00-00-00.zip"), 1, null);
        game.run("/bkup restore Base_Manual_2026-01-01_00-00-00.zip").await("New world: [R4]_Base_Manual");
    }

    @Test void pathsOutsideTheirFolderAreRefused() throws Exception {
        Game game = new Game(dir, false);
        game.file("bkups/trash/x_Manual_1.zip", 0);
        game.file("bkups/Manual/y_Manual_1.zip", 0);
        // Each of the five commands climbs out of the folder it names with "..". Each must answer
        // as if the file did not exist.
        game.run("/bkup restore ../trash/x_Manual_1.zip", "/bkup fav ../trash/x_Manual_1.zip", "/bkup delete ../config/bkups.json",
                "/bkup trash recover ../Manual/y_Manual_1.zip", "/bkup restore Legacy/../config/bkups.json", "tick 2");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
        // how often the message was printed.
        assertEquals(5, game.output().split("Backup file not found.", -1).length - 1, game.output());
        // The attempted delete must not have touched the config.
        assertTrue(Files.exists(dir.resolve("config/bkups.json")));
    }

    private void sparse(Game game, String path, int hoursOld) throws Exception {
        Path file = game.file(path, hoursOld);
        // setLength grows the file to 700 MiB (700 << 20 bytes) without writing its content, so
        // size limits can be tested cheaply.
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw")) { raf.setLength(700L << 20); }
        // Growing the file resets its modified time, so the age is set again.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - hoursOld * 3_600_000L));
    }

    @Test void storageBySizeDeletesTheOldestNonFavouritesUntilUnderTheLimit() throws Exception {
        Game game = new Game(dir, false);
        sparse(game, "bkups/Manual/a_Manual_1.zip", 4);
        sparse(game, "bkups/Manual/[Fav]b_Manual_2.zip", 3);
        sparse(game, "bkups/Auto/c_Auto_3.zip", 2);
        // The three files hold 2100 MiB against a 1 GB limit.
        game.run("/bkup storage 1 gb").await("Storage limit set to 1 GB.");
        game.until(() -> game.files("bkups/Manual").size() == 1, "the oldest deleted");
        // Only a goes. Counting the non-favourites, a and c hold 1400 MiB and c alone holds 700
        // MiB, under 1 GB, so the favourite b and c stay.
        assertEquals(List.of("[Fav]b_Manual_2.zip"), game.files("bkups/Manual"));
        assertEquals(List.of("c_Auto_3.zip"), game.files("bkups/Auto"));
        // Trash is off, so nothing may land in it.
        assertEquals(List.of(), game.files("bkups/trash"));
    }

    @Test void trashRulesByAgePeriodicallyThenAccumulatedThenBatch() throws Exception {
        Game game = new Game(dir, false);
        game.file("bkups/trash/new.zip", 1);
        game.file("bkups/trash/t2.zip", 2);
        // new and t2 are 1 and 2 hours old, so the 24-hour rule removes nothing yet.
        game.run("/bkup trash on 24 hours").await("older than 24 hours");
        // Lets the check started by the command finish before old.zip exists, so only a later
        // periodic check can find it.
        settle();
        game.file("bkups/trash/old.zip", 30);
        game.run("tick 5000");
        // About 5000 ticks are not enough for that check.
        assertEquals(List.of("new.zip", "old.zip", "t2.zip"), game.files("bkups/trash"));
        game.run("tick 1000");
        // By about 6000 ticks, which is five minutes at 20 ticks a second, the 30-hour-old file is
        // gone.
        game.until(() -> game.files("bkups/trash").size() == 2, "the periodic check");
        game.file("bkups/trash/t3.zip", 3);
        game.run("/bkup trash on 2 backups accumulated");
        // Accumulated mode with 2 trims the trash back to two files by deleting the oldest, t3 at
        // 3 hours.
        game.until(() -> game.files("bkups/trash").equals(List.of("new.zip", "t2.zip")), "the oldest deleted");
        game.run("/bkup trash on 2 backups");
        game.run("tick 2");
        // Batch mode leaves two files alone.
        assertEquals(2, game.files("bkups/trash").size());
        game.file("bkups/trash/t4.zip", 4);
        game.run("/bkup trash on 2 backups");
        // With t4 added and the command run again, the count passes 2, and the whole trash goes at
        // once instead of only the oldest.
        game.until(() -> game.files("bkups/trash").isEmpty(), "the whole trash emptied");
    }

    @Test void recoverGuessesTheFolderFromTheNameAndNeverOverwrites() throws Exception {
        Game game = new Game(dir, false);
        game.file("bkups/trash/a_Exit_1.zip", 0);
        game.file("bkups/trash/Old.zip", 0);
        game.file("bkups/trash/b_Manual_1.zip", 0);
        game.file("bkups/Manual/b_Manual_1.zip", 0);
        // The type word picks the folder: a_Exit_1 goes to Exit, and Old.zip, which has none and
        // is given with a trash/ prefix, goes to Manual. b_Manual_1 must stay in trash because
        // Manual already holds that name.
        game.run("/bkup trash recover a_Exit_1.zip", "/bkup trash recover trash/Old.zip", "/bkup trash recover b_Manual_1.zip")
                .await("A backup with that name is already there.");
        assertEquals(List.of("a_Exit_1.zip"), game.files("bkups/Exit"));
        assertEquals(List.of("Old.zip", "b_Manual_1.zip"), game.files("bkups/Manual"));
        assertEquals(List.of("b_Manual_1.zip"), game.files("bkups/trash"));
    }

    @Test void permissionsComeFromAdminsOpsIgnoringCaseAndTheConsole() throws Exception {
        // ops.json lists alex in lower case. With the flag true, Player has no rights, so /bk is
        // unknown to it.
        Files.writeString(dir.resolve("ops.json"), "[{\"name\": \"alex\"}]");
        Game game = new Game(dir, true);
        game.run("/bk").await("[chat Player] Unknown or incomplete command");
        // The console adds bob, yet Bob's /bk is expected to stay unknown, while Alex must back up
        // as the op listed as alex.
        game.run("console bkup admin bob", "join Alex", "join Bob", "as Alex /bk", "as Bob /bk").await("[chat Bob] Unknown or incomplete command");
        game.await("[chat Alex] [Bkups] Backup saved");
        // The console itself may run bkup commands.
        game.run("console bkup status").await("[Console] Trash: OFF");
    }

    @Test void harmlessMistakesAreAnsweredAndChangeNothing() throws Exception {
        Game game = new Game(dir, false);
        game.file("bkups/Manual/[Fav]x_Manual_1.zip", 0);
        // Each command is wrong in one way. Each must print its answer and leave the files and the
        // config as they were.
        game.run("/bkup restore nope.zip", "/bkup storage 3 foo", "/bkup path " + dir.resolve("missing"), "/bkup delete Manual/[Fav]x_Manual_1.zip",
                "/bkup fav [Fav]x_Manual_1.zip", "/bkup unfav nope.zip", "/bkup admin player", "/bkup unadmin Nobody", "/bkup status", "tick 2");
        game.await("Trash: OFF");
        for (String answer : List.of("Backup file not found.", "Invalid type. Use gb or backups.", "That folder does not exist.",
                "Favorites cannot be deleted. Unfav it first.", "[Fav]x_Manual_1.zip is already a favorite.", "The world owner's access cannot be changed.",
                "Nobody is not in the backup admin list.", "Storage: 1 / 10 backups")) {
            assertTrue(game.output().contains(answer), answer + " in " + game.output());
        }
        assertEquals(List.of("[Fav]x_Manual_1.zip"), game.files("bkups/Manual"));
        // The path to a missing folder is refused, so backupPath keeps its default.
        assertTrue(Files.readString(dir.resolve("config/bkups.json")).contains("\"backupPath\": \"bkups\""));
    }
}
