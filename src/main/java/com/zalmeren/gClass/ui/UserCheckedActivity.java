/*
 * Shown when the login is no longer valid. It explains why from the application's mUserStatus,
 * then either restarts at the login screen or gives up the login and closes the app's screens.
 */
package com.zalmeren.gClass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.ui.account.LoginActivity;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * 账号在其他设备登录或登录信息需要更新：提示用户，重新登录或退出
 */
public class UserCheckedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_checked);
        ((TextView) findViewById(R.id.tv_user_checked_msg)).setText(
                MyApplication.getInstance().mUserStatus == LoginHelper.STATUS_USER_TOKEN_CHANGE
                        ? "您的账号已在其他设备登录，如非本人操作，请及时修改密码。" : "登录信息已过期，请重新登录。");
        findViewById(R.id.tv_user_checked_login).setOnClickListener(this);
        findViewById(R.id.tv_user_checked_quit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Login starts LoginActivity in a cleared task, so every earlier screen is dropped and the
        // login screen stands alone; finish() ends this one too.
        if (v.getId() == R.id.tv_user_checked_login) {
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            // Quit goes the same way as the back key.
            onBackPressed();
        }
    }

    /**
     * 放弃重新登录即退出应用
     */
    @Override
    public void onBackPressed() {
        // The give-up broadcast goes out before finishAffinity closes the activities of this task.
        LoginHelper.broadcastLoginGiveUp(this);
        finishAffinity();
    }
}
