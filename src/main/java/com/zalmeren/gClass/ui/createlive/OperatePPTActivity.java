/*
 * Previews a local image whose path arrives in the "pictureImg" extra and lets the user confirm or
 * cancel it. Confirm returns the same path under the same key with RESULT_OK. Cancel finishes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * 操作PPT 取消或者确认界面
 *
 */
public class OperatePPTActivity extends BaseActivity implements View.OnClickListener {

	private Button mCancleBtn;
	private Button mSureBtn;
	private ImageView mSelectIv;
	private String mImgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_ppt);
		mImgUrl = getIntent().getStringExtra("pictureImg");
		initView();
	}

	private void initView() {
		mCancleBtn = (Button) findViewById(R.id.btn_cancle_select);
		mSureBtn = (Button) findViewById(R.id.btn_sure_select);
		mSelectIv = (ImageView) findViewById(R.id.iv_select_img);
		if (!TextUtils.isEmpty(mImgUrl)) {
			ImageLoader.getInstance().displayImage("file://" + mImgUrl, mSelectIv);
		}
		mCancleBtn.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle_select:
			finish();
			break;
		case R.id.btn_sure_select:
			goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes back exactly the path it was given, with no check that the file exists.
	 */
	private void goBack() {
		Intent intent = new Intent();
		intent.putExtra("pictureImg", mImgUrl);
		setResult(RESULT_OK, intent);
		finish();
	}
}
