/*
 * Lists cached lectures in swipeable rows, each showing cover, title, author name, job title, tags
 * and a download state. A delete mode, switched by setmIsDelete, replaces each row's delete button
 * with a checkbox that row taps toggle; outside that mode a row tap opens the lecture. Clicks on
 * the row and on its delete button reach onClick here. onClick reads the row position from the
 * view tag and either forwards it to the registered CacheLectureAdapterListener or marks the
 * selection directly in the data list.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.CacheLecture;
import com.zalmeren.gClass.ui.createlive.view.SlideLayout;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.FlowLayout;

import java.util.List;

/**
 * 缓存课程adapter
 */

public class CacheLectureAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Delete mode flag; setmIsDelete flips it rather than setting a value, so two calls restore
     * the previous mode.
     */
    private boolean mIsDelete = false;
    /**
     * Optional; with no listener set, open and delete taps do nothing.
     */
    private CacheLectureAdapterListener mCacheLectureAdapterListener;

    public void setCacheLectureAdapterListener(CacheLectureAdapterListener
                                                   cacheLectureAdapterListener) {
        mCacheLectureAdapterListener = cacheLectureAdapterListener;
    }

    /**
     * Toggles only the flag; rows change on the next notifyDataSetChanged or rebind.
     */
    public void setmIsDelete() {
        mIsDelete = !mIsDelete;
    }

    public boolean getmIsDelete() {
        return mIsDelete;
    }

    public CacheLectureAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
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
        CacheLecture cacheLecture = (CacheLecture) getItem(position);
        if (convertView == null) {
            // Reset on each bind, since a recycled SlideLayout may still carry the scroll state of
            // the row it showed before.
            convertView = new SlideLayout(mContext, R.layout.item_cache_lecture);
        }
        ((SlideLayout) convertView).resetScrollView();
        LinearLayout mItemLl = (LinearLayout) ViewHolder.get(convertView, R.id.ll_left);
        ImageView mSelectIv = (ImageView) ViewHolder.get(convertView, R.id.iv_select);
        ImageView mCoverIv = (ImageView) ViewHolder.get(convertView, R.id.iv_item);
        TextView mTitleTv = (TextView) ViewHolder.get(convertView, R.id.tv_item_title);
        TextView mNameTv = (TextView) ViewHolder.get(convertView, R.id.tv_item_name);
        ImageView mIdentityIv = (ImageView) ViewHolder.get(convertView, R.id.iv_item_identity_flag);
        TextView mJobNameTv = (TextView) ViewHolder.get(convertView, R.id.tv_item_jobtitle);
        FlowLayout mTagFl = (FlowLayout) ViewHolder.get(convertView, R.id.fl_tag_name);
        TextView mDeleteTv = (TextView) ViewHolder.get(convertView, R.id.tv_delete_item);
        // Both clickable views carry their row position as an Integer tag for onClick; the tags
        // are rewritten on each bind because recycled views move to new positions.
        mDeleteTv.setOnClickListener(this);
        mDeleteTv.setTag(position);
        LinearLayout mDownloadLl = (LinearLayout) ViewHolder.get(convertView, R.id.ll_downLoad_data);
        ProgressBar mDownloadPb = (ProgressBar) ViewHolder.get(convertView, R.id.pb_download_source);
        TextView mLectureSizrTv = (TextView) ViewHolder.get(convertView, R.id.tv_lecture_size);
        TextView mPercentageTv = (TextView) ViewHolder.get(convertView, R.id.tv_percentage);
        mItemLl.setOnClickListener(this);
        mItemLl.setTag(position);
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl +
                StringUtils.getImageUrl(cacheLecture.getCoverurl(), true);
        ImageLoader.getInstance().displayImage(coverUrl, mCoverIv);
        mTitleTv.setText(cacheLecture.getName());
        // The identity icon is shown only when a name is present and the identity is checked.
        if (!TextUtils.isEmpty(cacheLecture.getUsername())) {
            // A name that StringUtils.isMobileNumber accepts is shown through changeMobileNumber
            // instead of as is.
            if (StringUtils.isMobileNumber(cacheLecture.getUsername())) {
                mNameTv.setText(StringUtils.changeMobileNumber(cacheLecture.getUsername()));
            } else {
                mNameTv.setText(cacheLecture.getUsername());
            }
            if (cacheLecture.getIdentityCheckFlag() == 1) {
                mIdentityIv.setVisibility(View.VISIBLE);
            } else {
                mIdentityIv.setVisibility(View.GONE);
            }
        } else {
            mNameTv.setText("");
            mIdentityIv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cacheLecture.getJobname())) {
            mJobNameTv.setText(cacheLecture.getJobname());
        } else {
            mJobNameTv.setText("");
        }
        // This tag visibility is provisional: the type block below sets it again, hiding tags for
        // types 1, 2 and 3 and showing them only in the waiting state when tag names exist.
        if (!TextUtils.isEmpty(cacheLecture.getTagname())) {
            mTagFl.setVisibility(View.VISIBLE);
            mTagFl.setTags(StringUtils.splitString(cacheLecture.getTagname()), false);
        } else {
            mTagFl.setVisibility(View.GONE);
        }
        mTagFl.setSingleLine();
        // In delete mode the checkbox replaces the delete button, so a row can be selected but not
        // deleted on its own.
        if (mIsDelete) {
            mSelectIv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.GONE);
        } else {
            mSelectIv.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
        if (cacheLecture.isSelect()) {
            mSelectIv.setBackgroundResource(R.drawable.res_checked);
        } else {
            mSelectIv.setBackgroundResource(R.drawable.res_unchecked);
        }
        // Types 1 and 2 share the progress layout and differ only in bar drawable and text color,
        // green for downloading and gray for paused; type 3 swaps the progress for the lecture
        // size.
        if (cacheLecture.getType() == 1) {// 下载中
            mDownloadLl.setVisibility(View.VISIBLE);
            mDownloadPb.setProgress(cacheLecture.getProgress());
            mDownloadPb.setProgressDrawable(mContext.getResources().getDrawable(R
                    .drawable.cloud_progressbar_bg));
            mPercentageTv.setText(cacheLecture.getPercentage());
            mPercentageTv.setTextColor(mContext.getResources().getColor(R.color.app_default_green));
            mTagFl.setVisibility(View.GONE);
            mLectureSizrTv.setVisibility(View.GONE);
        } else if (cacheLecture.getType() == 2) { // 暂停
            mDownloadLl.setVisibility(View.VISIBLE);
            mDownloadPb.setProgress(cacheLecture.getProgress());
            mDownloadPb.setProgressDrawable(mContext.getResources().getDrawable(R
                    .drawable.cloud_progressbar_gray_bg));
            mPercentageTv.setText(cacheLecture.getPercentage());
            mPercentageTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
            mTagFl.setVisibility(View.GONE);
            mLectureSizrTv.setVisibility(View.GONE);
        } else if (cacheLecture.getType() == 3) { // 完成
            mDownloadLl.setVisibility(View.GONE);
            mTagFl.setVisibility(View.GONE);
            mLectureSizrTv.setVisibility(View.VISIBLE);
            mLectureSizrTv.setText(cacheLecture.getLectureSize());
        } else { // 等待
            mDownloadLl.setVisibility(View.GONE);
            mTagFl.setVisibility(TextUtils.isEmpty(cacheLecture.getTagname()) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is an Integer, unboxed here; both handled ids get a tag before
        // any click can arrive.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.ll_left:
                // In delete mode a tap flips isSelect on the data item and redraws the list so the
                // check icon follows; outside it, the tap is passed on as an open request.
                if (mIsDelete) {
                    boolean isSelect = ((CacheLecture) mDataList.get(position)).isSelect();
                    if (isSelect) {
                        ((CacheLecture) mDataList.get(position)).setSelect(false);
                    } else {
                        ((CacheLecture) mDataList.get(position)).setSelect(true);
                    }
                    notifyDataSetChanged();
                } else {
                    if (mCacheLectureAdapterListener != null) {
                        mCacheLectureAdapterListener.onOpenLecture(position);
                    }
                }
                break;
            case R.id.tv_delete_item:
                // The delete tap is forwarded whatever the mode; the adapter leaves removing the
                // item from the list to the listener.
                if (mCacheLectureAdapterListener != null) {
                    mCacheLectureAdapterListener.onDeleteLecture(position);
                }
                break;
        }
    }

    /**
     * Callbacks receive the row position, which indexes the list given to the constructor.
     */
    public interface CacheLectureAdapterListener {
        /**
         * 打开课程
         *
         * @param position
         */
        void onOpenLecture(int position);

        /**
         * 滑动删除
         *
         * @param position
         */
        void onDeleteLecture(int position);
    }
}
