/*
 * Loads the image_uri extra into the view through the shared ImageLoader instance, and a tap
 * finishes the screen with no exit animation.
 */
package com.zalmeren.gClass.ui.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;

/**
 * 单张图片预览：显示 image_uri（网址或本地路径），点击关闭
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image_preview);
        String uri = getIntent().getStringExtra("image_uri");
        ImageView imageIv = (ImageView) findViewById(R.id.iv_single_image);
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, imageIv);
        imageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero for both resources suppresses the closing transition, and it is called
                // right after finish().
                overridePendingTransition(0, 0);
            }
        });
    }
}
