/*
 * Plain mutable bean for one shared source: every field has only a getter and a setter with no
 * checks, so whatever a caller sets is returned unchanged.
 */
package com.zalmeren.gClass.ui.share;

/**
 * A source shared in a circle, as the server's share lists give it (times in ms, sizes in bytes).
 */
public class ShareSource {
    private int id;
    /**
     * Numeric type code, kept next to typeName. The two are set separately, so nothing here keeps
     * them in step.
     */
    private int type;
    private String typeName;
    private String name;
    private String postfix;
    private String sourceUrl;
    private String publishUrl;
    private int page;
    /**
     * A long, so sizes above the int limit of about 2 GB still fit.
     */
    private long oriSize;
    private String sourceExplain;
    private String tagName;
    private String userName;
    /**
     * A long because millisecond time values overflow an int. sharTime and createtime are set
     * independently, and neither is derived from the other.
     */
    private long sharTime;
    private long createtime;
    /**
     * Stored as given, with no lower bound enforced.
     */
    private int visitNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getPublishUrl() {
        return publishUrl;
    }

    public void setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getOriSize() {
        return oriSize;
    }

    public void setOriSize(long oriSize) {
        this.oriSize = oriSize;
    }

    public String getSourceExplain() {
        return sourceExplain;
    }

    public void setSourceExplain(String sourceExplain) {
        this.sourceExplain = sourceExplain;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getSharTime() {
        return sharTime;
    }

    public void setSharTime(long sharTime) {
        this.sharTime = sharTime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }
}
