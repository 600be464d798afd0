package com.zalmeren.gClass.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalmeren.gClass.view.FlowLayout;

import java.util.List;

/**
 * The search screens' rows of hot and recent keywords; a tap reports the keyword.
 */
public class SearchFlowLayout extends FlowLayout {

    public interface SearchFlowLayoutListener extends FlowLayouyListener {
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTags(List<String> tags) {
        setLectureTags(tags);
    }
}
