/*
 * Keeps LiveRecord rows, keyed by a Long id, for recordings grouped under a liveId and named by
 * recordFileName, through one lazily created ORMLite Dao. Records are inserted with save, changed
 * by the update methods, and found or removed by liveId, file name, upload flag or id.
 * updateLiveRecordList flags every record of one liveId for upload with a script URL.
 * queryByNeedUpload then returns one row per liveId for that flag. Exceptions are printed and
 * swallowed, leaving null, 0 or partial counts as results.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.LiveRecord;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class LiveRecordDao {
    private static LiveRecordDao instance = null;
    public Dao<LiveRecord, Long> dao;

    public static final LiveRecordDao getInstance() {
        if (instance == null) {
            synchronized (LiveRecordDao.class) {
                if (instance == null) {
                    instance = new LiveRecordDao();
                }
            }
        }
        return instance;
    }

    private LiveRecordDao() {
        try {
            OrmLiteSqliteOpenHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            this.dao = DaoManager.createDao(helper.getConnectionSource(), LiveRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Always inserts through create; unlike the other save methods here, it never updates an
     * existing row.
     */
    public void save(LiveRecord liveRecord) {
        try {
            dao.create(liveRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<LiveRecord> queryAll() {
        List<LiveRecord> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches on id and returns the number of rows changed: 1 when the row exists, and 0 when it
     * does not or on error.
     */
    public int updateLiveRecord(LiveRecord liveRecord) {
        try {
            return dao.update(liveRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * Loads every record of liveId, sets its upload flag and script URL, and updates the records
	 * one at a time; three records give 3. If an update throws partway, the rows already updated
	 * stay changed and the partial count is returned.
	 */
	public int updateLiveRecordList(String liveId, String scriptUrl) {
		int rows = 0;
		try {
			List<LiveRecord> liveRecordList = dao.queryBuilder().where().eq("liveId", liveId).query();
			if (liveRecordList.size() > 0) {
				for (int i = 0; i < liveRecordList.size(); i++) {
					LiveRecord liveRecord = liveRecordList.get(i);
					liveRecord.setNeedUpload(true);
					liveRecord.setScriptUrl(scriptUrl);
					rows += dao.update(liveRecord);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rows;
	}

	public List<LiveRecord> queryByLiveIdAndFileName(String liveId, String fileName) {
		List<LiveRecord> list = null;
		try {
			list = dao.queryBuilder().where().eq("liveId", liveId).and().eq("recordFileName", fileName).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

    public List<LiveRecord> queryByLiveId(String liveId) {
        List<LiveRecord> list = null;
        try {
            // Sorts by startTime descending, so the highest startTime comes first.
            list = dao.queryBuilder().orderBy("startTime", false).where().eq("liveId", liveId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public List<LiveRecord> queryByFileName(String fileName) {
        List<LiveRecord> list = null;
        try {
            list = dao.queryBuilder().where().eq("recordFileName", fileName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    public List<LiveRecord> queryByNeedUpload(boolean needUpload) {
    	List<LiveRecord> list = null;
    	try {
    		// groupBy on liveId collapses matches to one row per liveId; which row stands for each
    		// group is left to SQLite.
    		list = dao.queryBuilder().groupBy("liveId").where()
				.eq("isNeedUpload", needUpload).query();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return list;
    }

    /**
     * Returns how many rows were removed, or 0 on error.
     */
    public int deleteByLiveId(String liveId) {
        int recordNum = 0;
        try {
            DeleteBuilder<LiveRecord, Long> builders = dao.deleteBuilder();
            builders.where().eq("liveId", liveId);
            recordNum = builders.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recordNum;
    }
    
	/**
	 * Only rows matching both liveId and recordFileName are deleted.
	 */
	public int deleteByLiveIdAndFileName(String liveId, String fileName) {
		int recordNum = 0;
		try {
			DeleteBuilder<LiveRecord, Long> builders = dao.deleteBuilder();
			builders.where().eq("liveId", liveId).and().eq("recordFileName", fileName);
			recordNum = builders.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return recordNum;
	}
    
    /**
     * Deletes by the record's id column. A null liveRecord raises a NullPointerException, which
     * the SQLException handler does not catch.
     */
    public int deleteByLiveRecord(LiveRecord liveRecord) {
        int recordNum = 0;
        try {
            DeleteBuilder<LiveRecord, Long> builders = dao.deleteBuilder();
            builders.where().eq("id", liveRecord.getId());
            recordNum = builders.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return recordNum;
    }
}
