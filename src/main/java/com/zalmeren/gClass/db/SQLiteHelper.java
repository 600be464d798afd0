/*
 * Opens the app's ORMLite-backed SQLite database gclass.db, whose schema is built up step by step
 * in onUpgrade. Each upgrade step either creates tables from annotated bean classes or runs raw
 * ALTER TABLE statements through one of the lazily cached typed DAOs. Those DAOs come from the
 * overridden getDao, which keeps one DAO per class simple name in a shared map. copyDatabaseFile
 * is a separate static entry point that seeds the database file from a bundled raw resource when
 * none exists yet. close releases the connection and resets the cached user DAO field.
 */
package com.zalmeren.gClass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Announcement;
import com.zalmeren.gClass.bean.AuthCode;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.bean.CloudCoursewareSave;
import com.zalmeren.gClass.bean.CloudDocument;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.bean.Company;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.bean.MyPhoto;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushMessageNum;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.bean.ResDownloadTask;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.bean.VideoFile;
import com.zalmeren.gClass.bean.circle.CircleMessage;
import com.zalmeren.gClass.bean.message.NewFriendMessage;
import com.zalmeren.gClass.util.AppDirsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Shared by the constructor and copyDatabaseFile, so the seeded file and the opened database
     * are the same file under the app's database directory.
     */
    private static final String DATABASE_NAME = "gclass.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 11;

    /**
     * Typed DAO fields are filled on first use by their getters and reused afterwards; the upgrade
     * steps run their raw SQL through them.
     */
    private Dao<User, String> userDao;
    private Dao<ResDownloadTask, Integer> resDownloadTaskDao;
    private Dao<CloudCourseware, String> coursewareDao;
    private Dao<CloudDocument, String> cloudDocumentDao;

    /**
     * Keyed by Class.getSimpleName(), so getDao hands back the same DAO for every later request
     * for a class; it is only touched inside the synchronized getDao.
     */
    private Map<String, Dao> daos = new HashMap<>();

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

    }


    /**
     * Runs every step newer than oldVersion in ascending order, each behind its own check, so an
     * old install catches up in one pass. For example, oldVersion 7 runs the steps for 8, 9, 10
     * and 11, while oldVersion 1 or 2 runs all of them. Order matters because later steps alter
     * tables that earlier steps create, as version10Update alters tb_cloud_document right after
     * version9Update creates the CloudDocument table. A failure inside one step is printed and
     * ends that step's remaining statements, but the following steps still run. newVersion is not
     * read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Below version 3 two steps run: tables are created first, then version3Update adds
        // columns and clears download rows, which assumes those tables exist.
        if (oldVersion < 3) {
            version2Update(connectionSource);
            version3Update();
        }
        if (oldVersion < 4) {
            version4Update(connectionSource);
        }
        if (oldVersion < 5) {
            version5Update(connectionSource);
        }
        if (oldVersion < 6) {
            version6Update(connectionSource);
        }
        if (oldVersion < 7) {
            version7Update(connectionSource);
        }

        if (oldVersion < 8) {
            version8Update(connectionSource);
        }

        if (oldVersion < 9) {
            version9Update(connectionSource);
        }

        if (oldVersion < 10) {
            version10Update(connectionSource);
        }

        if (oldVersion < 11) {
            version11Update(connectionSource);
        }
    }

    /**
     * createTableIfNotExists leaves a table that is already there untouched, so rerunning this
     * step keeps existing data. The first SQLException skips every table listed after it.
     */
    private void version2Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Company.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Friend.class);
            TableUtils.createTableIfNotExists(connectionSource, NewFriendMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, VideoFile.class);
            TableUtils.createTableIfNotExists(connectionSource, AuthCode.class);
            TableUtils.createTableIfNotExists(connectionSource, MyPhoto.class);
            TableUtils.createTableIfNotExists(connectionSource, CircleMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, ResDownloadTask.class);
            TableUtils.createTableIfNotExists(connectionSource, Command.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCourseware.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ADD COLUMN with a DEFAULT gives existing rows '' or 0 in the new columns. The DAO getters
     * only supply a connection for executeRaw; each statement names its table directly. If one
     * statement throws, the ones after it are skipped, including the file cleanup.
     */
    private void version3Update() {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN name TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN organization TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN introduce TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN office TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN job TEXT DEFAULT '';");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN identityCheckFlag INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN fileSize INTEGER DEFAULT 0;");
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN downloadedSize INTEGER DEFAULT 0;");
            // Together with the delete above, this setting of the sqlite_sequence counter for
            // tbl_res to 0 makes the next AUTOINCREMENT id 1 again.
            getResDownloadTaskDao().executeRaw("delete from tbl_res;");
            getResDownloadTaskDao().executeRaw("update sqlite_sequence SET seq = 0 where name ='tbl_res';");
            // Empties the downloads directory recursively and removes nested folders too, while
            // the downloads directory itself stays, so disk and table both start empty.
            deleteFolder(new File(AppDirsUtil.getDownloadsDir()), true, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds three tables, then two integer flag columns on user that read 0 for existing rows.
     */
    private void version4Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, TeachLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, CloudCoursewareSave.class);
            TableUtils.createTableIfNotExists(connectionSource, Announcement.class);
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN adminFlag INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN teacherFlag INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version5Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN menuList TEXT DEFAULT '';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version6Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserEventState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version7Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Remind.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, PushMessageNum.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Existing tbl_res rows get liveId 0 from the column default.
     */
    private void version8Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CacheLecture.class);
            TableUtils.createTableIfNotExists(connectionSource, LiveRecord.class);
            getResDownloadTaskDao().executeRaw("ALTER TABLE `tbl_res` ADD COLUMN liveId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The CloudDocument table is created before the single ALTER on tb_courseware; existing
     * courseware rows get chooseNum 0.
     */
    private void version9Update(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CloudDocument.class);
            getCoursewareDao().executeRaw("ALTER TABLE `tb_courseware` ADD COLUMN chooseNum INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both new columns read 0 for existing rows; if the first ALTER throws, the user column is not
     * added in this step.
     */
    private void version10Update(ConnectionSource connectionSource) {
        try {
            getCloudDocumentDao().executeRaw("ALTER TABLE `tb_cloud_document` ADD COLUMN number INTEGER DEFAULT 0;");
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void version11Update(ConnectionSource connectionSource) {
        try {
            getUserDao().executeRaw("ALTER TABLE `user` ADD COLUMN  organizationId INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds gclass.db from the raw resource R.raw.eclass only when no file exists at the database
     * path, creating parent directories first. It must run before the helper first opens the
     * database, because once that file exists the method returns without copying. Any exception
     * during the copy is printed rather than thrown.
     */
    public static void copyDatabaseFile(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (file.exists()) {
            return;//如果已存在，直接返回
        } else {
            File dir = file.getParentFile();
            if (!dir.exists()) { //如果此文件路径不存在，则创建
                try {
                    dir.mkdirs();//创建该文件路径
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // createNewFile returns false instead of failing if the file already appeared; the
            // FileOutputStream below truncates it either way.
            file.createNewFile();
            is = context.getResources().openRawResource(R.raw.eclass);
            // The resource is copied in chunks until the stream reaches its end.
            byte[] buffer = new byte[8192];
            fos = new FileOutputStream(file);
            int len;
            // read returns how many bytes it filled, up to 8192, or -1 at the end. Writing only
            // len bytes keeps the last, shorter chunk from carrying stale bytes from the previous
            // read; a 20000-byte resource is written as 8192, 8192 and 3616 bytes.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A stream stays null when opening it failed, hence the checks before each close.
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the DAO up by the class's simple name and only asks ORMLite to build one on a miss,
     * storing it for later calls. The first getDao(User.class) builds and stores under "User"; the
     * second returns that same object. synchronized keeps two threads from both missing and
     * storing different DAOs for one class.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * The first call fetches through getDao and keeps the result in userDao; later calls return
     * that field without a lookup.
     */
    public Dao<User, String> getUserDao()
            throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<ResDownloadTask, Integer> getResDownloadTaskDao()
            throws SQLException {
        if (resDownloadTaskDao == null) {
            resDownloadTaskDao = getDao(ResDownloadTask.class);
        }
        return resDownloadTaskDao;
    }

    public Dao<CloudCourseware, String> getCoursewareDao() throws SQLException {
        if (coursewareDao == null) {
            coursewareDao = getDao(CloudCourseware.class);
        }
        return coursewareDao;
    }

    public Dao<CloudDocument, String> getCloudDocumentDao() throws SQLException {
        if (cloudDocumentDao == null) {
            cloudDocumentDao = getDao(CloudDocument.class);
        }
        return cloudDocumentDao;
    }

    /**
     * @param file 要清空的目录
     * @param deleteRootPath 未使用
     * @param isContain 是否删除子目录
     */
    private void deleteFolder(File file, boolean deleteRootPath, boolean isContain) {
        // Returns quietly for null, missing or non-directory input. The directory passed in is
        // never deleted itself, only its contents.
        if (file == null || !file.exists() || !file.isDirectory())
            return;

        File[] flist = file.listFiles();// 遍历该目录下的文件对象

        for (File f : flist) {
            if (f.isFile()) { // 判断是否文件
                f.delete(); // 删除文件
            } else { // 否则为文件夹
                // Recursion empties the subdirectory first, because File.delete fails on a
                // non-empty directory; downloads/a/b.mp4 loses b.mp4, then a. With isContain false
                // only files go and the folder tree stays.
                deleteFolder(f, false, isContain); // 递归
                if (isContain) {
                    f.delete(); // 删除文件夹
                }
            }
        }
    }

    @Override
    public void close() {
        // The nulled userDao makes the next getUserDao() go through getDao again, which returns
        // the DAO still held in daos.
        super.close();
        userDao = null;
    }
}
