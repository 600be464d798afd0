/*
 * Shows one picture in a ScaleView, loading it through the shared ImageLoader from the configured
 * download base URL joined with the intent's "url" extra.
 */
package com.zalmeren.gClass.ui.createlive;

import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.view.ScaleView;

public class ScaleViewActivity extends BaseActivity {
    private ScaleView mScaleSv;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_view);
        mUrl = getIntent().getStringExtra("url");
        initView();
    }

    private void initView() {
        mScaleSv = (ScaleView) findViewById(R.id.sv_picture_source);
        // A missing or empty url leaves the view without an image; no request is made.
        if (!TextUtils.isEmpty(mUrl))
            ImageLoader.getInstance().displayImage(MyApplication.getInstance().getConfig().downloadUrl + mUrl, mScaleSv);
    }
}
