/*
 * Stores and queries push messages in a local SQLite table through an ORMLite DAO, held in a
 * lazily created singleton returned by getInstance. A message has a toUserId, where "-1" marks a
 * message for everyone, plus a type, an isRead flag and a JSON content string. Most methods filter
 * rows in SQL and then filter again by a circleId, homeworkId or similar field parsed from that
 * content. The counting and id-map methods build on queryNotReadByTypeAndToUserId and
 * queryNotReadByToUserId, and some deletes also clear rows through PushMessageNumDao. The list
 * field pushMessageList is shared by two methods, so a later call can change a list that an
 * earlier call returned.
 */
package com.zalmeren.gClass.db.dao;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushMessageNum;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.db.SQLiteHelper;
import com.zalmeren.gClass.helper.LoginHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDao {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile PushMessageDao instance = null;
    /**
     * Public ORMLite DAO keyed by the Long id, set once in the constructor. If DAO creation
     * throws, the exception is only printed and the field stays unassigned.
     */
    public Dao<PushMessage, Long> dao;
    /**
     * Shared result buffer. queryNotReadByToUserId clears it, refills it and returns it.
     * queryOrderByDeadTimeAndExamId replaces it with its own query result and returns that. While
     * the field still points at a returned list, a later call to queryNotReadByToUserId empties
     * and refills that same list.
     */
    private List<PushMessage> pushMessageList = new ArrayList<>();

    /**
     * Gets the application's SQLiteHelper through OpenHelperManager, paired with the releaseHelper
     * call in finalize, and builds the DAO on that helper's connection source.
     */
    private PushMessageDao() {
        SQLiteHelper sqLiteHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        try {
            dao = DaoManager.createDao(sqLiteHelper.getConnectionSource(),
                    PushMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances.
     */
    public static final PushMessageDao getInstance() {
        if (null == instance) {
            synchronized (PushMessageDao.class) {
                if (null == instance) {
                    instance = new PushMessageDao();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the helper taken in the constructor when this object is collected. The static
     * instance field keeps the singleton reachable, so this does not run while the class stays
     * loaded.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Inserts a new row. A failure is printed and swallowed, so callers cannot tell whether the
     * message was stored.
     */
    public void save(PushMessage entity) {
        try {
            dao.create(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns every row in the table, or null when the query throws.
     */
    public List<PushMessage> queryAll() {
        List<PushMessage> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * ORMLite joins each and()/or() with the clause just before it. The condition therefore reads
     * (toUserId = given OR toUserId = "-1") AND type is none of the seven listed types, with read
     * and unread rows both counted. The count is the size of the fetched list, so every matching
     * row is loaded; an error gives 0.
     */
    public int queryCountByToUserId(String toUserId) {
        int count = 0;
        try {
            List<PushMessage> list = dao.queryBuilder().where().eq("toUserId", toUserId)
                    .or().eq("toUserId", "-1")
                    .and().ne("type", PushType.TYPE_APPLY_CIRCLE)
                    .and().ne("type", PushType.TYPE_PUBLISH_LECTURE)
                    .and().ne("type", PushType.TYPE_NEW_HOMEWORK)
                    .and().ne("type", PushType.TYPE_NEW_EXAM)
                    .and().ne("type", PushType.TYPE_NEW_ANNOUNCEMENT)
                    .and().ne("type", PushType.TYPE_SUBMIT_HOMEWORK)
                    .and().ne("type", PushType.TYPE_SUBMIT_EXAM)
                    .query();
            if (list != null) {
                count = list.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Builds the unread list from two queries: rows addressed to the user first, then broadcast
     * rows with toUserId "-1". The returned list is the shared pushMessageList field, not a copy.
     * If either query fails, the method returns null and the field is left cleared or holding only
     * the first query's rows.
     */
    public List<PushMessage> queryNotReadByToUserId(String toUserId) {
        try {
            pushMessageList.clear();
            pushMessageList.addAll(dao.queryBuilder().where().eq("toUserId", toUserId)
                    .and().eq("isRead", false)
                    .query());
            pushMessageList.addAll(dao.queryBuilder().where().eq("toUserId", "-1")
                    .and().eq("isRead", false)
                    .query());
            return pushMessageList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First deletes the PushMessageNum rows for this circle. It then fetches the user's rows of
     * the five circle-related types, read or unread, and drops the rows that belong to another
     * circle.
     */
    public List<PushMessage> queryByCircleId(String toUserId, int circleId) {
        try {
            PushMessageNumDao.getInstance().deleteByCircleId(String.valueOf(circleId));
            List<PushMessage> list = dao.queryBuilder().where().eq("toUserId", toUserId)
                    .and().in("type", PushType.TYPE_APPLY_CIRCLE, PushType.TYPE_PUBLISH_LECTURE, PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_EXAM, PushType.TYPE_NEW_ANNOUNCEMENT)
                    .query();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Exam messages carry their circle in fromUserId, so an exam row is kept only
                    // when fromUserId equals circleId as text. For example, circleId 12 keeps only
                    // rows whose fromUserId is "12".
                    if (list.get(i).getType() == PushType.TYPE_NEW_EXAM) {
                        if (!list.get(i).getFromUserId().equals(String.valueOf(circleId))) {
                            // Removing an element shifts later ones left, so i-- makes the next
                            // pass look at the element that moved into slot i.
                            list.remove(i);
                            i--;
                        }
                    } else if (list.get(i).getType() == PushType.TYPE_APPLY_CIRCLE
                            || list.get(i).getType() == PushType.TYPE_PUBLISH_LECTURE
                            || list.get(i).getType() == PushType.TYPE_NEW_HOMEWORK
                            || list.get(i).getType() == PushType.TYPE_NEW_ANNOUNCEMENT) {
                        // For the other four types the circle comes from the JSON content. A row
                        // is dropped only when its content holds a circleId that differs. Rows
                        // with no circleId are kept, and so are rows whose content or circleId
                        // cannot be read, because the JSONException is caught per row.
                        try {
                            JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                            if (jsonObject != null && !jsonObject.isNull("circleId")) {
                                if (jsonObject.getInt("circleId") != circleId) {
                                    list.remove(i);
                                    i--;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Platform messages are looked up only among rows with toUserId "-1", so for that type the
     * toUserId argument is ignored. Every other type matches the given user exactly and skips
     * broadcast rows. Returns null when the query fails.
     */
    public List<PushMessage> queryNotReadByTypeAndToUserId(int type, String toUserId) {
        List<PushMessage> list = null;
        try {
            if (type == PushType.TYPE_PLATFORM_MESSAGES) {
                list = dao.queryBuilder().where().eq("type", type)
                        .and().eq("toUserId", "-1").and()
                        .eq("isRead", false).query();
            } else {
                list = dao.queryBuilder().where().eq("type", type)
                        .and().eq("toUserId", toUserId).and()
                        .eq("isRead", false).query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * xId is compared as a long, so the string is parsed first; a non-numeric xId throws
     * NumberFormatException, which this method does not catch. Only the logged-in user's unread
     * rows match.
     */
    public List<PushMessage> queryNotReadByXid(String xId) {
        List<PushMessage> list = null;
        try {
            list = dao.queryBuilder().where().eq("xId", Long.parseLong(xId))
                    .and().eq("toUserId", LoginHelper.getLoginUserId()).and()
                    .eq("isRead", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the user's unread rows of one type, newest messageId first, skipping the first
     * offset rows. No limit is set, and broadcast rows are not included.
     */
    public List<PushMessage> queryNotReadByToUserIdAndTypeAndOffset(String toUserId, int type, int offset) {
        List<PushMessage> list = null;
        try {
            list = dao.queryBuilder().orderBy("messageId", false).offset(offset)
                    .where().eq("type", type)
                    .and().eq("isRead", false)
                    .and().eq("toUserId", toUserId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Cancels every notification posted by the app and deletes the user's PushMessageNum rows
     * before deleting the user's unread messages. Read messages and broadcast rows stay in the
     * table. Returns the number of deleted rows, or 0 if an exception comes first.
     */
    public int deleteByToUserId(String toUserId) {
        int result = 0;
        try {
            NotificationManager noti_manager = (NotificationManager) MyApplication
                    .getInstance().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            noti_manager.cancelAll();
            if (null != getInstance()) {
                PushMessageNumDao.getInstance().deleteByUserId(toUserId);
            }
            DeleteBuilder<PushMessage, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("toUserId", toUserId)
                    .and().eq("isRead", false);
            result = deleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the same rows that queryCountByToUserId counts, newest messageId first, with
     * read and unread rows both included. For example, limit 20 with offset 40 returns the third
     * page of 20.
     */
    public List<PushMessage> queryListByToUserIdAndLimitAndOffset(String toUserId, int limit, int offset) {
        List<PushMessage> list = null;
        try {
            list = dao.queryBuilder().orderBy("messageId", false).offset(offset)
                    .limit(limit).where().eq("toUserId", toUserId)
                    .or().eq("toUserId", "-1")
                    .and().ne("type", PushType.TYPE_APPLY_CIRCLE)
                    .and().ne("type", PushType.TYPE_PUBLISH_LECTURE)
                    .and().ne("type", PushType.TYPE_NEW_HOMEWORK)
                    .and().ne("type", PushType.TYPE_NEW_EXAM)
                    .and().ne("type", PushType.TYPE_NEW_ANNOUNCEMENT)
                    .and().ne("type", PushType.TYPE_SUBMIT_HOMEWORK)
                    .and().ne("type", PushType.TYPE_SUBMIT_EXAM)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * orderBy's second argument is ORMLite's ascending flag, so isDesc true sorts deadTime
     * ascending; ties are broken by xId descending. The result replaces the shared pushMessageList
     * field and is returned as that field.
     */
    public List<PushMessage> queryOrderByDeadTimeAndExamId(int type, String toUserId, int circleId, boolean isDesc) {
        try {
            try {
                // A type of 2 does not match rows whose type is 2. It fetches the two submit types
                // together, while any other value matches that type exactly.
                if (type == 2) {
                    pushMessageList = dao.queryBuilder().orderBy("deadTime", isDesc).orderBy("xId", false)
                            .where().eq("toUserId", toUserId)
                            .and().in("type", PushType.TYPE_SUBMIT_EXAM, PushType.TYPE_SUBMIT_HOMEWORK)
                            .and().eq("isRead", false)
                            .query();
                } else {
                    pushMessageList = dao.queryBuilder().orderBy("deadTime", isDesc).orderBy("xId", false)
                            .where().eq("toUserId", toUserId)
                            .and().eq("type", type)
                            .and().eq("isRead", false)
                            .query();
                }

            } catch (SQLException e) {
                e.printStackTrace();
                // A failed query returns null at once, before the field is reassigned.
                return null;
            }

            if (pushMessageList != null && pushMessageList.size() != 0) {
                // circleId 0 means no circle filter, so the sorted list is returned whole.
                if (circleId == 0) {
                    return pushMessageList;
                }
                for (int i = 0; i < pushMessageList.size(); i++) {
                    Log.e("mjnDao" + pushMessageList.get(i).getType(), "listSize:" + pushMessageList.size() + "****" + pushMessageList.get(i).getDeadTime() + "---" + pushMessageList.get(i).getxId());
                    // Rows whose content circleId differs are removed, and rows without one are
                    // kept. Content that is not valid JSON, or a circleId that is not an integer,
                    // ends the whole method with null through the outer catch, leaving the field
                    // partly filtered.
                    JSONObject jsonObject = new JSONObject(pushMessageList.get(i).getContent());
                    if (!jsonObject.isNull("circleId") && jsonObject.getInt("circleId") != circleId) {

                        pushMessageList.remove(i);
                        i--;
                    }
                }
            } else {
                Log.e("mjnDao", "null");
            }

            return pushMessageList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the user's unread announcements ordered by xId in the given direction, keeping only
     * rows whose content circleId equals circleId. Every row must have an integer circleId in its
     * content. If one does not, getInt throws and the method returns null instead of a partial
     * list.
     */
    public List<PushMessage> queryOrderByNoteId(String toUserId, int circleId, boolean ascending) {
        List<PushMessage> list = null;
        try {
            list = dao.queryBuilder().orderBy("xId", ascending).where().eq("type", PushType.TYPE_NEW_ANNOUNCEMENT)
                    .and().eq("toUserId", toUserId).and().eq("isRead", false).query();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                    if (jsonObject.getInt("circleId") != circleId) {
                        list.remove(i);
                        i--;
                    }
                }
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("mjnDao", "error");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //根据类型查找,按messageId倒序
    public List<PushMessage> queryOrderbyId(String toUserId, int type, int circleId) {
        List<PushMessage> list = null;
        try {
            // This query runs for every type. The result is then narrowed by circle according to
            // type: exam rows by fromUserId, homework and announcement rows by content circleId.
            // Rows of any other type are returned as fetched.
            list = dao.queryBuilder().orderBy("messageId", false)
                    .where().eq("toUserId", toUserId)
                    .and().eq("type", type)
                    .and().eq("isRead", false).query();
            // The exam filter has no shortcut for circleId 0, so circleId 0 keeps only exam rows
            // whose fromUserId is "0".
            if (type == PushType.TYPE_NEW_EXAM) {
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).getFromUserId().equals(String.valueOf(circleId))) {
                        list.remove(i);
                        i--;
                    }
                }
                return list;
            }
            if (type == PushType.TYPE_NEW_HOMEWORK
                    || type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                // For homework and announcements, circleId 0 turns the filter off. Otherwise a row
                // is dropped when its content circleId differs, and a row with no circleId is
                // kept.
                if (circleId == 0) {
                    return list;
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                    if (!jsonObject.isNull("circleId") && jsonObject.getInt("circleId") != circleId) {

                        list.remove(i);
                        i--;
                    }
                }
                return list;
            }
            // Type 0 replaces the first result, which matched only rows of type 0, with all unread
            // rows for the user or for broadcast. As in queryCountByToUserId, the chain groups as
            // (user OR "-1") AND unread.
            if (type == 0) {//查询所有
                list = dao.queryBuilder().orderBy("messageId", false)
                        .where().eq("toUserId", toUserId)
                        .or().eq("toUserId", "-1")
                        .and().eq("isRead", false).query();
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each branch calls queryNotReadByTypeAndToUserId twice per type, once for the null check and
     * once for the size, so every term hits the database twice. View 1 counts unread homework,
     * exam and announcement messages, view 4 counts only exams and announcements, and any other
     * index gives 0.
     */
    public int queryCountNotReadMsgByView(int viewIndex) {
        int count = 0;
        if (viewIndex == 1) {
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId()) != null) {
                count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()) != null) {
                count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()) != null) {
                count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()).size();
            }
            return count;
        } else if (viewIndex == 2) {
            // View 2 takes every unread message for the user plus broadcasts and subtracts unread
            // exams and announcements. For example, 10 unread in all with 2 exams and 1
            // announcement gives 7. The subtracted counts include only user-addressed rows,
            // because the typed query skips broadcast rows.
            int countNot = 0;
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
                // queryNotReadByToUserId returns the shared list field, and each of these two
                // calls refills it.
                count = queryNotReadByToUserId(LoginHelper.getLoginUserId()).size() - countNot;
            }
            return count;
        } else if (viewIndex == 3) {
            // View 3 subtracts the seven circle and submission types from the full unread total.
            // What remains is the unread count of every other type, broadcast rows included.
            int countNot = 0;
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_PUBLISH_LECTURE, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_PUBLISH_LECTURE, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_HOMEWORK, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_HOMEWORK, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_EXAM, LoginHelper.getLoginUserId()) != null) {
                countNot = countNot + queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_EXAM, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByToUserId(LoginHelper.getLoginUserId()) != null) {
                count = queryNotReadByToUserId(LoginHelper.getLoginUserId()).size() - countNot;
            }
            return count;
        } else if (viewIndex == 4) {
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()) != null) {
                count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, LoginHelper.getLoginUserId()).size();
            }
            if (queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()) != null) {
                count = count + queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, LoginHelper.getLoginUserId()).size();
            }
            return count;
        }

        return count;
    }

    //根据messageId查找
    public PushMessage queryByMessageId(long messageId) {
        // Returns the first row with this messageId, or null when none matches or the query fails.
        try {
            List<PushMessage> pushMessageList = dao.queryBuilder().where().eq("messageId", messageId).query();
            if (pushMessageList.size() > 0) {
                return pushMessageList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isAll true includes read rows and false fetches only unread ones; both are limited to the
     * logged-in user. An empty result and any error both give null, and circleId 0 returns the
     * query result unfiltered.
     */
    public List<PushMessage> queryByType(int type, int circleId, boolean isAll) {
        List<PushMessage> pushMessageList = null;
        try {
            if (isAll) {
                pushMessageList = dao.queryBuilder().where().eq("type", type)
                        .and().eq("toUserId", LoginHelper.getLoginUserId()).query();
            } else {
                pushMessageList = dao.queryBuilder().where().eq("type", type)
                        .and().eq("toUserId", LoginHelper.getLoginUserId()).and()
                        .eq("isRead", false).query();
            }

            if (pushMessageList != null && pushMessageList.size() > 0) {
                if (circleId == 0) {
                    return pushMessageList;
                }
                for (int i = 0; i < pushMessageList.size(); i++) {
                    // Content is parsed for every row before its type is checked, so one row with
                    // invalid content makes the whole call return null.
                    JSONObject jsonObject = new JSONObject(pushMessageList.get(i).getContent());
                    if (pushMessageList.get(i).getType() == PushType.TYPE_NEW_EXAM) {
                        // Read exam, homework and announcement rows are deleted from the table as
                        // well as dropped from the list. This happens only when isAll is true,
                        // since otherwise read rows are never fetched. The delete reads the row at
                        // index i, so it must run before the removal.
                        if (pushMessageList.get(i).getIsRead()) {
                            deletePushMessageByMessageId(pushMessageList.get(i).getMessageId());
                            pushMessageList.remove(i);
                            i--;
                        } else {
                            if (!pushMessageList.get(i).getFromUserId().equals(String.valueOf(circleId))) {
                                pushMessageList.remove(i);
                                i--;
                            }
                        }

                    } else if (pushMessageList.get(i).getType() == PushType.TYPE_NEW_HOMEWORK
                            || pushMessageList.get(i).getType() == PushType.TYPE_NEW_ANNOUNCEMENT) {
                        if (pushMessageList.get(i).getIsRead()) {
                            deletePushMessageByMessageId(pushMessageList.get(i).getMessageId());
                            pushMessageList.remove(i);
                            i--;
                        } else {
                            // Unlike the other filters here, a homework or announcement row
                            // without a circleId is removed. A row is kept only when its circleId,
                            // read as text, equals circleId as text, and rows of any other type
                            // are kept.
                            if (!jsonObject.isNull("circleId") && jsonObject.getString("circleId").equals(String.valueOf(circleId))) {

                            } else {
                                pushMessageList.remove(i);
                                i--;
                            }
                        }
                    }

                }
                return pushMessageList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //统计某课程下指定类型的未读消息数
    public int queryHomeCount(int type, String toUserId, int circleId, int examId) {
        int number = 0;
        try {
            List<PushMessage> list;
            // Homework and announcement counts come from the content circleId. If any row lacks
            // it, getLong throws and the method returns 0 rather than a partial count.
            if (type == PushType.TYPE_NEW_HOMEWORK) {
                list = queryNotReadByTypeAndToUserId(type, toUserId);
                if (list == null || list.size() == 0) {
                    return 0;
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                    if (jsonObject.getLong("circleId") == circleId) {
                        number++;
                    }
                }
                return number;
            } else if (type == PushType.TYPE_NEW_EXAM) {
                // For exams, rows are matched to the circle in SQL through fromUserId.
                list = dao.queryBuilder().where().eq("type", type).and()
                        .eq("toUserId", toUserId).and().eq("isRead", false)
                        .and().eq("fromUserId", circleId).query();
                if (list == null || list.size() == 0) {
                    return 0;
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                    // If any row's homeworkId equals a nonzero examId, the total is reduced by
                    // one, at most once. For example, 3 unread exam rows, one with homeworkId 57,
                    // with examId 57 give 2. getLong runs before the examId check, so a row
                    // lacking homeworkId still ends the call with 0.
                    if (jsonObject.getLong("homeworkId") == examId && examId != 0) {
                        return list.size() - 1;
                    }
                }
                return list.size();
            } else if (type == PushType.TYPE_NEW_ANNOUNCEMENT) {
                list = queryNotReadByTypeAndToUserId(type, toUserId);
                if (list == null || list.size() == 0) {
                    return 0;
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject(list.get(i).getContent());
                    if (jsonObject.getLong("circleId") == circleId) {
                        number++;
                    }
                }
                return number;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Other types, and any error, give 0.
        return 0;
    }

    //查找指定作业对应的未读消息id
    public JSONObject queryHomeExamCount(int type, String toUserId, int circleId, int examId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the exam type is handled. The result is a one-key object that maps examId as
            // text to the messageId of the first matching row, such as {"57": 1003}. Other types,
            // no rows, no match or an error all give null.
            if (type == PushType.TYPE_NEW_EXAM) {
                List<PushMessage> list = dao.queryBuilder().where().eq("type", type).and()
                        .eq("toUserId", toUserId).and().eq("isRead", false)
                        .and().eq("fromUserId", circleId).query();
                if (list == null || list.size() == 0) {
                    return null;
                }
                for (int i = 0; i < list.size(); i++) {
                    JSONObject json = new JSONObject(list.get(i).getContent());
                    if (json.getLong("homeworkId") == examId) {
                        jsonObject.put(String.valueOf(examId), list.get(i).getMessageId());
                        return jsonObject;
                    }
                }
            }
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取有未读消息的所有课程id
    public JSONObject getMoreCircleId(String toUserId) {
        try {
            // Builds one object whose keys are circle ids from three sources, with later puts
            // overwriting earlier ones for the same key. PushMessageNum circles map to "-1",
            // homework and announcement circles map to their messageId, and exam circles, taken
            // from fromUserId, map to the string "circleId".
            JSONObject jsonObject = new JSONObject();
            // queryByUserId takes no argument, so toUserId does not narrow this first source.
            List<PushMessageNum> pushMessageNums = PushMessageNumDao.getInstance().queryByUserId();
            if (pushMessageNums != null && pushMessageNums.size() > 0) {
                for (int i = 0; i < pushMessageNums.size(); i++) {
                    jsonObject.put(String.valueOf(pushMessageNums.get(i).getCircleId()), "-1");
                }
            }

            List<PushMessage> list = dao.queryBuilder().where().eq("toUserId", toUserId).and().eq("isRead", false)
                    .and().in("type", PushType.TYPE_NEW_HOMEWORK, PushType.TYPE_NEW_ANNOUNCEMENT).query();
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                if (!json.isNull("circleId")) {
                    // A content circleId can list several circles separated by commas. For
                    // example, "3,7" adds keys "3" and "7", both mapped to this message's
                    // messageId.
                    String[] arrCircleId = json.getString("circleId").split(",");
                    for (int j = 0; j < arrCircleId.length; j++) {
                        jsonObject.put(arrCircleId[j], list.get(i).getMessageId());
                    }
                }

            }
            list = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, toUserId);
            for (int i = 0; i < list.size(); i++) {
                jsonObject.put(list.get(i).getFromUserId(), "circleId");
            }
            return jsonObject;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取未读消息的homeworkId与messageId对应关系
    public JSONObject getExamIdJson(String toUserId) {
        try {
            // Keys are homeworkId strings and values are messageIds. When two unread exam rows
            // share a homeworkId, the later row's messageId wins.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_EXAM, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                jsonObject.put(String.valueOf(json.getString("homeworkId")), list.get(i).getMessageId());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getHomeWorkIdManagerJson(String toUserId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Collects unread submit-homework rows, appends unread submit-exam rows to that same
            // list, and groups the rows' messageIds by their content examId.
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_HOMEWORK, toUserId);

            list.addAll(queryNotReadByTypeAndToUserId(PushType.TYPE_SUBMIT_EXAM, toUserId));
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                // When examId is already a key, the new messageId is appended after a comma, so
                // messageIds 100 then 105 under examId 12 end as "12": "100,105". The first value
                // is stored as a number and read back as text by getString. A non-numeric examId
                // makes getLong throw and the call return null.
                if (!jsonObject.isNull(String.valueOf(json.getLong("examId")))) {
                    String messageId = jsonObject.getString(json.getString("examId"));
                    messageId = messageId + "," + list.get(i).getMessageId();
                    jsonObject.put(String.valueOf(json.getString("examId")), messageId);
                } else {
                    jsonObject.put(String.valueOf(json.getString("examId")), list.get(i).getMessageId());
                }

            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getNoteIdJson(String toUserId, int circleId) {
        try {
            // Maps noteId to messageId for unread announcements whose content circleId equals
            // circleId. A row without an integer circleId makes the call return null.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_ANNOUNCEMENT, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                if (json.getInt("circleId") == circleId) {
                    jsonObject.put(String.valueOf(json.getString("noteId")), list.get(i).getMessageId());
                }
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getHomeWorkIdJson(String toUserId) {
        try {
            // Maps homeworkId to messageId for unread homework rows, with later rows overwriting
            // earlier ones that share a homeworkId. A row without homeworkId makes the call return
            // null.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_NEW_HOMEWORK, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                jsonObject.put(String.valueOf(json.getString("homeworkId")), list.get(i).getMessageId());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getReviewLectureIdJson(String toUserId) {
        try {
            // Same mapping as getHomeWorkIdJson, keyed by lectureId over unread
            // TYPE_PUBLISH_LECTURE rows.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_PUBLISH_LECTURE, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                jsonObject.put(String.valueOf(json.getString("lectureId")), list.get(i).getMessageId());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getReviewMemberJson(String toUserId) {
        try {
            // Unread TYPE_APPLY_CIRCLE rows are keyed by circleId and fromUserId. For example,
            // circleId 5 from user "42" gives the key "5&42", so one circle can hold entries from
            // several senders.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                jsonObject.put(json.getString("circleId") + "&" + list.get(i).getFromUserId(), list.get(i).getMessageId());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getInviteIdJson(String toUserId) {
        try {
            // Reads the same TYPE_APPLY_CIRCLE rows as getReviewMemberJson but keys them by
            // circleId alone, so several rows for one circle leave only the last messageId.
            JSONObject jsonObject = new JSONObject();
            List<PushMessage> list = queryNotReadByTypeAndToUserId(PushType.TYPE_APPLY_CIRCLE, toUserId);
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = new JSONObject(list.get(i).getContent());
                jsonObject.put(String.valueOf(json.getString("circleId")), list.get(i).getMessageId());
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marks the first row with this messageId as read; nothing changes when no row matches.
     */
    public void makeMsgReadByMessageId(long messageId) {
        try {
            List<PushMessage> pushMessageList = dao.queryBuilder().where().eq("messageId", messageId).query();
            if (pushMessageList.size() > 0) {
                PushMessage pushMessage = pushMessageList.get(0);
                pushMessage.setIsRead(true);
                dao.update(pushMessage);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row of the type as read, whoever it was addressed to. It issues one update per
     * row, rows that were already read included.
     */
    public void makeMsgReadByType(int type) {
        try {
            List<PushMessage> pushMessageList = dao.queryBuilder().where().eq("type", type).query();
            if (pushMessageList.size() > 0) {
                for (int i = 0; i < pushMessageList.size(); i++) {
                    PushMessage pushMessage = pushMessageList.get(i);
                    pushMessage.setIsRead(true);
                    dao.update(pushMessage);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row with this messageId and logs how many were removed. Called from
     * queryByType while that method walks its list.
     */
    public void deletePushMessageByMessageId(long messageId) {
        DeleteBuilder<PushMessage, Long> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("messageId", messageId);
            int k = deleteBuilder.delete();
            Log.e("mjndelete", k + "");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the table with raw SQL against tb_pushMessage, outside the DAO's mapping.
     * PushMessageNumDao's rows are left as they are.
     */
    public void clearAll() {
        try {
            dao.executeRaw("DELETE FROM tb_pushMessage");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
