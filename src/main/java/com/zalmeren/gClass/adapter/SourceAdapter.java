/*
 * Lists a lecture's attachments in item_source rows and reports a tapped row's position to an
 * optional listener. The static bindSource does the row drawing for both this adapter and
 * EnclosureAdapter. T is nominal, because each item is cast to LectureSource.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LectureSource;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ViewHolder;

import java.util.List;

/**
 * 讲座附件列表：点击一行交给监听者打开
 */
public class SourceAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    /**
     * Null until setmListener is called. Taps are ignored while it is null.
     */
    private SourceAdapterListener mListener;

    public SourceAdapter(Context context, List<T> list) {
        mContext = context;
        mDataList = list;
    }

    public void setmListener(SourceAdapterListener listener) {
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

    /**
     * The position is final so the click listener created below can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_source, parent, false);
        }
        bindSource(mContext, convertView, (LectureSource) getItem(position));
        // A new listener is attached on each bind, so a recycled row reports its current position,
        // not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpenSource(position);
                }
            }
        });
        return convertView;
    }

    /**
     * 附件行：图片类显示缩略图，视频显示视频图标，其余为文件图标；名称带扩展名
     */
    static void bindSource(Context context, View convertView, LectureSource source) {
        ImageView thumbIv = ViewHolder.get(convertView, R.id.iv_source_thumb);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_source_name);
        // Types 1, 3 and 5 with a non-empty publishurl get a loaded thumbnail. Type 2 gets the
        // movie icon. Every other case gets cloud_other, including type 3 with an empty
        // publishurl.
        String publishUrl = source.getPublishurl();
        if ((source.getType() == 1 || source.getType() == 3 || source.getType() == 5) && !StringUtils.isEmpty(publishUrl)) {
            // A URL starting with "http" (which includes https) is used as is. Otherwise the
            // config's downloadUrl is prefixed, so "/a/b.jpg" becomes downloadUrl + "/a/b.jpg".
            ImageLoader.getInstance().displayImage(publishUrl.startsWith("http")
                    ? publishUrl : MyApplication.getInstance().getConfig().downloadUrl + publishUrl, thumbIv);
        } else {
            thumbIv.setImageResource(source.getType() == 2 ? R.drawable.movie : R.drawable.cloud_other);
        }
        // The shown name is built by StringUtils.getFileName from the name, the postfix and the
        // source URL.
        nameTv.setText(StringUtils.getFileName(source.getName(), source.getPostfix(), source.getSourceurl()));
    }

    public interface SourceAdapterListener {
        void onOpenSource(int position);
    }
}
