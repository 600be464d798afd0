/*
 * Looks up rows of tb_area through ORMLite for the profile screens. Every query takes the helper
 * from OpenHelperManager and releases it in a finally block, which keeps the helper's use count
 * balanced even when a query throws. Any SQLException is printed and becomes null, 0, "" or an
 * empty list. The province flag in findByName splits a name lookup into parentId equal to 1 or
 * parentId not equal to 1.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A province (parentId 1, the country) or a city of the area table (tb_area, shipped in res/raw/eclass), with
 * the lookups the profile screens use. A lookup that finds nothing gives 0, "" or null.
 */
@DatabaseTable(tableName = "tb_area")
public class Area {
    /**
     * The primary key that getProvinceCityString looks up and getProvinceId and getCityId return.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * The column that getNameByPinyin matches on.
     */
    @DatabaseField
    private String pinyin;
    @DatabaseField
    private int parentId;

    /**
     * The column is given by its name as a string and must match a field name. queryForFirst
     * returns null when no row matches.
     */
    private static Area find(String column, Object value) {
        SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        try {
            // SelectArg binds the value as a query argument instead of writing it into the SQL
            // text.
            return (Area) helper.getDao(Area.class).queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs even after the catch block's return, so every getHelper call is paired with a
            // release.
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * A name is searched at only one level, so a name present both as a province and as a city
     * resolves according to the flag.
     */
    private static Area findByName(String name, boolean province) {
        SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        try {
            if (province) {
                return (Area) helper.getDao(Area.class).queryBuilder().where().eq("name", new SelectArg(name)).and().eq("parentId", 1).queryForFirst();
            }
            return (Area) helper.getDao(Area.class).queryBuilder().where().eq("name", new SelectArg(name)).and().ne("parentId", 1).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** "province city" for the two ids, leaving out a name not found. */
    public static String getProvinceCityString(int provinceId, int cityId) {
        // Makes two separate lookups, each taking and releasing the helper on its own.
        Area province = find("id", provinceId);
        Area city = find("id", cityId);
        String text = province == null ? "" : province.name;
        if (city != null) {
            // Example: province "A" with city "B" gives "A B". A missing province gives "B", and
            // both missing gives "".
            text = text.isEmpty() ? city.name : text + " " + city.name;
        }
        return text;
    }

    public static int getProvinceId(String name) {
        Area area = findByName(name, true);
        // 0 means no province has that name, or the query failed.
        return area == null ? 0 : area.id;
    }

    public static int getCityId(String name) {
        Area area = findByName(name, false);
        return area == null ? 0 : area.id;
    }

    /** The areas under parentId (the provinces under 1), empty when there are none. */
    public static List<Area> getAreas(int parentId) {
        SQLiteHelper helper = OpenHelperManager.getHelper(MyApplication.getInstance(), SQLiteHelper.class);
        try {
            // An empty list is returned both when nothing matches and on an SQLException.
            return helper.getDao(Area.class).queryForEq("parentId", parentId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Package-private, and null when no area has that pinyin.
     */
    static String getNameByPinyin(String pinyin) {
        Area area = find("pinyin", pinyin);
        return area == null ? null : area.name;
    }
}
