/*
 * Edits a lecture introduction and returns it to the caller. Text passed in the "content" extra
 * pre-fills the field with the cursor at its end, and the keyboard is requested 200 ms after
 * setup. The finish button returns the trimmed, non-empty text as "content" with RESULT_OK. Back
 * hides the keyboard and finishes without setting a result.
 */
package com.zalmeren.gClass.ui.createlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LectureIntroduceActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackLl;
	private TextView mTitleTv;
	private Button mSubmitBtn;
	private EditText mContentEt;
	/**
	 * Holds only the incoming text; submit reads the field into its own local variable.
	 */
	private String content;
	private InputMethodManager mInputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leacture_introduce);
		content = getIntent().getStringExtra("content");
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lv_img_btn_left:
				SystemUtil.hideSoftKeyborad(this);
				finish();
				break;
			case R.id.btn_actionbar_right://提交
				submit();
				break;
			default:
				break;
		}
	}

	private void initView() {
		mBackLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
		mBackLl.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
		mTitleTv.setText("讲座介绍");

		mSubmitBtn = (Button) findViewById(R.id.btn_actionbar_right);
		mSubmitBtn.setText("完成");
		mSubmitBtn.setVisibility(View.VISIBLE);
		mSubmitBtn.setTextColor(getResources().getColor(R.color.app_default_green));
		mSubmitBtn.setOnClickListener(this);

		mContentEt = (EditText) findViewById(R.id.et_content);
		if (!TextUtils.isEmpty(content)) {
			mContentEt.setText(content);
			mContentEt.setSelection(content.length()); // 将光标移至文字末尾
		}
		mInputManager = (InputMethodManager) mContentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// A one-shot Timer requests the keyboard after 200 ms, then cancels itself so its
		// background thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputManager.showSoftInput(mContentEt, 0);
				timer.cancel();
			}
		}, 200);
	}

	private void submit() {// 将介绍数据返回上一级
		String content = mContentEt.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and keeps the screen open.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, "请输入讲座介绍");
		} else {
			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(RESULT_OK, intent);
			// The keyboard is hidden before finishing so it does not stay up over the calling
			// screen.
			SystemUtil.hideSoftKeyborad(this);
			finish();
		}
	}
}
