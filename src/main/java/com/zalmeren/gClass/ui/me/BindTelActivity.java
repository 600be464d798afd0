/*
 * Lets the signed-in user see their phone number masked and bind a new one after an SMS code
 * check. requestCode sends the code and starts a one-second countdown on the request button
 * through mHandler and mRunnable. cheekCode verifies the code, stores the number in
 * mCheckedPhoneNumber, then calls getAccountBindingState. If the number already has an account,
 * ChangeUserDialog offers switching to it (which logs out through setLogOut) or merging; otherwise
 * mergeAccount runs directly. A successful merge saves the number to UserSp and UserDao and
 * returns it to the caller under "extra_data".
 */
package com.zalmeren.gClass.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.AccountInfo;
import com.zalmeren.gClass.db.dao.CloudCoursewareDao;
import com.zalmeren.gClass.db.dao.LectureInfoDao;
import com.zalmeren.gClass.db.dao.PushMessageDao;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.dialog.ChangeUserDialog;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.remind.AlarmController;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.SystemUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Uses mLoginUser, mContext, mConfig, mAccessToken and addDefaultRequest inherited from
 * BaseActivity. Each server call is queued through addDefaultRequest and answered in Volley
 * listeners.
 */
public class BindTelActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneNumEt;
    private EditText mCodeEt;
    private Button mRequestCodeBtn;
    private Button mSubmitBtn;
    /**
     * Countdown tick length in milliseconds; 1000 ms times 60 ticks gives a resend delay of about
     * 60 seconds.
     */
    private int TIME = 1000;
    /**
     * Seconds left before the code can be requested again. It is reset to 60 after each successful
     * send and when the countdown ends.
     */
    private int mWatingTime = 60;
    /**
     * Null until a CHECK_MESSAGE call succeeds. getAccountBindingState and mergeAccount call
     * isEmpty on it, so they must only run after that success.
     */
    private String mCheckedPhoneNumber;
    /**
     * Created during construction on the activity's thread, so posted ticks run on the UI thread
     * and may update the button.
     */
    private Handler mHandler = new Handler();

    private TextView mTelephoneNumTv;
    private Button mModifyTelephoneBtn;

    /**
     * The modify layout shows the current number and the bind layout holds the input fields;
     * showBindLayout switches from the first to the second.
     */
    private LinearLayout mBindTelephoneLayout, mModifyTelephoneLayout;

    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tel);
        initView();
    }

    private void initView() {
        mPhoneNumEt = findViewById(R.id.phone_numer_edit);
        mCodeEt = findViewById(R.id.code_et);
        mRequestCodeBtn = findViewById(R.id.request_code_btn);
        mSubmitBtn = findViewById(R.id.submit_btn);
        mTelephoneNumTv = findViewById(R.id.telephone_num_tv);
        mModifyTelephoneBtn = findViewById(R.id.modify_telephone_btn);

        mBindTelephoneLayout = findViewById(R.id.bind_telephone_layout);
        mModifyTelephoneLayout = findViewById(R.id.modify_telephone_layout);

        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.telephone_num);

        // With a null or empty number, the number view keeps its layout text and the button offers
        // binding instead of modifying.
        String telephone = mLoginUser.getTelephone();
        if (telephone != null && !telephone.isEmpty()) {
            // Masks digits 4 to 7 for display, e.g. "13812345678" becomes "138****5678". It needs
            // at least 7 characters.
            telephone = telephone.substring(0, 3) + "****" + telephone.substring(7);
            mTelephoneNumTv.setText(telephone);
            mModifyTelephoneBtn.setText(R.string.modify_telephone);
        } else {
            mModifyTelephoneBtn.setText(R.string.bind_telephone);
        }

        mSubmitBtn.setOnClickListener(this);
        mRequestCodeBtn.setOnClickListener(this);
        mModifyTelephoneBtn.setOnClickListener(this);

        // The action bar's left button closes the screen with no result set.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.modify_telephone_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches the four clickable views; any other id is ignored.
        switch (v.getId()) {
            case R.id.request_code_btn:
                requestCode();
                break;
            case R.id.submit_btn:
                cheekCode();
                break;
            case R.id.modify_telephone_btn:
                showBindLayout();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order (number present, number format, code present). The first failure shows a
     * toast and returns before any request is sent. Only a parsed success moves on to the account
     * check.
     */
    private void cheekCode() {
        final String phoneNumber = mPhoneNumEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        String code = mCodeEt.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("telephone", phoneNumber);
        params.put("code", code);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                mConfig.CHECK_MESSAGE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                // The parser's boolean alone decides the branch; a failed parse and a network
                // error show the same bind-failed toast.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // Stored before chaining because getAccountBindingState and mergeAccount read
                    // the number from this field, not from the edit text.
                    mCheckedPhoneNumber = phoneNumber;
                    getAccountBindingState();
                } else {
                    ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                }
            }
        },
                Void.class,
                params
        );
        addDefaultRequest(request);
    }


    private void getAccountBindingState() {
        // Uses the number that passed the code check, so later edits to the field are not
        // queried or merged.
        final String phoneNumber = mCheckedPhoneNumber;
        // Repeats cheekCode's validation on the stored number before it is sent with the access
        // token.
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetPhoneNum", phoneNumber);
        StringJsonObjectRequest<AccountInfo> request = new StringJsonObjectRequest<>(
                mConfig.ACCOUNT_BINDING_STATE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                    }
                }, new StringJsonObjectRequest.Listener<AccountInfo>() {
            @Override
            public void onResponse(final ObjectResult<AccountInfo> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // getData() is used below without a null check, so a success result is expected to
                // carry an AccountInfo.
                if (success && result != null) {
                    // Any state other than STATE_NO_REGISTER means the number already belongs to
                    // an account, so the user must choose; an unregistered number is merged with
                    // no prompt.
                    if (result.getData().getState() != ChangeUserDialog.STATE_NO_REGISTER) {
                        ChangeUserDialog changeUserDialog = new ChangeUserDialog(BindTelActivity.this, result.getData(), ChangeUserDialog.TYPE_TEL);
                        changeUserDialog.setListener(new ChangeUserDialog.OnClickListener() {

                            @Override
                            public void onChangeToClick() {
                                UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel(phoneNumber);
                                setLogOut();
                            }

                            @Override
                            public void onBindToClick() {
                                AccountInfo accountinfo = new AccountInfo();
                                accountinfo.setNickname(result.getData().getNickname());
                                ChangeUserDialog changeUserDialog = new ChangeUserDialog(BindTelActivity.this, accountinfo, ChangeUserDialog.TYPE_SURE);
                                changeUserDialog.setListener(new ChangeUserDialog.OnClickListener() {
                                    @Override
                                    public void onChangeToClick() {

                                    }

                                    @Override
                                    public void onBindToClick() {

                                    }

                                    @Override
                                    public void onSureBindClick() {
                                        mergeAccount();
                                    }

                                    @Override
                                    public void onSureWxClick() {

                                    }

                                    @Override
                                    public void onCircleChangeToClick() {

                                    }
                                });
                                changeUserDialog.showDialog();

                            }

                            @Override
                            public void onSureBindClick() {

                            }

                            @Override
                            public void onSureWxClick() {

                            }

                            // Behaves the same as onChangeToClick: it stores the number, then logs
                            // out.
                            @Override
                            public void onCircleChangeToClick() {
                                UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel(phoneNumber);
                                setLogOut();
                            }
                        });
                        changeUserDialog.showDialog();
                    } else {
                        mergeAccount();
                    }
                } else {
                    ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                }
            }
        },
                AccountInfo.class,
                params
        );
        addDefaultRequest(request);
    }


    /**
     * Sends the access token, the checked number and type "0" to MERGE_ACCOUNT. On success the
     * number is persisted and returned, and the screen closes. On failure a toast shows and the
     * screen stays open, so the user can retry.
     */
    private void mergeAccount() {
        final String phoneNumber = mCheckedPhoneNumber;
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("targetPhoneNum", phoneNumber);
        params.put("type", String.valueOf(0));

        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                mConfig.MERGE_ACCOUNT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // Both the preferences and the user table get the new number, so later reads
                    // from either source agree.
                    UserSp.getInstance(MyApplication.getInstance()).setTelephone(phoneNumber);

                    UserDao.getInstance().updateTelephone(mLoginUser.getUserId(), phoneNumber);
                    ToastUtil.showToast(BindTelActivity.this, R.string.bind_telephone_succ);
                    Intent intent = new Intent();
                    // The caller receives the new number under the "extra_data" key along with
                    // RESULT_OK.
                    intent.putExtra("extra_data", phoneNumber);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(BindTelActivity.this, getString(R.string.bind_telephone_failed));
                }

            }
        },
                Void.class,
                params
        );
        addDefaultRequest(request);
    }


    /**
     * Only changes visibility; no request is sent until the user asks for a code.
     */
    private void showBindLayout() {
        mModifyTelephoneLayout.setVisibility(View.GONE);
        mBindTelephoneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same validation as cheekCode. It also refuses a number equal to the login user's
     * current telephone, since the toast says the number matches the current account. With a null
     * current telephone, equals is false and the request proceeds.
     */
    private void requestCode() {
        String phoneNumber = mPhoneNumEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        if (phoneNumber.equals(mLoginUser.getTelephone())) {
            ToastUtil.showToast(mContext, "该手机号与当前账号一致，无需修改");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("telephone", phoneNumber);
        // String.valueOf(3L) yields "3", sent as a string parameter.
        params.put("appId", String.valueOf(3L));
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                mConfig.SEND_AUTH_CODE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a network error the button only changes text. It stays clickable
                        // because clicks are disabled only after a successful send.
                        mRequestCodeBtn.setText(R.string.request_code_again);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    mRequestCodeBtn.setClickable(false);
                    // Removing pending ticks first keeps a second successful send from running two
                    // countdown chains at once, which would decrement mWatingTime twice per
                    // second.
                    mHandler.removeCallbacks(mRunnable);
                    mWatingTime = 60;
                    // The first tick fires after TIME ms. Each tick posts the next one until the
                    // count reaches zero.
                    mHandler.postDelayed(mRunnable, TIME);
                } else {
                    ToastUtil.showToast(mContext, R.string.request_code_failed);
                    mRequestCodeBtn.setText(R.string.request_code_again);
                }
            }
        },
                Void.class,
                params
        );
        addDefaultRequest(request);
    }

    // Counts down the resend delay on the request-code button once per TIME ms
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String text = mContext.getResources().getString(R.string.request_code_again);
            try {
                mWatingTime--;
                if (mWatingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    text += "(" + mWatingTime + " s)";
                    mRequestCodeBtn.setText(text);
                } else {
                    mRequestCodeBtn.setClickable(true);
                    mRequestCodeBtn.setText(text);
                    mWatingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the access token and the current login telephone to USER_LOG_OUT. On a network error
     * only a toast shows and no local data is cleared.
     */
    private void setLogOut() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mAccessToken);
        requestParams.put("telephone", LoginHelper.getLoginUserTelephone());
        StringJsonObjectRequest<Boolean> requestSource = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().USER_LOG_OUT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(BindTelActivity.this);
                    }
                }, new StringJsonObjectRequest.Listener<Boolean>() {
            @Override
            public void onResponse(ObjectResult<Boolean> result) {
                boolean success = Result.defaultParser(BindTelActivity.this, result, true);
                // Runs before the success check, so the user's push messages are deleted whether
                // or not the server confirmed the logout.
                int num = PushMessageDao.getInstance().deleteByToUserId(mLoginUser.getUserId());
                // The launcher badge is reset only when some messages were deleted and the device
                // is not MIUI.
                if (num != 0 && !SystemUtil.isMIUI()) {
                    ShortcutBadger.applyCount(mContext, 0);
                }
                // Both branches clear user info, broadcast the logout and finish. Only a confirmed
                // logout also clears lecture and courseware data and deletes the alarm.
                if (success) {
                    Log.e("mjnout", "success");
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    LectureInfoDao.getInstance().clearAll();
                    CloudCoursewareDao.getInstance().clearAll();
                    AlarmController.deleteAlarm(mContext);
                    finish();
                } else {
                    UserSp.getInstance(mContext).clearUserInfo();
                    LoginHelper.broadcastLogout(mContext);
                    finish();
                }
            }
        }, Boolean.class, requestParams);
        addDefaultRequest(requestSource);
    }

    /**
     * Binds directly through BIND_TELEPHONE_NUM with the token, number and code, using the same
     * validation as cheekCode. Success persists and returns the number the same way as
     * mergeAccount. A response that fails parsing shows nothing, and the activity stays open.
     */
    private void bindTelephoneNum() {
        final String phoneNumber = mPhoneNumEt.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            return;
        }
        String code = mCodeEt.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("telephone", phoneNumber);
        params.put("code", code);
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(
                mConfig.BIND_TELEPHONE_NUM,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // The failure text is placed on the request-code button, not shown as a
                        // toast.
                        mRequestCodeBtn.setText(R.string.bind_telephone_failed);
                    }
                }, new StringJsonObjectRequest.Listener<Void>() {
            @Override
            public void onResponse(ObjectResult<Void> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    UserSp.getInstance(MyApplication.getInstance()).setTelephone(phoneNumber);

                    UserDao.getInstance().updateTelephone(mLoginUser.getUserId(), phoneNumber);
                    ToastUtil.showToast(BindTelActivity.this, R.string.bind_telephone_succ);
                    Intent intent = new Intent();
                    intent.putExtra("extra_data", phoneNumber);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        },
                Void.class,
                params
        );
        addDefaultRequest(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so mRunnable cannot run and touch the button after the
        // activity is destroyed.
        mHandler.removeCallbacks(mRunnable);
    }
}
