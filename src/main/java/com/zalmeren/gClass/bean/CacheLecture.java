/*
 * ORMLite-mapped record of a cached lecture, stored in the tb_cache_lecture table. The KEY_
 * constants serve as the column names of the annotated fields, so queries built from them and the
 * mapping share one spelling. The type column holds one of the three TYPE_CACHE values, and
 * progress, lectureSize and percentage hold download status. Fields without @DatabaseField, from
 * joinnum through workname, exist only on the object in memory and come back at their Java
 * defaults when a row is reloaded. The id column is generated by the database on insert.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_cache_lecture")
public class CacheLecture {
    /**
     * These values are distinct, so a query on KEY_TYPE can filter by state; for example, type = 3
     * selects only finished downloads.
     */
    public static final int TYPE_CACHE_BEING = 1; //缓存中
    public static final int TYPE_CACHE_WAIT = 2; //等待缓存
    public static final int TYPE_CACHE_FINISH = 3; //缓存完成，已下载

    public static final String KEY_LIVEID = "liveId";
    public static final String KEY_LECTUREID = "lectureId";
    public static final String KEY_ID = "id";
    public static final String KEY_CIRCLEID = "circleId";
    public static final String KEY_USERID = "userId";
    public static final String KEY_SAVEFILE = "savefile";
    public static final String KEY_COVERURL = "coverurl";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_IDENTITYCHECKFLAG = "identityCheckFlag";
    public static final String KEY_JOBNAME = "jobname";
    public static final String KEY_TAGNAME = "tagname";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ISSELECT = "isSelect";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_LECTURESIZE = "lectureSize";
    public static final String KEY_PERCENTAGE = "percentage";
    @DatabaseField(columnName = KEY_LIVEID)
    private String liveId;
    @DatabaseField(columnName = KEY_LECTUREID)
    private String lectureId;
    /**
     * circleId is stored as an int, while liveId, lectureId and userId are stored as strings, so
     * queries must compare each column with the matching type.
     */
    @DatabaseField(columnName = KEY_CIRCLEID)
    private int circleId;
    @DatabaseField(columnName = KEY_USERID)
    private String userId;
    @DatabaseField(columnName = KEY_SAVEFILE)
    private String savefile;
    @DatabaseField(columnName = KEY_COVERURL)
    private String coverurl;
    @DatabaseField(columnName = KEY_NAME)
    private String name;
    @DatabaseField(columnName = KEY_DESCRIPTION)
    private String description;
    @DatabaseField(columnName = KEY_USERNAME)
    private String username;
    @DatabaseField(columnName = KEY_IDENTITYCHECKFLAG)
    private int identityCheckFlag;
    @DatabaseField(columnName = KEY_JOBNAME)
    private String jobname;
    @DatabaseField(columnName = KEY_TAGNAME)
    private String tagname;
    @DatabaseField(columnName = KEY_TYPE)
    private int type;

    /**
     * isSelect is persisted, so a selection flag set before saving is still set after the row is
     * loaded again.
     */
    @DatabaseField(columnName = KEY_ISSELECT)
    private boolean isSelect;

    @DatabaseField(columnName = KEY_PROGRESS)
    private int progress;
    /**
     * lectureSize and percentage are stored as text exactly as the caller formatted them, and no
     * numeric conversion happens here.
     */
    @DatabaseField(columnName = KEY_LECTURESIZE)
    private String lectureSize;
    @DatabaseField(columnName = KEY_PERCENTAGE)
    private String percentage;


    /**
     * This is the primary key that the database generates on insert, and it reads 0 on an object
     * that has not yet been created in the table.
     */
    @DatabaseField(generatedId = true, columnName = KEY_ID)
    private int id;

    private int joinnum;
    private int praisepoint;
    private long starttime;
    private int state;
    private String workname;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getSavefile() {
        return savefile;
    }

    public void setSavefile(String savefile) {
        this.savefile = savefile;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is named setSelect and the getter isSelect, and both act on the isSelect field.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getId() {
        return id;
    }

    /**
     * ORMLite matches this object to its row by id, so changing the id points later updates or
     * deletes at a different row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getJoinnum() {
        return joinnum;
    }

    public void setJoinnum(int joinnum) {
        this.joinnum = joinnum;
    }

    public int getPraisepoint() {
        return praisepoint;
    }

    public void setPraisepoint(int praisepoint) {
        this.praisepoint = praisepoint;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLectureSize() {
        return lectureSize;
    }

    public void setLectureSize(String lectureSize) {
        this.lectureSize = lectureSize;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    /**
     * Includes every field, persisted or not, which helps when comparing a row loaded from the
     * table with an object still in memory.
     */
    @Override
    public String toString() {
        return "CacheLecture{" +
                "liveId='" + liveId + '\'' +
                ", lectureId='" + lectureId + '\'' +
                ", circleId=" + circleId +
                ", userId='" + userId + '\'' +
                ", savefile='" + savefile + '\'' +
                ", coverurl='" + coverurl + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", username='" + username + '\'' +
                ", identityCheckFlag=" + identityCheckFlag +
                ", jobname='" + jobname + '\'' +
                ", tagname='" + tagname + '\'' +
                ", type=" + type +
                ", isSelect=" + isSelect +
                ", progress=" + progress +
                ", lectureSize='" + lectureSize + '\'' +
                ", percentage='" + percentage + '\'' +
                ", id=" + id +
                ", joinnum=" + joinnum +
                ", praisepoint=" + praisepoint +
                ", starttime=" + starttime +
                ", state=" + state +
                ", workname='" + workname + '\'' +
                '}';
    }
}
