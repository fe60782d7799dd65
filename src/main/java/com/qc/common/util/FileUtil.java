package com.qc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Files of the app's storage: sizes, text, copies and deletes.
 */
public class FileUtil {

    /**
     * Deletes a file, or a directory with all it holds; true when nothing is left of it.
     */
    public static boolean deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static String getFileSize(String pathName) {
        return getFileSize(new File(pathName));
    }

    /**
     * The size of a file, or of all files in a directory, in a readable unit.
     */
    public static String getFileSize(File file) {
        return getFileSize(getLength(file));
    }

    private static long getLength(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long length = 0;
        for (File child : files) {
            length += getLength(child);
        }
        return length;
    }

    /**
     * For example 512 -> "512B", 1536 -> "1.50KB", 3145728 -> "3.00MB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.CHINA, "%.2f%s", value, units[i]);
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Writes the text to dir/name, creating the directory and replacing an earlier file.
     */
    public static void writeFile(String content, String dir, String name) {
        File file = createFile(new File(dir, name).getAbsolutePath());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file and its parent directories when missing; an existing file is kept.
     */
    public static File createFile(String pathName) {
        File file = new File(pathName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
