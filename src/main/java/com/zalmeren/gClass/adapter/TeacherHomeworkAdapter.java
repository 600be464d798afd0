/*
 * Shows a teacher's exams as rows. An unpublished exam gets delete, edit and publish buttons, and
 * their clicks go out through HomewrokAdapterListener with the row position. A published exam
 * shows its end time, the joined and submitted counts, and how many submissions are still
 * uncorrected. A red point flags exams that have submission push messages. getView reads and
 * shortens the shared push message list, records flagged exam ids in a JSON object kept across
 * calls, and hands delete requests for consumed messages to the application's HandlerMessafeUtil;
 * so the message list, the current time and the exam id to clear must be set before rows are
 * bound.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.PushMessage;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.TeacherHomework;
import com.zalmeren.gClass.util.HandlerMessafeUtil;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomeworkAdapter<T> extends BaseAdapter implements
        View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Used as a set of exam ids: each key is an id as text and the value is a fixed marker. A
     * present key means that exam's red point is shown without rescanning the push messages.
     */
    private JSONObject mExamIdJson = new JSONObject();
    /**
     * Exam whose red point is cleared the next time its row is bound while its key is in
     * mExamIdJson; it is 0 until set.
     */
    private int removeExamId = 0;
    /**
     * Compared with each exam's end time to decide whether all of that exam's push messages are
     * deleted at once.
     */
    private long mCurrentTime = 0;
    /**
     * Held by reference and shortened in place by getView, so the caller's list loses the messages
     * consumed here.
     */
    private List<PushMessage> pushMessageList;
    private HomewrokAdapterListener mListener;

    public TeacherHomeworkAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setPushMessageList(List<PushMessage> pushMessageList) {
        this.pushMessageList = pushMessageList;
    }

    public void setRemoveExamId(int removeExamId) {
        this.removeExamId = removeExamId;
    }

    public void setmCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }

    public void setAdapterListener(HomewrokAdapterListener listener) {
        mListener = listener;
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
        if (getItem(position) instanceof TeacherHomework) {
            TeacherHomework teacherHomework = (TeacherHomework) mDataList.get(position);
            // A null entry makes getView return null instead of a row.
            if (teacherHomework == null) return null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_homwork, parent, false);
            }
            TextView itemNameTv = ViewHolder.get(convertView, R.id.tv_item_name);
            TextView targetUserTv = ViewHolder.get(convertView, R.id.tv_target_user);
            TextView homeworkStateTv = ViewHolder.get(convertView, R.id.tv_homework_state);
            TextView homeworkUserCountTv = ViewHolder.get(convertView, R.id.tv_homework_user_count);
            TextView submitUserCountTv = ViewHolder.get(convertView, R.id.tv_submit_user_count);
            TextView markedHomeworkCountTv = ViewHolder.get(convertView, R.id.tv_marked_homework_count);
            LinearLayout homeworkSummaryLayout = ViewHolder.get(convertView, R.id.ll_homework_summary);
            LinearLayout homeworkToolbarLayout = ViewHolder.get(convertView, R.id.ll_homework_toolbar);
            ImageView redPointIv = ViewHolder.get(convertView, R.id.iv_new_one_homework_number);

            itemNameTv.setText(teacherHomework.getExamName());
            String target_user;
            // The literal text "null" is treated like a missing name, leaving only the label.
            if (teacherHomework.getObjectName() != null && !teacherHomework.getObjectName().equals("null")) {
                target_user = "对象:" + teacherHomework.getObjectName();
            } else {
                target_user = "对象:";
            }
            targetUserTv.setText(target_user);

            // publishFlag 0 means not published; any other value takes the published branch.
            if (teacherHomework.getPublishFlag() == 0) {
                //未发布试卷
                homeworkSummaryLayout.setVisibility(View.GONE);
                homeworkToolbarLayout.setVisibility(View.VISIBLE);
                String state = "未发布";
                homeworkStateTv.setText(state);
                View delBtn = ViewHolder.get(convertView, R.id.tv_del_homework);
                View editBtn = ViewHolder.get(convertView, R.id.tv_edit_homework);
                View publishBtn = ViewHolder.get(convertView, R.id.tv_publish_homework);
                // The three buttons share this adapter as their click listener, and onClick tells
                // them apart by view id and their item by the position in their tag.
                delBtn.setTag(position);
                editBtn.setTag(position);
                publishBtn.setTag(position);
                delBtn.setOnClickListener(this);
                editBtn.setOnClickListener(this);
                publishBtn.setOnClickListener(this);
            } else {
                //已发布试卷
                homeworkToolbarLayout.setVisibility(View.GONE);
                homeworkSummaryLayout.setVisibility(View.VISIBLE);

                String state = "截止时间:" + TimeUtils.ff_long_2_str(teacherHomework.getEndTime());
                homeworkStateTv.setText(state);
                homeworkUserCountTv.setText(String.valueOf(teacherHomework.getJoinNum()));
                submitUserCountTv.setText(String.valueOf(teacherHomework.getSubmitNum()));
                // The third count is submitted minus corrected. For example, 10 submitted and 7
                // corrected shows "3" in the red color; when the two are equal it shows "0" in
                // gray.
                if (teacherHomework.getSubmitNum() - teacherHomework.getCorrectNum() == 0) {
                    markedHomeworkCountTv.setText("0");
                    markedHomeworkCountTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_43));
                } else {
                    markedHomeworkCountTv.setText(String.valueOf(teacherHomework.getSubmitNum() - teacherHomework.getCorrectNum()));
                    markedHomeworkCountTv.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                }
            }

            // Hidden first so a recycled row does not keep the previous exam's red point.
            redPointIv.setTag(position);
            redPointIv.setVisibility(View.GONE);

            // isNull is true when the key is absent, so this branch runs only for exams already
            // recorded by an earlier scan.
            if (mExamIdJson != null && !mExamIdJson.isNull(String.valueOf(teacherHomework.getExamId()))) {
                //判断当前是否有红点并将红点删除
                if (teacherHomework.getExamId() == removeExamId) {
                    redPointIv.setVisibility(View.GONE);
                    // Removing the key means a later bind of this row rescans the push messages
                    // instead of relying on the record.
                    mExamIdJson.remove(String.valueOf(removeExamId));
                } else {
                    redPointIv.setVisibility(View.VISIBLE);
                }
            } else {
                //是否有红点
                if (pushMessageList != null && pushMessageList.size() > 0) {
                    // The loop index is adjusted by hand after every removal because the list
                    // shrinks under it.
                    for (int i = 0; i < pushMessageList.size(); i++) {
                        // A message of another type is removed, and the scan goes on with the
                        // next message.
                        if (pushMessageList.get(i).getType() != PushType.TYPE_SUBMIT_HOMEWORK && pushMessageList.get(i).getType() != PushType.TYPE_SUBMIT_EXAM) {
                            pushMessageList.remove(i);
                            i--;
                        } else {
                            String ids = "";
                            // A message for this exam turns the red point on and records the exam
                            // id, so later binds skip the scan.
                            if (pushMessageList.get(i).getxId() == teacherHomework.getExamId()) {
                                redPointIv.setVisibility(View.VISIBLE);
                                //记录ID
                                try {
                                    mExamIdJson.put(String.valueOf(teacherHomework.getExamId()), "examId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //判断截止日期
                                if (teacherHomework.getEndTime() <= mCurrentTime) {
                                    //获取所有ID字符串
                                    for (; i >= 0; i--) {
                                        // Once the exam's end time is at or before mCurrentTime,
                                        // this walks back from i to 0, appending each matching
                                        // message id and a comma and removing that message. i ends
                                        // at -1, so the outer loop restarts at index 0 on the
                                        // shortened list. The message at i always matches, so ids
                                        // is never empty and the last comma can be cut: matches at
                                        // index 2 (id 5) and index 0 (id 3) give "5,3".
                                        if (pushMessageList.get(i).getxId() == teacherHomework.getExamId()) {
                                            ids += pushMessageList.get(i).getMessageId() + ",";
                                            pushMessageList.remove(i);
                                        }
                                    }
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    message.obj = ids.substring(0, ids.length() - 1);
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);

                                } else {
                                    //将这条从列表中删除
                                    Message message = new Message();
                                    message.what = HandlerMessafeUtil.DELETE_MESSAGES_3;
                                    // Before the end time only this one message is deleted. Its id
                                    // is read before remove, and i-- makes the next pass look at
                                    // the element that moved into this slot.
                                    message.obj = String.valueOf(pushMessageList.get(i).getMessageId());
                                    MyApplication.getHandlerMessafeUtil().sendMessage(message);
                                    pushMessageList.remove(i);
                                    i--;
                                }
                            }


                        }
                    }
                }
            }
        }
        // Items that are not TeacherHomework get convertView back unchanged.
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set when the row was bound, so it refers to the list as
        // it was then.
        switch (v.getId()) {
            case R.id.tv_del_homework:
                if (mListener != null) {
                    mListener.onDeleteHomework((Integer) v.getTag());
                }
                break;
            case R.id.tv_edit_homework:
                if (mListener != null) {
                    mListener.onEditHomework((Integer) v.getTag());
                }
                break;
            case R.id.tv_publish_homework:
                if (mListener != null) {
                    mListener.onPublishHomework((Integer) v.getTag());
                }
                break;
        }
    }

    /**
     * The callbacks carry the clicked exam's position in the list.
     */
    public interface HomewrokAdapterListener {
        void onDeleteHomework(int position);

        void onEditHomework(int position);

        void onPublishHomework(int position);
    }
}
