// Stand-in for the WheelView library (com.wheelview): told when an item of the wheel is tapped.
package com.wheelview;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
