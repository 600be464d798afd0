/*
 * Fills exam rows with a title and one of two layouts. Submitted or timed-out exams get a status
 * block showing pass or fail with the score, the grading state, or the deadline. All other exams
 * get their start-to-end window and total duration. The adapter also decides a red "new" marker
 * for each row from the push list given to setPushMessageList. That list is shared with the
 * caller: getView removes entries from it and posts DELETE_MESSAGES_3 messages with message ids
 * through the application handler. examIdJson records exams whose marker has been shown, so later
 * binds skip the push scan. An exam is dropped from it once its id equals removeExamId or
 * mShowExamId.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.message.ExamBean;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module: ExamAdapter
 * <p>
 * 考试列表的适配器
 *
 */

public class ExamAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /*不显示小红点的ExamId*/
    private int mShowExamId;
    /*删除小红点的ExamId*/
    private int removeExamId = 0;
    private List<PushMessage> pushMessageList;
    /**
     * Keys are exam ids written as strings, and the values are not read. A key here shows the
     * marker without scanning the pushes again.
     */
    private JSONObject examIdJson = new JSONObject();

    public ExamAdapter(Context context, List<T> list) {
        this.mContext = context;
        mDataList = list;
    }

    public void setmShowExamId(int mShowExamId) {
        this.mShowExamId = mShowExamId;
    }

    public void setRemoveExamId(int removeExamId) {
        this.removeExamId = removeExamId;
    }

    public void setPushMessageList(List<PushMessage> pushMessageList) {
        this.pushMessageList = pushMessageList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to ExamBean, so the list must hold only that type.
        ExamBean examBean = (ExamBean) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam,
                    parent, false);
        }

        ImageView examIsSubmitIV = ViewHolder.get(convertView, R.id.iv_exam_is_submit);
        TextView examTitle = ViewHolder.get(convertView, R.id.tv_exam_title);
        TextView examTotalTime = ViewHolder.get(convertView, R.id.tv_exam_time);
        TextView examEndTime = ViewHolder.get(convertView, R.id.tv_exam_endTime);
        View examLine = ViewHolder.get(convertView, R.id.v_line_exam);
        final ImageView redPointIv = ViewHolder.get(convertView, R.id.iv_new_one_exam);

        FrameLayout examStatusFl = ViewHolder.get(convertView, R.id.fl_exam_status);
        TextView examStatusTv = ViewHolder.get(convertView, R.id.tv_exam_status);
        TextView examResultTv = ViewHolder.get(convertView, R.id.tv_exam_result);

        examTitle.setText(examBean.getExamName());

        // These defaults reset recycled views. Only the last branch shows the time fields again.
        examTotalTime.setVisibility(View.GONE);
        examEndTime.setVisibility(View.GONE);
        examStatusFl.setVisibility(View.VISIBLE);

        // Submission is checked before timeout, so a submitted exam that is past its end still
        // shows its grading state or score.
        if (examBean.getSubmitFlag() == Constants.HAVE_SUBMITTED) {
            examIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            if (examBean.getGradeFlag() == Constants.HAVE_CORRECTED) {
                // A score equal to the pass line counts as passed. For example, a goal of 60 with
                // a passLine of 60 shows the green pass text.
                if (examBean.getGoal() >= examBean.getPassLine()) {
                    examStatusTv.setText("已通过");
                    examStatusTv.setTextColor(mContext.getResources()
                            .getColor(R.color.green_color_2b));
                    examResultTv.setText("得分：" + examBean.getGoal() + "分");
                    examResultTv.setTextColor(mContext.getResources()
                            .getColor(R.color.green_color_2b));
                } else {
                    examStatusTv.setText("未通过");
                    examStatusTv.setTextColor(mContext.getResources()
                            .getColor(R.color.time_text_red_ef));
                    examResultTv.setText("得分：" + examBean.getGoal() + "分");
                    examResultTv.setTextColor(mContext.getResources()
                            .getColor(R.color.time_text_red_ef));
                }
            } else {
                examStatusTv.setText("已完成");
                examStatusTv.setTextColor(mContext.getResources()
                        .getColor(R.color.green_color_2b));
                examResultTv.setText(mContext.getString(R.string.homework_correcting));
                examResultTv.setTextColor(mContext.getResources()
                        .getColor(R.color.green_color_2b));
            }
        } else if (examBean.getOuttimeFlag() == Constants.OUT_TIME) {
            examIsSubmitIV.setBackgroundResource(R.drawable.exam_submit);
            examStatusTv.setText("已超时");
            examStatusTv.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text_color_89));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            // The end time is read as epoch milliseconds and formatted in the device's default
            // time zone.
            examResultTv.setText("截止时间：" + sdf.format(new Date(examBean.getEndTime())));
            examResultTv.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text_color_89));
        } else {
            examTotalTime.setVisibility(View.VISIBLE);
            examEndTime.setVisibility(View.VISIBLE);
            examStatusFl.setVisibility(View.GONE);
            examIsSubmitIV.setBackgroundResource(R.drawable.exam_not_submit);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
            String startTime = sdf.format(new Date(examBean.getStartTime()));
            String endTime = sdf.format(new Date(examBean.getEndTime()));
            examEndTime.setText(mContext.getString(R.string.exam_time)
                    + startTime + "—" + endTime);
            int examDuration = examBean.getExamDuration();
            if (examDuration == 0) {
                examTotalTime.setText(mContext.getString(R.string.exam_total_time)
                        + mContext.getString(R.string.time_zero_second));
            } else {
                // Splits the seconds into hours, minutes and seconds. For example, 3725 gives hour
                // 1 with 125 left, then minute 2 with 5 left, so all three parts are added. 3600
                // adds only the hour part, because parts equal to zero are skipped.
                int hour = examDuration / 3600;
                examDuration = examDuration - hour * 3600;
                int minute = examDuration / 60;
                examDuration = examDuration - minute * 60;
                StringBuffer sb = new StringBuffer();
                if (hour > 0) {
                    sb.append(hour + mContext.getString(R.string.time_hour));
                }
                if (minute > 0) {
                    sb.append(minute + mContext.getString(R.string.time_minute));
                }
                if (examDuration > 0) {
                    sb.append(examDuration + mContext.getString(R.string.time_second));
                }
                examTotalTime.setText(mContext.getString(R.string.exam_total_time) + sb.toString());
            }
        }

        // The divider is hidden under the last row only.
        if (position == mDataList.size() - 1) {
            examLine.setVisibility(View.GONE);
        } else {
            examLine.setVisibility(View.VISIBLE);
        }

        redPointIv.setTag(position);
        // The marker is hidden before the checks below, so a recycled view never keeps it.
        redPointIv.setVisibility(View.GONE);

        // isNull is also true for a missing key, so this branch runs only for exams recorded on an
        // earlier bind.
        if (examIdJson != null && !examIdJson.isNull(String.valueOf(examBean.getExamId()))) {
            // Removing the key means later binds fall through to the push scan. That scan is
            // skipped when the id equals mShowExamId, and shows the marker again only if a
            // matching push is still in the list.
            if (examBean.getExamId() == removeExamId || examBean.getExamId() == mShowExamId) {
                redPointIv.setVisibility(View.GONE);
                examIdJson.remove(String.valueOf(examBean.getExamId()));
            } else {
                redPointIv.setVisibility(View.VISIBLE);
            }
        } else {
            //不显示当前考试的examId
            if (examBean.getExamId() != mShowExamId) {
                // The scan runs only for exams other than mShowExamId, and walks the shared push
                // list by index.
                if (pushMessageList != null && pushMessageList.size() > 0) {
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        if (pushMessageList.get(i).getType() == PushType.TYPE_NEW_EXAM) {
                            String messageIds = "";
                            // A matching new-exam push shows the marker and records the exam in
                            // examIdJson. Later binds of this exam then take the branch above.
                            if (pushMessageList.get(i).getxId() == examBean.getExamId()) {
                                redPointIv.setVisibility(View.VISIBLE);
                                try {
                                    examIdJson.put(String.valueOf(examBean.getExamId()), "examId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String examIds = "";
                                // For a timed-out exam, this walks back from index i to 0,
                                // collecting and removing the messages of this exam on the way;
                                // other exams' messages stay. The loop leaves i at -1, so the
                                // outer i++ restarts the scan at 0 on the shortened list.
                                if (examBean.getOuttimeFlag() == 1) {
                                    //已超时：移除本考试当前及之前的推送消息，并把它们的id一并发送
                                    for (; i >= 0; i--) {
                                        if (pushMessageList.get(i).getxId() == examBean.getExamId()) {
                                            messageIds = messageIds + pushMessageList.get(i)
                                                    .getMessageId() + ",";
                                            examIds = examIds + pushMessageList
                                                    .get(i).getxId() + ",";
                                            pushMessageList.remove(i);
                                        }
                                    }
                                    // The Bundle carries the joined exam ids under "examId", and
                                    // obj carries the joined message ids.
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    // Each id is appended with a trailing comma, which substring
                                    // cuts off. Entry i matched, so at least one id was added. For
                                    // example, exam 7 with messages 11 and 12 gives "12,11," and
                                    // then "12,11".
                                    bundle.putString("examId", examIds.substring(0,
                                            examIds.length() - 1));
                                    message.setData(bundle);
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.obj = messageIds.substring(0,
                                            messageIds.length() - 1);
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                } else {
                                    // For an exam that has not timed out, only the matched message
                                    // id is sent, and the push stays in the list. Later binds find
                                    // the exam in examIdJson and skip this scan.
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.obj = String.valueOf(pushMessageList
                                            .get(i).getMessageId());
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                }
                            }
                        }else{
                            // Any message whose type is not 1035 is removed from the shared list,
                            // and the scan goes on with the message that moves into its place.
                            pushMessageList.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        return convertView;
    }
}
