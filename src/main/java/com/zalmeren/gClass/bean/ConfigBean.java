/*
 * Carries a set of string settings, mostly service addresses and hosts plus an API version, with
 * one getter and one setter per field and no other logic. Every field starts null and stays null
 * until its setter runs, and no setter checks or changes the value it is given.
 */
package com.zalmeren.gClass.bean;

public class ConfigBean {
    private String apiUrl;
    private String apiVersion;
    private String downloadAvatarUrl;
    private String downloadUrl;
    private String examSystemUrl;
    /**
     * The accessors keep the capitalised form of this field's name (getHelpURL and setHelpURL),
     * unlike the other address fields, so code that looks properties up by name must use that
     * spelling.
     */
    private String helpURL;
    private String meetingHost;
    private String newApiUrl;
    /**
     * newApiUrl and newExamSystemUrl are stored apart from apiUrl and examSystemUrl, and nothing
     * here fills one pair from the other.
     */
    private String newExamSystemUrl;
    private String shareUrl;
    private String uploadUrl;
    /**
     * XMPPDomain and XMPPHost are separate fields set on their own, and their names start with
     * capitals, which the accessors getXMPPDomain and getXMPPHost follow.
     */
    private String XMPPDomain;
    private String XMPPHost;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getDownloadAvatarUrl() {
        return downloadAvatarUrl;
    }

    public void setDownloadAvatarUrl(String downloadAvatarUrl) {
        this.downloadAvatarUrl = downloadAvatarUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getExamSystemUrl() {
        return examSystemUrl;
    }

    public void setExamSystemUrl(String examSystemUrl) {
        this.examSystemUrl = examSystemUrl;
    }

    public String getHelpURL() {
        return helpURL;
    }

    public void setHelpURL(String helpURL) {
        this.helpURL = helpURL;
    }

    public String getMeetingHost() {
        return meetingHost;
    }

    public void setMeetingHost(String meetingHost) {
        this.meetingHost = meetingHost;
    }

    public String getNewApiUrl() {
        return newApiUrl;
    }

    public void setNewApiUrl(String newApiUrl) {
        this.newApiUrl = newApiUrl;
    }

    public String getNewExamSystemUrl() {
        return newExamSystemUrl;
    }

    public void setNewExamSystemUrl(String newExamSystemUrl) {
        this.newExamSystemUrl = newExamSystemUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getXMPPDomain() {
        return XMPPDomain;
    }

    public void setXMPPDomain(String XMPPDomain) {
        this.XMPPDomain = XMPPDomain;
    }

    public String getXMPPHost() {
        return XMPPHost;
    }

    public void setXMPPHost(String XMPPHost) {
        this.XMPPHost = XMPPHost;
    }
}
