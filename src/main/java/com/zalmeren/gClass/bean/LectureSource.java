/*
 * Holds one lecture source file entry (addresses, type, ids, page numbers, size, name, order and
 * postfix) and makes it Parcelable, so it can be flattened into an Android Parcel and rebuilt.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two lists must stay in step: adding, removing
 * or reordering a field in one without the other shifts every later value onto the wrong field.
 */
package com.zalmeren.gClass.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LectureSource implements Parcelable {
    private String publishurl;
    private int type;
    private int id;
    private int page;
    private String sourceurl;
    private int size;
    private String name;
    private int userId;
    private int latestPage;
    private int order;
    private String postfix;

    public String getPublishurl() {
        return publishurl;
    }

    public void setPublishurl(String publishurl) {
        this.publishurl = publishurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLatestPage() {
        return latestPage;
    }

    /**
     * Sets latestPage even though its name is spelled setLastestPage, which differs from the
     * getter getLatestPage, so callers must use this exact name.
     */
    public void setLastestPage(int latestPage) {
        this.latestPage = latestPage;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    /**
     * Needed because declaring the Parcel constructor removes Java's default constructor, and
     * plain creation still needs one.
     */
    public LectureSource() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, as a string, three ints, a string, int,
     * string and four ints, then a string; strings written as null come back as null.
     */
    protected LectureSource(Parcel in) {
        publishurl = in.readString();
        type = in.readInt();
        id = in.readInt();
        page = in.readInt();
        sourceurl = in.readString();
        size = in.readInt();
        name = in.readString();
        userId = in.readInt();
        latestPage = in.readInt();
        order = in.readInt();
        postfix = in.readString();
    }

    /**
     * Writes every field once. flags is not used, since every field is a primitive int or a
     * String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publishurl);
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeInt(page);
        dest.writeString(sourceurl);
        dest.writeInt(size);
        dest.writeString(name);
        dest.writeInt(userId);
        dest.writeInt(latestPage);
        dest.writeInt(order);
        dest.writeString(postfix);
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR, and it must be public static final for a
     * Parcel to rebuild LectureSource objects.
     */
    public static final Creator<LectureSource> CREATOR = new Creator<LectureSource>() {
        @Override
        public LectureSource createFromParcel(Parcel in) {
            return new LectureSource(in);
        }

        @Override
        public LectureSource[] newArray(int size) {
            // Returns an array of the given size with every slot null; the Parcel fills it
            // afterwards.
            return new LectureSource[size];
        }
    };
}
