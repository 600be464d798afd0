/*
 * Shows a user's nick name and introduction. onCreate wires the back button and calls loadUser
 * with the intent's userId, which asks USER_GET_URL with the access token and fills the two text
 * views when the server returns a user.
 */
package com.zalmeren.gClass.ui.cardcast;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 基本资料: the name and introduction of the user whose id the intent gives.
 */
public class BasicInfoActivity extends BaseActivity {
    private TextView mNameTv;
    private TextView mIntroduceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        mNameTv = (TextView) findViewById(R.id.tv_basic_info_name);
        mIntroduceTv = (TextView) findViewById(R.id.tv_basic_info_introduce);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadUser(getIntent().getStringExtra("userId"));
    }

    private void loadUser(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("userId", userId);
        // Sent through BaseActivity.addDefaultRequest; a network failure only shows the
        // network-error toast and leaves both views as laid out.
        addDefaultRequest(new StringJsonObjectRequest<User>(mConfig.USER_GET_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<User>() {
            @Override
            public void onResponse(ObjectResult<User> result) {
                // The views change only when defaultParser accepts the result and it carries a
                // user; otherwise the text stays as it was.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    mNameTv.setText(result.getData().getNickName());
                    mIntroduceTv.setText(result.getData().getIntroduce());
                }
            }
        }, User.class, params));
    }
}
