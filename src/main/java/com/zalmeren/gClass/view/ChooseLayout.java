/*
 * Compound row for a selectable choice: an indicator image showing chosen or not chosen, and a
 * WebView holding the choice text as HTML. init inflates the layout and caches both views, which
 * the two setters then update independently of each other.
 */
package com.zalmeren.gClass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeren.gClass.R;

public class ChooseLayout extends LinearLayout {

    private Context mContext;
    private LinearLayout mSelectLl;
    private ImageView mChangeIv;
    private WebView mContentTv;

    public ChooseLayout(Context context) {
        super(context);
        init(context);
    }

    public ChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as root attaches the layout's views directly to this LinearLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.subject_choose_layout, this);

        mSelectLl = findViewById(R.id.ll_selected);
        mChangeIv = findViewById(R.id.iv_selected_change);
        mContentTv = findViewById(R.id.tv_selected_content);
    }

    public void setChooseState(boolean isChoose) {
        if (isChoose) {
            mChangeIv.setBackgroundResource(R.drawable.test_doing);
        } else {
            mChangeIv.setBackgroundResource(R.drawable.test_not_selected);
        }
    }

    public void setContent(String content) {
        // Content is loaded as HTML with no base URL, so relative links or images inside it have
        // nothing to resolve against.
        mContentTv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
