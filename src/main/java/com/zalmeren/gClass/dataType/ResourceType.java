/*
 * Integer codes for resource kinds. The values are not contiguous, so 4 and 6 to 109 have no name
 * here, and UNDEFINED is -1 for a kind that matches none of them.
 */
package com.zalmeren.gClass.dataType;

public class ResourceType {
    /**
     * 图片
     */
    public static final int IMAGE = 1;
    /**
     * 视频
     */
    public static final int VIDEO = 2;
    /**
     * ppt/Word
     */
    public static final int PPT = 3;
    /**
     * pdf
     */
    public static final int PDF = 5;
    /**
     * 剧本
     */
    public static final int SCIRPT = 110;
    /**
     * 音轨
     */
    public static final int TRACK = 111;
    /**
     * rar压缩包
     */
    public static final int RAR = 112;
    /**
     * 音频
     */
    public static final int AUDIO = 113;
    /**
     * 未定义类型
     */
    public static final int UNDEFINED = -1;
}
