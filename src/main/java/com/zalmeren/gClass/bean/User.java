/*
 * Maps one user to a row of the ORMLite user table. Every field marked with DatabaseField becomes
 * a column, and userId is the primary key. ORMLite reads and writes these fields through the
 * annotations, while the getters and setters serve the rest of the program. The company field
 * carries no annotation, so it is never stored or loaded with the row and stays null after a query
 * until a caller sets it. On a fresh object the int and long columns read 0 and the String columns
 * read null.
 */
package com.zalmeren.gClass.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the ORMLite table user; userId is the key the caller supplies.
 */
@DatabaseTable(tableName = "user")
public class User {
    /**
     * Because this is an id column rather than a generated one, creating two objects with the same
     * userId collides on the key, and updates and deletes by id find their row through this value.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String openid;
    @DatabaseField
    private String job;
    @DatabaseField
    private String password;
    /**
     * adminFlag and teacherFlag are plain int columns; this class accepts any int and gives them
     * no meaning.
     */
    @DatabaseField
    private int adminFlag;
    /**
     * menuList is a single String column, so any list it stands for is held as one text value;
     * this class neither splits nor joins it.
     */
    @DatabaseField
    private String menuList;
    @DatabaseField
    private int teacherFlag;
    /**
     * offlineTime is a long column, and no unit or clock is fixed by this code.
     */
    @DatabaseField
    private long offlineTime;
    @DatabaseField
    private String organization;
    /**
     * ORMLite skips this field because it has no DatabaseField, so a User read back from the table
     * has company null, and a value set here is lost when the object is reloaded.
     */
    private Company company;
    @DatabaseField
    private String name;
    @DatabaseField
    private int organizationId;
    @DatabaseField
    private String description;
    @DatabaseField
    private int sex;
    @DatabaseField
    private String introduce;
    @DatabaseField
    private String office;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private int cityId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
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

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public String getMenuList() {
        return menuList;
    }

    public void setMenuList(String menuList) {
        this.menuList = menuList;
    }

    public int getTeacherFlag() {
        return teacherFlag;
    }

    public void setTeacherFlag(int teacherFlag) {
        this.teacherFlag = teacherFlag;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
