/*
 * Fills a popup list with either Sort or Classify items and highlights the one whose index equals
 * selectedPosition. Sort rows reuse a ClasViewLfet holder stored in the row's tag. Classify rows
 * look up their views on each bind and also set the text height and the divider's side margins.
 * The caller changes the highlight by calling setSelectedPosition and then redrawing the list,
 * because the adapter reads the field only during getView.
 */
package com.zalmeren.gClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Classify;
import com.zalmeren.gClass.bean.Sort;
import com.zalmeren.gClass.util.DisplayUtil;

import java.util.List;

/**
 * 圈子-课程列表pop
 **/

public class ClasPopLeftAdapter<T> extends BaseAdapter {

    Context ctxt;
    List<T> list;
    /**
     * -1 matches no index, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;// 选中的位置

    public ClasPopLeftAdapter(List<T> list, Context ctxt) {
        super();
        this.list = list;
        this.ctxt = ctxt;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned on every Sort bind and meaningful only within that getView call.
     */
    ClasViewLfet vcf;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position) instanceof Sort){
            Sort sort =(Sort) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(ctxt).inflate(
                        R.layout.clas_left, null);
                vcf = new ClasViewLfet();
                vcf.tv = (TextView) convertView.findViewById(R.id.tv_clas_left);

                convertView.setTag(vcf);
            } else {
                vcf = (ClasViewLfet) convertView.getTag();
            }
            vcf.tv.setText(sort.getName());
            // Both branches set every state explicitly, because a recycled row may still carry the
            // selected look of the item it showed before.
            if (selectedPosition == position) {
                vcf.tv.setSelected(true);
                vcf.tv.setPressed(true);
                convertView.setBackgroundResource(R.color.white);
            } else {
                vcf.tv.setSelected(false);
                vcf.tv.setPressed(false);
                convertView .setBackgroundResource(R.color.transparent);
            }
        } else if (getItem(position) instanceof Classify) {
            Classify classify =(Classify) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(ctxt).inflate(R.layout.item_listview_popwin, null);
            }
            TextView classifyTv = (TextView) convertView.findViewById(R.id.listview_popwind_tv);
            View lineTv =(View) convertView.findViewById(R.id.v_classify_line);
            // 49 dp is converted to pixels for the current screen density to give the row text a
            // fixed height.
            classifyTv.setHeight(DisplayUtil.dip2px(ctxt,49));
            classifyTv.setText(classify.getName());
            if (selectedPosition == position) {
                classifyTv.setTextColor(ctxt.getResources().getColor(R.color.gray_text_color_c9));
            } else {
                classifyTv.setTextColor(ctxt.getResources().getColor(R.color.gray_text_color_43));
            }
            //修改下划线位置
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(ctxt,1));
            layoutParams.setMargins(DisplayUtil.dip2px(ctxt,15),0,DisplayUtil.dip2px(ctxt,15),0);
            lineTv.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    class ClasViewLfet {
        TextView tv;
    }

}
