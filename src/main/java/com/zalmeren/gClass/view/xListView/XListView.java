/*
 * Grows a header row from zero height as the finger pulls down at the top, by 1/1.8 of the
 * finger's travel. On release it either holds the row at the refresh height and calls onRefresh,
 * or collapses it. Releasing after a pull up of more than that same height with the last row in
 * view, or tapping the footer, calls onLoadMore through startLoadMore. mRefreshing and mLoading
 * block repeat calls until stopRefresh or stopLoadMore.
 */
package com.zalmeren.gClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.gClass.R;

/**
 * A ListView that refreshes when pulled down at its top (a header row) and loads more when pulled
 * up at its end or when its footer row is tapped.
 */
public class XListView extends ListView {
    private static final float PULL_RATIO = 1.8f;
    /**
     * Serves both as the release threshold for refreshing and as the minimum upward pull for
     * loading: 60dp, e.g. 120px at density 2.
     */
    private final int mRefreshHeight;
    private LinearLayout mHeaderView;
    private TextView mHeaderHintTv;
    private TextView mHeaderTimeTv;
    private TextView mFooterTv;
    /**
     * The footer's idle text, shown again whenever loading ends.
     */
    private String mFooterText;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private int mHeaderHeight;
    private float mLastY;
    private float mDownY;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mRefreshHeight = pad * 5;
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderHintTv = new TextView(context);
        mHeaderTimeTv = new TextView(context);
        mHeaderView.addView(mHeaderHintTv);
        mHeaderView.addView(mHeaderTimeTv);
        // Starts collapsed and GONE, so the list shows no empty gap at its top.
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterTv = new TextView(context);
        mFooterTv.setGravity(Gravity.CENTER);
        mFooterTv.setPadding(pad, pad, pad, pad);
        mFooterText = context.getString(R.string.xlistview_footer_hint_normal);
        mFooterTv.setText(mFooterText);
        mFooterTv.setVisibility(GONE);
        mFooterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    /** Drops this list's own pull-down header (for lists that only load more). */
    void removeRefreshHeader() {
        // The flag is cleared as well, so the touch handler won't try to resize a header that is
        // no longer in the list.
        mEnablePullRefresh = false;
        removeHeaderView(mHeaderView);
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(0, height);
        // Negative heights from upward moves are clamped to 0, which also hides the row.
        mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderView.setVisibility(mHeaderHeight > 0 ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterTv.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTimeTv.setText("最后更新：" + time);
    }

    public void resetFooterContent(String text) {
        mFooterText = text;
        // During a load the footer keeps its loading text; the new text appears when stopLoadMore
        // restores it.
        if (!mLoading) {
            mFooterTv.setText(text);
        }
    }

    public void showFooterHint() {
        mFooterTv.setVisibility(VISIBLE);
    }

    public void hideFooterHint() {
        mFooterTv.setVisibility(GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterTv.setText(mFooterText);
    }

    private void startLoadMore() {
        // Guards both the tap path and the pull-up path, so a second request can't start while one
        // is pending or while loading is off.
        if (mEnablePullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooterTv.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || dy > 0)) {
                    // Dividing damps the pull: 180px of finger travel adds 100px to the header.
                    setHeaderHeight(mHeaderHeight + (int) (dy / PULL_RATIO));
                    mHeaderHintTv.setText(mHeaderHeight > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned at its top while the header grows, and returning true
                    // keeps the list from scrolling on this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderHeight > 0 && !mRefreshing) {
                    if (mEnablePullRefresh && mHeaderHeight > mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        mHeaderHintTv.setText("正在刷新...");
                        // Held open at exactly the threshold height while refreshing, however long
                        // the pull was.
                        setHeaderHeight(mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mDownY - ev.getRawY() > mRefreshHeight && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
