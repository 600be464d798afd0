/*
 * Works on files and folders by path: existence checks, folder creation, reading a file as UTF-8
 * text, and deleting files or whole trees. It also sends a HEAD request for a remote file's
 * length. delFolder and delAllFile call each other to walk a tree depth-first, emptying each
 * folder before deleting it. delAppointFlie reuses delFolder for each folder child it doesn't
 * keep. Local failures are not reported: deletions and mkdirs return nothing, and readFile turns
 * an IOException into null.
 */
package com.zalmeren.gClass.util;

import com.zalmeren.gClass.bean.CacheLecture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileUtil {

    public static boolean isExist(String path) {
        // null counts as absent instead of throwing.
        return path != null && new File(path).exists();
    }

    public static void createFileDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
    }

    /** The text of a UTF-8 file, or null if it can't be read. */
    public static String readFile(String path) {
        // try-with-resources closes the stream on both the normal and the IOException path.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 only at the end of the stream, so each chunk of up to 8192 bytes is
            // copied until then.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void delFile(String path) {
        if (path != null) {
            delFileEx(new File(path));
        }
    }

    public static void delFileEx(File file) {
        // Only a plain file is deleted; a folder path is left alone, even when empty.
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes everything under a folder; the folder stays. */
    public static void delAllFile(String path) {
        // listFiles returns null when the path is no folder or can't be read, so nothing is
        // deleted then.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                // Subfolders go through delFolder, which empties them first, since File.delete
                // removes only empty folders.
                if (f.isDirectory()) {
                    delFolder(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
    }

    /** Deletes a folder and everything under it. */
    public static void delFolder(String path) {
        if (path != null) {
            delAllFile(path);
            new File(path).delete();
        }
    }

    /** Deletes what lies under dir except the cached lectures' folders (their save files). */
    public static void delAppointFlie(String dir, List<CacheLecture> cacheLectures) {
        Set<String> keep = new HashSet<String>();
        for (CacheLecture lecture : cacheLectures) {
            if (lecture.getSavefile() != null) {
                // Only the last name element of each save file is kept: with savefile "/a/b/lec1",
                // an entry of dir named "lec1" survives.
                keep.add(new File(lecture.getSavefile()).getName());
            }
        }
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                // Names are compared exactly; a save file lying elsewhere still protects an entry
                // of the same name here.
                if (!keep.contains(f.getName())) {
                    if (f.isDirectory()) {
                        delFolder(f.getPath());
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    /** The suffix of a file name with its dot (".mp4"), or "" without one. */
    public static String getFileSuffix(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: "a.b/c" gives "", "/x/v.mp4" gives
        // ".mp4", and "name." gives ".".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
    }

    /** The length the server reports for a file URL. */
    public static int getFileLength(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // HEAD asks for headers only; getContentLength gives -1 when no length is sent or it
            // doesn't fit an int.
            conn.setRequestMethod("HEAD");
            return conn.getContentLength();
        } finally {
            // disconnect runs whether the request succeeds or throws.
            conn.disconnect();
        }
    }
}
