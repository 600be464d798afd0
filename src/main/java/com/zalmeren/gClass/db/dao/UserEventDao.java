/*
 * Stores UserEventState rows through an ORMLite Dao keyed by a String id, behind one lazily
 * created shared instance. The constructor borrows the SQLiteHelper from OpenHelperManager and
 * builds the Dao on its connection source. save, delete and queryByUserId all go through that Dao,
 * and each prints any SQLException instead of throwing it.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.UserEventState;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * The learning or live session a user left without reporting it, one row per user.
 */
public class UserEventDao {
    private static UserEventDao instance = null;
    public Dao<UserEventState, String> dao;

    /**
     * The first null check skips the lock once the instance exists. The second check, made inside
     * the class lock, stops two threads that both saw null from each building an instance.
     */
    public static final UserEventDao getInstance() {
        if (instance == null) {
            synchronized (UserEventDao.class) {
                if (instance == null) {
                    instance = new UserEventDao();
                }
            }
        }
        return instance;
    }

    private UserEventDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            // If creating the Dao throws, the exception is printed and dao stays null.
            dao = DaoManager.createDao(mHelper.getConnectionSource(), UserEventState.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the helper taken with getHelper in the constructor, so the two calls pair up.
        OpenHelperManager.releaseHelper();
    }

    public void save(UserEventState userEventState) {
        try {
            // createOrUpdate inserts a row when none has this object's id and updates that row
            // otherwise.
            dao.createOrUpdate(userEventState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(UserEventState userEventState) {
        try {
            dao.delete(userEventState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UserEventState> queryByUserId(String userId) {
        try {
            // SelectArg binds userId as a query argument instead of writing it into the SQL text;
            // no matching rows gives an empty list.
            return dao.queryBuilder().where().eq(UserEventState.USERID, new SelectArg(userId)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, so on failure callers get null rather than an empty
        // list.
        return null;
    }
}
