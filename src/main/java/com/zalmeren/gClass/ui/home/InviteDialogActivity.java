/*
 * Shows a dialog-style notice of one new learning-circle invitation. Tapping the "look" link opens
 * CircleInviteMsgActivity and closes this screen.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.learningcircle.CircleInviteMsgActivity;

public class InviteDialogActivity extends BaseActivity {
	private TextView contentTv;
	private TextView mLookTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_invite_dialog);
		initView();
	}

	private void initView() {
		contentTv = (TextView) findViewById(R.id.tv_invite_content);
		mLookTv = (TextView) findViewById(R.id.tv_invite_look);
		// The text is fixed at one invitation; no count is read from the intent.
		contentTv.setText("您有1条新的学习圈邀请");
		mLookTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InviteDialogActivity.this,CircleInviteMsgActivity.class));
				// Finishing after the start means Back from the invite list skips this dialog.
				finish();
			}
		});
	}
}
