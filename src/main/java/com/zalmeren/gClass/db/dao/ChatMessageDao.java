/*
 * Stores chat messages in a separate table for each pair of login user and chat partner, with
 * every table built from the ChatMessage mapping. getDao derives the table name, creates the table
 * and its DAO on first use and caches the DAO, and the save, page-query and state-update methods
 * all go through it. The connection source comes from the shared SQLiteHelper that the constructor
 * gets and finalize releases. SQL failures are printed and turned into false or null.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.message.ChatMessage;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat messages, one table per login user and chat partner (a user id or a room jid), e.g.
 * msg_12_room1_conference_localhost, created on first use.
 */
public class ChatMessageDao {
    private static ChatMessageDao instance = null;
    private ConnectionSource mConnectionSource;
    /**
     * Cache from table name to DAO; it is only read and written inside the synchronized getDao, so
     * building and caching a table cannot interleave between threads.
     */
    private Map<String, Dao<ChatMessage, Integer>> mDaos = new HashMap<>();

    public static final ChatMessageDao getInstance() {
        if (instance == null) {
            synchronized (ChatMessageDao.class) {
                if (instance == null) {
                    instance = new ChatMessageDao();
                }
            }
        }
        return instance;
    }

    private ChatMessageDao() {
        SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        mConnectionSource = mHelper.getConnectionSource();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * The table name is built from both ids, and every character that is not a letter, digit or
     * underscore becomes an underscore, so the name is safe to use as an identifier.
     */
    private synchronized Dao<ChatMessage, Integer> getDao(String ownerId, String friendId) throws SQLException {
        String tableName = ("msg_" + ownerId + "_" + friendId).replaceAll("\\W", "_");
        Dao<ChatMessage, Integer> dao = mDaos.get(tableName);
        if (dao == null) {
            // Reads the column mapping from ChatMessage's annotations before the table name is
            // swapped for this pair's.
            DatabaseTableConfig<ChatMessage> config = DatabaseTableConfig.fromClass(mConnectionSource, ChatMessage.class);
            config.setTableName(tableName);
            dao = new BaseDaoImpl<ChatMessage, Integer>(mConnectionSource, config) {
            };   // a DAO of its own: DaoManager would hand back the one made for the first table of this class,
            DaoManager.registerDaoWithTableConfig(mConnectionSource, dao);   // also to TableUtils
            // Does nothing if the table already exists, so it is harmless after a restart, when
            // the in-memory cache is empty again.
            TableUtils.createTableIfNotExists(mConnectionSource, config);
            // Cached so that later calls for the same pair skip building the config and checking
            // the table.
            mDaos.put(tableName, dao);
        }
        return dao;
    }

    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        try {
            // create returns the number of rows inserted, so true means exactly one row was
            // written; an exception gives false.
            return getDao(ownerId, friendId).create(message) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One page of messages older than minId (all if minId is 0), newest first.
     */
    public List<ChatMessage> getSingleChatMessages(String ownerId, String friendId, int minId, int pageSize) {
        try {
            QueryBuilder<ChatMessage, Integer> builder = getDao(ownerId, friendId).queryBuilder()
                    .orderBy("_id", false).limit((long) pageSize);
            // With minId 0 or below, no where clause is added, so the first page starts from the
            // newest message.
            if (minId > 0) {
                builder.where().lt("_id", minId);
            }
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateMessageSendState(String ownerId, String friendId, int msgId, int messageState) {
        try {
            UpdateBuilder<ChatMessage, Integer> builder = getDao(ownerId, friendId).updateBuilder();
            // Changes only the messageState column of the row whose _id equals msgId in this
            // pair's table; if no row matches, nothing changes and no error is raised.
            builder.updateColumnValue("messageState", messageState).where().eq("_id", msgId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
