/*
 * Holds a progress spinner centred in a frame; showLoading and showSuccess show and hide it. Other
 * children of the frame are left as they are.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stands in place of content while it loads: a spinner from showLoading until showSuccess.
 */
public class DataLoadView extends FrameLayout {
    private ProgressBar mProgressBar;

    public DataLoadView(Context context) {
        super(context);
        init(context);
    }

    public DataLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mProgressBar = new ProgressBar(context);
        // Added in the constructor, so children inflated from XML come after it and draw above the
        // spinner.
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void showSuccess() {
        mProgressBar.setVisibility(GONE);
    }
}
