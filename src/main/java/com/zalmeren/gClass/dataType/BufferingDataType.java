/*
 * Integer codes telling which kind of media the host is buffering.
 */
package com.zalmeren.gClass.dataType;

public class BufferingDataType {

	/**
	 * 主持人播放资源的缓存视频、音频
	 */
	public static final int TYPE_RES = 1;

	/**
	 * 主持人播放剧本的缓存音频
	 */
	public static final int TYPE_TRACK = 2;
}
