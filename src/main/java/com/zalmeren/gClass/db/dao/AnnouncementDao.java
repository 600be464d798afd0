package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.Announcement;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton DAO for announcement rows. Rows are matched on both userId and id, so the same id can
 * exist once per user.
 */
public class AnnouncementDao {

	private SQLiteHelper mHelper;
	public Dao<Announcement, Integer> announcementDao;
	
	private static AnnouncementDao instance = null;
	
	public static final AnnouncementDao getInstance() {
		if (instance == null) {
			synchronized (AnnouncementDao.class) {
				if (instance == null) {
					instance = new AnnouncementDao();
				}
			}
		}
		return instance;
	}

	/**
	 * If creating the DAO throws, the error is only printed and announcementDao stays null.
	 */
	private AnnouncementDao() {
		try {
			mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
			this.announcementDao = DaoManager.createDao(mHelper.getConnectionSource(), Announcement.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each getHelper call adds a reference on the shared helper, so it is released here when this
	 * instance is collected.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		OpenHelperManager.releaseHelper();
	}
	
	/**
	 * 标记通知已读
	 */
	public void markUserNoteRead(String userId, int id) {
		UpdateBuilder<Announcement, Integer> updateBuilder = announcementDao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("isRead", true);
			updateBuilder.where().eq("userId", userId).and().eq("id", id);
			PreparedUpdate<Announcement> preparedUpdate = updateBuilder.prepare();
			announcementDao.update(preparedUpdate);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void markUserNoteUnRead(String userId, int id) {
		try {
			QueryBuilder<Announcement, Integer> builders = announcementDao.queryBuilder();
			Where<Announcement, Integer> where = builders.where();
			PreparedQuery<Announcement> preparedQuery = where.eq("userId", userId).and().eq("id", id).prepare();
			List<Announcement> announcementsList = announcementDao.query(preparedQuery);
			if (announcementsList != null && announcementsList.size() > 0) {
				Announcement announcement = announcementsList.get(0);
				announcementDao.update(announcement);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up by userId and id first, so an existing row is updated rather than duplicated.
	 * Returns the row count from update or create, or -1 if SQL fails.
	 */
	public int createOrUpdateAnnouncement(Announcement announcement) {
		int rows = -1;
		try {
			QueryBuilder<Announcement, Integer> builders = announcementDao.queryBuilder();
			Where<Announcement, Integer> where = builders.where();
			PreparedQuery<Announcement> preparedQuery = where.eq("userId", announcement.getUserId()).and().eq("id", announcement.getId()).prepare();
			List<Announcement> announcementsList = announcementDao.query(preparedQuery);
			if (announcementsList.size() > 0) {
				rows = announcementDao.update(announcement);
			} else {
				rows = announcementDao.create(announcement);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Returns false both when no stored row exists and when the lookup failed, since
	 * getAnnouncement returns null in either case.
	 */
	public boolean getIsRead(Announcement announcement) {
		boolean isRead = false;
		Announcement remoteAnnouncement = getAnnouncement(announcement.getUserId(), announcement.getId());
		if (remoteAnnouncement == null) {
			isRead = false;
		} else {
			isRead = remoteAnnouncement.getIsRead();
		}
		return isRead;
	}
	
	/**
	 * Returns the first match or null. SQL errors also yield null.
	 */
	public Announcement getAnnouncement(String userId, int id) {
		Announcement announcement = null;
		try {
			QueryBuilder<Announcement, Integer> builders = announcementDao.queryBuilder();
			Where<Announcement, Integer> where = builders.where();
			PreparedQuery<Announcement> preparedQuery = where.eq("userId", userId).and().eq("id", id).prepare();
			announcement = announcementDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return announcement;
	}

	/**
	 * Both userId and id must match, so another user's row with the same id is kept.
	 */
	public void deleteAnnouncement(String userId, int id) {
		try {
			DeleteBuilder<Announcement, Integer> builders = announcementDao.deleteBuilder();
			builders.where().eq("userId", userId).and().eq("id", id);
			PreparedDelete<Announcement> preparedDelete = builders.prepare();
			announcementDao.delete(preparedDelete);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
