/*
 * Shows the interest hint screen, which closes when its button is pressed. InterestActivity opens
 * it on exit while the user's hint flag is unset.
 */
package com.zalmeren.gClass.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class InterestHintActivity extends BaseActivity implements View.OnClickListener{
	private Button mKonwBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_hint);
		initView();
	}

	private void initView() {
		mKonwBtn = (Button) findViewById(R.id.btn_konw);
		mKonwBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_konw:
			finish();
			break;

		default:
			break;
		}
	}
}
