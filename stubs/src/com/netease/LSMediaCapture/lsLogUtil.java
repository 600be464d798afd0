// Stand-in for the NetEase live capture SDK (com.netease.LSMediaCapture): its log levels.
package com.netease.LSMediaCapture;

public class lsLogUtil {
    public enum LogLevel { DEBUG, INFO, WARN, ERROR }
}
