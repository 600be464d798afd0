/*
 * Resolves the app's directories on external storage, creating each one when it is missing and
 * returning its absolute path as a String. Every getter starts from
 * MyApplication.getInstance().getExternalFilesDir and uses either that root, a standard type
 * subfolder under it, a folder inside it, or a folder placed beside it. The cloud getter builds on
 * the downloads getter, and the crop getter builds on the cloud getter, so one call to
 * getCropSourceDir creates the whole chain Download/cloud/crop.
 */
package com.zalmeren.gClass.util;

import android.os.Environment;

import com.zalmeren.gClass.MyApplication;

import java.io.File;

public class AppDirsUtil {
    // 文件路径
    public static String getFilesDir() {
        // Passing null asks for the root of the app-specific external files folder; mkdirs also
        // creates any missing parent folders.
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    // 获取异常日志的存储路径：应用外部目录下的 errorLog
    public static String getErrorLogDir() {
        String appDir = getFilesDir();
        // This drops the last path segment, so a root ending in /files becomes its parent folder,
        // and errorLog sits beside files rather than inside it.
        String parentFolder = appDir.substring(0, appDir.lastIndexOf("/"));
        String errorDir = parentFolder + "/errorLog";
        File errorFile = new File(errorDir);
        if (!errorFile.exists()) {
            // mkdir creates only the last level; that is enough here because getFilesDir has
            // already created the parent chain.
            errorFile.mkdir();
        }
        return errorDir;
    }

    // 图片文件路径
    public static String getPicturesDir() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The root is made sure of first; then the Pictures type folder under it is fetched and
        // created if it still does not exist.
        file = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    // 音频文件路径
    public static String getVoicesDir() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    // 视频文件路径
    public static String getVideosDir() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    // 下载文件路径
    public static String getDownloadsDir() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    //获取作业用作缓存路径：应用外部目录下的 homeworkCache
    public static String getHomeWorkCacheDir() {
        String appDir = getFilesDir();
        // As with errorLog, homeworkCache is placed next to the files root, not inside it.
        String parentFolder = appDir.substring(0, appDir.lastIndexOf("/"));
        String cacheDir = parentFolder + "/homeworkCache";
        File cacheFile = new File(cacheDir);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        return cacheDir;
    }

    /**
     * @describe 获取直播录制的视频路径
     */
    public static String getLiveRecordDir() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (!file.exists()) {
            file.mkdirs();
        }
        //获取应用外部文件目录路径
        String dir = file.getAbsolutePath();
        // Unlike errorLog and homeworkCache, Record is created inside the files root.
        String recordPath = dir + "/Record";
        File recordFile = new File(recordPath);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
        return recordPath;
    }

    /**
     * @describe 获取云盘上传或下载文件路径
     */
    public static String getCloudFileSourceDir() {
        // Calling getDownloadsDir first ensures the Download type folder exists, so mkdirs below
        // only has to add the cloud level.
        String cloudFileSourcePath = getDownloadsDir()+File.separator+"cloud";
        File recordFile = new File(cloudFileSourcePath);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
        return cloudFileSourcePath;
    }

    /**
     * @describe 获取云盘上传剪裁图片文件路径
     */
    public static String getCropSourceDir() {
        // The result ends in cloud/crop; getCloudFileSourceDir creates the cloud level before this
        // adds crop.
        String cloudFileSourcePath = getCloudFileSourceDir() + File.separator + "crop";
        File recordFile = new File(cloudFileSourcePath);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
        return cloudFileSourcePath;
    }
}
