/*
 * Holds an activation outcome: an item type, a name and a return type, with getters and setters
 * only.
 */
package com.zalmeren.gClass.bean;

public class ActivationResult {
    /**
     * The item type and return type are both ints that read 0 until set.
     */
    private int itemType;
    private String name;
    private int returnType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }
}
