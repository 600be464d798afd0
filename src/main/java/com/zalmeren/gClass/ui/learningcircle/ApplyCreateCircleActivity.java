/*
 * Collects a request to create a new learning circle and submits it to mConfig.SUPMIT_APPLY.
 * Contact name, mobile number and explanation must be filled in, and the number must pass
 * StringUtils.isMobileNumber; the company may be left empty. mIsSubmitting blocks repeat taps
 * until the request fails or gets an answer. A successful reply shows a confirmation toast and
 * closes the screen.
 */
package com.zalmeren.gClass.ui.learningcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 申请创建学习圈
 */
public class ApplyCreateCircleActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSubmitTV;//提交申请
    private TextView mActionbarTitleTV;

    private EditText mContactNameET;//联系人姓名
    private EditText mPhoneNumberET;//联系人手机号码
    private EditText mCompanyET;//联系人单位名称
    private EditText mReasonET;//申请说明
    private TextView mOtherTv;

    /**
     * Set just before the request is sent and cleared in both the error and the response
     * callbacks; doApply ignores taps while it is true.
     */
    private boolean mIsSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_create_circle);
        initView();
    }

    private void initView() {

        mActionbarTitleTV = (TextView) findViewById(R.id.tv_actionbar_title);
        mActionbarTitleTV.setText("申请创建学习圈");
        mSubmitTV = (TextView) findViewById(R.id.tv_submit_apply);
        mSubmitTV.setVisibility(View.VISIBLE);
        mSubmitTV.setText("提交");
        mSubmitTV.setOnClickListener(this);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mContactNameET = (EditText) findViewById(R.id.et_linkman_name);
        mCompanyET = (EditText) findViewById(R.id.et_linkman_unit);
        mReasonET = (EditText) findViewById(R.id.et_apply_instruction);
        mPhoneNumberET = (EditText) findViewById(R.id.et_linkman_phone);

        // Only warns when the field loses focus and does not block submitting, because doApply
        // repeats the check. This check uses the untrimmed text, while doApply trims it.
        mPhoneNumberET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String mobileNumber = mPhoneNumberET.getText().toString();
                    if (mobileNumber.isEmpty()) {
                        ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
                    } else {
                        boolean isMobileNumber = StringUtils.isMobileNumber(mobileNumber);
                        if (!isMobileNumber) {
                            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
                        }
                    }
                }
            }
        });
        mOtherTv = (TextView) findViewById(R.id.tv_other_create_circle);
        // LinkMovementMethod lets links inside this text be tapped.
        mOtherTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                doApply();
                break;
        }
    }

    /**
     * Checks the fields in order: name, phone present, phone format, explanation. The first
     * failing check shows a toast and nothing is sent. Each field is trimmed, so input made only
     * of spaces counts as empty.
     */
    private void doApply() {

        if (!mIsSubmitting) {
            if (TextUtils.isEmpty(mContactNameET.getText().toString().trim())) {
                ToastUtil.showToast(mContext, "请输入您的姓名！");
            }else{
                String mobileNumber = mPhoneNumberET.getText().toString().trim();

                if (mobileNumber.isEmpty()) {
                    ToastUtil.showToast(mContext, "请输入手机号码！");
                } else {
                    boolean isMobileNumber = StringUtils.isMobileNumber(mobileNumber);
                    if (!isMobileNumber) {
                        ToastUtil.showToast(mContext, "请输入正确的手机号码！");
                    } else {
                        if (TextUtils.isEmpty(mReasonET.getText().toString().trim())) {
                            ToastUtil.showToast(mContext, "请输入申请说明！");
                        } else {
                            mIsSubmitting = true;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("access_token", mAccessToken);
                            params.put("contact", mContactNameET.getText().toString().trim());
                            // The number is read and trimmed again here, which gives the same
                            // value that was validated above.
                            params.put("telephone", mPhoneNumberET.getText().toString().trim());
                            params.put("company", mCompanyET.getText().toString().trim());
                            params.put("reason", mReasonET.getText().toString().trim());
                            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                                    mConfig.SUPMIT_APPLY,
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // A network failure shows the generic network-error
                                            // toast and clears the flag, so the form can be sent
                                            // again.
                                            ToastUtil.showErrorNet(mContext);
                                            mIsSubmitting = false;
                                        }
                                    },
                                    new StringJsonObjectRequest.Listener<Void>() {
                                        @Override
                                        public void onResponse(ObjectResult<Void> result) {

                                            // The flag is cleared whatever the outcome, so a
                                            // rejected request can be fixed and resubmitted; the
                                            // screen closes only on success.
                                            boolean success = Result.defaultParser(mContext, result, true);
                                            mIsSubmitting = false;

                                            if (success) {
                                                ToastUtil.showToast(mContext, "申请成功，请等待平台管理员联系！");
                                                finish();
                                            }
                                        }
                                    },
                                    Void.class,
                                    params);
                            addDefaultRequest(request);
                        }
                    }
                }
            }


        }
    }
}
