package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.fabricmc.loader.impl.launch.knot.KnotClient;

/** A stand-in game started as the README's start does, fed console lines, its output captured. */
final class Game {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static {
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
    }

    final Path dir;
    private final Consumer<String> console;
    private int mark;

    Game(Path dir, boolean dedicatedServer) throws Exception {
        this.dir = dir;
        mark = OUT.size();
        console = KnotClient.launch(dir, dedicatedServer);
    }

    /** Types the lines, then lets the game tick once. */
    Game run(String... lines) {
        for (String line : lines) console.accept(line);
        console.accept("tick 1");
        return this;
    }

    /** All that was printed since the game started (or since the last clear). */
    String output() {
        byte[] bytes = OUT.toByteArray();
        return new String(bytes, mark, bytes.length - mark, StandardCharsets.UTF_8);
    }

    Game clear() {
        mark = OUT.size();
        return this;
    }

    /** Ticks until the output holds text; fails after ten seconds. */
    String await(String text) {
        until(() -> output().contains(text), text);
        return output();
    }

    /** Ticks until the condition holds; fails after ten seconds. */
    void until(BooleanSupplier condition, String what) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("Waited in vain for " + what + " in:\n" + output());
            run();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The file names in a folder under the game directory, sorted. */
    List<String> files(String folder) {
        String[] names = dir.resolve(folder).toFile().list();
        return names == null ? List.of() : Stream.of(names).sorted().toList();
    }

    /** Writes a file (a stand-in backup) with the given age in hours. */
    Path file(String path, int hoursOld) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, path);
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - hoursOld * 3_600_000L));
        return file;
    }

    String screen() {
        clear();
        run("screen");
        return output();
    }
}
