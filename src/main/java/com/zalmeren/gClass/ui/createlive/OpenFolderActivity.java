/*
 * Shows a file in a WebView by loading the configured download base URL with the "sourceurl" extra
 * appended, and titles the screen with the "name" extra when one is given. The WebView has zoom,
 * JavaScript and plugins enabled, and the back button closes the screen.
 */
package com.zalmeren.gClass.ui.createlive;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * 打开文件界面
 *
 */
public class OpenFolderActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private WebView mShowWv;
	private String mFlolderName;
	private String mSourceUrl;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_folder);
		mFlolderName = getIntent().getStringExtra("name");
		mSourceUrl = getIntent().getStringExtra("sourceurl");
		mType = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView() {
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

		if (!TextUtils.isEmpty(mFlolderName)) {
			mTitleTv.setText(mFlolderName);
		}

		mShowWv = (WebView) findViewById(R.id.wv_folder_show);
		if (!TextUtils.isEmpty(mSourceUrl)) {
			// The full URL is a plain join of the two strings; with an empty sourceurl nothing is
			// loaded and the WebView stays blank.
			mShowWv.loadUrl(MyApplication.getInstance().getConfig().downloadUrl + mSourceUrl);
			Log.i("aaa", "loadUrl:"+MyApplication.getInstance().getConfig().downloadUrl + mSourceUrl);
		}
		// These settings are applied after loadUrl was called, on the same WebView instance.
		WebSettings webSettings = mShowWv.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mShowWv.setWebChromeClient(new WebChromeClient());

	}

	@Override
	protected void onPause() {
		// Reloads the page whenever the activity pauses, before the superclass pause runs.
		mShowWv.reload();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_img_btn_left:
			finish();
			break;
		default:
			break;
		}

	}

}
