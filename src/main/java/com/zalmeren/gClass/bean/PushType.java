/*
 * Gathers the int codes that identify kinds of push notification into one class that holds only
 * constants, grouped in bands from 1001 to 1099 and from 2001 to 2004. Each code is distinct, but
 * the entries are not in numeric order, so a new code must be checked against the whole list.
 * Because these are compile-time constants, Java copies their values into the classes that use
 * them, so changing a number requires recompiling those classes.
 */
package com.zalmeren.gClass.bean;

public class PushType {
    public static final int TYPE_IN_CIRCLE = 1001;//加入圈子
    public static final int TYPE_INVITE_CIRCLE = 1002;//邀请加入圈子
    public static final int TYPE_REFUSE_CIRCLE = 1003;//拒绝加入圈子
    public static final int TYPE_NOT_IN_CIRCLE = 1004;//不再属于圈子
    public static final int TYPE_APPLY_CIRCLE = 1005;//申请加入圈子
    public static final int TYPE_CIRCLE_OWNER = 1006;//设为圈主
    public static final int TYPE_CIRCLE_MANAGER = 1007;//设置管理员
    public static final int TYPE_INVITE_ORGANIZATION = 1008;//邀请加入机构
    public static final int TYPE_ORGANIZATION_AUTHENTICATION = 1009;//机构认证；
    public static final int TYPE_PUBLISH_LECTURE = 1021;//申请直播发布
    public static final int TYPE_REVIEW_LECTURE_RESULT = 1022;//直播审核结果
    public static final int TYPE_DELETE_LECTURE = 1023;//直播强制删除
    public static final int TYPE_CANCLE_PUBLISH_LECTURE = 1024;//取消直播发布
    public static final int TYPE_NEW_TOPIC = 1031;//新话题信息
    public static final int TYPE_NEW_LIVING = 1032;//新直播
    public static final int TYPE_NEW_SELFLEARNING = 1033;//新自学
    public static final int TYPE_NEW_HOMEWORK = 1034;//新作业
    public static final int TYPE_NEW_EXAM = 1035;//新考试
    public static final int TYPE_NEW_ANNOUNCEMENT = 1036;//新公告
    /**
     * 1042 is declared before 1041; declaration order has no effect on the values.
     */
    public static final int TYPE_SUBMIT_EXAM = 1042;//考试批改
    public static final int TYPE_SUBMIT_HOMEWORK = 1041;//作业批改
    public static final int TYPE_TRANSCODING_RESULT = 1051;//转码通知
    public static final int TYPE_WATCH_LIVE = 2002;//观看直播
    public static final int TYPE_START_LIVE = 2001;//开始直播
    public static final int TYPE_FINISH_HOMEWORK = 2003;//完成互动作业
    public static final int TYPE_JOIN_TEST = 2004;//参加互动考试
    public static final int TYPE_PLATFORM_MESSAGES = 1099;//平台消息
}
