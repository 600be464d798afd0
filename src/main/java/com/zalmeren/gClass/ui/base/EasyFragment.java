package com.zalmeren.gClass.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that inflates its layout once and keeps it: onCreateView(savedInstanceState, true) runs on the
 * first creation, with false when the kept view is shown again.
 */
public abstract class EasyFragment extends Fragment {
    private View mRootView;

    protected abstract int inflateLayoutId();

    protected abstract void onCreateView(Bundle savedInstanceState, boolean createView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean createView = mRootView == null;
        if (createView) {
            mRootView = inflater.inflate(inflateLayoutId(), container, false);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        onCreateView(savedInstanceState, createView);
        return mRootView;
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
