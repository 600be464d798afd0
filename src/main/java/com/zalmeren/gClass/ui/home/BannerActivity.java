/*
 * Shows a web page in a WebView, under an action bar with a fixed title and a back button that
 * finishes the activity.
 */
package com.zalmeren.gClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class BannerActivity extends BaseActivity {
	private String link;
	private ImageView mReturnBtn;
	private TextView mTitleTv;
	private WebView mBannerWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner);
		initView();
		if (getIntent() != null) {
			link = getIntent().getStringExtra("link");
		}
		// Runs after initView, because setData needs the WebView that initView looks up.
		setData();
	}

	private void initView() {
		mReturnBtn = (ImageView) findViewById(R.id.btn_actionbar_left);
		mReturnBtn.setVisibility(View.VISIBLE);
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannerActivity.this.finish();
			}
		});
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText("广告");
		mBannerWv = (WebView) findViewById(R.id.wv_banner);
	}

	private void setData() {
		// The "link" extra is appended to mConfig.apiUrl as is; if the extra is missing, Java
		// string concatenation appends the text "null".
		mBannerWv.loadUrl(mConfig.apiUrl+link);
	}

}
