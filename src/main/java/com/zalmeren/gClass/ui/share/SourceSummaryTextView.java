package com.zalmeren.gClass.ui.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A source's summary: one line, or all of it after "expand"; a tap on the expanded text folds it
 * again and shows the expand button.
 */
public class SourceSummaryTextView extends TextView {

    public SourceSummaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width the whole text takes on one line. */
    public float getMeasureTextWidth() {
        return getPaint().measureText(getText().toString());
    }

    public void addShrinkBtn(final View shrinkBtn) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSingleLine(true);
                setEllipsize(TextUtils.TruncateAt.END);
                shrinkBtn.setVisibility(VISIBLE);
                setOnClickListener(null);
                setClickable(false);
            }
        });
    }
}
