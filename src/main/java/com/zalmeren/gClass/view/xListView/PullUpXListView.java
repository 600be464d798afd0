package com.zalmeren.gClass.view.xListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An XListView that only loads more (pulled up at its end or its footer tapped); its callers give
 * it their own header row.
 */
public class PullUpXListView extends XListView {

    public interface IXListViewListener {
        void onLoadMore();
    }

    public PullUpXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeRefreshHeader();
    }

    public void setXListViewListener(final IXListViewListener listener) {
        setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }
}
