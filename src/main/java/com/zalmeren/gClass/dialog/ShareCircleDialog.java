/*
 * A two-step bottom-sheet picker: the user picks a circle in one OptionPickerView, then an item in
 * a second one, and the chosen indices go to OnClickListener.onRightClick. Callers supply names
 * through setCircleContent and setItemContent. These may run before onCreate; in that case only
 * the string lists fill, and initView later binds them to the pickers. The active step is carried
 * by which picker is visible and by the next button's label text, which onClick compares with
 * string resources to decide what to report.
 */
package com.zalmeren.gClass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.MyCircleItem;
import com.zalmeren.gClass.bean.MyShareCircle;
import com.zalmeren.gClass.util.DisplayUtil;
import com.zalmeren.gClass.view.OptionPickerView;

import java.util.ArrayList;
import java.util.List;

public class ShareCircleDialog extends Dialog implements View.OnClickListener {
    /**
     * Layout sizes in dp. Each one goes through DisplayUtil.dip2px before it reaches either
     * picker's setPara, and both pickers get the same values.
     */
    private static final int TEXT_SPACE = 50;
    private static final int MAX_TEXT_SIZE = 18;
    private static final int MIN_TEXT_SIZE = 9;
    private static final int LEFT_PADDING = 12;
    private static final int RIGHT_PADDING = 12;
    private static final int TOP_PADDING = 25;
    private static final int BOTTOM_PADDING = 25;
    /**
     * Values of the type argument of onRightClick: TYPE_NEXT_0 ends the circle step and
     * TYPE_FINISH_1 ends the item step.
     */
    public static final int TYPE_NEXT_0 = 0;
    public static final int TYPE_FINISH_1 = 1;
    private Context mContext;
    private Dialog dialog;
    /**
     * Display names behind the two pickers, built from MyShareCircle.getName and
     * MyCircleItem.getTypeName in the caller's order. The picker indices sent to the listener
     * therefore line up with the caller's lists.
     */
    private List<String> mCircleList = new ArrayList<>();
    private List<String> mItemList = new ArrayList<>();
    private OnClickListener mListener;
    private OptionPickerView mCirclesOpv;
    private OptionPickerView mItemsOpv;
    private TextView mLastItemTv;
    private TextView mNextItemTv;
    private TextView mNoCircleTv;
    private TextView mSelectNameTv;
    private InputMethodManager mInputManager;

    public ShareCircleDialog(Context context) {
        super(context, R.style.ReplyDialog);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_share_circle);
        setCanceledOnTouchOutside(true);

        initView();
    }

    /**
     * Binds whatever names arrived before the views existed, and starts each filled picker at
     * index 0. With no circles it shows the no-circle label and hides both the circle picker and
     * the next button. The item picker keeps its layout visibility unless items were already set.
     */
    private void initView() {
        mSelectNameTv = (TextView) findViewById(R.id.tv_select_name);
        mNoCircleTv = (TextView) findViewById(R.id.tv_no_circle);

        mLastItemTv = (TextView) findViewById(R.id.tv_last_item);
        // The back button starts hidden because the dialog opens on the circle step.
        mLastItemTv.setVisibility(View.GONE);
        mNextItemTv = (TextView) findViewById(R.id.tv_next_item);

        mCirclesOpv = (OptionPickerView) findViewById(R.id.opv_my_circles);
        if (mCircleList != null && mCircleList.size() > 0) {
            mCirclesOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE), DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, LEFT_PADDING), DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                    DisplayUtil.dip2px(mContext, TOP_PADDING), DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                    false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
            mCirclesOpv.setData(mCircleList);
            mCirclesOpv.setmCurrentSelected(0);
            showNoCircle(false);
            showCircle(true);
        } else {
            showNoCircle(true);
            showCircle(false);
        }

        mItemsOpv = (OptionPickerView) findViewById(R.id.opv_my_items);
        if (mItemList != null && mItemList.size() > 0) {
            mItemsOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE), DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                    DisplayUtil.dip2px(mContext, LEFT_PADDING), DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                    DisplayUtil.dip2px(mContext, TOP_PADDING), DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                    false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
            mItemsOpv.setData(mItemList);
            mItemsOpv.setmCurrentSelected(0);
            showItem(true);
        }


        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.tv_last_item).setOnClickListener(this);
        findViewById(R.id.tv_next_item).setOnClickListener(this);

    }

    /**
     * Switches to the circle step. Names are added only while mCircleList is empty, so the first
     * non-empty call fixes the list; later calls keep it and the picker data and only show the
     * picker again. A null or empty list shows the no-circle label and hides the next button. The
     * picker is configured here only if onCreate has already run; otherwise initView does it.
     */
    public void setCircleContent(List<MyShareCircle> circles) {
        showItem(false);
        if (circles != null && circles.size() > 0) {
            if (mCircleList.size() == 0) {
                for (int i = 0; i < circles.size(); i++) {
                    mCircleList.add(circles.get(i).getName());
                }
                showNoCircle(false);
                if (mCirclesOpv != null) {
                    mCirclesOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE), DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                            DisplayUtil.dip2px(mContext, LEFT_PADDING), DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                            DisplayUtil.dip2px(mContext, TOP_PADDING), DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                            false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
                    mCirclesOpv.setData(mCircleList);
                    mCirclesOpv.setmCurrentSelected(0);
                }
            }
            showCircle(true);
        } else {
            showNoCircle(true);
            showCircle(false);
        }

        // mSelectNameTv stays null until initView runs, so before that only the lists change.
        // Afterwards the title and buttons reset to the circle step: back hidden, next labelled
        // next_item.
        if (mSelectNameTv != null) {
            mSelectNameTv.setText(mContext.getString(R.string.select_circle));
            mLastItemTv.setVisibility(View.GONE);
            mNextItemTv.setText(mContext.getString(R.string.next_item));
            if (mCircleList == null || mCircleList.size() == 0) {
                showCircle(false);
            }
        }
    }

    /**
     * Switches to the item step and replaces any earlier item names. Relabelling next to finish is
     * what makes onClick treat the next click as the item step. With an empty list the item picker
     * stays hidden and finish reports nothing.
     */
    public void setItemContent(List<MyCircleItem> items) {
        showCircle(false);
        mItemList.clear();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                mItemList.add(items.get(i).getTypeName());
            }

            if (mItemsOpv != null) {
                mItemsOpv.setPara(DisplayUtil.dip2px(mContext, MAX_TEXT_SIZE), DisplayUtil.dip2px(mContext, MIN_TEXT_SIZE),
                        DisplayUtil.dip2px(mContext, LEFT_PADDING), DisplayUtil.dip2px(mContext, RIGHT_PADDING),
                        DisplayUtil.dip2px(mContext, TOP_PADDING), DisplayUtil.dip2px(mContext, BOTTOM_PADDING),
                        false, DisplayUtil.dip2px(mContext, TEXT_SPACE));
                mItemsOpv.setData(mItemList);
                mItemsOpv.setmCurrentSelected(0);
            }
        }

        if (mSelectNameTv != null) {
            mSelectNameTv.setText(mContext.getString(R.string.select_item));
            mLastItemTv.setVisibility(View.VISIBLE);
            mNextItemTv.setText(mContext.getString(R.string.finish));
        }

        showItem(mItemList.size() > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_last_item:
                // Acts only while the label reads last_item. It returns to the circle step without
                // touching that picker's selection, and relabels next to next_item so the next
                // click reports TYPE_NEXT_0.
                if (((TextView) v).getText().equals(mContext.getString(R.string.last_item))) {
                    mSelectNameTv.setText(mContext.getString(R.string.select_circle));
                    showItem(false);
                    showCircle(true);
                    mLastItemTv.setVisibility(View.GONE);
                    mNextItemTv.setText(mContext.getString(R.string.next_item));
                }
                break;
            case R.id.tv_next_item:
                if (mListener != null) {

                    // The next_item label means the circle step. That reports TYPE_NEXT_0 with
                    // item index -1; any other label reports TYPE_FINISH_1 with both positions,
                    // and only when there are items to pick from.
                    if (((TextView) v).getText().equals(mContext.getString(R.string.next_item))) {
                        mListener.onRightClick(TYPE_NEXT_0, mCirclesOpv.getCurrentSelected(), -1);
                    } else if (mItemList.size() > 0) {
                        mListener.onRightClick(TYPE_FINISH_1, mCirclesOpv.getCurrentSelected(),
                                mItemsOpv.getCurrentSelected());
                    }
                }

                break;
        }
    }

    private void setOpvListener() {
        mCirclesOpv.setOnSelectListener(new OptionPickerView.onSelectListener() {
            @Override
            public void onSelect(int pos) {

            }
        });
    }

    /**
     * Without a listener the next button does nothing.
     */
    public void setListener(OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void show() {
        super.show();
        // Once shown, the window is stretched to full width, wraps its height, docks to the bottom
        // edge, and its decor view padding is cleared so the content reaches the screen edges.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * Keeps the no-circle label and the next button mutually exclusive, so the user cannot advance
     * when there are no circles. Does nothing before initView.
     */
    private void showNoCircle(boolean isShow) {
        if (mNoCircleTv != null) {
            if (isShow) {
                mNoCircleTv.setVisibility(View.VISIBLE);
                if (mNextItemTv != null) {
                    mNextItemTv.setVisibility(View.GONE);
                }
            } else {
                mNoCircleTv.setVisibility(View.GONE);
                if (mNextItemTv != null) {
                    mNextItemTv.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * The null checks let the content setters call this before onCreate.
     */
    private void showCircle(boolean isShow) {
        if (isShow) {
            if (mCirclesOpv != null) {
                mCirclesOpv.setVisibility(View.VISIBLE);
            }
        } else if (mCirclesOpv != null) {
            mCirclesOpv.setVisibility(View.GONE);
        }

    }

    private void showItem(boolean isShow) {
        if (mItemsOpv != null) {
            if (isShow) {
                mItemsOpv.setVisibility(View.VISIBLE);
            } else {
                mItemsOpv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * type is TYPE_NEXT_0 or TYPE_FINISH_1; itemIndex is -1 with TYPE_NEXT_0.
     */
    public interface OnClickListener {
        void onRightClick(int type, int circleIndex, int itemIndex);
    }

}
