/*
 * Schedules, re-arms and cancels reminder alarms, and keeps them in step with the Remind rows
 * stored through RemindDao. addAlarm turns one event into up to three reminders with computed
 * times and texts. setRemind saves each reminder and arms it. setAlarm posts a wake-up broadcast
 * to AlarmReceiver, keyed by the remind id. initAlarm cancels every stored alarm, then re-arms
 * only the logged-in user's future reminders and deletes expired ones. The delete methods depend
 * on the same remind id being the PendingIntent request code when alarms are set and when they are
 * cancelled.
 */
package com.zalmeren.gClass.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalmeren.gClass.bean.Remind;
import com.zalmeren.gClass.db.dao.RemindDao;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.util.TimeUtils;

import java.util.Calendar;
import java.util.List;

public class AlarmController {

    /**
     * 初始化所有的闹钟
     */
    public static void initAlarm(Context context) {
        // Cancelling first, across the rows of every stored user, means that re-running initAlarm
        // leaves armed only the alarms set below.
        deleteAlarm(context);
        List<Remind> reminds = RemindDao.getInstance().queryByUserId(LoginHelper.getLoginUserId());
        if (reminds != null) {
            for (int i = 0; i < reminds.size(); i++) {
                // Rows whose time has passed are deleted instead of firing late; a remind time
                // equal to now counts as future and is armed.
                if (reminds.get(i).getRemindTime() < System.currentTimeMillis()) {
                    RemindDao.getInstance().deleteById(reminds.get(i).getId());
                } else {
                    setAlarm(context, reminds.get(i));
                }
            }
        }
    }

    /**
     * 添加系统的一些提醒
     *
     * @param context
     */
    public static void addAlarm(Context context, Remind remind) {
        // All thresholds are milliseconds: 86400000 is 24 hours, 3600000 one hour, 300000 five
        // minutes and 1800000 thirty minutes. One Remind object is reused, so its content and
        // remind time are overwritten before each setRemind call.
        long currentTime = System.currentTimeMillis();
        long longTime = remind.getStartTime();
        long dayTime = 86400000;
        long oneHourTime = 3600000;
        long fiveMinTime = 300000;
        long halfOneHourTime = 1800000;
        // For type 2001, a start two days away gives reminders at start minus 24 hours, minus 1
        // hour and minus 5 minutes. A start 30 minutes away gives only the 5-minute one, and a
        // start under 5 minutes away gives none.
        if (remind.getType() == 2001) {
            if (longTime - currentTime >= dayTime) {
                String content = "您的预约直播讲座\"" + remind.getTitleName() + "\"在明天" + TimeUtils.getHourMin(longTime) + "开始，请提前做好准备。";
                long remindTime = longTime - dayTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
            if (longTime - currentTime >= oneHourTime) {
                String content = "您的直播讲座\"" + remind.getTitleName() + "\"还有1个小时即将开始（" + TimeUtils.getHourMin(longTime) + "），请及时做好准备。";
                long remindTime = longTime - oneHourTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
            if (longTime - currentTime >= fiveMinTime) {
                String content = "您的直播讲座\"" + remind.getTitleName() + "\"还有5分钟即将开始";
                long remindTime = longTime - fiveMinTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
        } else if(remind.getType() == 2002){
            // The two type 2002 cases exclude each other. A start at least 5 minutes ahead gives
            // one reminder at start minus 5 minutes. A start between now and 5 minutes away fires
            // at once, with its remind time set to now. A start already reached gets nothing.
            if (longTime - currentTime >= fiveMinTime) {
                String content = "您报名的直播讲座\"" + remind.getTitleName() + "\"还有5分钟即将开播，请及时收看。";
                long remindTime = longTime - fiveMinTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
            if ((longTime - currentTime < fiveMinTime) && ((longTime - currentTime) > 0)) {
                String content = "您报名的直播讲座\"" + remind.getTitleName() + "\"即将开始";
                long remindTime = currentTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
        } else if (remind.getType() == 2003) {
            // Type 2003 treats the start time as the due time and adds a reminder one day before
            // and one an hour before, each only if that much time is still left.
            if (longTime - currentTime >= dayTime) {
                String content = "您的作业\"" + remind.getTitleName() + "\"还有1天即将截止，请及时完成。";
                long remindTime = longTime - dayTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
            if (longTime - currentTime >= oneHourTime) {
                String content = "您的作业\"" + remind.getTitleName() + "\"还有1小时即将截止，请及时完成。";
                long remindTime = longTime - oneHourTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
        } else if (remind.getType() == 2004) {
            // For type 2004, the 30-minute warning is measured from the end time. With start
            // 10:00, end 12:00 and now 9:00, reminders fall at 9:55 and 11:30. An exam shorter
            // than an hour, or one ending within 30 minutes of now, gets no end warning.
            if (longTime - currentTime >= fiveMinTime) {
                String content = "您的考试\"" + remind.getTitleName() + "\"还有5分钟即将开始，请及时参加。";
                long remindTime = longTime - fiveMinTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
            if (remind.getEndTime() - longTime >= oneHourTime && (remind.getEndTime() - currentTime) > halfOneHourTime) {
                String content = "您的考试\"" + remind.getTitleName() + "\"还有30分钟即将截止，请及时参加。";
                long remindTime = remind.getEndTime() - halfOneHourTime;
                remind.setContent(content);
                remind.setRemindTime(remindTime);
                setRemind(context, remind);
            }
        }
    }

    /**
     * 保存提醒到数据库
     *
     * @param context
     * @param remind
     */
    public static void setRemind(Context context, Remind remind) {
        // The alarm is armed from the newest stored row (highest id) with the same user, type and
        // remind time, not from the passed object.
        RemindDao.getInstance().save(remind);
        // The lookup matches user, type and remind time, so rows saved earlier with the same
        // values are found too. An empty result arms nothing.
        List<Remind> reminds = RemindDao.getInstance().queryByTypeAndTime(remind.getUserId(),
                remind.getType(), remind.getRemindTime());
        if (remind != null && reminds.size() > 0) {
            Remind oneRemind = reminds.get(0);
            for (int i = 1; i < reminds.size(); i++) {
                if (reminds.get(i).getId() > oneRemind.getId()) {
                    oneRemind = reminds.get(i);
                }
            }
            Log.i("aaa", "remind:" + oneRemind.toString());
            setAlarm(context, oneRemind);
        }
    }

    /**
     * 设置闹钟
     *
     * @param context
     * @param remind
     */
    public static void setAlarm(Context context, Remind remind) {
        // Every remind field is copied into extras, because AlarmReceiver builds its notification
        // and target screen from these extras and does not read the row back.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("id", remind.getId());
        intent.putExtra("type",remind.getType());
        intent.putExtra("content", remind.getContent());
        intent.putExtra("userId", remind.getUserId());
        intent.putExtra("startTime", remind.getStartTime());
        intent.putExtra("remindTime", remind.getRemindTime());
        intent.putExtra("lectureId", remind.getLectureId());
        intent.putExtra("liveId", remind.getLiveId());
        intent.putExtra("state", remind.getState());
        intent.putExtra("circleId", remind.getCircleId());
        intent.putExtra("examId", remind.getExamId());
        intent.putExtra("examName", remind.getTitleName());

        // Using the remind id as request code gives each id its own pending alarm.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is set again, and the new set
        // replaces that id's earlier trigger time.
        PendingIntent pi = PendingIntent.getBroadcast(context, remind.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.i("aaa", "id:" + remind.getId());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(remind.getRemindTime());
        // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device to deliver the
        // broadcast.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * 删除已经存在的闹钟
     *
     * @param context
     */
    public static void deleteAlarm(Context context) {
        // The cancel intent carries no extras. PendingIntent matching ignores extras, so an
        // AlarmReceiver intent with the same request code matches the alarm armed by setAlarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // queryAll is not filtered by user.
        List<Remind> reminds = RemindDao.getInstance().queryAll();
        if (reminds != null && reminds.size() > 0) {
            for (int i = 0; i < reminds.size(); i++) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminds.get(i).getId(), intent, 0);
                am.cancel(pendingIntent);
            }
        }
    }

    /**
     * 删除已经存在的某一个闹钟
     *
     * @param context
     */
    public static void deleteAlarmById(Context context, int id) {
        // The database row is removed first, then the alarm whose request code equals the id is
        // cancelled.
        RemindDao.getInstance().deleteById(id);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        am.cancel(pendingIntent);
    }

    /**
     * 删除id为circleid的闹钟
     *
     * @param context
     * @param circleId
     */
    public static void deleteAlarmByCicleId(Context context, int circleId) {
        // Only the logged-in user's reminders for that circle are removed, each through
        // deleteAlarmById so that the row and the alarm go together.
        List<Remind> reminds = RemindDao.getInstance().queryByCircleId(LoginHelper.getLoginUserId(), circleId);
        if (reminds != null && reminds.size() > 0) {
            for (int i = 0; i < reminds.size(); i++) {
                deleteAlarmById(context, reminds.get(i).getId());
            }
        }
    }
}
