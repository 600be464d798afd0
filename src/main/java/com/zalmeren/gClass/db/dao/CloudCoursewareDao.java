/*
 * Persists and reads CloudCourseware rows through one lazily created ORMLite Dao that every caller
 * shares. getInstance builds the object once. The constructor takes the app-wide SQLiteHelper and
 * creates the Dao, and finalize releases that helper. Each read builds a query on the same dao,
 * filtering or sorting on the chooseNum, folderId, parentId, isSelected and type columns. Each
 * method prints any SQLException and swallows it, so reads return null and writes silently do
 * nothing on failure.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class CloudCoursewareDao {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static CloudCoursewareDao instance = null;
    /**
     * Stays null if createDao throws in the constructor; every later call then fails with a
     * NullPointerException, which the SQLException handlers do not catch.
     */
    public Dao<CloudCourseware, String> dao;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static final CloudCoursewareDao getInstance() {
        if (instance == null) {
            synchronized (CloudCoursewareDao.class) {
                if (instance == null) {
                    instance = new CloudCoursewareDao();
                }
            }
        }
        return instance;
    }

    private CloudCoursewareDao() {
        try {
            // OpenHelperManager counts getHelper calls; the matching releaseHelper happens in
            // finalize.
            OrmLiteSqliteOpenHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            this.dao = DaoManager.createDao(helper.getConnectionSource(), CloudCourseware.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * createOrUpdate inserts when no row has the object's String id and updates that row
     * otherwise, so saving the same item twice leaves one row.
     */
    public void save(CloudCourseware cloudCourseware) {
        try {
            dao.createOrUpdate(cloudCourseware);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CloudCourseware> queryAll() {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Applies no filter and sorts all rows by chooseNum descending, because false means not
     * ascending; for example 1, 3, 2 come back as 3, 2, 1.
     */
    public List<CloudCourseware> queryByChooseNum() {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .orderBy("chooseNum", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<CloudCourseware> queryByFolderId(int folderId) {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .where().eq("folderId", folderId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps rows whose chooseNum is not 0. No orderBy is set, so the order is whatever SQLite
     * returns.
     */
    public List<CloudCourseware> queryByChooseNumNe() {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .where().ne("chooseNum", 0)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Both conditions must hold, so this returns only the selected children of the given parentId.
     */
    public List<CloudCourseware> queryByParentIdAndIsSelected(int parentId) {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .where().eq("parentId", parentId)
                    .and().eq("isSelected", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns selected rows in ascending chooseNum order; for example, selected rows with
     * chooseNum 3, 1, 2 come back as 1, 2, 3.
     */
    public List<CloudCourseware> queryByIsSelected() {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .orderBy("chooseNum", true)
                    .where().eq("isSelected", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Works like queryByIsSelected but also drops rows whose type is 8.
     */
    public List<CloudCourseware> queryLast() {
        List<CloudCourseware> list = null;
        try {
            list = dao.queryBuilder()
                    .orderBy("chooseNum", true)
                    .where().eq("isSelected", true)
                    .and().ne("type", 8)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clearAll() {
        // Raw SQL removes every row of tb_courseware but keeps the table itself.
        String sql = "DELETE FROM tb_courseware";
        try {
            dao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
