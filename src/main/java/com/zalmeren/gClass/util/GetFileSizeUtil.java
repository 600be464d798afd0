package com.zalmeren.gClass.util;

import java.io.File;

public class GetFileSizeUtil {

    /** The size in bytes of a file, or of everything under a folder. */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /** How many files lie under a folder, at any depth. */
    public static int getFolderSubFilesNumber(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                count += f.isDirectory() ? getFolderSubFilesNumber(f) : 1;
            }
        }
        return count;
    }
}
