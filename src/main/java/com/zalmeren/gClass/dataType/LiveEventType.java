/*
 * Integer codes, starting at 0, for the kinds of event in a live lesson.
 */
package com.zalmeren.gClass.dataType;

public class LiveEventType {
	/**
	 * PPT课程（包含文档、图片、视频、音频）
	 */
	public static final int PPT = 0;

	/**
	 * 提问（选择、主观）
	 */
	public static final int QUESTION = 1;

	/**
	 * 休息
	 */
	public static final int REST = 2;

	/**
	 * 测验（包含图片）
	 */
	public static final int TEST = 3;
}
