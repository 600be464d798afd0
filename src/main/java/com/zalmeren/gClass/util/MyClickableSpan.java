/*
 * Clickable text span that draws in the app's green color and forwards taps to a single-method
 * listener.
 */
package com.zalmeren.gClass.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalmeren.gClass.R;

public class MyClickableSpan extends ClickableSpan {
    private MyClickableSpanListener mListener;
    private Context mContext;
    private boolean mUnderlineFlag = false;

    public MyClickableSpan(Context context, MyClickableSpanListener listener) {
        mContext = context;
        mListener = listener;
    }

    public MyClickableSpan(Context context, MyClickableSpanListener listener, boolean underlineFlag) {
        this.mContext = context;
        this.mListener = listener;
        this.mUnderlineFlag = underlineFlag;
    }

    @Override
    public void onClick(View widget) {
        // The listener is called without a null check, so both constructors need a non-null one.
        mListener.onTextClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link color and underline; the two lines after it override both, so
        // underlining shows only when the flag is true, and the two-argument constructor leaves it
        // false.
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.app_default_green));
        ds.setUnderlineText(mUnderlineFlag);
    }

    public interface MyClickableSpanListener {
        void onTextClick();
    }
}
