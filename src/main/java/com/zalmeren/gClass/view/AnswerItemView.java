/*
 * Renders one numbered answer tile whose index box is tinted green when correct and red otherwise,
 * plus a surrounding border that stays plain white until selected. setItemData stores correctness
 * and sets both parts; selectAnswerItem and unselectAnswerItem then change only the border,
 * reading the stored correctness to pick its drawable.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;

public class AnswerItemView extends LinearLayout {

    private LinearLayout mItemBorderLayout;
    private TextView mItemIndexTv;

    /**
     * Read by selectAnswerItem; it stays false until setItemData runs, so selecting before that
     * shows the incorrect-answer border.
     */
    private boolean mIsCorrect = false;

    public AnswerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.answer_item_view, this);
        mItemBorderLayout = findViewById(R.id.ll_item_border);
        mItemIndexTv = findViewById(R.id.tv_item_index);
    }

    /**
     * For example setItemData(3, true, false) shows "3" on green with a white border, while
     * passing isSelect as true applies the correct-answer border drawable instead.
     */
    public void setItemData(int index,boolean isCorrect,boolean isSelect){
        mIsCorrect = isCorrect;
        mItemIndexTv.setText(String.valueOf(index));
        if (isCorrect) {
            mItemIndexTv.setBackgroundResource(R.color.green_color_2b);
        } else {
            mItemIndexTv.setBackgroundResource(R.color.red);
        }
        if (isSelect) {
            selectAnswerItem();
        } else {
            mItemBorderLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void unselectAnswerItem() {
        mItemBorderLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void selectAnswerItem() {
        if (mIsCorrect) {
            mItemBorderLayout.setBackground(getResources().getDrawable(R.drawable.shape_correct_item_border));
        } else {
            mItemBorderLayout.setBackground(getResources().getDrawable(R.drawable.shape_incorrect_item_border));
        }
    }

}
