/*
 * Keeps one RadioButton checked among buttons found at any depth under this layout. After
 * inflation, watch walks the tree, records the initially checked id and hooks every button. A
 * button turning on calls setChecked, which turns the former one off and notifies the listener.
 * Buttons added after inflation are not hooked.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts (beside badges and the like):
 * checking one unchecks the others.
 */
public class DivideRadioGroup extends LinearLayout {
    /**
     * Holds the id of the last button turned on, or NO_ID before any.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * True while setChecked turns the former button off, so that change isn't handled as a new
     * check.
     */
    private boolean mChanging;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DivideRadioGroup group, int checkedId);
    }

    public DivideRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void check(int id) {
        View view = findViewById(id);
        // Turning the button on is enough; its listener does the rest through setChecked. An id
        // not under this layout does nothing.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watch(this);
    }

    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                // If several buttons start checked, the last one visited is recorded and the
                // others stay on until another is checked.
                if (button.isChecked()) {
                    mCheckedId = button.getId();
                }
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking is ignored; only a button turning on drives the change.
                        if (isChecked && !mChanging) {
                            setChecked(buttonView.getId());
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    private void setChecked(int id) {
        mChanging = true;
        View old = findViewById(mCheckedId);
        // When nothing was checked, mCheckedId is NO_ID, findViewById finds nothing and no button
        // is turned off.
        if (mCheckedId != id && old instanceof RadioButton) {
            ((RadioButton) old).setChecked(false);
        }
        mChanging = false;
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
