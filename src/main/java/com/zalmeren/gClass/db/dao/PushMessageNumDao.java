/*
 * Stores and clears per-user push notification counts as PushMessageNum rows in a local ORMLite
 * table. A lazily built singleton gets the shared SQLiteHelper once and creates the DAO. save
 * stores only announcement, exam and homework rows, and stamps each with the current login user.
 * The query and delete methods filter on that same toUserId, so other accounts' rows on the device
 * stay untouched; deleteByUserId, updateByList and clearAll are the exceptions. SQL errors are
 * printed and become null lists or a zero count rather than being thrown.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.PushMessageNum;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.SQLiteHelper;
import com.zalmeren.gClass.helper.LoginHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息数
 */
public class PushMessageNumDao {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PushMessageNumDao instance = null;
    /**
     * Public, so other classes can also read and write through it. It stays null if the
     * constructor's SQLException is caught.
     */
    public Dao<PushMessageNum, Long> dao;

    public static final PushMessageNumDao getInstance() {
        if (instance == null) {
            synchronized (PushMessageNumDao.class) {
                if (instance == null) {
                    instance = new PushMessageNumDao();
                }
            }
        }
        return instance;
    }

    /**
     * Each OpenHelperManager.getHelper call raises the manager's usage count, and finalize
     * balances it with releaseHelper.
     */
    private PushMessageNumDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), PushMessageNum.class);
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
     * 保存消息log到本地（仅1034、1035、1036类型）
     *
     * @param notification
     */
    public void save(PushMessageNum notification) {
        try {
            // Only these three types are stored; any other type returns without writing. toUserId
            // is overwritten with the current login user so the per-user queries below find the
            // row.
            if (notification.getType() == PushType.TYPE_NEW_ANNOUNCEMENT ||
                    notification.getType() == PushType.TYPE_NEW_EXAM ||
                    notification.getType() == PushType.TYPE_NEW_HOMEWORK) {
                notification.setToUserId(LoginHelper.getLoginUserId());
                dao.create(notification);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对应的类型的消息数
     */
    public List<PushMessageNum> queryOtherByCircleId(String circleId, boolean excludeHomework) {
        // Returns the current user's rows in every circle except circleId. Setting excludeHomework
        // drops the homework type from the match. A non-numeric circleId makes Long.parseLong
        // throw NumberFormatException, which leaves the method because only SQLException is
        // caught. On SQLException the method returns null.
        List<PushMessageNum> notifications = null;
        try {
            if (excludeHomework) {
                notifications = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM).and()
                        .ne("circleId", Long.parseLong(circleId)).query();
            } else {
                notifications = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_HOMEWORK).and()
                        .ne("circleId", Long.parseLong(circleId)).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * 获取对应的类型的消息数
     */
    public List<PushMessageNum> queryByCircleIdAndType(String circleId, int type) {
        List<PushMessageNum> notifications = null;
        try {
            // All three conditions must hold, so the list holds one circle's rows of one type for
            // the current user; its size is the count.
            notifications = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                    .eq("circleId", Long.parseLong(circleId)).and().eq("type", type).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * 获取对应的类型的消息数
     */
    public List<PushMessageNum> queryByUserId() {
        List<PushMessageNum> notifications = null;
        try {
            // For App3 the homework type is left out, so only announcements and exams are
            // returned.
            if (AppIds.isApp3()) {
                notifications = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM).query();
            } else  {
                notifications = dao.queryBuilder().where().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .in("type", PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_ANNOUNCEMENT, PushType.TYPE_NEW_EXAM).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    /**
     * 删除某个学圈的全部消息数
     *
     * @param circleId
     */
    public int deleteByCircleId(String circleId) {
        int numDeleted = 0;
        try {
            // Besides the three types save stores, this also matches apply-circle and
            // publish-lecture rows, all limited to the current user and the given circle.
            DeleteBuilder<PushMessageNum, Long> deleteBuilder = dao.deleteBuilder();
            Where<PushMessageNum, Long> where = deleteBuilder.where();
            where.eq("toUserId", LoginHelper.getLoginUserId()).and().eq("circleId", Long.parseLong(circleId)).and()
                    .in("type", PushType.TYPE_APPLY_CIRCLE, PushType.TYPE_PUBLISH_LECTURE, PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_ANNOUNCEMENT);
            numDeleted = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numDeleted;
    }

    /**
     * 删除提示数目
     *
     * @param type
     */
    public int deleteByCircleIdAndType(String circleId, int type) {
        int numDeleted = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> deleteBuilder = dao.deleteBuilder();
            // Circle id "0" widens the delete to every circle. For example, ("0", TYPE_NEW_EXAM)
            // removes all of the current user's exam rows, while ("12", TYPE_NEW_EXAM) removes
            // only those with circleId 12.
            if ("0".equals(circleId)) {
                Where<PushMessageNum, Long> where = deleteBuilder.where();
                where.eq("toUserId", LoginHelper.getLoginUserId()).and().eq("type", type);
            } else {
                Where<PushMessageNum, Long> where = deleteBuilder.where();
                where.eq("toUserId", LoginHelper.getLoginUserId()).and().eq("circleId", Long.parseLong(circleId)).and()
                        .eq("type", type);
            }
            numDeleted = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numDeleted;
    }

    /**
     * 删除某个用户的全部消息数
     *
     * @param userId
     */
    public int deleteByUserId(String userId) {
        // Unlike the other deletes, this filters on the passed userId rather than the login user.
        int numDeleted = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("toUserId", userId);
            numDeleted = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numDeleted;
    }

    /**
     * 删除当前用户某类型的消息数
     *
     * @param type
     */
    public int deleteByType(int type) {
        int numDeleted = 0;
        try {
            DeleteBuilder<PushMessageNum, Long> deleteBuilder = dao.deleteBuilder();
            Where<PushMessageNum, Long> where = deleteBuilder.where();
            where.eq("toUserId", LoginHelper.getLoginUserId()).and().eq("type", type);
            numDeleted = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numDeleted;
    }

    public int updateByList(List<PushMessageNum> messages) {
        int numUpdated = 0;
        try {
            // Sums the row counts reported for each update, which is matched by id. An empty list
            // gives 0. An SQLException stops the loop, leaves earlier updates in place and returns
            // the partial sum.
            for (int i = 0; i < messages.size(); i++) {
                numUpdated += dao.update(messages.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numUpdated;
    }

    public void clearAll(){
        try {
            // Raw delete with no toUserId filter, so rows of every user are removed.
            dao.executeRaw("DELETE FROM tb_pushMessage_num");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
