/*
 * Holds one request to join a circle: ids for the circle, the user and the request, an int result,
 * the circle name, a name, a remark and a long request time. All accessors are plain and
 * unchecked, so any result value is stored as given. A fresh object reads 0 for the ints and the
 * time, and null for the strings.
 */
package com.zalmeren.gClass.bean.message;

public class JoinCircleRequest {
    private int circleId;
    private int userId;
    private int requestId;
    private int result;
    private String circleName;
    private String name;
    private String remark;
    private long requestTime;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
