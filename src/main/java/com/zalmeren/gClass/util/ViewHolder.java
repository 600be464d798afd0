package com.zalmeren.gClass.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of an adapter's item view once and keeps it in a SparseArray kept as a keyed tag
 * of the item view, so the item's own tag stays free.
 */
public class ViewHolder {
    private static final int KEY = 0x7f7f0001;

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag(KEY);
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(KEY, holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
