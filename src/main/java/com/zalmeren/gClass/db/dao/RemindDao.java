/*
 * Keeps activity reminders as Remind rows in a local ORMLite table keyed by String. A lazily built
 * singleton gets the shared SQLiteHelper and creates the DAO once. save inserts reminders, the
 * query methods look up a user's reminders by time, type, exam, circle, live or lecture, and the
 * deletes remove by id or by user and time. Every lookup except queryAll takes the userId from the
 * caller instead of reading the login user. SQL errors are printed; queries then return null and
 * writes return with no effect.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 活动提醒
 */
public class RemindDao {
    private static RemindDao instance = null;
    public Dao<Remind, String> dao;

    public static final RemindDao getInstance() {
        if (instance == null) {
            synchronized (RemindDao.class) {
                if (instance == null) {
                    instance = new RemindDao();
                }
            }
        }
        return instance;
    }

    /**
     * Each getHelper call raises OpenHelperManager's usage count, and finalize releases it. If DAO
     * creation fails, the error is printed and dao stays null.
     */
    private RemindDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), Remind.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public void save(Remind remind) {
        try {
            // create always inserts and never updates. When the insert fails, the exception is
            // printed and the caller is not told.
            dao.create(remind);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Remind> queryAll() {
        List<Remind> reminds = null;
        try {
            // Returns reminders of every user, not just one; null on SQLException.
            reminds = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByUserId(String userId) {
        List<Remind> reminds = null;
        try {
            reminds = dao.queryBuilder().where().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByTypeAndTime(String userId, int type, long remindTime) {
        List<Remind> reminds = null;
        try {
            // remindTime is compared for equality, not as a range, so only reminders stored with
            // exactly this value and type are returned.
            reminds = dao.queryBuilder().where().eq("userId", userId).and().eq("type", type).and().eq("remindTime", remindTime).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByRemindTime(String userId, long remindTime) {
        List<Remind> reminds = null;
        try {
            Where<Remind, String> where = dao.queryBuilder().where();
            where.eq("userId", userId).and().eq("remindTime", remindTime);
            // Matches every reminder type of the user at that exact remindTime.
            reminds = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByExamId(String userId, int examId) {
        List<Remind> reminds = null;
        try {
            Where<Remind, String> where = dao.queryBuilder().where();
            where.eq("userId", userId).and().eq("examId", examId);
            reminds = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByCircleId(String userId, int circleId) {
        List<Remind> reminds = null;
        try {
            Where<Remind, String> where = dao.queryBuilder().where();
            where.eq("userId", userId).and().eq("circleId", circleId);
            reminds = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByLiveId(String userId, String liveId) {
        List<Remind> reminds = null;
        try {
            // liveId is compared as a String, while examId and circleId above are compared as
            // ints.
            reminds = dao.queryBuilder().where().eq("userId", userId).and().eq("liveId", liveId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    public List<Remind> queryByTypeAndLectureId(String userId, int type, String lectureId) {
        List<Remind> reminds = null;
        try {
            Where<Remind, String> where = dao.queryBuilder().where();
            where.eq("userId", userId).and().eq("type", type).and().eq("lectureId", lectureId);
            reminds = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    /**
     * Returns nothing, so callers cannot tell whether a row was removed; a missing id simply
     * deletes zero rows.
     */
    public void deleteById(int id) {
        try {
            DeleteBuilder<Remind, String> deleteBuilder = dao.deleteBuilder();
            Where<Remind, String> where = deleteBuilder.where();
            where.eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByUserIdAndTime(String userId, long remindTime) {
        try {
            DeleteBuilder<Remind, String> deleteBuilder = dao.deleteBuilder();
            // Removes all of the user's reminders at exactly that time, whatever their type.
            deleteBuilder.where().eq("userId", userId).and().eq("remindTime", remindTime);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAll(){
        try {
            // Raw delete without a userId filter, clearing reminders of all users.
            dao.executeRaw("DELETE FROM tb_remind");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
