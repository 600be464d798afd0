/*
 * Wraps a list of SimpleCircle entries with a separate total count. total is set on its own and is
 * never derived from circleList, so it can differ from circleList.size(), and code should say
 * which of the two it relies on.
 */
package com.zalmeren.gClass.bean;

import java.io.Serializable;
import java.util.List;

public class MyJoinedCircles implements Serializable {
    private List<SimpleCircle> circleList;
    private int total;

    /**
     * This nested class implements Serializable as well, which serializing the outer object needs,
     * because Java serialization writes every element of circleList and throws
     * NotSerializableException on an element whose class does not implement it.
     */
    public static class SimpleCircle implements Serializable {
        private int circleId;
        private String icon;
        private String name;

        public int getCircleId() {
            return circleId;
        }

        public void setCircleId(int circleId) {
            this.circleId = circleId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list show
     * in this object; it is null until setCircleList is called.
     */
    public List<SimpleCircle> getCircleList() {
        return circleList;
    }

    public void setCircleList(List<SimpleCircle> circleList) {
        this.circleList = circleList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
