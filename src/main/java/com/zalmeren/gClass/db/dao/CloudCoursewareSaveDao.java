/*
 * A singleton DAO for the courseware and material items picked for a lecture draft. Items are
 * inserted one by one, read back by their state, and wiped all at once. It shares the SQLiteHelper
 * from OpenHelperManager, and every SQLException is only printed, so a query failure returns null.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.CloudCoursewareSave;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Courseware (state 1) and learning materials (state 2) picked for the lecture draft.
 */
public class CloudCoursewareSaveDao {
    private static CloudCoursewareSaveDao instance = null;
    /**
     * Stays null if createDao throws in the constructor.
     */
    public Dao<CloudCoursewareSave, Integer> dao;

    public static final CloudCoursewareSaveDao getInstance() {
        if (instance == null) {
            synchronized (CloudCoursewareSaveDao.class) {
                if (instance == null) {
                    instance = new CloudCoursewareSaveDao();
                }
            }
        }
        return instance;
    }

    private CloudCoursewareSaveDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), CloudCoursewareSave.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public void save(CloudCoursewareSave cloudCoursewareSave) {
        try {
            // create always inserts, unlike the createOrUpdate used by the other lecture DAOs, so
            // saving the same item twice can leave two rows.
            dao.create(cloudCoursewareSave);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CloudCoursewareSave> queryByState(int state) {
        try {
            // Compares the state column for equality, so passing 1 returns only courseware and
            // passing 2 returns only materials.
            return dao.queryBuilder().where().eq("state", state).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearAll() {
        try {
            // The delete builder has no where clause, so it removes every row of both states.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
