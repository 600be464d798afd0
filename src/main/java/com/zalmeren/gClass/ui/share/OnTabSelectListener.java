/*
 * Callback pair for a tab being selected or selected again, each receiving the tab's position.
 */
package com.zalmeren.gClass.ui.share;

public interface OnTabSelectListener {
    void onTabSelect(int position);
    void onTabReselect(int position);
}
