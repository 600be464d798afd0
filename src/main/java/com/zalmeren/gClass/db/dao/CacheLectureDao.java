/*
 * A process-wide singleton wrapping an ORMLite DAO for cached lectures. It looks rows up by user,
 * by lecture type and by live id, deletes one user's rows for a live id, and saves by
 * insert-or-update. It gets the shared SQLiteHelper from OpenHelperManager when it is created and
 * releases it in finalize. Every method catches SQLException and prints it, so callers learn of a
 * failure only through a null result or no change.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Lectures cached for offline use. Query methods return null on SQL failure.
 */
public class CacheLectureDao {
    /**
     * Built lazily by getInstance and held for as long as the class is loaded.
     */
    private static CacheLectureDao instance = null;
    /**
     * Stays null if createDao throws in the constructor, because the exception is only printed.
     */
    public Dao<CacheLecture, Integer> dao;

    /**
     * The outer null check skips the lock once the instance exists; the inner check inside the
     * lock keeps two racing first calls from building two instances.
     */
    public static final CacheLectureDao getInstance() {
        if (instance == null) {
            synchronized (CacheLectureDao.class) {
                if (instance == null) {
                    instance = new CacheLectureDao();
                }
            }
        }
        return instance;
    }

    private CacheLectureDao() {
        try {
            // OpenHelperManager keeps a count of helper users; this getHelper call is matched by
            // the releaseHelper call in finalize.
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), CacheLecture.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs only if the garbage collector reclaims this object.
        OpenHelperManager.releaseHelper();
    }

    /**
     * A new lecture (id 0) is inserted, a loaded one updated.
     */
    public void save(CacheLecture cacheLecture) {
        try {
            dao.createOrUpdate(cacheLecture);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CacheLecture> queryAll() {
        try {
            // Returns the rows of every user, not just the current one.
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheLecture> queryByUserId(String userId) {
        try {
            // SelectArg binds userId as a query parameter instead of splicing it into the SQL
            // text.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, new SelectArg(userId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Being cached first, then waiting, then finished.
     */
    public List<CacheLecture> queryOrderByType(String userId) {
        try {
            // Sorts ascending on the type column, so the rows come back in the numeric order of
            // the type constants.
            return dao.queryBuilder().orderBy(CacheLecture.KEY_TYPE, true)
                    .where().eq(CacheLecture.KEY_USERID, new SelectArg(userId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheLecture> queryByType(String userId, int type) {
        try {
            // type is an int, so it is compared directly without a SelectArg.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, new SelectArg(userId))
                    .and().eq(CacheLecture.KEY_TYPE, type).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheLecture> queryByTypeBeingOrWait(String userId) {
        try {
            // Keeps only rows whose type is one of the two constants passed to in, and skips any
            // other type.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, new SelectArg(userId))
                    .and().in(CacheLecture.KEY_TYPE, CacheLecture.TYPE_CACHE_BEING, CacheLecture.TYPE_CACHE_WAIT).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<CacheLecture> queryByLiveId(String userId, String liveId) {
        try {
            // Both conditions must match, so a lecture cached by another user is not returned
            // here.
            return dao.queryBuilder().where().eq(CacheLecture.KEY_USERID, new SelectArg(userId))
                    .and().eq(CacheLecture.KEY_LIVEID, new SelectArg(liveId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rows of every user for the lecture, to see whether its files are shared.
     */
    public List<CacheLecture> queryOnlyByLiveId(String liveId) {
        try {
            return dao.queryBuilder().where().eq(CacheLecture.KEY_LIVEID, new SelectArg(liveId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteByLiveId(String userId, String liveId) {
        try {
            // The delete is limited to this user's row for the live id, so rows other users hold
            // for the same lecture stay behind, where queryOnlyByLiveId can still find them.
            DeleteBuilder<CacheLecture, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq(CacheLecture.KEY_USERID, new SelectArg(userId))
                    .and().eq(CacheLecture.KEY_LIVEID, new SelectArg(liveId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
