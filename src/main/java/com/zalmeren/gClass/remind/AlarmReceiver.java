/*
 * Handles a fired reminder alarm. It reads the extras set by AlarmController.setAlarm and posts a
 * notification whose tap opens a screen chosen by reminder type: lecture types 2001 and 2002 open
 * SplashActivity with the lecture data, homework type 2003 opens OneHomeworkActivity, and exam
 * type 2004 opens MoreExamActivity for the circle. It then deletes the fired row, plus every row
 * of the same live id for lectures. Finally it re-arms one remaining reminder of the user that
 * shares the fired remind time.
 */
package com.zalmeren.gClass.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.ui.SplashActivity;
import com.zalmeren.gClass.ui.homework.OneHomeworkActivity;
import com.zalmeren.gClass.ui.learningcircle.MoreExamActivity;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;
    private Intent intoIntent;
    /**
     * These fields are copied from the alarm extras at the start of every onReceive; missing keys
     * read as 0 or null.
     */
    private int mId;
    private int mType;
    private int mLectureState;
    private String mContent;
    private String mUserId;
    private String mLectureId;
    private long mStartTime;
    private long mRemindTime;
    private String mLiveId;
    private int mCircleId;//圈子id

    private int mExamId;//作业id
    private String mExamName;//作业名

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is fetched once and reused by this receiver instance.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        // The id defaults to 0 when absent. It serves below as both the notification id and the
        // PendingIntent request code.
        mId = bundle.getInt("id", 0);
        mContent = bundle.getString("content");
        mUserId = bundle.getString("userId");
        mStartTime = bundle.getLong("startTime");
        mRemindTime = bundle.getLong("remindTime");
        mType = bundle.getInt("type");
        mLectureId = bundle.getString("lectureId");
        mCircleId = bundle.getInt("circleId");
        mLectureState = bundle.getInt("state");
        mLiveId = bundle.getString("liveId");
        mExamId = bundle.getInt("examId");
        mExamName = bundle.getString("examName");
        if (intoIntent == null){
            intoIntent = new Intent();
        }
        if (mType == 2001) {
            intoIntent.setClass(context, SplashActivity.class);
            // The start time is passed on as a String, though it arrived as a long.
            intoIntent.putExtra("startTime", String.valueOf(mStartTime));
            intoIntent.putExtra("lectureId", mLectureId);
            intoIntent.putExtra("liveId", mLiveId);
            intoIntent.putExtra("type",2001);
            intoIntent.putExtra("userId",mUserId);
        } else if(mType == 2002){
            intoIntent.setClass(context, SplashActivity.class);
            intoIntent.putExtra("startTime", String.valueOf(mStartTime));
            intoIntent.putExtra("state", mLectureState);
            intoIntent.putExtra("lectureId", mLectureId);
            intoIntent.putExtra("liveId", mLiveId);
            intoIntent.putExtra("type",2002);
            intoIntent.putExtra("userId",mUserId);
        } else if (mType == 2003) {
            intoIntent.setClass(context, OneHomeworkActivity.class);
            intoIntent.putExtra("examId", mExamId);
            intoIntent.putExtra("examName", mExamName);
        } else if (mType == 2004) {
            intoIntent.setClass(context, MoreExamActivity.class);
            intoIntent.putExtra("circleId", mCircleId);
        }
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP closes any
        // activities above an existing instance of the target.
        intoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Keying by mId with FLAG_UPDATE_CURRENT gives each reminder's tap its own extras, and a
        // repeated id updates them.
        PendingIntent pIntent = PendingIntent.getActivity(context, mId, intoIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        // From API 16, BigTextStyle lets the full reminder text expand. Older devices use the
        // compat builder without the expanded style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.BigTextStyle style = new Notification.BigTextStyle().bigText
                    (mContent);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(mContent)
                    .setStyle(style)
                    .setSmallIcon(R.drawable.icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting under mId means a later notification with the same id replaces this one.
            notificationManager.notify(mId, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(mContent)
                    .setSmallIcon(R.drawable.icon)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);
            notificationManager.notify(mId, builder.build());
        }
        // The fired row is removed so that initAlarm does not arm it again.
        RemindDao.getInstance().deleteById(mId);
        if (mType == 2001 || mType == 2002) {
            // For lectures, the other stored rows of the same live id are deleted too; only rows
            // are changed here.
            List<Remind> remindList = RemindDao.getInstance().queryByLiveId(mUserId,String.valueOf(mLiveId));
            if (remindList != null && remindList.size() > 0) {
                for (int i = 0; i < remindList.size(); i++) {
                    RemindDao.getInstance().deleteById(remindList.get(i).getId());
                }
            }
        }
        // The row found has the same remind time as the alarm that just fired, which has already
        // passed, so AlarmManager delivers it at once under that row's own id.
        List<Remind> reminds = RemindDao.getInstance().queryByRemindTime(mUserId, mRemindTime);
        if (reminds != null && reminds.size() > 0) {
            Log.i("aaa", "AlarmReceiver:" + reminds.get(0).toString());
            AlarmController.setAlarm(context, reminds.get(0));
        }

    }


}
