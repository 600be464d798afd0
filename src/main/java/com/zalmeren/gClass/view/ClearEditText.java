/*
 * Keeps a clear icon in the right compound-drawable slot only while the field has focus and holds
 * text. Releasing a touch over that icon empties the field. updateClearIcon is the single place
 * that decides the icon. It runs at start, on each text change and on each focus change, and
 * leaves the other three drawables as they are.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end while it has focus and text.
 */
public class ClearEditText extends EditText {
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.2 times the text size: 14 px text gives a 16 px square (16.8 truncated).
        int size = (int) (getTextSize() * 1.2f);
        // setCompoundDrawables uses these bounds, so they must be set before the icon is shown.
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // Index 2 is the right slot; 0, 1 and 3 are passed through unchanged.
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? mClearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // setText fires onTextChanged, which removes the icon again; returning true consumes
            // the touch.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
