/*
 * A singleton DAO for friend and room rows, each found by the pair of ownerId and userId rather
 * than by its integer key. Reads return the first row that matches. A save deletes the pair's row
 * and then inserts the new one. The private update changes one column for a pair and backs both
 * the remark-name and mark-read setters. SQL failures are printed and swallowed.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.Friend;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * Friends and live-room entries of each login user: a row is keyed by ownerId (the login user)
 * and userId (the friend's id or the room's jid). Values go in as SelectArg parameters.
 */
public class FriendDao {
    private static FriendDao instance = null;
    /**
     * Stays null if createDao throws in the constructor.
     */
    public Dao<Friend, Integer> dao;

    public static final FriendDao getInstance() {
        if (instance == null) {
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FriendDao();
                }
            }
        }
        return instance;
    }

    private FriendDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), Friend.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public Friend getFriend(String ownerId, String friendId) {
        // Returns at once when either id is null, so no query runs with a null parameter.
        if (ownerId == null || friendId == null) {
            return null;
        }
        try {
            // queryForFirst gives null when no row matches the pair.
            return dao.queryBuilder().where().eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(friendId)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the row of the same owner and friend, if any.
     */
    public void createOrUpdateFriend(Friend friend) {
        // The delete and the create are separate statements, not one transaction, so if create
        // fails the pair is left with no row.
        deleteFriend(friend.getOwnerId(), friend.getUserId());
        try {
            dao.create(friend);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteFriend(String ownerId, String friendId) {
        try {
            DeleteBuilder<Friend, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(friendId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setRemarkName(String ownerId, String friendId, String remarkName) {
        // Changes only the remarkName column and leaves the rest of the row as it was; a pair with
        // no row is not created.
        update(ownerId, friendId, "remarkName", remarkName);
    }

    public void markUserMessageRead(String ownerId, String friendId) {
        // Resets the unread count to 0 for the pair.
        update(ownerId, friendId, "unReadNum", 0);
    }

    /**
     * column comes only from the fixed names passed by the methods above; the value and both ids
     * are bound as SelectArg parameters.
     */
    private void update(String ownerId, String friendId, String column, Object value) {
        try {
            UpdateBuilder<Friend, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue(column, new SelectArg(value)).where().eq("ownerId", new SelectArg(ownerId)).and().eq("userId", new SelectArg(friendId));
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
