/*
 * Binds a list of cloud courseware entries to list rows and turns taps on those rows into calls on
 * a DocumentAdapterListener. getView fills each row with a type icon, conversion state, counts and
 * size. It wires the selection box and the expand arrow to inline listeners, and the action
 * buttons and row body to the adapter's own onClick, which finds the entry from the position held
 * in the tapped view's tag. mUnfoldPosition holds the expanded row (-1 for none). The two maps
 * keep the arrow and operation-bar views of bound rows, so one expand tap can collapse the rest.
 * setNeedShowChooseBox decides, on each row's next bind, whether the row shows the selection box
 * or the expand arrow.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AppIds;
import com.zalmeren.gClass.bean.CloudCourseware;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are cast to CloudCourseware both when bound and when clicked, so the list must hold only
 * that type whatever T is. The list is kept by reference, so the caller's later changes appear on
 * the next refresh.
 */
public class DocumentAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Maps a position to its row's expand arrow. getView adds an entry only when the position
     * equals the current size, so the keys are always the run 0..size-1 that the index loops rely
     * on.
     */
    private Map<Integer, View> mUnfoldViewMap = new HashMap<>();
    /**
     * Maps a position to its row's operation bar. It is filled in the same step as mUnfoldViewMap,
     * so both maps share keys.
     */
    private Map<Integer, View> mOperateViewMap = new HashMap<>();
    private DocumentAdapterListener mListener;
    private int mUnfoldPosition = -1;//展开的位置
    private boolean isNeedShowChooseBox;//是否需要显示选择框

    /**
     * Every callback except onShareCourseware receives the entry's getFolderId value;
     * onShareCourseware receives getSourceId instead.
     */
    public interface DocumentAdapterListener {
        void onRenameCourseware(int fileId, String name);

        void onDeleteCourseware(int fileId, int position);

        void onMoveCourseware(int fileId);

        void onOpenCourseware(int fileId, String name, int type, String url, int position);

        void onIsFold(int fileId, boolean isExpand);

        void onShareCourseware(int sourceId, int position);
    }

    public void setDocumentAdapterListener(DocumentAdapterListener listener) {
        mListener = listener;
    }

    public DocumentAdapter(Context context, List<T> dataList) {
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
    public long getItemId(final int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final CloudCourseware mCourseware = (CloudCourseware) getItem(position);
        View view = convertView;
        // A recycled row is reused as is. Every visibility and text below is therefore set on each
        // bind, so nothing carries over from the entry the row showed before.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.create_live_document, parent, false);
        }
        final LinearLayout mChooseLl = ViewHolder.get(view, R.id.ll_choose_file);
        TextView mFolderNameTv = ViewHolder.get(view, R.id.tv_folder_name);
        TextView mUploadTimeTv = ViewHolder.get(view, R.id.tv_upload_time);
        LinearLayout mFolderLL = ViewHolder.get(view, R.id.ll_folder_content);
        final ImageView mFolderIv = ViewHolder.get(view, R.id.iv_folder_state);
        TextView mShareTv = ViewHolder.get(view, R.id.tv_cloud_share);
        TextView mDeleteTv = ViewHolder.get(view, R.id.tv_cloud_delete);
        TextView mRenametv = ViewHolder.get(view, R.id.tv_cloud_rename);
        TextView mMoveTv = ViewHolder.get(view, R.id.tv_cloud_move);
        final LinearLayout mUnfoldLl = ViewHolder.get(view, R.id.ll_is_unfold);
        final ImageView mUnfoldIv = ViewHolder.get(view, R.id.iv_is_unfold);
        final LinearLayout mOperateLl = ViewHolder.get(view, R.id.ll_folder_operate);
        final ImageView maskIv = ViewHolder.get(view, R.id.iv_converting);
        final TextView convertResulltTv = ViewHolder.get(view, R.id.tv_convert_result);

        final FrameLayout informationFl = ViewHolder.get(view, R.id.ll_file_information);
        TextView quoteNumTv = ViewHolder.get(view, R.id.tv_quote_num);
        TextView fileSizeTv = ViewHolder.get(view, R.id.tv_file_leanth);
        TextView shareNumTv = ViewHolder.get(view, R.id.tv_share_num);


        // In choose mode the expand control is hidden, so rows cannot be expanded until the mode
        // is switched off again.
        if (isNeedShowChooseBox) {
            mChooseLl.setVisibility(View.VISIBLE);
            mUnfoldLl.setVisibility(View.GONE);
        } else {
            mChooseLl.setVisibility(View.GONE);
            mUnfoldLl.setVisibility(View.VISIBLE);
        }


        final ImageView resCheckboxIv = ViewHolder.get(view, R.id.iv_res_checkbox);
        // The checkbox mirrors the selection flag stored on the entry, so the state survives
        // recycling.
        if (mCourseware.isSelected()) {
            resCheckboxIv.setImageResource(R.drawable.res_checked);
        } else {
            resCheckboxIv.setImageResource(R.drawable.res_unchecked);
        }
        LinearLayout chooserLl = ViewHolder.get(view, R.id.ll_choose_file);
        // On a click the listener looks the entry up again by position and flips both the icon and
        // the entry's isSelected flag together.
        chooserLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CloudCourseware courseware = (CloudCourseware) getItem(position);
                if (courseware.isSelected()) {
                    resCheckboxIv.setImageResource(R.drawable.res_unchecked);
                    courseware.setIsSelected(false);
                } else {
                    resCheckboxIv.setImageResource(R.drawable.res_checked);
                    courseware.setIsSelected(true);
                }
            }
        });

        // The arrow and bar are set from mUnfoldPosition on every bind, so a recycled view that
        // came from the expanded row does not show open on a different position.
        if (mUnfoldPosition == position) {
            mUnfoldIv.setBackgroundResource(R.drawable.cloud_pack_up);
            mOperateLl.setVisibility(View.VISIBLE);
        } else {
            mUnfoldIv.setBackgroundResource(R.drawable.cloud_unfold);
            mOperateLl.setVisibility(View.GONE);
        }

        // The icon comes from the type code 1 to 9. Any other code sets no image, and the view
        // keeps the image it already had.
        if (mCourseware.getType() == 1) {
            mFolderIv.setImageResource(R.drawable.cloud_jpg);
        } else if (mCourseware.getType() == 2) {
            mFolderIv.setImageResource(R.drawable.cloud_mp4);
        } else if (mCourseware.getType() == 3) {
            mFolderIv.setImageResource(R.drawable.cloud_ppt);
        } else if (mCourseware.getType() == 4) {
            mFolderIv.setImageResource(R.drawable.cloud_doc);
        } else if (mCourseware.getType() == 5) {
            mFolderIv.setImageResource(R.drawable.cloud_pdf);
        } else if (mCourseware.getType() == 6) {
            mFolderIv.setImageResource(R.drawable.cloud_mp3);
        } else if (mCourseware.getType() == 7) {
            mFolderIv.setImageResource(R.drawable.cloud_zip);
        } else if (mCourseware.getType() == 8) {
            mFolderIv.setImageResource(R.drawable.cloud_folder);
        } else if(mCourseware.getType() == 9){
            mFolderIv.setImageResource(R.drawable.cloud_other);
        }
        // These defaults are reset before the type and page checks, which then change only what
        // their case needs.
        informationFl.setVisibility(View.GONE);
        maskIv.setVisibility(View.GONE);
        mUploadTimeTv.setVisibility(View.VISIBLE);
        convertResulltTv.setVisibility(View.GONE);
        // type 8 is a folder
        if (mCourseware.getType() != 8) {
            // A page value of 0 means conversion is pending: a mask covers the icon, the upload
            // time gives way to gray status text, and the size is hidden. A value of -1 shows red
            // failure text and keeps the time visible. Any other value shows the info frame with
            // counts and size.
            if (mCourseware.getPage() == 0) {
                maskIv.setVisibility(View.VISIBLE);
                mUploadTimeTv.setVisibility(View.GONE);
                convertResulltTv.setText(mContext.getString(R.string.transforming));
                convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                convertResulltTv.setVisibility(View.VISIBLE);
                fileSizeTv.setVisibility(View.GONE);
            } else if (mCourseware.getPage() == -1) {
                convertResulltTv.setText(mContext.getString(R.string.transform_fail));
                convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.red));
                convertResulltTv.setVisibility(View.VISIBLE);
                fileSizeTv.setVisibility(View.GONE);
            } else {
                informationFl.setVisibility(View.VISIBLE);
                quoteNumTv.setText(mContext.getString(R.string.quote_number) + mCourseware.getLinkNum());
            // Share counts appear only when AppIds.isApp3() is true. In that case the share
            // button's label also depends on whether the entry has been shared before.
            if (AppIds.isApp3()){
                shareNumTv.setText(mContext.getString(R.string.share_number) + mCourseware.getShareTimes());
                // With getShareTimes() of 2, for example, the button shows the share_and_revoke
                // text; with 0 it shows the plain share text.
                if(mCourseware.getShareTimes() > 0){
                    mShareTv.setText(mContext.getString(R.string.share_and_revoke));
                }else{
                    mShareTv.setText(mContext.getString(R.string.share));
                }
            } else{
                shareNumTv.setVisibility(View.GONE);
            }
                fileSizeTv.setVisibility(View.VISIBLE);
                fileSizeTv.setText(StringUtils.getNewFileSize(mCourseware.getOriSize(), 1));
            }
        } else {
            fileSizeTv.setVisibility(View.GONE);
        }

        // For example, with keys 0 to 2 already recorded, binding position 3 adds it, while
        // binding position 5 adds nothing. A position that was recorded earlier keeps its first
        // views even if it is later bound to a different recycled view.
        if (mUnfoldViewMap.size() == position) {
            mUnfoldViewMap.put(position, mUnfoldIv);
            mOperateViewMap.put(position, mOperateLl);
        }
        mUnfoldLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set at the end of getView, so it follows the
                // row's latest bind.
                int posi = (int) v.getTag();
                // Every recorded row is folded first. Only the tapped row may then be reopened,
                // which keeps at most one bar open among the recorded rows.
                for (int i = 0; i < mUnfoldViewMap.size(); i++) {
                    mUnfoldViewMap.get(i).setBackgroundResource(R.drawable.cloud_unfold);
                    mOperateViewMap.get(i).setVisibility(View.GONE);
                }
                // If row 2 is open and row 2 is tapped, everything stays folded and the position
                // becomes -1. Tapping row 3 instead opens row 3 and records 3.
                if (mUnfoldPosition == position) {
                    mUnfoldPosition = -1;
                } else {
                    mUnfoldIv.setBackgroundResource(R.drawable.cloud_pack_up);
                    mOperateLl.setVisibility(View.VISIBLE);
                    mUnfoldPosition = posi;
                }
            }
        });

        // The shown name is built from the name, the postfix and the source URL through
        // StringUtils, rather than taken raw from getName.
        mFolderNameTv.setText(StringUtils.getFileNameNoPostFix(mCourseware.getName(), mCourseware.getPostfix(), mCourseware.getSourceurl()));
        mUploadTimeTv.setText(TimeUtils.s_long_2_str(mCourseware.getCreatetime()));
        // Each clickable view carries its row position as a tag, because the shared onClick has no
        // other way to know which entry was tapped.
        mFolderLL.setTag(position);
        mUnfoldLl.setTag(position);
        mDeleteTv.setTag(position);
        mMoveTv.setTag(position);
        mRenametv.setTag(position);
        mShareTv.setTag(position);
        mShareTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mRenametv.setOnClickListener(this);
        mMoveTv.setOnClickListener(this);
        mFolderLL.setOnClickListener(this);
        return view;
    }

    public void setNeedShowChooseBox(boolean isNeed) {
        this.isNeedShowChooseBox = isNeed;
    }

    /**
     * Collapses every recorded row and clears the expanded position. The index loop depends on the
     * map keys being contiguous from 0.
     */
    public void clearMapValue() {
        for (int i = 0; i < mUnfoldViewMap.size(); i++) {
            mUnfoldViewMap.get(i).setBackgroundResource(R.drawable.cloud_unfold);
            mOperateViewMap.get(i).setVisibility(View.GONE);
        }
        mUnfoldPosition = -1;
    }

    @Override
    public void onClick(View v) {
        // The tag gives the position. An entry stored as null at that position ends the click
        // without any callback.
        CloudCourseware mCourseware = (CloudCourseware) mDataList.get((int) v.getTag());
        if (mCourseware == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cloud_rename:
                if (mListener != null) {
                    mListener.onRenameCourseware(mCourseware.getFolderId(), mCourseware.getName());
                }
                break;
            case R.id.tv_cloud_delete:
                if (mListener != null) {
                    // Delete also passes the position, so the listener can remove the entry from
                    // the list by index.
                    mListener.onDeleteCourseware(mCourseware.getFolderId(), (int) v.getTag());
                }
                break;
            case R.id.tv_cloud_move:
                if (mListener != null) {
                    mListener.onMoveCourseware(mCourseware.getFolderId());
                }
                break;
            case R.id.ll_folder_content:
                if (mListener != null) {
                    mListener.onOpenCourseware(mCourseware.getFolderId(), mCourseware.getName(), mCourseware.getType(), mCourseware.getSourceurl(), (int) v.getTag());
                }
                break;
            case R.id.tv_cloud_share:
                // Sharing reaches the listener only when AppIds.isApp3() is true; otherwise a
                // coming-soon toast is shown.
                if (AppIds.isApp3()) {
                    if (mListener != null) {
                        int position = (int) v.getTag();
                        mListener.onShareCourseware(mCourseware.getSourceId(), position);
                    }
                }else {
                    ToastUtil.showToast(this.mContext,R.string.coming_soon);
                }
                break;
        }
    }
}
