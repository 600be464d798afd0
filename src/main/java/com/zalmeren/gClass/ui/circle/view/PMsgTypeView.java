package com.zalmeren.gClass.ui.circle.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that plays a published file (by its URL) and follows its screen's lifecycle.
 */
public abstract class PMsgTypeView extends FrameLayout {

    public PMsgTypeView(Context context) {
        super(context);
    }

    public abstract void attachPublicUrl(String url);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();
}
