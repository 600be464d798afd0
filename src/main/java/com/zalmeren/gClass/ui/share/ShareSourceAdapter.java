/*
 * Binds rows of shared resources: each item is read as a ShareSource and shows its name, owner,
 * type icon, category, share time, visit count, abstract and tags. When setSearchKeyword has set a
 * non-empty keyword, each literal match in the name, owner and abstract is wrapped in red font
 * markup and rendered through Html.fromHtml, the keyword is also passed to the tag layout, and the
 * abstract switches to a one-line view. Otherwise the abstract uses SourceSummaryTextView, with an
 * expand button shown only when isOverFlowed finds the text wider than the row.
 */
package com.zalmeren.gClass.ui.share;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.TimeUtils;
import com.zalmeren.gClass.util.ViewHolder;
import com.zalmeren.gClass.view.FlowLayout;

import java.util.List;

/**
 * 分享资源列表数据适配器
 */
public class ShareSourceAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mDataList;
    private String mKeyword;
    /**
     * Screen width in pixels from the caller; isOverFlowed derives the text width of a row from
     * it.
     */
    private int mScreenWidthPx;
    private int mItemWidthPx;

    /**
     * Keeps the caller's list by reference, so callers change that list and then call
     * notifyDataSetChanged.
     */
    public ShareSourceAdapter(Context context, List<T> dataList, int screenWidthPx) {
        mContext = context;
        mDataList = dataList;
        mScreenWidthPx = screenWidthPx;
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
        // Positions double as ids, so an id changes whenever items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so the fields below are rewritten on each bind.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sharing_source, parent, false);
        }

        // Items are cast to ShareSource whatever T is, so the list must hold ShareSource objects;
        // a null item returns the row without changes.
        ShareSource shareSource = (ShareSource) getItem(position);
        if (null == shareSource) {
            return convertView;
        }

        //资源名字
        TextView sourceNameTv = ViewHolder.get(convertView, R.id.tv_source_name);
        //资源拥有者
        TextView sourceOwnerTv = ViewHolder.get(convertView, R.id.tv_source_owner);
        //资源类型LOGO
        ImageView sourceTypeIv = ViewHolder.get(convertView, R.id.iv_source_type);
        //资源类别
        TextView sourceTypeNameTv = ViewHolder.get(convertView, R.id.tv_source_category);
        //上传/创建时间
        TextView sourceCreatetimeTv = ViewHolder.get(convertView, R.id.tv_source_createtime);
        //点击次数
        TextView sourceClickCountTv = ViewHolder.get(convertView, R.id.tv_source_click_count);
        //摘要部分
        RelativeLayout summaryRl = ViewHolder.get(convertView, R.id.summary_layout);
        //全部展开请参考 SourceSummaryTextView
        final SourceSummaryTextView sourceSummaryTv = ViewHolder.get(convertView, R.id.tv_source_summary);
        //单行
        TextView lineSummaryTv = ViewHolder.get(convertView, R.id.tv_line_summary);
        //此处用于展示标签
        FlowLayout sourceTagsLayout = ViewHolder.get(convertView, R.id.fl_tag_name);
        //全部展开按钮
        final TextView spreadSummaryBtn = ViewHolder.get(convertView, R.id.tv_spread_summary);


        //设置文件名,资源所属人
        if(!TextUtils.isEmpty(mKeyword)) {
            // String.replace is case-sensitive: with keyword "ppt", a name "ppt notes" becomes
            // "<font color='#ff0000'>ppt</font> notes" before Html.fromHtml renders it.
            sourceNameTv.setText(Html.fromHtml(StringUtils.getFileNameNoPostFix(shareSource.getName(),
                    shareSource.getPostfix(), shareSource.getSourceUrl()).replace(mKeyword,
                    "<font color='#ff0000'>" + mKeyword + "</font>")));//加红搜索关键字

            if(!TextUtils.isEmpty(shareSource.getUserName())) {
                sourceOwnerTv.setText(Html.fromHtml(shareSource.getUserName().replace(mKeyword,
                        "<font color='#ff0000'>" + mKeyword + "</font>")));//加红搜索关键字
            } else {
                sourceOwnerTv.setText(shareSource.getUserName());
            }
        }else{
            sourceNameTv.setText(StringUtils.getFileNameNoPostFix(shareSource.getName(), shareSource.getPostfix(), shareSource.getSourceUrl()));
            sourceOwnerTv.setText(shareSource.getUserName());
        }
        //资源类别
        sourceTypeNameTv.setText(shareSource.getTypeName());
        //设置文件图片
        if(shareSource.getType()==1){
            sourceTypeIv.setImageResource(R.drawable.cloud_jpg);
        }else if(shareSource.getType()==2){
            sourceTypeIv.setImageResource(R.drawable.cloud_mp4);
        }else if(shareSource.getType()==3){
            sourceTypeIv.setImageResource(R.drawable.cloud_ppt);
        }else if(shareSource.getType()==4){
            sourceTypeIv.setImageResource(R.drawable.cloud_doc);
        }else if(shareSource.getType()==5){
            sourceTypeIv.setImageResource(R.drawable.cloud_pdf);
        }else if(shareSource.getType()==6){
            sourceTypeIv.setImageResource(R.drawable.cloud_mp3);
        }else if(shareSource.getType()==7){
            sourceTypeIv.setImageResource(R.drawable.cloud_zip);
        }else if(shareSource.getType()==8){
            sourceTypeIv.setImageResource(R.drawable.cloud_folder);
        }else if(shareSource.getType()==9){
            sourceTypeIv.setImageResource(R.drawable.cloud_other);
        }
        //上传时间
        sourceCreatetimeTv.setText(TimeUtils.s_long_2_str(shareSource.getSharTime()));
        //点击次数
        sourceClickCountTv.setText(String.valueOf(shareSource.getVisitNum()));
        //摘要
        if (!TextUtils.isEmpty(shareSource.getSourceExplain())) {
            // With a search keyword, the highlighted abstract goes into the single-line view and
            // the expandable block is hidden; without one, the expandable block shows the plain
            // text.
            if(!TextUtils.isEmpty(mKeyword)) {
                summaryRl.setVisibility(View.GONE);
                lineSummaryTv.setVisibility(View.VISIBLE);
                lineSummaryTv.setText(Html.fromHtml("摘要：" + shareSource.getSourceExplain().replace(mKeyword, "<font color='#ff0000'>" + mKeyword + "</font>")));
            }else{
                summaryRl.setVisibility(View.VISIBLE);
                lineSummaryTv.setVisibility(View.GONE);
                sourceSummaryTv.setText("摘要：" + shareSource.getSourceExplain());
            }

        } else {
            // An empty abstract still shows the label alone in the expandable block.
            summaryRl.setVisibility(View.VISIBLE);
            lineSummaryTv.setVisibility(View.GONE);
            sourceSummaryTv.setText("摘要：");
        }
        //标签
        if(!TextUtils.isEmpty(mKeyword)) {
            sourceTagsLayout.setKeyword(mKeyword);
        }
        // Tags are split from one stored string, and the layout is then limited to a single line.
        sourceTagsLayout.setTags(StringUtils.splitString(shareSource.getTagName()), false);
        sourceTagsLayout.setSingleLine();//设置只允许显示一行
        //如果内容溢出
        if (isOverFlowed(sourceSummaryTv)) {
            sourceSummaryTv.setSingleLine(true);
            spreadSummaryBtn.setVisibility(View.VISIBLE);
            spreadSummaryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    sourceSummaryTv.setSingleLine(false);
                    sourceSummaryTv.setEllipsize(null);
                    sourceSummaryTv.addShrinkBtn(spreadSummaryBtn);
                }
            });
        } else {
            sourceSummaryTv.setSingleLine(true);
            spreadSummaryBtn.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * Example: if dip2px gives 60 px for 20 dp on a 1080 px screen, text wider than 1020 px counts
     * as overflowing.
     */
    private boolean isOverFlowed(SourceSummaryTextView tv) { // 判断文本的长度是否超出了边界

        mItemWidthPx = mScreenWidthPx - DisplayUtil.dip2px(mContext, 20.0F);//TextView在item中的宽度=item实际宽度-左右padding值
        return tv.getMeasureTextWidth() > mItemWidthPx;
    }


    /**
     * Takes effect on the next bind, so callers notify the adapter to redraw the rows.
     */
    public void setSearchKeyword(String keyword) {
        mKeyword = keyword;
    }
}
