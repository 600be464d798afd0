/*
 * Integer codes, 0 to 5, for script commands: end and begin of audition or speaking, then
 * question, resource hold, test and pause.
 */
package com.zalmeren.gClass.dataType;

public class ScriptCommandType {
    /**
     * 试听/发音结束
     */
    public static final int TYPE_END = 0;

    /**
     * 试听/发音开始
     */
    public static final int TYPE_BEGIN = 1;

    /**
     * 提问
     */
    public static final int TYPE_QUESTION = 2;

    /**
     * 停留资源
     */
    public static final int TYPE_RESOURCE = 3;

    /**
     * 测验
     */
    public static final int TYPE_TEST = 4;

    /**
     * 暂停
     */
    public static final int TYPE_PAUSED = 5;
}
