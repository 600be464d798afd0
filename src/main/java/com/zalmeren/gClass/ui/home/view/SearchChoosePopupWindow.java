/*
 * A drop-down popup offering two search choices. The constructor inflates the layout, makes the
 * popup focusable and touchable outside, and routes taps on both text options to this class's
 * onClick. showHideWindow toggles the popup below an anchor view, and the setters relabel the two
 * options. A tap on either option calls the matching listener method and then closes the popup.
 */
package com.zalmeren.gClass.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeren.gClass.R;

/**
 * Serves as the click listener for both option views, telling them apart by view id.
 */
public class SearchChoosePopupWindow extends PopupWindow implements View.OnClickListener {
    private View conentView;
    private SearchChoosePopupWindowListener mListener;
    private TextView mUpTv;
    private TextView mDownTv;
    private ImageView mLeftIv;
    private ImageView mRightIv;

    public SearchChoosePopupWindow(Activity context, SearchChoosePopupWindowListener listener){
        mListener = listener;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.search_choose_pop_window, null);
        int h = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and outside touchability, together with the non-null background drawable set
        // below, let a tap outside the popup dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.popwin_anim_style);
        mUpTv = (TextView) conentView.findViewById(R.id.tv_choose_lecture);
        mUpTv.setOnClickListener(this);
        mDownTv = (TextView) conentView.findViewById(R.id.tv_choose_circle);
        mDownTv.setOnClickListener(this);
        mLeftIv = (ImageView) conentView.findViewById(R.id.iv_left);
        mRightIv = (ImageView) conentView.findViewById(R.id.iv_right);
    }

    /**
     * Toggles the popup: a call while hidden shows it below the anchor, offset 14 pixels down, and
     * a call while showing dismisses it.
     */
    public void showHideWindow(View parent) {
        if (!isShowing()){
            showAsDropDown(parent, 0, 14);
        }else{
            dismiss();
        }

    }

    public void setUpContent(String up) {
        mUpTv.setText(up);
    }

    public void setDownContent(String down) {
        mDownTv.setText(down);
    }

    /**
     * The switch goes one way only, since nothing here makes the left image visible again or hides
     * the right one.
     */
    public void changeTopView() {
        mLeftIv.setVisibility(View.GONE);
        mRightIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_choose_lecture:
                // Without a listener, a tap on either option leaves the popup open.
                if (mListener != null){
                    mListener.onLectureSearchClicked();
                    dismiss();
                }
                break;
            case R.id.tv_choose_circle:
                if (mListener != null){
                    mListener.onCircleSearchClicked();
                    dismiss();
                }
                break;
        }
    }

    public interface SearchChoosePopupWindowListener {
        void onCircleSearchClicked();
        void onLectureSearchClicked();
    }
}
