/*
 * Lets the user type a redeem code and send it to the server for activation. A text watcher
 * restyles the activation button as the field empties or fills. A click runs activate(), which
 * posts the trimmed code with the access token through a Volley request. The reply either opens an
 * ActivationDialog or shows the server's message. The mIsActivating flag is set before sending and
 * cleared in both the error and the response callbacks, so at most one request is in flight. The
 * dialog calls back into onGoBoughtClick to open HaveBoughtActivity.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.ActivationResult;
import com.zalmeren.gClass.dialog.ActivationDialog;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class RedeemCodeActivity extends BaseActivity implements View.OnClickListener, ActivationDialog.OnClickListener {

    private static final int TYPE_ACTIVATE_SUCCESS = 1;
    private TextView mTitleTv;
    private TextView mActivateTv;
    private ActivationDialog mDialog;
    private EditText mCodeValueEt;
    /**
     * True while an activation request is outstanding; activate() ignores clicks while it is set.
     */
    private boolean mIsActivating;
    private long mCouponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.redeem_code);
        mCodeValueEt = (EditText) findViewById(R.id.et_redeem_code_value);
        mActivateTv = (TextView) findViewById(R.id.tv_code_activation);
        // The dialog is built once and reused; this activity is its listener, so its go-bought
        // button lands in onGoBoughtClick.
        mDialog = new ActivationDialog(this);
        mDialog.setListener(this);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_code_activation).setOnClickListener(this);

        mCodeValueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's full text rather than s, and only emptiness matters: "" gives
                // the gray style and "A" the green one. The button keeps its click listener in
                // both cases, so this changes only its look.
                int num = mCodeValueEt.getText().toString().length();
                if (num == 0) {
                    mActivateTv.setBackgroundResource(R.drawable.shape_bg_gray_de);
                    mActivateTv.setTextColor(getResources().getColor(R.color.gray_text_color_89));
                } else {
                    mActivateTv.setBackgroundResource(R.drawable.shape_interest_tag_bg_green);
                    mActivateTv.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code_activation:
                activate();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onGoBoughtClick() {
        Intent intent = new Intent(this, HaveBoughtActivity.class);
        intent.putExtra("itemId", mCouponId);
        intent.putExtra("itemType", 4);
        startActivity(intent);
    }

    private void activate() {
        if (!mIsActivating) {
            mIsActivating = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mAccessToken);
            // The code is trimmed, so spaces typed around it are not sent; it goes under the key
            // couponId.
            params.put("couponId", mCodeValueEt.getText().toString().trim());
            StringJsonObjectRequest<ActivationResult> request = new StringJsonObjectRequest<>(mConfig.ACTIVATE_CODE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    ToastUtil.showErrorNet(mContext);
                    mIsActivating = false;
                }
            }, new StringJsonObjectRequest.Listener<ActivationResult>() {
                @Override
                public void onResponse(ObjectResult<ActivationResult> result) {
                    // defaultParser decides success from the wrapped result, and only then is the
                    // payload read. returnType 1 opens the dialog with the item's name and type;
                    // any other value shows the server's result message as a toast.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (result.getData().getReturnType() == 1) {
                            mDialog.setContent(result.getData().getName(), result.getData().getItemType());
                            mDialog.showDialog();
                        } else {
                            ToastUtil.showToast(RedeemCodeActivity.this, result.getResultMsg());
                        }
                    }
                    // Cleared whether or not parsing succeeded, so a failed activation lets the
                    // user try again.
                    mIsActivating = false;
                }
            }, ActivationResult.class, params);
            // Hands the request to BaseActivity's addDefaultRequest; the callbacks above run when
            // it completes.
            addDefaultRequest(request);
        }
    }
}
