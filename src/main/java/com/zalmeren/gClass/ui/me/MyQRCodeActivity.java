/*
 * Shows the signed-in user's QR code: an image address is built from the user id and loaded into
 * an ImageView by Universal Image Loader. The header back button and the system back key both
 * close the screen.
 */
package com.zalmeren.gClass.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

public class MyQRCodeActivity extends BaseActivity {

    private ImageView mMyQRCodeIv;
    private TextView mActionBarTitleTv;
    private LinearLayout mBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        initView();
        showQRCode();
    }

    private void initView() {
        mMyQRCodeIv = (ImageView) findViewById(R.id.my_qrcode);
        mActionBarTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionBarTitleTv.setText(R.string.my_qrcode);
        mBackLayout = (LinearLayout) findViewById(R.id.lv_img_btn_left);
        mBackLayout.setVisibility(View.VISIBLE);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showQRCode() {

        //拼接用户账号信息
        StringBuilder qrCodeBuilder = new StringBuilder();
        // The QR image is generated remotely. The user id is appended to this base address and
        // then a fixed s parameter is added, so the image shows a scan address that names this
        // user.
        String QRCodeUrl = "http://www.gbtags.com/gb/qrcode?t=http://www.lecture-app.example/web/scanQRcode?num=";
        qrCodeBuilder.append(QRCodeUrl).append(mLoginUser.getUserId());
        qrCodeBuilder.append("&s=").append(168);
        QRCodeUrl = qrCodeBuilder.toString();
        ImageLoader loader = ImageLoader.getInstance();
        // The image is loaded asynchronously into the view, so nothing appears until the download
        // finishes.
        loader.displayImage(QRCodeUrl, mMyQRCodeIv);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly.
        finish();
    }
}
