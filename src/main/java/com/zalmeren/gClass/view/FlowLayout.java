/*
 * Builds rounded, outlined TextView tags from lists of strings and places them left to right in
 * rows. A tag moves to a new row when it would pass the inner width. onMeasure and onLayout run
 * the same wrapping rule, with a gap of mSpace between tags and between rows, so the measured size
 * matches the placement. In single-line mode both stop at the first tag that doesn't fit. Tags
 * built by setLectureTags report their name to the listener on click, and setKeyword marks the
 * keyword in tags built afterwards.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays tag labels out in rows, wrapping to a new row when one is full.
 */
public class FlowLayout extends ViewGroup {
    private static final int GREEN = 0xFF2BB38A;
    private static final int GRAY = 0xFF898989;
    /**
     * Six dip in pixels: the gap between tags and between rows, and the base for tag padding and
     * corner radius.
     */
    private final int mSpace;
    private boolean mSingleLine;
    private String mKeyword;
    private FlowLayouyListener mListener;

    public interface FlowLayouyListener {
        void onTagName(String name);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setFlowLayouyListener(FlowLayouyListener listener) {
        mListener = listener;
    }

    /** Tags containing the keyword show it in red. */
    public void setKeyword(String keyword) {
        // Applies only to tags built after this call; existing tags keep their text.
        mKeyword = keyword;
    }

    /** Shows only the first row of tags. */
    public void setSingleLine() {
        mSingleLine = true;
        // requestLayout reruns measure and layout so tags past the first row are cut off.
        requestLayout();
    }

    /** Shows the tags, in the app's green if green is set, else in gray; null shows none. */
    public void setTags(List<String> tags, boolean green) {
        removeAllViews();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            addTag(tags.get(i), green ? GREEN : GRAY, false);
        }
    }

    /** Shows tags the user can pick; a tap reports the tag's name to the listener. */
    public void setLectureTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; tags != null && i < tags.size(); i++) {
            addTag(tags.get(i), GREEN, true);
        }
    }

    private void addTag(final String name, int color, boolean clickable) {
        TextView tv = new TextView(getContext());
        // contains is case-sensitive, so only exact matches are marked.
        if (!TextUtils.isEmpty(mKeyword) && name.contains(mKeyword)) {
            // Name and keyword are both HTML-escaped before the replace, so markup in a tag shows
            // as text and the escaped keyword still matches inside the escaped name; every
            // occurrence is wrapped.
            tv.setText(Html.fromHtml(TextUtils.htmlEncode(name).replace(TextUtils.htmlEncode(mKeyword),
                    "<font color='#ff0000'>" + TextUtils.htmlEncode(mKeyword) + "</font>")));
        } else {
            tv.setText(name);
        }
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setSingleLine();
        // With mSpace 12 px a tag gets 12 px at the sides, 4 px at top and bottom, and a corner
        // radius of 24.
        tv.setPadding(mSpace, mSpace / 3, mSpace, mSpace / 3);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mSpace * 2);
        // A 1 px outline in the text color.
        bg.setStroke(1, color);
        tv.setBackground(bg);
        if (clickable) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTagName(name);
                    }
                }
            });
        }
        addView(tv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner width for rows; UNSPECIFIED means no limit, so every tag fits on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, rowTop = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps the first tag of a row even when it is wider than maxWidth, so a row
            // never ends up empty.
            if (x > 0 && x + w > maxWidth) {
                if (mSingleLine) {
                    break;
                }
                // Example: maxWidth 100, mSpace 6, widths 40, 50, 30. The 40 sits at x 0 and x
                // becomes 46. The 50 ends at 96, which fits, and x becomes 102. The 30 overflows
                // and starts a new row.
                rowTop += rowHeight + mSpace;
                x = 0;
                rowHeight = 0;
            }
            x += w + mSpace;
            // x - mSpace drops the trailing gap, so width is the widest row's tags plus the gaps
            // between them.
            width = Math.max(width, x - mSpace);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // resolveSize fits the wanted size to the parent's spec, for example capping it at an
        // AT_MOST limit.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rowTop + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Same wrap test as onMeasure, so tags land on the rows counted there when the widths
            // agree.
            if (x > 0 && x + w > maxWidth) {
                if (mSingleLine) {
                    for (; i < getChildCount(); i++) {
                        // Tags past the first row get an empty frame, so they take no space and
                        // don't show.
                        getChildAt(i).layout(0, 0, 0, 0);
                    }
                    return;
                }
                y += rowHeight + mSpace;
                x = 0;
                rowHeight = 0;
            }
            // y already includes the top padding; x is offset by the left padding here.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + mSpace;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
