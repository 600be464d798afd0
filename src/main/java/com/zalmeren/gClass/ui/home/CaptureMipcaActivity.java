/*
 * Lets the user type the text a QR code would carry and returns it to the caller as the
 * qrcode_data extra.
 */
package com.zalmeren.gClass.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * 扫一扫：此处不接相机，由用户输入二维码内容，作为 qrcode_data 返回给调用者
 */
public class CaptureMipcaActivity extends BaseActivity implements View.OnClickListener {
    private EditText mCodeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_mipca);
        mCodeEt = (EditText) findViewById(R.id.et_qrcode_data);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_qrcode_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back and OK buttons land here. Only OK with non-blank trimmed text sets
        // RESULT_OK; otherwise the screen finishes with no result set, which the caller sees as
        // cancelled.
        String code = mCodeEt.getText().toString().trim();
        if (v.getId() == R.id.tv_qrcode_ok && !TextUtils.isEmpty(code)) {
            setResult(RESULT_OK, new Intent().putExtra("qrcode_data", code));
        }
        finish();
    }
}
