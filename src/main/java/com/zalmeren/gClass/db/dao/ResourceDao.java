/*
 * Persists resource download tasks, one ResDownloadTask row per login user, live lesson, resource
 * and page. A lazily built singleton opens the shared SQLiteHelper. addDownloadRes inserts or
 * refreshes the row for that four-part key, and updateDownloadResState rewrites its state and
 * progress. The delete methods remove one task, or every task of a lecture or live lesson, and
 * getResDownloadTasks reads rows back for one user or all. Errors after construction are printed
 * and give null, false or no change; only a constructor failure is thrown.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.ResDownloadTask;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class ResourceDao {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile ResourceDao instance = null;
    public Dao<ResDownloadTask, Integer> dao;
    /**
     * Obtained once in the constructor; finalize balances it with OpenHelperManager.releaseHelper.
     */
    private SQLiteHelper mHelper;

    public static final ResourceDao getInstance() {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao();
                }
            }
        }
        return instance;
    }

    private ResourceDao() {
        try {
            mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), ResDownloadTask.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrowing makes getInstance fail, so instance stays null and the next call retries
            // construction instead of keeping a singleton with a null dao.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * 获取某个用户已保存到本地的下载任务
     */
    public List<ResDownloadTask> getResDownloadTasks(String userId) {
        List<ResDownloadTask> downloadTasks = null;
        QueryBuilder<ResDownloadTask, Integer> queryBuilder = dao.queryBuilder();
        try {
            // A null or empty userId leaves the query without a where clause, so tasks of every
            // user are returned.
            if (userId != null && !userId.isEmpty()) {
                queryBuilder.where().eq("loginUserId", userId);
            }
            PreparedQuery<ResDownloadTask> preparedQuery = queryBuilder.prepare();
            downloadTasks = dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadTasks;
    }

    /**
     * 更新已存在资源的下载状态
     *
     * @param userId
     * @param liveId
     * @param resId
     * @param pageNo
     * @param state
     * @param downloadedSize
     */
    public void updateDownloadResState(String userId, int liveId, int resId, int pageNo, int state,
                                           long downloadedSize) {
        // Changes only downloadState and downloadedSize, on rows matching all four key columns. If
        // the task was never stored, nothing is updated and no row is created, so addDownloadRes
        // must run first.
        UpdateBuilder<ResDownloadTask, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("downloadState", state);
            updateBuilder.updateColumnValue("downloadedSize", downloadedSize);
            updateBuilder.where().eq("loginUserId", userId).and().eq("liveId", liveId).and().eq("resId", resId).and().eq("pageNo", pageNo);
            PreparedUpdate<ResDownloadTask> preparedUpdate = updateBuilder.prepare();
            dao.update(preparedUpdate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加资源下载任务
     *
     * @param downloadRes
     * @return
     */
    public boolean addDownloadRes(ResDownloadTask downloadRes) {
        ResDownloadTask downloadRes1 = null;
        QueryBuilder<ResDownloadTask, Integer> queryBuilder = dao.queryBuilder();
        try {
            // loginUserId, liveId, resId and pageNo together act as the task key here and in
            // updateDownloadResState and deleteResTask.
            queryBuilder.where().eq("loginUserId", downloadRes.getLoginUserId())
            .and().eq("liveId", downloadRes.getLiveId())
            .and().eq("resId", downloadRes.getResId())
            .and().eq("pageNo", downloadRes.getPageNo());
            PreparedQuery<ResDownloadTask> preparedQuery = queryBuilder.prepare();
            downloadRes1 = dao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed lookup returns false before writing, so a query error never leads to a
            // second row for the same key.
            return false;
        }
        // With no match, a new object with an unset id makes createOrUpdate insert. With a match,
        // the stored row's id is kept, so the same row is updated. For example, adding user 7,
        // live 3, resource 5, page 1 twice leaves one row holding the second call's values.
        if (downloadRes1 == null) {
            downloadRes1 = new ResDownloadTask();
        }
        downloadRes1.setLoginUserId(downloadRes.getLoginUserId());
        downloadRes1.setLiveId(downloadRes.getLiveId());
        downloadRes1.setName(downloadRes.getName());
        downloadRes1.setResId(downloadRes.getResId());
        downloadRes1.setPageNo(downloadRes.getPageNo());
        downloadRes1.setType(downloadRes.getType());

        downloadRes1.setDownloadUrl(downloadRes.getDownloadUrl());
        downloadRes1.setSavePath(downloadRes.getSavePath());
        downloadRes1.setUserId(downloadRes.getUserId());
        downloadRes1.setFileSize(downloadRes.getFileSize());
        downloadRes1.setDownloadedSize(downloadRes.getDownloadedSize());
        downloadRes1.setUpdateNo(downloadRes.getUpdateNo());
        downloadRes1.setDownloadState(downloadRes.getDownloadState());
        downloadRes1.setLectureId(downloadRes.getLectureId());
        try {
            /*
              createOrUpdate 返回 CreateOrUpdateStatus 对象
              当插入数据的时候，idField 中必须没有值（如果是基本数据类型，值必须是0）
              当更新时，idField 必须有值（如果是基本数据类型，值必不能是0）
              此时，该方法主要分析ID是否有值自动进行的创建还是更新
              */
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(downloadRes1);
            // Returns true when a row was inserted or changed, and false when neither happened or
            // an SQLException was caught.
            if (status.isCreated() || status.isUpdated()) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除资源下载任务
     *
     * @param downloadRes
     */
    public void deleteResTask(String userId, ResDownloadTask downloadRes) {
        DeleteBuilder<ResDownloadTask, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            // The owner comes from the userId parameter; downloadRes supplies only liveId, resId
            // and pageNo.
            deleteBuilder.where().eq("loginUserId", userId)
            .and().eq("liveId", downloadRes.getLiveId())
            .and().eq("resId", downloadRes.getResId())
            .and().eq("pageNo", downloadRes.getPageNo());
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某一课的所有资源下载任务
     *
     * @param lectureId
     */
    public void deleteResTasksByLectureId(String userId, int lectureId) {
        DeleteBuilder<ResDownloadTask, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            // Removes every task of that user with the matching lectureId, across all live lessons
            // and pages.
            deleteBuilder.where().eq("loginUserId", userId).and().eq("lectureId", lectureId);
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一节直播课的所有资源下载任务
     *
     * @param liveId
     */
    public void deleteResTasksByLiveId(String userId, int liveId) {
        DeleteBuilder<ResDownloadTask, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            // Removes every task of that user in the live lesson, whatever its resource or page.
            deleteBuilder.where().eq("loginUserId", userId).and().eq("liveId", liveId);
            dao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空数据，并重置自增序号
     */
    public void clearAll() {
        try {
            // Clears rows of every user. The delete runs first; resetting the tbl_res entry in
            // sqlite_sequence to 0 then makes the next inserted task receive id 1. If no such
            // entry exists, the update matches nothing.
            dao.executeRaw("delete from tbl_res;");
            dao.executeRaw("update sqlite_sequence SET seq = 0 where name ='tbl_res';");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
