/*
 * Fills rows from a list of lectures, showing a cover, title, join and like counts, a status label
 * and badges, plus open, edit, delete and cancel buttons. Each row is a SlideLayout built from the
 * item_myteach layout. getView first resets a recycled row to a default look, then picks
 * visibility and images from the lecture's publish flag and state; initStateData supplies the
 * label text and color. Every button stores its row position as a tag and shares this adapter as
 * its click listener. onClick maps the view id to one OnSlideClickListener callback, which must be
 * registered through setOnSlideClickListener before any click is forwarded.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.TeachLecture;
import com.zalmeren.gClass.ui.createlive.view.SlideLayout;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * Although declared with a type parameter, getView casts every item to TeachLecture, so the list
 * must hold TeachLecture objects or binding throws ClassCastException.
 */
public class MyTeachAdapter<T> extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Stored by reference, so edits to the caller's list show up once notifyDataSetChanged is
     * called.
     */
    private List<T> mDataList;
    /**
     * May be null; onClick then ignores every button click.
     */
    private OnSlideClickListener mSlideClickListener;

    public void setOnSlideClickListener(OnSlideClickListener slideClickListener) { mSlideClickListener = slideClickListener; }

    public MyTeachAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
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
        // The position doubles as the id, so an id does not stay with its item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeachLecture lecture = (TeachLecture) getItem(position);
        if (convertView == null) {
            // A new row is built only when no recycled view is offered; otherwise the old
            // SlideLayout is rebound and its slide position reset below.
            convertView = new SlideLayout(mContext, R.layout.item_myteach);
        }
        ((SlideLayout) convertView).resetScrollView();
        // Open
        LinearLayout mOpenLl = ViewHolder.get(convertView, R.id.ll_left);
        // The position tag is read back in onClick and must be rewritten on every bind, because a
        // recycled row may last have shown another index.
        mOpenLl.setTag(position);
        mOpenLl.setOnClickListener(this);

        ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
        ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
        ImageView stateIv = ViewHolder.get(convertView, R.id.iv_lecture_state);
        TextView chair_title = ViewHolder.get(convertView, R.id.tv_item_title);
        TextView stateName = ViewHolder.get(convertView, R.id.tv_state_name);
        LinearLayout hotLl = ViewHolder.get(convertView, R.id.ll_hot);
        TextView hotTv = ViewHolder.get(convertView, R.id.tv_teach_hot);
        TextView likeTv = ViewHolder.get(convertView, R.id.tv_teach_like);
        TextView createTime = ViewHolder.get(convertView, R.id.tv_create_time);

        LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
        TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
        TextView mEditTv = ViewHolder.get(convertView, R.id.tv_edit_item);
        mEditTv.setTag(position);
        mEditTv.setOnClickListener(this);
        TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_delete_item);
        mDeleteTv.setTag(position);
        mDeleteTv.setOnClickListener(this);

        // The cover URL is the configured download base followed by the path
        // StringUtils.getImageUrl derives from the lecture's cover field.
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(lecture.getCoverurl(), true);
        ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
        TextView mCanclePublishTv = ViewHolder.get(convertView, R.id.tv_cancle_item);
        mCanclePublishTv.setTag(position);
        mCanclePublishTv.setOnClickListener(this);


        // These five settings restore defaults before the branches below, because a recycled row
        // keeps whatever the previous lecture left visible.
        chair_living.setVisibility(View.GONE);
        stateIv.setVisibility(View.GONE);
        mChairTimeLl.setVisibility(View.GONE);
        hotLl.setVisibility(View.VISIBLE);
        createTime.setVisibility(View.GONE);
        // Label and count are joined by a space, so a lecture with 12 joins shows the hot label
        // followed by " 12".
        hotTv.setText(mContext.getResources().getString(R.string.teach_hot) + " " + lecture.getJoinnum());
        likeTv.setText(mContext.getResources().getString(R.string.teach_like) + " " + lecture.getPraisepoint());
        // With flag 0 and state 5, the row shows the state-5 label, the lecture_no_publish badge
        // and only the delete button. With flag 0 and any other state, it shows delete and edit,
        // hides the count row, shows the creation time and uses a fixed green label.
        if (lecture.getPublishFlag() == 0) {
            if (lecture.getState() == 5) {
                initStateData(stateName, lecture.getState());
                mDeleteTv.setVisibility(View.VISIBLE);
                mEditTv.setVisibility(View.GONE);
                mCanclePublishTv.setVisibility(View.GONE);
                chair_living.setVisibility(View.VISIBLE);
                chair_living.setImageResource(R.drawable.lecture_no_publish);
            } else {
                mDeleteTv.setVisibility(View.VISIBLE);
                mEditTv.setVisibility(View.VISIBLE);
                mCanclePublishTv.setVisibility(View.GONE);
                mChairTimeLl.setVisibility(View.GONE);
                hotLl.setVisibility(View.GONE);
                createTime.setVisibility(View.VISIBLE);
                createTime.setText("创建时间：" + TimeUtils.long_to_yMdHm_str(lecture.getCreatetime()));
                chair_living.setVisibility(View.VISIBLE);
                chair_living.setImageResource(R.drawable.live_no_publish);
                stateName.setText(R.string.live_no_publish);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
            }
        } else if (lecture.getPublishFlag() == 1) {
            initStateData(stateName, lecture.getState());
            mDeleteTv.setVisibility(View.VISIBLE);
            mEditTv.setVisibility(View.GONE);
            mCanclePublishTv.setVisibility(View.VISIBLE);
            if (lecture.getState() == 1) {
            } else if (lecture.getState() == 2) {
                // The live badge image depends on whether a teacher is present.
                if (lecture.isTeacherExist()) {
                    chair_living.setImageResource(R.drawable.living_bj);
                } else {
                    chair_living.setImageResource(R.drawable.living_teacher_not_in);
                }
                mDeleteTv.setVisibility(View.GONE);
                chair_living.setVisibility(View.VISIBLE);
                mChairTimeLl.setVisibility(View.GONE);
                mCanclePublishTv.setVisibility(View.GONE);
            } else if (lecture.getState() == 3) {
                chair_living.setVisibility(View.GONE);
                // Only state 3 shows the start-time row; the other states keep it hidden.
                mChairTimeLl.setVisibility(View.VISIBLE);
                mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lecture.getStarttime()));
            } else if (lecture.getState() == 4) {
                chair_living.setVisibility(View.GONE);
                stateIv.setVisibility(View.VISIBLE);
                stateIv.setImageResource(R.drawable.lecture_create);
                mChairTimeLl.setVisibility(View.GONE);
            } else if (lecture.getState() == 5) {
                mCanclePublishTv.setVisibility(View.GONE);
                chair_living.setVisibility(View.VISIBLE);
                chair_living.setImageResource(R.drawable.lecture_no_publish);
            } else if (lecture.getState() == 6) {
                chair_living.setVisibility(View.VISIBLE);
                chair_living.setImageResource(R.drawable.live_timeout);
            } else if (lecture.getState() == 7) {
                // State 7 leaves the badge image hidden from the reset and shows the failure icon
                // in the state image instead.
                stateIv.setVisibility(View.VISIBLE);
                stateIv.setImageResource(R.drawable.lecture_create_failed);
            }
        }
        chair_title.setText(lecture.getName());
        return convertView;
    }

    /**
     * States 1 to 5 get a green label and states 6 and 7 a red one. Any other value leaves the
     * text and color the recycled row already had.
     */
    private void initStateData(TextView stateName, int state) {
        switch (state) {
            case 1:
                stateName.setText(R.string.lecture_publish);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 2:
                stateName.setText(R.string.lecture_living);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 3:
                stateName.setText(R.string.live_notice);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 4:
                stateName.setText(R.string.lecture_create);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 5:
                stateName.setText(R.string.lecture_no_publish);
                stateName.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
                break;
            case 6:
                stateName.setText(R.string.live_timeout);
                stateName.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                break;
            case 7:
                stateName.setText(R.string.lecture_create_failed);
                stateName.setTextColor(mContext.getResources().getColor(R.color.time_text_red_ef));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that fired. The tag set in getView is an Integer, which
        // the cast to int unboxes, and each of the four ids maps to one callback.
        switch (v.getId()) {
            case R.id.ll_left:
                if (mSlideClickListener != null) {
                    mSlideClickListener.onOpenClick((int) v.getTag());
                }
                break;
            case R.id.tv_delete_item:
                if (mSlideClickListener != null) {
                    mSlideClickListener.onDeleteClick((int) v.getTag());
                }
                break;
            case R.id.tv_edit_item:
                if (mSlideClickListener != null) {
                    mSlideClickListener.onEditClick((int) v.getTag());
                }
                break;
            case R.id.tv_cancle_item:
                if (mSlideClickListener != null) {
                    mSlideClickListener.onCancleClick((int) v.getTag());
                }
                break;
        }
    }

    /**
     * Builds a new options object on each call rather than sharing one instance.
     */
    public static DisplayImageOptions cacheImage() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.account_avatar_bg)    // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.account_avatar_bg)        // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                            // 设置下载的图片是否缓存在SD卡中
                .build();                                    // 创建配置过得DisplayImageOption对象
        return options;
    }

    /**
     * Each callback receives the position the row was bound with, which indexes the data list as
     * it stood at that bind.
     */
    public interface OnSlideClickListener {
        void onOpenClick(int position);

        void onDeleteClick(int position);

        void onEditClick(int position);

        void onCancleClick(int position);
    }
}
