/*
 * Shows a list of image paths as preview rows, each as wide as the screen with a 16:9 height,
 * loading the image from the configured download URL through the shared ImageLoader. A tap on a
 * picture goes one of three ways, chosen by the setter flags: it reports the position through
 * onScale, it asks for a crop, or it opens and closes an operate panel for that row. The add
 * button opens and closes an insert panel in the same way. The open rows are kept in
 * mOperatePosition and mInsertPosition, and the layouts last shown are kept so they can be hidden
 * directly. The previous and next page buttons, delete and replace all share onClick, which reads
 * the row position from the view tag and passes it to the listener.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.gClass.util.ScreenUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module: DocumentPreviewAdapter
 * <p>
 * 文档预览适配器
 **/

public class DocumentPreviewAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<T> mDataList;
    private boolean mIsNeedListener;
    /**
     * -1 means no row has its operate panel open. getView shows the panel only on the row at this
     * position, so the state survives view recycling.
     */
    private int mOperatePosition = -1;
    private int mInsertPosition = -1;
    /**
     * The operate layout last opened by a tap, kept so that operateGone can hide it at once,
     * without waiting for a rebind.
     */
    private LinearLayout mLastOperateLl;
    private LinearLayout mLastInsertLl;
    /**
     * Maps a position to that row's operate layout (the next map holds insert layouts). An entry
     * is added only when the map size equals the position being bound, so keys grow 0, 1, 2 as
     * rows are first bound in order.
     */
    private Map<Integer, View> mSaveOperateViewMap = new HashMap<>();
    private Map<Integer, View> mSaveInsertViewMap = new HashMap<>();
    private DocumentPreviewAdapterListener mListener;
    private boolean isNeedCrop;
    /**
     * When it is above zero, the add button shows a toast instead of opening an insert panel.
     */
    private int mLinkNum;

    public DocumentPreviewAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public void setDocumentPreviewAdapterListener(DocumentPreviewAdapterListener listener) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Items are cast to String, so each item must be an image path. Any other type throws
        // ClassCastException here.
        final String url = (String) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_document_preview,
                    parent, false);
        }

        //根据屏幕分辨率设置图片展示宽高
        int mScreenwidth = ScreenUtils.getScreenWidth(mContext);
        FrameLayout mItmeFl = ViewHolder.get(convertView, R.id.fl_picture);
        LinearLayout.LayoutParams sp_params = (LinearLayout.LayoutParams)
                mItmeFl.getLayoutParams();
        sp_params.width = mScreenwidth;
        // The division is integer division. For example, a 1080 px screen gives a height of
        // 1080*9/16 = 607.
        sp_params.height = mScreenwidth * 9 / 16;
        mItmeFl.setLayoutParams(sp_params);
        // Tags carry the position into the click handlers. They are set again on every bind
        // because a recycled view may have served another row.
        mItmeFl.setTag(position);

        ImageView mPictureIv = ViewHolder.get(convertView, R.id.iv_document_picture);
        // The URL is the configured download base followed directly by the item path, with no
        // separator added.
        ImageLoader.getInstance().displayImage(MyApplication
                        .getInstance().getConfig().downloadUrl + url, mPictureIv,
                DocumentsPreviewActivity.cacheImage());

        LinearLayout mLastPageLl = ViewHolder.get(convertView, R.id.ll_into_last_page);
        mLastPageLl.setTag(position);
        mLastPageLl.setOnClickListener(this);

        LinearLayout mNextPageLl = ViewHolder.get(convertView, R.id.ll_into_next_page);
        mNextPageLl.setTag(position);
        mNextPageLl.setOnClickListener(this);

        TextView mDeleteTv = ViewHolder.get(convertView, R.id.tv_picture_delete);
        mDeleteTv.setTag(position);
        mDeleteTv.setOnClickListener(this);

        TextView mReplaceTv = ViewHolder.get(convertView, R.id.tv_picture_replace);
        mReplaceTv.setTag(position);
        mReplaceTv.setOnClickListener(this);

        TextView mAddTv = ViewHolder.get(convertView, R.id.tv_picture_add);
        mAddTv.setTag(position);
        final LinearLayout mOperateLl = ViewHolder.get(convertView, R.id.ll_picture_operate);
        mOperateLl.setTag(position);
        final LinearLayout mInsertPageLl = ViewHolder.get(convertView, R.id.ll_insert_page);
        mInsertPageLl.setTag(position);

        // Visibility is worked out again from the stored positions on each bind, so a recycled
        // view does not keep another row's open panel.
        if (position == mOperatePosition) {
            mOperateLl.setVisibility(View.VISIBLE);
        } else {
            mOperateLl.setVisibility(View.GONE);
        }

        if (position == mInsertPosition) {
            mInsertPageLl.setVisibility(View.VISIBLE);
        }else {
            mInsertPageLl.setVisibility(View.GONE);
        }

        // For example, binding row 0 into an empty map stores it. Binding row 3 while the map
        // holds 2 entries stores nothing.
        if (mSaveOperateViewMap.size() == position) {
            mSaveOperateViewMap.put(position, mOperateLl);
            mSaveInsertViewMap.put(position, mInsertPageLl);
        }

        mItmeFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsNeedListener) {
                    mListener.onScale(position);
                }else {
                    if (isNeedCrop && mListener != null) {
                        mListener.onIntoCrop(position);
                    }else {
                        // Hides every recorded panel first, so at most the tapped row is left
                        // open.
                        for (int i = 0; i < mSaveOperateViewMap.size(); i++) {
                            mSaveOperateViewMap.get(i).setVisibility(View.GONE);
                            mSaveInsertViewMap.get(i).setVisibility(View.GONE);
                        }
                        int posi = (int) v.getTag();
                        operateGone();
                        insertGone();
                        // Tapping the row that is already open closes it and clears the insert
                        // row. Tapping another row moves the operate panel there and closes any
                        // insert panel.
                        if (posi == mOperatePosition) {
                            mOperatePosition = -1;
                            mInsertPosition = -1;
                        } else {
                            mInsertPosition = -1;
                            mOperatePosition = posi;
                            mOperateLl.setVisibility(View.VISIBLE);
                            mLastOperateLl = mOperateLl;
                        }
                    }
                }

            }
        });

        mAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinkNum > 0) {
                    ToastUtil.showToast(mContext, R.string.can_not_add);
                }else {
                    for (int i = 0; i < mSaveInsertViewMap.size(); i++) {
                        mSaveInsertViewMap.get(i).setVisibility(View.GONE);
                    }
                    int posi = (int) v.getTag();
                    insertGone();
                    // Opens and closes the insert panel like the operate toggle above, but leaves
                    // the operate panel unchanged.
                    if (posi == mInsertPosition) {
                        mInsertPosition = -1;
                    }else {
                        mInsertPosition = posi;
                        mInsertPageLl.setVisibility(View.VISIBLE);
                        mLastInsertLl = mInsertPageLl;
                    }
                }
            }
        });

        return convertView;
    }

    public void setIsNeedCrop(boolean isNeedCrop) {
        this.isNeedCrop = isNeedCrop;
    }

    public void setIsNeedListener(boolean isNeedListener) {
        mIsNeedListener = isNeedListener;
    }

    public void setLinkNum(int linkNum) {
        mLinkNum = linkNum;
    }

    /**
     * Closes both panels and resets the open positions. The two view maps are left unchanged.
     */
    public void clearMapValue() {
        mOperatePosition = -1;
        mInsertPosition = -1;
        operateGone();
        insertGone();
    }

    @Override
    public void onClick(View v) {
        // Each case takes the row position from the tag set in getView. Any other id is ignored.
        switch (v.getId()) {
            case R.id.ll_into_last_page:
                if (mListener != null) {
                    mListener.onInsertLastPage((int) v.getTag());
                }
                break;
            case R.id.ll_into_next_page:
                if (mListener != null) {
                    mListener.onInsertNextPage((int) v.getTag());
                }
                break;
            case R.id.tv_picture_delete:
                if (mListener != null) {
                    mListener.onDeletePicture((int) v.getTag());
                }
                break;
            case R.id.tv_picture_replace:
                if (mListener != null) {
                    mListener.onReplacePicture((int) v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides and forgets the last opened operate panel. It does nothing when none is recorded.
     */
    private void operateGone() {
        if (mLastOperateLl != null) {
            mLastOperateLl.setVisibility(View.GONE);
            mLastOperateLl = null;
        }
    }

    private void insertGone() {
        if (mLastInsertLl != null) {
            mLastInsertLl.setVisibility(View.GONE);
            mLastInsertLl = null;
        }
    }

    public interface DocumentPreviewAdapterListener {
        void onIntoCrop(int position);
        void onInsertLastPage(int position);
        void onInsertNextPage(int position);
        void onDeletePicture(int position);
        void onReplacePicture(int position);
        void onScale(int position);

    }
}
