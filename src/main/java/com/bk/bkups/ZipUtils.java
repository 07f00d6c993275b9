package com.bk.bkups;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips world folders into backups and unzips them back. Progress callbacks get whole percents
 * from 0 to 100, each at most once and ending at 100. A null callback means no reports.
 */
public class ZipUtils {

    /**
     * Zips the contents of sourceDir, with entry names relative to it. The world's session.lock
     * is left out, because the running game holds it locked. Progress is measured in bytes read.
     */
    public static void zipFolder(Path sourceDir, Path zipFile, int level, IntConsumer progress) throws IOException {
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(sourceDir)) {
            walk.filter(p -> !p.equals(sourceDir)).sorted().forEach(paths::add);
        }
        paths.remove(sourceDir.resolve("session.lock"));

        long totalBytes = 0;
        for (Path p : paths) if (Files.isRegularFile(p)) totalBytes += Files.size(p);

        if (zipFile.getParent() != null) Files.createDirectories(zipFile.getParent());
        Progress tracker = new Progress(progress, totalBytes);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipFile))) {
            zos.setLevel(level);
            for (Path p : paths) {
                String name = sourceDir.relativize(p).toString().replace('\\', '/');
                if (Files.isDirectory(p)) {
                    // Only empty folders need their own entry; the others come back with their files.
                    try (Stream<Path> children = Files.list(p)) {
                        if (children.findAny().isEmpty()) {
                            zos.putNextEntry(new ZipEntry(name + "/"));
                            zos.closeEntry();
                        }
                    }
                    continue;
                }
                zos.putNextEntry(new ZipEntry(name));
                try (InputStream in = Files.newInputStream(p)) {
                    tracker.copy(in, zos);
                }
                zos.closeEntry();
            }
        }
        tracker.finish();
    }

    public static void unzip(Path zipFile, Path targetDir) throws IOException {
        unzipWithProgress(zipFile, targetDir, null);
    }

    /**
     * Recreates the zip's tree under targetDir, replacing files already there. An entry whose path
     * would land outside targetDir, such as "../x", stops the unzip with an IOException.
     * Progress is measured in uncompressed bytes.
     */
    public static void unzipWithProgress(Path zipFile, Path targetDir, IntConsumer progress) throws IOException {
        Path root = targetDir.toAbsolutePath().normalize();
        Files.createDirectories(root);
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            long totalBytes = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                long size = e.nextElement().getSize();
                if (size > 0) totalBytes += size;
            }
            Progress tracker = new Progress(progress, totalBytes);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                Path out = root.resolve(entry.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("Entrada fuera de la carpeta destino: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                if (out.getParent() != null) Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(entry); OutputStream os = Files.newOutputStream(out)) {
                    tracker.copy(in, os);
                }
            }
            tracker.finish();
        }
    }

    /**
     * The game's own world backups hold the world inside one top folder. When dir has no
     * level.dat and nothing but a single folder that has one, that folder's contents move up into
     * dir and the emptied folder is deleted. Anything else is left alone.
     */
    public static void fixWorldFolderStructure(Path dir) throws IOException {
        if (Files.exists(dir.resolve("level.dat"))) return;
        List<Path> children;
        try (Stream<Path> list = Files.list(dir)) {
            children = list.toList();
        }
        if (children.size() != 1) return;
        Path inner = children.get(0);
        if (!Files.isDirectory(inner) || !Files.exists(inner.resolve("level.dat"))) return;

        // Renamed first, so a world folder called "region" or "data" cannot collide with its own
        // contents on the way up.
        Path temp = dir.resolve(".bkups_tmp_" + System.nanoTime());
        Files.move(inner, temp);
        List<Path> contents;
        try (Stream<Path> list = Files.list(temp)) {
            contents = list.toList();
        }
        for (Path p : contents) Files.move(p, dir.resolve(p.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
        Files.delete(temp);
    }

    /**
     * Copies streams while it turns the running byte count into whole percents, reporting each
     * new one once.
     */
    private static class Progress {
        private final IntConsumer callback;
        private final long total;
        private final byte[] buffer = new byte[64 * 1024];
        private long done = 0;
        private int lastPercent = -1;

        Progress(IntConsumer callback, long total) {
            this.callback = callback;
            this.total = total;
        }

        void copy(InputStream in, OutputStream out) throws IOException {
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                add(read);
            }
        }

        private void add(long bytes) {
            done += bytes;
            // The last percent is held back for finish, so 100 means the work is really done.
            if (total > 0) report((int) Math.min(99, done * 100 / total));
        }

        void finish() {
            report(100);
        }

        private void report(int percent) {
            if (callback == null || percent <= lastPercent) return;
            lastPercent = percent;
            callback.accept(percent);
        }
    }
}
