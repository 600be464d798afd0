/*
 * A singleton DAO for locally stored users, keyed by the String userId. Whole-user saves go
 * through createOrUpdate. The single-field setters all use one private raw UPDATE that changes
 * only the named column of the matching row. It shares the SQLiteHelper from OpenHelperManager,
 * and it prints SQL failures, so lookups return null and whole saves return false when the
 * database fails.
 */
package com.zalmeren.gClass.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * The logged-in users, one row per userId in the `user` table.
 */
public class UserDao {
    private static UserDao instance = null;
    /**
     * The id type is String, so queryForId looks a row up directly by userId.
     */
    public Dao<User, String> dao;

    public static final UserDao getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    private UserDao() {
        try {
            SQLiteHelper mHelper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
            dao = DaoManager.createDao(mHelper.getConnectionSource(), User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        OpenHelperManager.releaseHelper();
    }

    public User getUserByUserId(String userId) {
        try {
            // queryForId returns null when no row has this userId.
            return dao.queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveUserLogin(User user) {
        // A login save is the same full write as updateByUser.
        return updateByUser(user);
    }

    /**
     * Writes the whole row, so fields the user object lacks are stored empty.
     */
    public boolean updateByUser(User user) {
        try {
            // Returns true only when createOrUpdate throws nothing, so a false result means the
            // SQL failed.
            dao.createOrUpdate(user);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The column is a fixed name from the methods below; the values go in as parameters, and SQLite
     * stores them by the column's type, so "1" becomes 1 in an INTEGER column.
     */
    private void update(String userId, String column, Object value) {
        try {
            // String.valueOf makes every value a string parameter, so provinceId 12 is bound as
            // "12"; if no row has the userId, no row is changed and none is created.
            dao.updateRaw("UPDATE `user` SET " + column + " = ? WHERE userId = ?", String.valueOf(value), userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateNickName(String userId, String nickName) {
        update(userId, "nickName", nickName);
    }

    public void updateRealName(String userId, String name) {
        // The real name is stored in the name column.
        update(userId, "name", name);
    }

    public void updateSex(String userId, String sex) {
        update(userId, "sex", sex);
    }

    public void updateProvinceId(String userId, int provinceId) {
        // provinceId and cityId are ints, turned into text by update before binding.
        update(userId, "provinceId", provinceId);
    }

    public void updateCityId(String userId, int cityId) {
        update(userId, "cityId", cityId);
    }

    public void updateTelephone(String userId, String telephone) {
        update(userId, "telephone", telephone);
    }

    public void updateOpenid(String userId, String openid) {
        update(userId, "openid", openid);
    }

    public void updateDescription(String userId, String description) {
        update(userId, "description", description);
    }

    public void updateIntroduce(String userId, String introduce) {
        update(userId, "introduce", introduce);
    }

    public void updateJobTitle(String userId, String job) {
        // The job title is stored in the job column.
        update(userId, "job", job);
    }

    public void updateOrganization(String userId, String organization) {
        update(userId, "organization", organization);
    }

    public void updateOrganizationId(String userId, String organizationId) {
        update(userId, "organizationId", organizationId);
    }

    public void updateTeacherFlag(String userId, int teacherFlag) {
        // teacherFlag and adminFlag are passed as ints and bound as text like the other values.
        update(userId, "teacherFlag", teacherFlag);
    }

    public void updateAdminFlag(String userId, int adminFlag) {
        update(userId, "adminFlag", adminFlag);
    }

    public void updateMenuList(String userId, String menuList) {
        update(userId, "menuList", menuList);
    }

    public void updateUnLineTime(String userId, long offlineTime) {
        // The value goes to the offlineTime column as a long turned into text.
        update(userId, "offlineTime", offlineTime);
    }
}
