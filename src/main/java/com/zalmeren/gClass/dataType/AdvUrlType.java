package com.zalmeren.gClass.dataType;

/**
 * 广告类型
 */
public class AdvUrlType {
	/**
	 * 空
	 */
	public static final int EMPTY = 1;
	/**
	 * 课程
	 */
	public static final int LECTURE = 2;
	/**
	 * 主题
	 */
	public static final int THEME = 3;
	/**
	 * 社群
	 */
	public static final int CIRCLE = 4;
	/**
	 * 其他
	 */
	public static final int OTHER = 5;

}
