/*
 * A singleton DAO for the lecture draft rows, one per user. It saves by insert-or-update, looks
 * drafts up by user id, and can clear the whole table. It gets the shared SQLiteHelper from
 * OpenHelperManager and releases it in finalize, and it prints SQL errors instead of throwing
 * them, so a failed query returns null.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The lecture draft being edited in CreateLiveActivity, one row per user.
 */
public class LectureInfoDao {
    private static LectureInfoDao instance = null;
    /**
     * Stays null if createDao throws in the constructor.
     */
    public Dao<TeachLecture, Integer> dao;

    public static final LectureInfoDao getInstance() {
        if (instance == null) {
            synchronized (LectureInfoDao.class) {
                if (instance == null) {
                    instance = new LectureInfoDao();
                }
            }
        }
        return instance;
    }

    private LectureInfoDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), TeachLecture.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public void save(TeachLecture teachLecture) {
        try {
            // createOrUpdate inserts when no row has the draft's id and overwrites the row when
            // one does.
            dao.createOrUpdate(teachLecture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TeachLecture> queryByUserId(int userId) {
        try {
            // userId is an int here, unlike the String ids in the other DAOs, so it is compared
            // directly without a SelectArg.
            return dao.queryBuilder().where().eq(TeachLecture.USERID, userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearAll() {
        try {
            // With no where clause, this removes the drafts of every user, not just the current
            // one.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
