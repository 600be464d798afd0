/*
 * Shows a file fetched from the configured download base URL in a way chosen by the "type" extra.
 * Type 1 shows it as an image through ImageLoader, and any other nonzero type adds a
 * PMsgVideoHeaderView bound to the URL; type 6 also shows the mp3 icon. Type 0 shows only the
 * title. Resume, pause and destroy are passed on to that view when it was created.
 */
package com.zalmeren.gClass.ui.createlive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.circle.view.PMsgTypeView;
import com.zalmeren.gClass.ui.circle.view.PMsgVideoHeaderView;

/**
 * 打开文件界面
 *
 */
public class OpenPlayFolderActivity extends BaseActivity{

	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private String mFlolderName;
	private LinearLayout mAddViewLl;
	private ImageView mShowPcitureIv;
	private PMsgTypeView mPMsgTypeView;
	private String mSourceUrl;
	private String mShowUrl;
	private ImageView mMp3Iv;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_play_folder);
		mFlolderName = getIntent().getStringExtra("name");
		mSourceUrl = getIntent().getStringExtra("sourceurl");
		mType = getIntent().getIntExtra("type", 0);
		if (!TextUtils.isEmpty(mSourceUrl)) {
			// With an empty sourceurl, mShowUrl stays null and is still handed to the image loader
			// or the player view.
			mShowUrl = MyApplication.getInstance().getConfig().downloadUrl + mSourceUrl;
		}
		initView();
	}

	private void initView() {
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);

		if (!TextUtils.isEmpty(mFlolderName)) {
			mTitleTv.setText(mFlolderName);
		}
		mAddViewLl = (LinearLayout) findViewById(R.id.ll_add_view);
		mMp3Iv = (ImageView) findViewById(R.id.iv_type_mp3);
		mShowPcitureIv = (ImageView) findViewById(R.id.iv_show_image);
		// Example: type 6 skips the image branch, shows the mp3 icon and adds the player view;
		// type 3 adds the player view without the icon.
		if (mType != 0) {
			if (mType == 1) {
				mShowPcitureIv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mShowUrl, mShowPcitureIv);

			} else {
				if (mType == 6) {
					mMp3Iv.setVisibility(View.VISIBLE);
				}
				// The player view only exists in this branch, so the lifecycle methods below check
				// it for null.
				mPMsgTypeView = new PMsgVideoHeaderView(this);
				mPMsgTypeView.attachPublicUrl(mShowUrl);
				mAddViewLl.addView(mPMsgTypeView);

			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mPMsgTypeView != null) {
			mPMsgTypeView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPMsgTypeView != null) {
			mPMsgTypeView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPMsgTypeView != null) {
			// The view is destroyed at stop only when the activity is finishing. onDestroy calls
			// onDestory again, so a finishing activity reaches it twice.
			if (isFinishing()) {
				mPMsgTypeView.onDestory();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPMsgTypeView != null) {
			mPMsgTypeView.onDestory();
		}
	}
}
