/*
 * Maps one stored push message to the tb_pushMessage table through ORMLite, keyed by messageId. It
 * also carries appId and isSelect, which have no column and exist only on the live object. Column
 * names are exposed as constants for building queries, and toString prints every field, whether
 * persisted or not. Accessors store and return values without checks; isRead starts false and the
 * other fields start at their Java defaults.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_pushMessage")
public class PushMessage {
    /**
     * The key column is named "messageId", not "id", so queries on the key must use this constant
     * rather than a literal "id".
     */
    public static final String ID = "messageId";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String FROMUSERID = "fromUserId";
    public static final String FROMUSERNAME = "fromUserName";
    public static final String TOUSERID = "toUserId";
    public static final String TOUSERNAME = "toUserName";
    public static final String ISREAD = "isRead";
    public static final String TIMESEND = "timeSend";
    public static final String DEADTIME = "deadTime";
    public static final String XID = "xId";

    /**
     * With id = true the caller supplies the key rather than the database generating it, so two
     * messages given the same messageId map to the same row.
     */
    @DatabaseField(columnName = ID, id = true)
    private long messageId;
    @DatabaseField(columnName = TYPE)
    private int type;
    @DatabaseField(columnName = CONTENT)
    private String content;
    @DatabaseField(columnName = FROMUSERID)
    private String fromUserId;
    @DatabaseField(columnName = FROMUSERNAME)
    private String fromUserName;
    /**
     * The column is named toUserId while the field and its accessors use userId, so queries must
     * use TOUSERID; the same split applies to toUserName and userName.
     */
    @DatabaseField(columnName = TOUSERID)
    private String userId;
    @DatabaseField(columnName = TOUSERNAME)
    private String userName;
    /**
     * Because of the false default, a message created without calling setIsRead is stored with
     * isRead false.
     */
    @DatabaseField(columnName = ISREAD)
    private boolean isRead = false;
    @DatabaseField(columnName = TIMESEND)
    private long timeSend;
    @DatabaseField(columnName = DEADTIME)
    private long deadTime;
    @DatabaseField(columnName = XID)
    private long xId;

    private int appId;
    private boolean isSelect = false;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setIsRead(boolean read) {
        isRead = read;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setDeadTime(long deadTime) {
        this.deadTime = deadTime;
    }

    public long getDeadTime() {
        return deadTime;
    }

    public void setxId(long xId) {
        this.xId = xId;
    }

    public long getxId() {
        return xId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    /**
     * Builds the text by concatenation and quotes the string fields, so a null content appears as
     * content='null'. For example, messageId 5 with content hi begins PushMessage{messageId=5,
     * type=0, content='hi'.
     */
    @Override
    public String toString() {
        return "PushMessage{" +
                "messageId=" + messageId +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", isRead=" + isRead +
                ", timeSend=" + timeSend +
                ", deadTime=" + deadTime +
                ", xId=" + xId +
                ", appId=" + appId +
                ", isSelect=" + isSelect +
                '}';
    }
}
