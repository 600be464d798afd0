/*
 * Integer codes for exam question kinds, numbered 1 to 6, from single choice through long answer.
 */
package com.zalmeren.gClass.dataType;

/**
 * 题目类型
 */
public class ExamItemType {
    public static final int SINGLE_SELECT = 1;
    public static final int MULTI_SELECT = 2;
    public static final int JUDGMENTS = 3;
    public static final int Fill_BLANK = 4;
    public static final int SHORT_ANSWER = 5;
    public static final int LONG_ANSWER = 6;
}
