package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.message.NewFriendMessage;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * The latest new-friend message (greeting, attention, friend) between the login user (ownerId)
 * and another user (userId), one row per pair, with the level the relation has reached (state).
 */
public class NewFriendDao {
    private static NewFriendDao instance = null;
    public Dao<NewFriendMessage, Integer> dao;

    public static final NewFriendDao getInstance() {
        if (instance == null) {
            synchronized (NewFriendDao.class) {
                if (instance == null) {
                    instance = new NewFriendDao();
                }
            }
        }
        return instance;
    }

    private NewFriendDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), NewFriendMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Replaces the pair's row, keeping the level it had reached.
     */
    public void createOrUpdateNewFriend(NewFriendMessage message) {
        try {
            NewFriendMessage old = dao.queryBuilder().where().eq("ownerId", new SelectArg(message.getOwnerId()))
                    .and().eq("userId", new SelectArg(message.getUserId())).queryForFirst();
            if (old != null) {
                message.setState(Math.max(old.getState(), message.getState()));
                DeleteBuilder<NewFriendMessage, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("ownerId", new SelectArg(message.getOwnerId()))
                        .and().eq("userId", new SelectArg(message.getUserId()));
                deleteBuilder.delete();
            }
            dao.create(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the pair's level to state (1 attention, 2 friend); a higher level stays. The pair
     * gets a row if it has none.
     */
    public void ascensionNewFriend(NewFriendMessage message, int state) {
        if (message.getState() < state) {
            message.setState(state);
        }
        createOrUpdateNewFriend(message);
    }
}
