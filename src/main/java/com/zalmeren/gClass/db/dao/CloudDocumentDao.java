/*
 * Stores and looks up CloudDocument rows per user through a single lazily built ORMLite Dao. Every
 * query and delete except clearAll is scoped by userId, combined with a parent folder, a path or
 * the state column. Rows with state 3 or 4 are left out of folder listings, and
 * deleteByStateFailOrSuccess removes exactly those rows. Each method prints any SQLException and
 * swallows it, so reads return null and deletes do nothing on error.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.CloudDocument;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class CloudDocumentDao {

	private static CloudDocumentDao instance = null;
	
	/**
	 * Stays null if the constructor's createDao call throws.
	 */
	public Dao<CloudDocument, String> dao;
	
	public static final CloudDocumentDao getInstance() {
		if (instance == null) {
			synchronized (CacheLectureDao.class) {
				if (instance == null) {
					instance = new CloudDocumentDao();
				}
			}
		}
		return instance;
	}

	private CloudDocumentDao() {
		try {
			OrmLiteSqliteOpenHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
			this.dao = DaoManager.createDao(helper.getConnectionSource(), CloudDocument.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		OpenHelperManager.releaseHelper();
	}
	
	public void save(CloudDocument cloudDocument) {
		try {
			dao.createOrUpdate(cloudDocument);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists one user's documents under a folder, sorted by state descending and skipping state 3
	 * and 4; for example, states 0, 2, 3, 4 yield the rows with state 2 and then 0.
	 */
	public List<CloudDocument> queryByUserIdAndParentId(String userId, int parentId) {
		List<CloudDocument> list = null;
		try {
			QueryBuilder<CloudDocument, String> builders = dao.queryBuilder()
					.orderBy("state", false);
			Where<CloudDocument, String> where = builders.where();
			list = where.eq("userId", userId).and().eq("parentFolderId", parentId)
				.and().ne("state", 3).and().ne("state", 4).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Requires an exact match on both userId and path. When nothing matches, ORMLite returns an
	 * empty list rather than null.
	 */
	public List<CloudDocument>  queryByPath(String userId, String path) {
		List<CloudDocument> list = null;
		try {
			QueryBuilder<CloudDocument, String> builders = dao.queryBuilder();
			Where<CloudDocument, String> where = builders.where();
			list = where.eq("userId", userId).and().eq("path", path).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void deleteByStateFailOrSuccess(String userId) {
		try {
			DeleteBuilder<CloudDocument, String> builders = dao.deleteBuilder();
			Where<CloudDocument, String> where = builders.where();
			// userId AND (state 4 OR state 3)
			where.and(where.eq("userId", userId), where.or(where.eq("state", 4), where.eq("state", 3)));
			// The DeleteBuilder runs the where clause attached to it above; the count of deleted
			// rows it returns is discarded.
			builders.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all of one user's document rows, whatever their state or path.
	 */
	public void deleteByUserId(String userId) {
		try {
			DeleteBuilder<CloudDocument, String> builders = dao.deleteBuilder();
			builders.where().eq("userId", userId);
			builders.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByPath(String userId, String path) {
		try {
			DeleteBuilder<CloudDocument, String> builders = dao.deleteBuilder();
			Where<CloudDocument, String> where = builders.where();
			where.eq("userId", userId).and().eq("path", path);
			builders.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Raw SQL empties tb_cloud_document for every user, not just one.
	 */
	public void clearAll() {
		String sql = "DELETE FROM tb_cloud_document";
		try {
			dao.executeRaw(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
