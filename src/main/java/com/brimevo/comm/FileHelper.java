/*
 * Static helpers for checking, creating, reading, writing, appending and deleting files on plain
 * path strings, with text always encoded and decoded as UTF-8.
 */
package com.brimevo.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text file helpers on plain paths, UTF-8.
 */
public class FileHelper {

    public static boolean existsFile(String path) {
        return new File(path).exists();
    }

    public static boolean mkdir(String path) {
        // mkdirs also creates missing parent folders, and returns false both when the folder
        // already exists and when it could not be made.
        return new File(path).mkdirs();
    }

    /**
     * The whole file as text, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try {
            // Any failure, a missing file included, is logged and becomes an empty string, so
            // callers cannot tell an empty file from an unreadable one.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUnit.printStackTrace(e);
        }
        return "";
    }

    public static void writeFile(String path, String text) throws IOException {
        write(path, text, false);
    }

    public static void appendFile(String path, String text) throws IOException {
        write(path, text, true);
    }

    private static void write(String path, String text, boolean append) throws IOException {
        // With append false the stream truncates an existing file, and it creates the file when
        // absent; the parent folder must already exist.
        FileOutputStream out = new FileOutputStream(path, append);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closed in finally so the descriptor is released even when the write throws; the
            // exception still reaches the caller.
            out.close();
        }
    }

    public static boolean deleteFile(String dir, String name) {
        return new File(dir, name).delete();
    }

    public static void setFilechmod777(String path) {
        File file = new File(path);
        // Passing false as ownerOnly grants each permission to every user, not just the owner.
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }
}
