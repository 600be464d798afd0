// Stand-in for the WheelView library (com.wheelview.adapter): the numbers min..max, each followed by a label.
package com.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter {
    private final int mMin, mMax;
    private String mLabel = "";

    public NumericWheelAdapter(Context context, int min, int max) {
        mMin = min;
        mMax = max;
    }

    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
    }

    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    public CharSequence getItemText(int index) {
        return (mMin + index) + mLabel;
    }
}
