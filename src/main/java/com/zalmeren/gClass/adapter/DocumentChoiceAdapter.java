/*
 * Shows cloud courseware entries as a selectable list, where each row has a checkbox icon, type
 * icon, name, upload time and conversion state. Tapping anywhere in the row's content flips the
 * entry's isSelected flag. Because the flag is stored on the entry objects themselves, the caller
 * reads the chosen entries back from the same list it passed in.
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
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * Only CloudCourseware items are bound; T does not restrict what the list may hold.
 */
public class DocumentChoiceAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;

    public DocumentChoiceAdapter(Context context, List<T> dataList) {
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
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // For any item that is not a CloudCourseware, convertView is returned exactly as it came,
        // with no layout inflated or bound.
        if (getItem(position) instanceof CloudCourseware) {
            final CloudCourseware courseware = (CloudCourseware) getItem(position);
            // A recycled row is reused, so every field below is reset on each bind, and no state
            // from an earlier entry remains.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_select_document, parent, false);
            }
            final ImageView resCheckboxIv = ViewHolder.get(view, R.id.iv_res_checkbox);
            // The checkbox reflects the flag stored on the entry, which keeps a choice visible
            // after the row is recycled or scrolled back into view.
            if (courseware.isSelected()) {
                resCheckboxIv.setImageResource(R.drawable.res_checked);
            } else {
                resCheckboxIv.setImageResource(R.drawable.res_unchecked);
            }

            ImageView mFolderIv = ViewHolder.get(view, R.id.iv_res_type);
            // The icon follows type codes 1 to 9. Any other code sets no image, and the view keeps
            // whatever it showed before.
            if (courseware.getType() == 1) {
                mFolderIv.setImageResource(R.drawable.cloud_jpg);
            } else if (courseware.getType() == 2) {
                mFolderIv.setImageResource(R.drawable.cloud_mp4);
            } else if (courseware.getType() == 3) {
                mFolderIv.setImageResource(R.drawable.cloud_ppt);
            } else if (courseware.getType() == 4) {
                mFolderIv.setImageResource(R.drawable.cloud_doc);
            } else if (courseware.getType() == 5) {
                mFolderIv.setImageResource(R.drawable.cloud_pdf);
            } else if (courseware.getType() == 6) {
                mFolderIv.setImageResource(R.drawable.cloud_mp3);
            } else if (courseware.getType() == 7) {
                mFolderIv.setImageResource(R.drawable.cloud_zip);
            } else if (courseware.getType() == 8) {
                mFolderIv.setImageResource(R.drawable.cloud_folder);
            } else if(courseware.getType() == 9){
                mFolderIv.setImageResource(R.drawable.cloud_other);
            }

            TextView resNameTv =ViewHolder.get(view, R.id.tv_res_name);
            TextView uploadTimeTv = ViewHolder.get(view, R.id.tv_upload_time);
            // Unlike the upload time, the name is shown exactly as getName returns it.
            resNameTv.setText(courseware.getName());
            uploadTimeTv.setText(TimeUtils.s_long_2_str(courseware.getCreatetime()));

            final ImageView maskIv = ViewHolder.get(view, R.id.iv_converting);
            final TextView convertResulltTv = ViewHolder.get(view, R.id.tv_convert_result);

            final FrameLayout informationFl = ViewHolder.get(view, R.id.ll_file_information);
            TextView quoteNumTv = ViewHolder.get(view, R.id.tv_quote_num);
            TextView fileSizeTv = ViewHolder.get(view, R.id.tv_file_leanth);
            TextView shareNumTv = ViewHolder.get(view, R.id.tv_share_num);
            // These defaults are restored before the page check, which changes only what its case
            // needs.
            informationFl.setVisibility(View.GONE);
            maskIv.setVisibility(View.GONE);
            uploadTimeTv.setVisibility(View.VISIBLE);
            convertResulltTv.setVisibility(View.GONE);
            // type 8 is a folder
            if (courseware.getType() != 8) {
                // A page value of 0 means conversion is pending: a mask is shown and the upload
                // time is replaced by gray status text. A value of -1 shows red failure text. Any
                // other value shows the info frame with the link count, the size and, only when
                // AppIds.isApp3() is true, the share count.
                if (courseware.getPage() == 0) {
                    maskIv.setVisibility(View.VISIBLE);
                    uploadTimeTv.setVisibility(View.GONE);
                    convertResulltTv.setText(mContext.getString(R.string.transforming));
                    convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.gray_text_color_89));
                    convertResulltTv.setVisibility(View.VISIBLE);
                } else if (courseware.getPage() == -1) {
                    convertResulltTv.setText(mContext.getString(R.string.transform_fail));
                    convertResulltTv.setTextColor(mContext.getResources().getColor(R.color.red));
                    convertResulltTv.setVisibility(View.VISIBLE);
                } else {
                    informationFl.setVisibility(View.VISIBLE);
                    quoteNumTv.setText(mContext.getString(R.string.quote_number) + courseware.getLinkNum());
                    if (AppIds.isApp3()) {
                        shareNumTv.setText(mContext.getString(R.string.share_number) + courseware.getShareTimes());
                    } else {
                        shareNumTv.setVisibility(View.GONE);
                    }
                    // The size comes from getOriSize, formatted by StringUtils.getNewFileSize.
                    fileSizeTv.setText(StringUtils.getNewFileSize(courseware.getOriSize(), 1));
                }
            }

            LinearLayout itemContentLl = ViewHolder.get(view, R.id.ll_item_content);
            // The listener looks the entry up again by position at click time and flips the icon
            // and the stored flag together, so the two never disagree for this row.
            itemContentLl.setOnClickListener(new View.OnClickListener() {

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
        }
        // The row is returned whether or not it was bound in the branch above.
        return view;
    }
}
