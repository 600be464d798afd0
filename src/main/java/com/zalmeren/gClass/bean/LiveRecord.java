/*
 * Maps one row of the tb_liveRecord table through ORMLite annotations, tying each field to a
 * column whose name is also published as a constant so queries can use the same string. The id is
 * generated by the database, the upload and rename flags start false and the three time values
 * start at 0, so a freshly built record stores those defaults unless set. Accessors only store and
 * return values; no method checks that endTime follows startTime or that the flags agree with each
 * other.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_liveRecord")
public class LiveRecord {
    public static final String ID = "id";
    public static final String LECTUREID = "lectureId";
    public static final String LIVEID = "liveId";
    public static final String RECORDFILENAME = "recordFileName";
    public static final String ISNEEDUPLOAD = "isNeedUpload";
    public static final String ISUPLOADSUCCESS = "isUploadSuccess";
    public static final String CHANGENAMERESULT = "changeNameResult";
    public static final String NEWFILENAME = "newFileName";
    public static final String SCRIPTURL = "scriptUrl";
    public static final String BREAKDURATION = "breakDuration";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";

    /**
     * With generatedId the database assigns this key when the object is inserted through ORMLite,
     * so a new record does not need setId before it is created.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = LECTUREID)
    private String lectureId;
    @DatabaseField(columnName = LIVEID)
    private String liveId;
    @DatabaseField(columnName = RECORDFILENAME)
    private String recordFileName;
    /**
     * These field names begin with "is", so the accessors drop that prefix: isNeedUpload() with
     * setNeedUpload() here, and isUploadSuccess() with setUploadSuccess() for the next field.
     */
    @DatabaseField(columnName = ISNEEDUPLOAD)
    private boolean isNeedUpload = false;
    @DatabaseField(columnName = ISUPLOADSUCCESS)
    private boolean isUploadSuccess = false;
    @DatabaseField(columnName = CHANGENAMERESULT)
    private boolean changeNameResult = false;
    @DatabaseField(columnName = NEWFILENAME)
    private String newFileName;
    @DatabaseField(columnName = SCRIPTURL)
    private String scriptUrl;
    /**
     * The times are plain longs with no unit fixed here; the 0 default is what a record stores if
     * its setter is never called.
     */
    @DatabaseField(columnName = STARTTIME)
    private long startTime = 0;
    @DatabaseField(columnName = ENDTIME)
    private long endTime = 0;
    @DatabaseField(columnName = BREAKDURATION)
    private long breakDuration = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public boolean isNeedUpload() {
        return isNeedUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        isNeedUpload = needUpload;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        isUploadSuccess = uploadSuccess;
    }

    public boolean isChangeNameResult() {
        return changeNameResult;
    }

    public void setChangeNameResult(boolean changeNameResult) {
        this.changeNameResult = changeNameResult;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }

    public String getScriptUrl() {
        return scriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        this.scriptUrl = scriptUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getBreakDuration() {
        return breakDuration;
    }

    public void setBreakDuration(long breakDuration) {
        this.breakDuration = breakDuration;
    }
}
