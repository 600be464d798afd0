/*
 * Reveals the held text one more character every 100 ms. startFadeInAnimation restarts a
 * self-posting runnable at zero characters, and detaching from the window cancels it.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text appears one character after another.
 */
public class FadeInTextView extends TextView {
    private static final long CHAR_DELAY = 100;
    private String mTextString = "";
    private int mShown;

    private final Runnable mNextChar = new Runnable() {
        @Override
        public void run() {
            setText(mTextString.substring(0, mShown));
            // The comparison happens before the increment: for "ab" the view shows "", "a", "ab"
            // and then stops, in three steps.
            if (mShown++ < mTextString.length()) {
                postDelayed(this, CHAR_DELAY);
            }
        }
    };

    public FadeInTextView(Context context) {
        super(context);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextString(String text) {
        mTextString = text == null ? "" : text;
        // The whole text shows at once until an animation starts.
        setText(mTextString);
    }

    public void startFadeInAnimation() {
        // Removing a pending run first keeps two chains from advancing the same counter.
        removeCallbacks(mNextChar);
        mShown = 0;
        mNextChar.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextChar);
        super.onDetachedFromWindow();
    }
}
