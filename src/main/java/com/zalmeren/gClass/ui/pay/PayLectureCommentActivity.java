/*
 * Shows the comments for one live lecture in a WebView, loading a server page built from the
 * intent's liveId and the logged-in user's access token and user id.
 */
package com.zalmeren.gClass.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class PayLectureCommentActivity extends BaseActivity
{
    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;
    private WebView mCommentWv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);

        initView();
        String liveId = getIntent().getStringExtra("liveId");
        // The query string is assembled by plain concatenation; a missing liveId extra becomes the
        // text null in the URL, and AppPublic and appId are fixed values.
        mCommentWv.loadUrl(MyApplication.getInstance().getConfig().DISCUSS + "?access_token="
                + mAccessToken + "&liveId=" + liveId
                + "&userId=" + mLoginUser.getUserId() + "&AppPublic=0&appId=3");
    }

    private void initView()
    {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.my_comment);

        // JavaScript is enabled so the page's scripts run, and LOAD_NO_CACHE makes each opening
        // fetch fresh content; zoom is allowed and content is laid out in a single column.
        mCommentWv = (WebView) findViewById(R.id.wv_comment);
        WebSettings webSettings = mCommentWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
    }
}
