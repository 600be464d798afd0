/*
 * Lists questions asked by one logged-in user; every item must be a LectureQuestion. The nickname
 * and avatar come from the constructor, not from the items, so every row shows the same user. Each
 * row shows the question title and the time elapsed since it was asked, and reveals the
 * teacher-answer block once an answer time is set.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LectureQuestion;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 *  我的提问列表
 */
public class MyQuestionAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mDataList;
    /**
     * Fixed at construction and shown as the nickname on every row.
     */
    private String mLoginUserName;
    /**
     * Fixed at construction and used to load the same avatar into every row.
     */
    private String mLoginUserId;

    public MyQuestionAdapter(Context context, List<T> list, String loginUserId, String loginUserName) {
        mContext = context;
        mDataList = list;
        mLoginUserId = loginUserId;
        mLoginUserName = loginUserName;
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
        // The cast throws ClassCastException if any item is not a LectureQuestion.
        LectureQuestion questionListEntity = (LectureQuestion) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_question, parent, false);
        }

        TextView nicknameTv = ViewHolder.get(convertView, R.id.tv_nickname);
        TextView questionTitleTv = ViewHolder.get(convertView, R.id.tv_question_title);
        TextView time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView imageView = ViewHolder.get(convertView, R.id.iv_my_avator);
        LinearLayout teacherAnswer = ViewHolder.get(convertView, R.id.ll_teacher_answer);

        nicknameTv.setText(mLoginUserName);
        questionTitleTv.setText(questionListEntity.getTitle());
        // TimeUtils.getElapsedTimeDesc turns the ask time into a description of the time elapsed
        // since then.
        time.setText(TimeUtils.getElapsedTimeDesc(questionListEntity.getAsktime()));
        AvatarHelper.getInstance().displayAvatar(mLoginUserId, imageView, true);
        // An answer time of 0 means no answer yet. Both branches set the block's visibility, so a
        // recycled row never keeps the previous row's state.
        if(questionListEntity.getAnswertime() != 0){
            teacherAnswer.setVisibility(View.VISIBLE);
        }
        else{
            teacherAnswer.setVisibility(View.GONE);
        }
        return convertView;
    }
}
