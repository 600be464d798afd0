/*
 * Holds ten fields, among them an access_token with its expires_in, several user identifiers and
 * contact details, plus a nested LoginBean, each with one getter and one setter that store or
 * return the value unchanged. Nothing is checked or derived, so every relation between fields is
 * whatever the caller supplied. Primitive fields such as expires_in and circleId read as zero
 * until set, so an unset value looks the same as a real zero.
 */
package com.zalmeren.gClass.bean;

public class LoginRegisterResult {
    private String userId;
    private LoginBean login;
    private String access_token;
    private String nickName;
    private String openid;
    private String password;
    private String telephone;
    private long expires_in;
    private int circleId;
    private String unionid;

    /**
     * offlineTime is the only field here, a long that reads 0 until set; getLogin() returns null
     * until setLogin runs, so check it before calling getOfflineTime.
     */
    public static class LoginBean {
        private long offlineTime;

        public long getOfflineTime() {
            return offlineTime;
        }

        public void setOfflineTime(long offlineTime) {
            this.offlineTime = offlineTime;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LoginBean getLogin() {
        return login;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    /**
     * The underscore in getAccess_token and setAccess_token is kept, so bean introspection names
     * this property access_token, matching the field; getExpires_in does the same for expires_in.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
