/*
 * ORMLite-mapped, Serializable record of a cloud courseware entry in the tb_courseware table. Most
 * of the string constants name the columns and are reused in the @DatabaseField annotations, with
 * folderId as a primary key that the caller supplies rather than one the database generates. Only
 * annotated fields are persisted. publishurl, linkNum, oriSize, page, sourceNum, sourceExplain,
 * shareTimes, tagName and postfix live only on the object and through Java serialization.
 * parentId, isFold, isSelected and isCourseware are persisted alongside the content fields.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_courseware")
public class CloudCourseware implements Serializable {

    public static final String CREATETIME = "createtime";
    public static final String FOLDERID = "folderId";
    public static final String NAME = "name";
    public static final String SHAREFLAG = "shareFlag";
    public static final String SOURCEID = "sourceId";
    public static final String SOURCEURL = "sourceurl";
    public static final String TYPE = "type";
    public static final String ISFOLD = "isFold";
    public static final String PARENTID = "parentId";
    public static final String USERID = "userId";
    public static final String ISSELECTED = "isSelected";
    public static final String CHOOSENUM = "chooseNum";
    public static final String ISCOURSEWARE = "isCourseware";
    public static final String ID = "id";
    public static final String STATE = "state";


    @DatabaseField(columnName = CREATETIME)
    public long createtime;
    /**
     * folderId is the primary key with id = true rather than generated, so it must be set before a
     * create, and two objects with the same folderId map to the same row.
     */
    @DatabaseField(columnName = FOLDERID, id = true)
    public int folderId;
    @DatabaseField(columnName = NAME)
    public String name;
    @DatabaseField(columnName = SHAREFLAG)
    public boolean shareFlag;
    @DatabaseField(columnName = SOURCEID)
    public int sourceId;
    @DatabaseField(columnName = SOURCEURL)
    public String sourceurl;
    @DatabaseField(columnName = TYPE)
    public int type;
    /**
     * publishurl and linkNum have no column, so their values survive only on this object and
     * through Java serialization, not a round trip through the table.
     */
    private String publishurl;
    private int linkNum;
    /**
     * These public flags start as false on a newly constructed object, and ORMLite overwrites them
     * with the stored values when it loads a row.
     */
    @DatabaseField(columnName = ISFOLD)
    public boolean isFold = false;
    @DatabaseField(columnName = PARENTID)
    public int parentId;
    @DatabaseField(columnName = USERID)
    public int userId;
    @DatabaseField(columnName = ISSELECTED)
    public boolean isSelected = false;
    /**
     * oriSize, page and sourceNum are kept only in memory, like publishurl and linkNum, and a
     * reloaded row has 0 here.
     */
    private long oriSize;
    private int page;
    private int sourceNum;
    /**
     * chooseNum is private yet still persisted, because ORMLite reads and writes annotated fields
     * whatever their visibility.
     */
    @DatabaseField(columnName = CHOOSENUM)
    private int chooseNum;
    @DatabaseField(columnName = ISCOURSEWARE)
    public boolean isCourseware = false;

    /**
     * sourceExplain has no column, so any text set here is dropped when the entry is saved and
     * loaded again.
     */
    private String sourceExplain;

    public void setSourceExplain(String string) {
        this.sourceExplain = string;
    }

    public String getSourceExplain() {
        return sourceExplain;
    }

    /**
     * Unlike shareFlag, which is persisted, this count is not stored in the table.
     */
    private int shareTimes;//共享次数

    private String tagName;

    /**
     * ORMLite needs this no-arg constructor to build objects when it loads rows.
     */
    public CloudCourseware() {

    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isFold() {
        return isFold;
    }


    /**
     * setIsFold, setIsSelected and setIsCourseware write public fields that other code can also
     * assign directly without calling these setters.
     */
    public void setIsFold(boolean isFold) {
        this.isFold = isFold;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    public boolean isCourseware() {
        return isCourseware;
    }

    public void setIsCourseware(boolean isCourseware) {
        this.isCourseware = isCourseware;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLinkNum() {
        return linkNum;
    }

    public void setLinkNum(int linkNum) {
        this.linkNum = linkNum;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public long getOriSize() {
        return oriSize;
    }

    public void setOriSize(long oriSize) {
        this.oriSize = oriSize;
    }


    public String getPublishurl() {
        return publishurl;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }

    public int getSourceNum() {
        return sourceNum;
    }

    public void setSourceNum(int sourceNum) {
        this.sourceNum = sourceNum;
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public void setChooseNum(int chooseNum) {
        this.chooseNum = chooseNum;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    //文件后缀名
    private String postfix;

    /**
     * postfix has no column, so it is null on an entry freshly loaded from the table until it is
     * set again.
     */
    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
}
