/*
 * Measures and clears the internal cache directory, and also the external one when storage is
 * mounted. The size comes back as a formatted string.
 */
package com.pelleza.ytly.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存大小与清理: the internal and, when mounted, the external cache directory.
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The external directory counts only while storage is mounted.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes the contents of dir, keeping dir itself.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first, because File.delete cannot remove a directory
                // that still has contents.
                deleteDir(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        for (File f : file.listFiles()) {
            // Adds files by length and directories by recursion, so the result is the total of all
            // nested files.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * e.g. 0K, 12.50KB, 3.20MB
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            // Anything under 1024 bytes shows as "0K". For example, 12800 bytes becomes 12.5 KB,
            // which shows as "12.50KB".
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format("%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format("%.2fMB", mb);
        }
        return String.format("%.2fGB", gb);
    }
}
