/*
 * Binds each submitted homework to an item_submitted_homework row that shows the submitter's
 * avatar, name, submit time and a score. The list may hold SubmittedHomeworkResult.CorrectBean
 * items, which show the total score, or UnCorrectBean items, which show the objective score.
 * getView chooses the texts by the item's runtime type.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.SubmittedHomeworkResult;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

public class SubmittedHomeworkAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public SubmittedHomeworkAdapter(Context context, List<T> dataList) {
        mContext = context;
        mDataList = dataList;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Its views are only overwritten below when the item is
        // one of the two bean types, so an item of any other type comes back with the previous
        // row's content or the inflated layout's defaults.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submitted_homework, parent, false);
        }
        ImageView userAvatarIv = ViewHolder.get(convertView, R.id.iv_user_avatar);
        TextView userNameTv = ViewHolder.get(convertView, R.id.tv_user_name);
        TextView submitTimeTv = ViewHolder.get(convertView, R.id.tv_submit_time);
        TextView scoreTitleTv = ViewHolder.get(convertView, R.id.tv_score_title);
        TextView scoreValueTv = ViewHolder.get(convertView, R.id.tv_score_value);
        if (getItem(position) instanceof SubmittedHomeworkResult.CorrectBean) {
            SubmittedHomeworkResult.CorrectBean correctBean = (SubmittedHomeworkResult.CorrectBean) mDataList.get(position);
            userNameTv.setText(correctBean.getUserName());
            String submit_time_str = "提交时间：" + TimeUtils.f_long_2_str(correctBean.getSubmitTime());
            submitTimeTv.setText(submit_time_str);
            scoreTitleTv.setText(R.string.total_score);
            // A negative score is shown as 0, so -1 becomes "0". The objective score in the other
            // branch is shown unclamped.
            scoreValueTv.setText(String.valueOf(correctBean.getScore() < 0 ? 0 : correctBean.getScore()));
            // The user id is turned into a string key for AvatarHelper, which is given the reused
            // ImageView to display into.
            AvatarHelper.getInstance().displayAvatar(String.valueOf(correctBean.getUserId()), userAvatarIv, true);
        } else if (getItem(position) instanceof SubmittedHomeworkResult.UnCorrectBean) {
            SubmittedHomeworkResult.UnCorrectBean unCorrectBean = (SubmittedHomeworkResult.UnCorrectBean) mDataList.get(position);
            userNameTv.setText(unCorrectBean.getUserName());
            String submit_time_str = "提交时间：" + TimeUtils.f_long_2_str(unCorrectBean.getSubmitTime());
            submitTimeTv.setText(submit_time_str);
            scoreTitleTv.setText(R.string.objective_score);
            scoreValueTv.setText(String.valueOf(unCorrectBean.getObjScore()));
            AvatarHelper.getInstance().displayAvatar(String.valueOf(unCorrectBean.getUserId()), userAvatarIv, true);
        }
        return convertView;
    }
}
