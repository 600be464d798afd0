/*
 * Binds a list of favourited lectures to slideable rows and reports row taps and delete taps to a
 * registered listener. getView fills each row from the lecture at that position and stores the
 * position as a tag on the row body and the delete button. onClick reads that tag back to find the
 * lecture. A shared mIsDelete flag switches every row between normal mode and selection mode. In
 * normal mode the delete button shows and a tap opens the lecture. In selection mode a checkbox
 * shows and a tap flips that lecture's isSelect flag in the data list.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.NewChairs;
import com.zalmeren.gClass.ui.createlive.view.SlideLayout;
import com.zalmeren.gClass.util.DateFormatUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.FlowLayout;

import java.util.List;

public class FavoriteAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private List<T> mDataList;
    private Context mContext;
    /**
     * Selection mode for all rows. It starts false, is flipped only by setmIsDelete, and is read
     * on every bind and every row tap.
     */
    private boolean mIsDelete = false;

    public FavoriteAdapter(Context context, List<T> dataList) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every item is cast to NewChairs.LectureListEntity whatever T is, so the list must hold
        // only that type or binding throws ClassCastException.
        NewChairs.LectureListEntity lectureListEntity = (NewChairs.LectureListEntity) getItem
                (position);
        if (convertView == null) {
            convertView = new SlideLayout(mContext, R.layout.item_favorit_lecture);
        }
        ((SlideLayout) convertView).resetScrollView();
        LinearLayout mItemLl = ViewHolder.get(convertView, R.id.ll_left);
        mItemLl.setOnClickListener(this);
        // The tag is set on every bind, not only at creation, because a recycled row now stands
        // for a different position and onClick relies on this tag.
        mItemLl.setTag(position);
        ImageView mSelectIv = ViewHolder.get(convertView, R.id.iv_select);
        ImageView chair_iv = ViewHolder.get(convertView, R.id.iv_item);
        ImageView chair_living = ViewHolder.get(convertView, R.id.iv_item_live);
        TextView chair_title = ViewHolder.get(convertView, R.id.tv_item_title);
        TextView chair_name = ViewHolder.get(convertView, R.id.tv_item_name);
        ImageView identity_iv = ViewHolder.get(convertView, R.id.iv_item_identity_flag);
        TextView chair_jobtitle = ViewHolder.get(convertView, R.id.tv_item_jobtitle);
        LinearLayout mChairTimeLl = ViewHolder.get(convertView, R.id.ll_item_home);
        TextView mStartTimeTv = ViewHolder.get(convertView, R.id.tv_item_home_time);
        FlowLayout mTagFl = ViewHolder.get(convertView, R.id.fl_tag_name);
        FrameLayout layout = ViewHolder.get(convertView, R.id.fl_pay_lecture);
        TextView view = ViewHolder.get(convertView, R.id.tv_lecture_fee);
        ImageView memberTagIv = ViewHolder.get(convertView, R.id.iv_member_tag);
        TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_delete_item);
        mDeleteTv.setOnClickListener(this);
        mDeleteTv.setTag(position);
        // The cover URL is the configured downloadUrl followed by the coverurl passed through
        // StringUtils.getImageUrl with true.
        String coverUrl = MyApplication.getInstance().getConfig().downloadUrl +
                StringUtils.getImageUrl(lectureListEntity.getCoverurl(), true);
        ImageLoader.getInstance().displayImage(coverUrl, chair_iv);
        // State 2 shows the live badge, and its picture depends on whether the teacher is present.
        // Any other state hides the badge. Both branches set visibility so that a recycled row
        // cannot keep a badge from its previous lecture.
        if (lectureListEntity.getState() == 2) {
            if (lectureListEntity.isTeacherExist()) {
                chair_living.setImageResource(R.drawable.living_bj);
            } else {
                chair_living.setImageResource(R.drawable.living_teacher_not_in);
            }

            chair_living.setVisibility(View.VISIBLE);
        } else {
            chair_living.setVisibility(View.GONE);
        }

        if (lectureListEntity.getState() == 3) {
            mChairTimeLl.setVisibility(View.VISIBLE);
            mStartTimeTv.setText(DateFormatUtil.getNoticeStartTime(lectureListEntity
                    .getStarttime()));
        } else {
            mChairTimeLl.setVisibility(View.GONE);
        }

        chair_title.setText(lectureListEntity.getName());
        // A username that is a mobile number is shown through changeMobileNumber. An empty
        // username clears the name and hides the identity flag. The flag is shown only when
        // identityCheckFlag is 1.
        if (!TextUtils.isEmpty(lectureListEntity.getUsername())) {
            if (StringUtils.isMobileNumber(lectureListEntity.getUsername())) {
                chair_name.setText(StringUtils.changeMobileNumber(lectureListEntity.getUsername
                        ()));
            } else {
                chair_name.setText(lectureListEntity.getUsername());
            }
            if (lectureListEntity.getIdentityCheckFlag() == 1) {
                identity_iv.setVisibility(View.VISIBLE);
            } else {
                identity_iv.setVisibility(View.GONE);
            }
        } else {
            chair_name.setText("");
            identity_iv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(lectureListEntity.getJobname())) {
            chair_jobtitle.setText(lectureListEntity.getJobname());
        } else {
            chair_jobtitle.setText("");
        }
        if (!TextUtils.isEmpty(lectureListEntity.getTagname())) {
            mTagFl.setVisibility(View.VISIBLE);
            mTagFl.setTags(StringUtils.splitString(lectureListEntity.getTagname()), false);
        } else {
            mTagFl.setVisibility(View.GONE);
        }
        // The member tag is hidden on every row. setSingleLine is applied after setTags on each
        // bind, even when the tag layout is gone.
        memberTagIv.setVisibility(View.GONE);
        mTagFl.setSingleLine();

        // Exactly one of the checkbox and the delete button is visible, depending on the mode.
        if (mIsDelete) {
            mSelectIv.setVisibility(View.VISIBLE);
            mDeleteTv.setVisibility(View.GONE);
        } else {
            mSelectIv.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.VISIBLE);
        }
        // The checkbox picture follows isSelect in both modes, so it is already correct when the
        // mode is switched.
        if (lectureListEntity.isSelect()) {
            mSelectIv.setBackgroundResource(R.drawable.res_checked);
        } else {
            mSelectIv.setBackgroundResource(R.drawable.res_unchecked);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // This is the position stored by getView, so it indexes mDataList directly.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.ll_left:
                // In selection mode the lecture's isSelect is inverted and the whole list is
                // redrawn so the checkbox updates. Otherwise the tap goes to onOpenLecture, and it
                // is ignored when no listener is set.
                if(mIsDelete){
                    boolean isSelect =  ((NewChairs.LectureListEntity)mDataList.get(position))
                                        .isSelect();
                    if(isSelect){
                        ((NewChairs.LectureListEntity)mDataList.get(position)).setSelect(false);
                    }else {
                        ((NewChairs.LectureListEntity)mDataList.get(position)).setSelect(true);
                    }
                    notifyDataSetChanged();
                }else{
                    if (mFavoriteAdapterListener != null) {
                        mFavoriteAdapterListener.onOpenLecture(position);
                    }
                }
                break;
            // The delete button is visible only outside selection mode, so this path fires only in
            // normal mode. It is also ignored when no listener is set.
            case R.id.tv_delete_item:  //删除
                if (mFavoriteAdapterListener != null) {
                    mFavoriteAdapterListener.onDeleteLecture(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks receive an index into the adapter's data list, taken from the tapped view's
     * tag.
     */
    public interface FavoriteAdapterListener {
        void onOpenLecture(int clickPosition);

        void onDeleteLecture(int clickPosition);

    }

    private FavoriteAdapterListener mFavoriteAdapterListener;

    public void setFavoriteAdapterListener(FavoriteAdapterListener listener) {
        mFavoriteAdapterListener = listener;
    }

    /**
     * This only flips the flag and does not redraw. Rows change mode only after the caller
     * triggers a redraw. isSelect flags set in selection mode are not cleared.
     */
    public void setmIsDelete(){
        mIsDelete = !mIsDelete;
    }

    public boolean getmIsDelete() {
        return mIsDelete;
    }

}
