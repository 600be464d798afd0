/*
 * Describes one lecture both as an ORMLite row in tb_lecture_info and as a larger in-memory
 * record. Only fields carrying @DatabaseField are written to and read from the table: cover URL,
 * description, name, tag name, classify name, classify id and userId. All other fields, including
 * id, live only on the object. The public string constants supply the column names, so the
 * annotations and any query code share one spelling. Apart from the two getters for isdisable,
 * every method is a plain getter or setter with no checks, and a static nested SourceBean holds a
 * separate source record.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ORMLite maps this class to tb_lecture_info and builds instances from rows through the implicit
 * no-argument constructor, since none is declared.
 */
@DatabaseTable(tableName = "tb_lecture_info")
public class TeachLecture {
    /**
     * Column-name constants; changing one renames the column its annotated field maps to, so a
     * table created under the old name would no longer match.
     */
    public static final String CLASSIFYID = "classifyId";
    public static final String CLASSIFYNAME = "classifyname";
    public static final String COVERURL = "coverurl";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String TAGNAME = "tagname";
    public static final String USERID = "userId";
    //id	integer	课程id
    private int id;

    /**
     * The field below is stored under the coverurl column; ORMLite sets private fields like this
     * one by reflection rather than through the setters.
     */
    @DatabaseField( columnName = COVERURL)
    private String coverurl;
    @DatabaseField(columnName = DESCRIPTION)
    private String description;
    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField( columnName = TAGNAME)
    private String tagname;

    @DatabaseField(columnName =CLASSIFYNAME)
    private String classifyname;
    /**
     * Stored as an integer column next to classifyname; nothing here ties the id to the name, so
     * both must be set to keep them consistent.
     */
    @DatabaseField(columnName = CLASSIFYID)
    private int classifyId;

    /**
     * Fields from here down to userdescription carry no annotation, so ORMLite neither creates
     * columns for them nor fills them when reading rows; after a database load they hold zero,
     * false or null.
     */
    private boolean teacherExist;
    private int identityCheckFlag ; //是否是身份验证，0，未认证，1，认证中，2 审核通过 3，审核不通过
    private int nownum;
    private String officename;
    private int searchFlag;
    private int creatorId;
    private int state;
    private String workname;
    private long starttime;
    private int publishFlag;
    private String username;
    /**
     * sourceList and extendSourceList keep the list references they are given, and stay null when
     * never set.
     */
    private List<LectureSource> sourceList;
    private List<LectureSource> extendSourceList;
    private String useridentity;
    private String useridentityDes;
    private boolean isdisable;
    private long endtime;
    private long createtime;
    private int checkFlag;
    private String script;
    private int scriptSize;
    private int publicFlag;
    private int joinnum;
    private String jobname;
    private String userdescription;
    /**
     * userId is the id column, so tb_lecture_info is keyed by user rather than by lecture id, and
     * the table can hold only one row per userId value.
     */
    @DatabaseField(columnName = USERID,id = true)
    private int userId;
    /**
     * liveId is a boxed Integer, unlike the other numeric fields, so it can be null and getLiveId
     * returns that null. Unboxing it into an int would then throw NullPointerException.
     */
    private Integer liveId;
    private int praisepoint;
    private int result;
    private boolean isReturnLecture ;//是否是申请返还的课程
    public int getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIsdisable() {
        return isdisable;
    }

    public void setIsdisable(boolean isdisable) {
        this.isdisable = isdisable;
    }

    public int getJoinnum() {
        return joinnum;
    }

    public void setJoinnum(int joinnum) {
        this.joinnum = joinnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    /**
     * Second getter for isdisable, returning the same value as isIsdisable; only setIsdisable
     * changes it.
     */
    public boolean isdisable() {
        return isdisable;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Changing userId on an object that is already saved changes its key, so a later ORMLite
     * update targets the row with the new value, not the old one.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUseridentity() {
        return useridentity;
    }

    public void setUseridentity(String useridentity) {
        this.useridentity = useridentity;
    }

    public String getUseridentityDes() {
        return useridentityDes;
    }

    public void setUseridentityDes(String useridentityDes) {
        this.useridentityDes = useridentityDes;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }


    public int getPraisepoint() {
        return praisepoint;
    }

    public void setPraisepoint(int praisepoint) {
        this.praisepoint = praisepoint;
    }

    public String getUserdescription() {
        return userdescription;
    }

    public void setUserdescription(String userdescription) {
        this.userdescription = userdescription;
    }


    public int getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyname() {
        return classifyname;
    }

    public void setClassifyname(String classifyname) {
        this.classifyname = classifyname;
    }

    public List<LectureSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<LectureSource> sourceList) {
        this.sourceList = sourceList;
    }

    public List<LectureSource> getExtendSourceList() {
        return extendSourceList;
    }

    public void setExtendSourceList(List<LectureSource> extendSourceList) {
        this.extendSourceList = extendSourceList;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Integer getLiveId() {
        return liveId;
    }

    public void setLiveId(Integer liveId) {
        this.liveId = liveId;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getSearchFlag() {
        return searchFlag;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getOfficename() {
        return officename;
    }

    public void setOfficename(String officename) {
        this.officename = officename;
    }

    public String getWorkname() {
        return workname;
    }

    public void setWorkname(String workname) {
        this.workname = workname;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public int getNownum() {
        return nownum;
    }

    public void setNownum(int nownum) {
        this.nownum = nownum;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }



    public int getScriptSize() {
        return scriptSize;
    }

    public void setScriptSize(int scriptSize) {
        this.scriptSize = scriptSize;
    }


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }


    /**
     * Static nested record for a single source item with id, name, page, URL and type. Being
     * static, it holds no reference to a TeachLecture, and it carries no ORMLite annotations, so
     * it is never stored in tb_lecture_info.
     */
    public static class SourceBean {

        private int id;
        private String name;
        private int page;
        private String sourceurl;
        private int type;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getSourceurl() {
            return sourceurl;
        }

        public void setSourceurl(String sourceurl) {
            this.sourceurl = sourceurl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Accepts any int; the four codes listed on the field are not validated here.
     */
    public int getIdentityCheckFlag() {
        return identityCheckFlag;
    }

    public void setIdentityCheckFlag(int identityCheckFlag) {
        this.identityCheckFlag = identityCheckFlag;
    }

    /**
     * The isIs prefix makes the JavaBeans property name isReturnLecture, which matches the field.
     */
    public boolean isIsReturnLecture() {
        return isReturnLecture;
    }

    public void setIsReturnLecture(boolean isReturnLecture) {
        this.isReturnLecture = isReturnLecture;
    }

    /**
     * teacherExist starts as false and, like the other unannotated fields, is never restored from
     * the table.
     */
    public boolean isTeacherExist() {
        return teacherExist;
    }

    public void setTeacherExist(boolean teacherExist) {
        this.teacherExist = teacherExist;
    }
}
