package com.zalmeren.gClass.bean;

/**
 * Turns the pinyin province and city names of a WeChat profile into the names the area table holds.
 * Null when the table has no such name.
 */
public class PinyinAndHanzi {

    public String getProvince(String pinyin) {
        return Area.getNameByPinyin(pinyin);
    }

    public String getCity(String pinyin) {
        return Area.getNameByPinyin(pinyin);
    }
}
