/*
 * Runs a login screen where the user signs in with a phone number and an SMS code, or starts a
 * WeChat authorization instead. requestLoginCode posts the number to SEND_AUTH_CODE and, on
 * success, starts a Handler-driven countdown that keeps the code button unclickable while
 * relabelling it. login checks the fields, shows the waiting dialog, sets isLogging and posts
 * device and location parameters to USER_LOGIN. On a saved login it hands off to startDataDownload
 * from the base class. Broadcasts registered in onCreate let other components show or hide the
 * waiting dialog. The static INSTANCELOGIN points at the live screen from onCreate until
 * onDestroy.
 */
package com.zalmeren.gClass.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.LoginRegisterResult;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.base.LoginBaseActivity;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.StringUtils;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {
    private EditText mPhoneNumberEdit, mPasswordEdit;
    private Button mLoginCodeBtn;
    /**
     * Delay in milliseconds between countdown ticks, passed to postDelayed for the first tick and
     * for each repost.
     */
    private int TIME = 1000;
    /**
     * Seconds left before a new code may be requested. mRunnable decrements it before each test,
     * and it is reset to 60 when the countdown ends and again on each successful code request.
     */
    private int mWatingTime = 60;
    /**
     * Created while the activity is constructed on the main thread, so mRunnable runs on the UI
     * thread and may update the button directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Blocks a second login request while one is pending. Failure paths clear it, but a successful
     * save leaves it true until a HIDE_LOGIN_WAITING_DIALOG broadcast arrives.
     */
    private boolean isLogging;
    private static Activity INSTANCELOGIN = null;

    private SendAuth.Req req;

    /**
     * Returns the most recently created login screen, or null if none exists or it was destroyed.
     */
    public static Activity getInstance() {
        return INSTANCELOGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
        intentFilter.addAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mBroadcastReceiver, intentFilter);

        initView();
        // Set after the views are ready, so getInstance never returns a screen whose fields are
        // still unbound.
        INSTANCELOGIN = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取当前位置
        if (!MyApplication.getInstance().getBdLocationHelper().isLocationUpdate()) {
            MyApplication.getInstance().getBdLocationHelper().requestLocation();
        }
    }

    private void initView() {
        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_numer_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mLoginCodeBtn = (Button) findViewById(R.id.request_login_code);

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.wx_login_btn).setOnClickListener(this);
        mLoginCodeBtn.setOnClickListener(this);

        mPhoneNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when the field loses focus. It just shows a toast and does not
                // block leaving the field.
                if (hasFocus == false) {
                    String mobileNumber = mPhoneNumberEdit.getText().toString();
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

        // Pre-fill priority: a pending bind-jump telephone from UserSp wins; otherwise the number
        // saved under "user_telephone" by the last login with result code 1.
        if (!TextUtils.isEmpty(UserSp.getInstance(MyApplication.getInstance()).getBindJumpTel(""))) {
            mPhoneNumberEdit.setText(UserSp.getInstance(MyApplication.getInstance()).getBindJumpTel(""));
        } else {
            String telephoneNum = SPUtils.get("user_telephone", "");
            if (!TextUtils.isEmpty(telephoneNum)) {
                mPhoneNumberEdit.setText(telephoneNum);
            }
        }

        // 设置光标默认位置
        if (mPhoneNumberEdit.getText().toString().length() > 0)
            mPhoneNumberEdit.setSelection(mPhoneNumberEdit.getText().toString().length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.request_login_code:
                requestLoginCode();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.wx_login_btn:
                if (isWeixinAvailable()) {
                    // 防止重复发起微信登录请求
                    if (SPUtils.<Boolean>get("wx_could_login", true)) {
                        SPUtils.put("wx_could_login", false);
                        sendAuth();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.please_install_weixin);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // Dismisses without checking isShowing, unlike onDestroy, so the dialog never stays
        // attached while the screen is hidden.
        mWaitingDailog.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWaitingDailog.isShowing()) {
            mWaitingDailog.dismiss();
        }
        // Stops any pending countdown tick so mRunnable does not touch views after destruction.
        mHandler.removeCallbacks(mRunnable);
        unregisterReceiver(mBroadcastReceiver);
        // Clears the static reference only if it still points here, so a newer login screen
        // created before this one is destroyed stays reachable.
        if (INSTANCELOGIN == this) {
            INSTANCELOGIN = null;
        }
    }

    /**
     * Countdown tick. For example, after a successful code request mWatingTime is 60; the first
     * tick decrements it to 59, shows "(59 s)" and reposts itself. When the decrement reaches 0,
     * the button becomes clickable again with plain text, and the counter returns to 60.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String text = mContext.getResources().getString(R.string.request_code_again);
            try {
                if (--mWatingTime > 0) {
                    mHandler.postDelayed(this, TIME);
                    text += "(" + mWatingTime + " s)";
                    mLoginCodeBtn.setText(text);
                } else {
                    mLoginCodeBtn.setClickable(true);
                    mLoginCodeBtn.setText(text);
                    mWatingTime = 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 发送微信登录请求
     */
    private void sendAuth() {
        req = new SendAuth.Req();
        // The scope asks WeChat for user-info access. The state string is returned with the
        // authorization response so the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "EClassWeChatLogin";
        // The toast appears only when the SDK accepts the request.
        if (MyApplication.getInstance().getWxApi().sendReq(req)) {
            ToastUtil.showLongPeriodToast(mContext, R.string.start_weixin);
        }
    }

    /**
     * 登录
     */
    private void login() {
        if (isLogging) {
            ToastUtil.showToast(mContext, "正在登录中，请稍等！");
        } else {
            // The input is trimmed before validation, so surrounding spaces never reach the
            // server.
            final String phoneNumber = mPhoneNumberEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
            } else if (!StringUtils.isMobileNumber(phoneNumber)) {
                ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(mContext, getString(R.string.please_input_code));
            } else {
                // The dialog and the flag are set before the request is queued. Every failure path
                // below must undo both.
                mWaitingDailog.show();
                isLogging = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("apiVersion", mConfig.apiVersion);
                params.put("clientVersion", DeviceInfoUtil.getVersionName(mContext));
                params.put("telephone", phoneNumber);
                params.put("code", password);
                params.put("model", DeviceInfoUtil.getModel());
                params.put("osVersion", DeviceInfoUtil.getOsVersion());
                params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
                double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
                double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
                // Zero counts as "no fix yet", so a coordinate of exactly 0 is never sent.
                if (latitude != 0) {
                    params.put("latitude", String.valueOf(latitude));
                }
                if (longitude != 0) {
                    params.put("longitude", String.valueOf(longitude));
                }
                // Fixed application id, the same value requestLoginCode sends.
                params.put("appId", String.valueOf(3));

                StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<LoginRegisterResult>(mConfig.USER_LOGIN,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mWaitingDailog.dismiss();
                                isLogging = false;
                                ToastUtil.showErrorNet(mContext);
                            }
                        }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        // A null result means the response could not be parsed, so the dialog and
                        // flag are reset here before the result is used.
                        if (result == null) {
                            mWaitingDailog.dismiss();
                            isLogging = false;
                            ToastUtil.showErrorData(mContext);
                            return;
                        }
                        boolean success = false;
                        // 保存登录用户
                        if (result.getResultCode() == 1) {
                            success = LoginHelper.setLoginUser(mContext, phoneNumber, result);
                            SPUtils.put("user_telephone", phoneNumber);
                            UserSp.getInstance(MyApplication.getInstance()).setBindJumpTel("");
                        }
                        if (success) {
                            // Tells the base class which screen started the download. The dialog
                            // stays up and isLogging stays true during the download.
                            mDerivedActivity = "activity_login";
                            startDataDownload();
                        } else {
                            String message = result.getResultMsg();
                            // The server message wins. Without one, the cause is worked out in
                            // order: missing data, then a non-1 code, then an incomplete user, and
                            // otherwise a failed save. Example: code 1, data present, a valid user
                            // and setLoginUser false gives data_save_fail.
                            if (TextUtils.isEmpty(message)) {
                                if (result == null || result.getData() == null) {
                                    message = getString(R.string.null_data);
                                } else if (result.getResultCode() != 1) {
                                    message = getString(R.string.login_failed);
                                } else {
                                    User user = LoginHelper.getUser(result);
                                    user.setTelephone(phoneNumber);
                                    if (!LoginHelper.isUserValidation(user)) {
                                        message = getString(R.string.data_no_complete);
                                    } else {
                                        message = getString(R.string.data_save_fail);
                                    }
                                }
                            }
                            ToastUtil.showToast(mContext, message);
                            mWaitingDailog.dismiss();
                            isLogging = false;
                        }
                    }
                }, LoginRegisterResult.class, params);
                // The request is tagged so queued login requests can be found or cancelled by the
                // tag "login".
                request.setTag("login");
                addShortRequest(request);
            }
        }
    }

    /**
     * 请求登录验证码
     */
    private void requestLoginCode() {
        String phoneNumber = mPhoneNumberEdit.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_telephone));
        } else if (!StringUtils.isMobileNumber(phoneNumber)) {
            ToastUtil.showToast(mContext, getString(R.string.phone_number_format_error));
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("telephone", phoneNumber);
            params.put("appId", String.valueOf(3));

            // The button is not disabled before sending, so it stays clickable until the server
            // confirms.
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>(mConfig.SEND_AUTH_CODE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error only the label is reset. Clickability is
                            // unchanged because it was never turned off.
                            mLoginCodeBtn.setText(R.string.request_code_again);
                        }
                    }, new StringJsonObjectRequest.Listener<Void>() {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    // The boolean from defaultParser alone decides whether the countdown starts.
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        mLoginCodeBtn.setClickable(false);
                        // Removes any running tick before restarting, so two countdowns never
                        // decrement mWatingTime together.
                        mHandler.removeCallbacks(mRunnable);
                        mWatingTime = 60;
                        mHandler.postDelayed(mRunnable, TIME);
                    } else {
                        mLoginCodeBtn.setText(R.string.request_code_again);
                    }
                }
            }, Void.class, params);
            addShortRequest(request);
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show and hide are guarded by isShowing, so repeated broadcasts are harmless.
            if (intent.getAction().equals(Constants.SHOW_LOGIN_WAITING_DIALOG)) {
                if (!mWaitingDailog.isShowing()) {
                    mWaitingDailog.show();
                }
            } else if (intent.getAction().equals(Constants.HIDE_LOGIN_WAITING_DIALOG)) {
                if (mWaitingDailog.isShowing()) {
                    mWaitingDailog.dismiss();
                }
                // Cleared even when the dialog was already hidden. This is how a successful login
                // becomes able to log in again.
                isLogging = false;
            }
        }
    };

    /**
     * Scans every installed package for WeChat's package name and returns true at the first match.
     * It returns false when the list is null or has no match.
     */
    public boolean isWeixinAvailable() {
        final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
