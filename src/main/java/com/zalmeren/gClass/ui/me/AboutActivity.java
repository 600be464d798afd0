/*
 * Shows the app name with its version and offers a row that opens the phone dialer. A hidden
 * double tap on the app icon opens a dialog that launches either the student or the teacher
 * exception-value settings screen. The touch listener keeps the tap count and both timestamps in
 * fields, which are reset after every second press.
 */
package com.zalmeren.gClass.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.DeviceInfoUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLeftLl;
    private TextView mActionbarTitleTv;
    private RelativeLayout mPhoneRl;
    private TextView mPhoneTv;
    private long mClickTime = 0;// 记录第二次点击的时间
    private long mFirstTime = 0;// 记录第一次点击的时间
    private int mCount = 0;// 连续点击的次数

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        TextView version = (TextView) findViewById(R.id.version_tv);
        String appName = getString(R.string.app_name);
        String versionName = DeviceInfoUtil.getVersionName(mContext);
        version.setText(appName + ' ' + versionName);

        ImageView mAppIconIv = (ImageView) findViewById(R.id.iv_app);
        // Returning false leaves every touch unconsumed, so the icon still gets its normal
        // handling.
        mAppIconIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 只统计按下事件，一次点击只算一次
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                mCount++;
                if (mCount == 1) {
                    mFirstTime = System.currentTimeMillis();
                } else if (mCount == 2) {
                    mClickTime = System.currentTimeMillis();
                    if (mClickTime - mFirstTime < 1000) {
                        showDialog();// 连续双击后显示弹出框来修改配置
                    }
                    mCount = 0;
                    mFirstTime = 0;
                    mClickTime = 0;
                }
                return false;
            }
        });
    }

    private void initView() {
        mBackLeftLl = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLeftLl.setOnClickListener(this);
        mActionbarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTv.setText(R.string.about_us);
        mPhoneTv = (TextView) findViewById(R.id.tv_call_me);
        mPhoneRl = (RelativeLayout) findViewById(R.id.rl_call_me);
        mPhoneRl.setOnClickListener(this);
    }

    /**
     * show the AlertDialog choose which set
     */
    private void showDialog() {
        final String items[] = {"学生端", "教师端"};
        // The dialog has no confirm button, so tapping any item, including the preselected first
        // one, immediately starts that settings screen and cancels the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("请选择要修改的配置")
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {

                        if (which == 0) {// 学生
                            startActivity(new Intent(AboutActivity.this, SettingStudentExceptionValue.class));
                        } else {// 教师
                            startActivity(new Intent(AboutActivity.this, SettingTeacherExceptionValue.class));
                        }
                        dialog.cancel();
                    }

                }).create();

        alertDialog.show();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call_me:
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from the text view at click time, and ACTION_DIAL only fills
                // in the dialer without placing the call.
                Uri data = Uri.parse("tel:" + mPhoneTv.getText().toString());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;

        }
    }
}
