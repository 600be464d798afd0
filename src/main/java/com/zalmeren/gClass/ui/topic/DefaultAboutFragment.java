/*
 * Shows a topic's introduction, passed in as an HTML string under the "introduce" argument, inside
 * a WebView that fills this fragment's layout.
 */
package com.zalmeren.gClass.ui.topic;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;

public class DefaultAboutFragment extends EasyFragment {

    private WebView mShowAboutWv;
    private BaseActivity mBaseActivity;
    private String mContentUrl;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_default_about;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isCreate) {
        // Setup runs only when the base class passes isCreate as true, so the arguments are read
        // and the WebView is loaded only on that call.
        if (isCreate) {
            mBaseActivity = (BaseActivity) getActivity();
            mContentUrl = getArguments().getString("introduce");
            initView();
        }
    }

    private void initView() {
        mShowAboutWv = (WebView) findViewById(R.id.wv_show_topic_about);
        // The argument text is rendered as inline HTML data, not fetched as a URL; the null base
        // URL gives relative links and images no page to resolve against.
        mShowAboutWv.loadDataWithBaseURL(null, mContentUrl, "text/html", "utf-8", null);
        WebSettings webSettings = mShowAboutWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
    }
}
