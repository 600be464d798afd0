// Stand-in for the WheelView library (com.wheelview): told when the wheel's current item changes.
package com.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
