/*
 * Carries one shared source with its review state, circle, type and display strings, as plain
 * fields with a getter and setter each. Nothing is checked or derived: every setter stores its
 * argument as given, and the int fields read 0 and the String fields null until set.
 */
package com.zalmeren.gClass.bean;

public class ShareSourceReview {
    /**
     * Any int is accepted here, because no set of states is enforced by this class.
     */
    private int checkState;
    private int circleId;
    private int typeId;
    private String remark;
    private int sourceId;
    private String typeName;
    private String icon;
    private String learningName;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLearningName() {
        return learningName;
    }

    public void setLearningName(String learningName) {
        this.learningName = learningName;
    }
}
