package com.zalmeren.gClass.downloader;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 区分不同的view的识别类
 * 每个view都会被装饰成一个ViewAware View，用于与其他view区分开来
 */

public class ViewAware {
    protected Reference<View> viewRef;
    private boolean emptyView;

    /**
     *  Constructor with {@link View}.
     *
     * @param view 被包装的View
     */

    public ViewAware(View view) {
        if (view == null) {
            emptyView = true; // 如果当前的view为空，直接标志emptyView参数位true
        } else {
            // A weak reference, so wrapping a view does not keep it alive.
            viewRef = new WeakReference<View>(view);
        }
    }

    /**
     * Returns wrapped view if available. Returns null if emptyView is set.
     * @return View..
     */
    public View getWrappedView() {
        return emptyView ? null : viewRef.get();
    }

    /**
     * True only if a view was given and has since been reclaimed; a null view never counts as
     * collected.
     */
    public boolean isCollected() {
        return !emptyView && (viewRef.get() == null);
    }

    /**
     * The view's hashCode while it lives, else this wrapper's own hash, so the id changes once the
     * view is collected.
     */
    public int getId() {
        if (emptyView) {
            return super.hashCode();
        } else {
            View view = viewRef.get();
            return view == null ? super.hashCode() : view.hashCode();
        }
    }
}
