/*
 * Records and reads back timed commands that belong to a lecture, stored as Command rows with an
 * Integer key in one lazily created ORMLite Dao. addCommand builds a row from its arguments and
 * saves it. getLectureCommands reads back all rows for a lectureId, and clearLectureCommands
 * deletes them. Errors are printed and turned into false or null.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.Command;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.List;

public class CommandDao {

    private static CommandDao instance = null;
    public Dao<Command, Integer> dao;

    public static final CommandDao getInstance() {
        if (instance == null) {
            synchronized (CommandDao.class) {
                if (instance == null) {
                    instance = new CommandDao();
                }
            }
        }
        return instance;
    }

    private CommandDao() {
        try {
            OrmLiteSqliteOpenHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            this.dao = DaoManager.createDao(helper.getConnectionSource(), Command.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }
    
	/**
	 * Builds and prepares a DELETE filtered on lectureId, then runs it through dao.delete; no
	 * matching rows is not an error.
	 */
	public void clearLectureCommands(int lectureId) {
		DeleteBuilder<Command, Integer> builders = dao.deleteBuilder();

		try {
			builders.where().eq("lectureId", lectureId);
			PreparedDelete<Command> preparedDelete = builders.prepare();
			dao.delete(preparedDelete);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Returns true when createOrUpdate reports that a row was inserted or updated. Returns false
     * when it reports neither or throws.
     */
    public boolean addCommand(int lectureId, long time, int type, String content) {
		Command command = new Command();
		command.setLectureId(lectureId);
		command.setTime(time);
		command.setType(type);
		command.setContent(content);

		try {
			CreateOrUpdateStatus createOrUpdate = dao.createOrUpdate(command);
			if (createOrUpdate.isCreated() || createOrUpdate.isUpdated()) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
    }

	/**
	 * No orderBy is set, so rows come back in database order. Returns null on SQLException but an
	 * empty list when no command matches.
	 */
	public List<Command> getLectureCommands(int lectureId) {
		QueryBuilder<Command, Integer> builders = dao.queryBuilder();

		try {
			builders.where().eq("lectureId", lectureId);
			PreparedQuery<Command> preparedQuery = builders.prepare();

			return dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
    
}
