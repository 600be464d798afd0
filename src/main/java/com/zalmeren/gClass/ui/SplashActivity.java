/*
 * Shows a full-screen splash while loading the app configuration, which comes from the server or
 * from a default ConfigBean when offline or on failure. It then waits until at least two seconds
 * have passed since onCreate. jump reads the launch intent, either a VIEW URI or push extras, into
 * the application's shared key-value store (setmJsonObj), and records the launch kind under
 * "isShared". It then routes the user. A stored authorizeId leads to loginThird. Otherwise the
 * flag from LoginHelper.prepareUser chooses between starting the data download and opening
 * LoginActivity. Both the config and the key-value store live on the MyApplication singleton, and
 * later screens read them from there.
 */
package com.zalmeren.gClass.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.AppConfig;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.ConfigBean;
import com.zalmeren.gClass.bean.LoginRegisterResult;
import com.zalmeren.gClass.bean.PushType;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.account.LoginActivity;
import com.zalmeren.gClass.ui.base.LoginBaseActivity;
import com.zalmeren.gClass.ui.createlive.UriUtils;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class SplashActivity extends LoginBaseActivity {

    private long mStartTimeMs;
    private boolean mConfigReady = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash closes at
        // once, without loading config or routing.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Recorded before the config request starts, so the two-second wait in ready counts the
        // network time.
        mStartTimeMs = System.currentTimeMillis();
        initConfig();
    }

    private void initConfig() {
        // Offline, the default ConfigBean is applied straight away with no request. Online, both
        // the error path and a reply without resultCode 1 and data fall back to the same default,
        // so setConfig runs once on every path.
        if (!MyApplication.getInstance().isNetworkActive()) {
            setConfig(new ConfigBean());
            return;
        }
        StringJsonObjectRequest<ConfigBean> request = new StringJsonObjectRequest<ConfigBean>(
                "http://www.app-server.example:8092/config",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setConfig(new ConfigBean());
                    }
                }, new StringJsonObjectRequest.Listener<ConfigBean>() {
            @Override
            public void onResponse(ObjectResult<ConfigBean> result) {
                ConfigBean configBean;
                if (result != null && result.getResultCode() == 1 && result.getData() != null) {
                    configBean = result.getData();
                } else {
                    configBean = new ConfigBean();
                }
                setConfig(configBean);
            }
        }, ConfigBean.class, null);
        addShortRequest(request);
    }

    private void setConfig(ConfigBean configBean) {
        // The built config is stored on the application before routing, because loginThird reads
        // it back from there.
        MyApplication.getInstance().setConfig(AppConfig.initConfig(this, configBean));
        mConfigReady = true;
        ready();
    }

    private void ready() {
        if (mConfigReady) {
            // 启动页至少停留2秒后跳转
            long curTimeMs = System.currentTimeMillis();
            // For example, config ready after 500 ms gives a delay of 1500 ms, while config ready
            // after 2600 ms gives a delay of 0, so the next screen opens at once.
            int showTime = (int) (curTimeMs - mStartTimeMs);
            int time = showTime > 2000 ? 0 : 2000 - showTime;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jump();
                }
            }, time);
        }
    }

    @SuppressLint("NewApi")
    private void jump() {
        // The delayed runnable can fire after the activity is gone; isDestroyed needs API 17,
        // hence the lint suppression.
        if (isDestroyed()) {
            return;
        }

// 解析URI中的参数，保存为KV
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();

        // For a VIEW intent the URI parameters are checked in a fixed order: authorizeId, then
        // lectureId, then topicId, then circleId, and anything else is treated as a document. Each
        // branch writes its own "isShared" code (6, 1, 3, 4, 2). A VIEW intent without data writes
        // no keys.
        if (Intent.ACTION_VIEW.equals(action)) {

            Uri uri = i_getvalue.getData();

            if (uri != null) {
                /** 只支持学生直播  （直播上课和录播上课接口）*/
                String lectureId = uri.getQueryParameter("lectureId");
                String liveId = uri.getQueryParameter("liveId");
                String startTime = uri.getQueryParameter("startTime");
                String state = uri.getQueryParameter("state");
                String userId = uri.getQueryParameter("userId");

                /** 只支持话题分享  （圈子话题接口）*/
                String circleId = uri.getQueryParameter("circleId");
                String topicId = uri.getQueryParameter("topicId");
                String topicType = uri.getQueryParameter("topicType");
                String searchFlag = uri.getQueryParameter("searchFlag");

                /** 只支持登录模式  （授权登录接口）*/
                String authorizeId = uri.getQueryParameter("authorizeId");

                // Missing parameters come back as null from getQueryParameter and are stored as
                // such.
                if (!TextUtils.isEmpty(authorizeId)) {//第三方登录参数
                    String telephone = uri.getQueryParameter("telephone");
                    String nickname = uri.getQueryParameter("nickname");
                    String name = uri.getQueryParameter("name");
                    String headimgurl = uri.getQueryParameter("headimgurl");
                    MyApplication.getInstance()
                            .setmJsonObj("authorizeId", authorizeId);
                    MyApplication.getInstance().setmJsonObj("telephone",
                            telephone);
                    MyApplication.getInstance().setmJsonObj("nickname", nickname);
                    MyApplication.getInstance().setmJsonObj("name", name);
                    MyApplication.getInstance().setmJsonObj(
                            "headimgurl", headimgurl);

                    MyApplication.getInstance().setmJsonObj("isShared", "6");

                } else if (!TextUtils.isEmpty(lectureId)) {//直播上课和录播上课参数
                    MyApplication.getInstance()
                            .setmJsonObj("lectureId", lectureId);
                    MyApplication.getInstance().setmJsonObj(
                            "liveId", liveId);
                    MyApplication.getInstance().setmJsonObj(
                            "startTime", startTime);
                    MyApplication.getInstance().setmJsonObj(
                            "state", state);
                    MyApplication.getInstance().setmJsonObj(
                            "userId", userId);
                    MyApplication.getInstance().setmJsonObj("isShared", "1");


                } else if (!TextUtils.isEmpty(topicId)) {//圈子话题参数
                    MyApplication.getInstance().setmJsonObj("circleId",
                            circleId);
                    MyApplication.getInstance().setmJsonObj("topicId",
                            topicId);
                    MyApplication.getInstance().setmJsonObj("topicType",
                            topicType);
                    MyApplication.getInstance().setmJsonObj("isShared", "3");
                    MyApplication.getInstance().setmJsonObj("searchFlag", searchFlag);


                } else if (!TextUtils.isEmpty(circleId)) {//我的圈子
                    MyApplication.getInstance().setmJsonObj("circleId",
                            circleId);
                    MyApplication.getInstance().setmJsonObj("isShared", "4");


                } else {//编辑模式

                    // With no recognised parameter, the URI is resolved to a file path through
                    // UriUtils and stored as "dataurl".
                    String docPath = UriUtils.getPath(this, uri);

                    MyApplication.getInstance().setmJsonObj("dataurl", docPath);
                    MyApplication.getInstance().setmJsonObj("isShared", "2");
                }
            }

        } else {
            // Any launch that is not a VIEW intent is marked "0", for example a tap on the
            // launcher icon.
            MyApplication.getInstance().setmJsonObj("isShared", "0");
        }

        // The extra defaults to 0 when absent, so only an intent carrying one of the three push
        // types enters this branch.
        int type = i_getvalue.getIntExtra("type", 0);

        if (type == PushType.TYPE_START_LIVE || type == PushType.TYPE_WATCH_LIVE || type == PushType.TYPE_NEW_LIVING) {
//推送进入

            if (i_getvalue.getStringExtra("lectureId") == null
                    || i_getvalue.getStringExtra("liveId") == null
                    || i_getvalue.getStringExtra("startTime") == null) {
//推送参数错误
                ToastUtil.showToast(mContext, getString(R.string.jump_fail));
            } else {
//推送参数正确

                MyApplication.getInstance().setmJsonObj("isShared", "5");
                MyApplication.getInstance().setmJsonObj("type", String.valueOf(type));
                MyApplication.getInstance().setmJsonObj("lectureId",
                        i_getvalue.getStringExtra("lectureId"));
                MyApplication.getInstance().setmJsonObj("liveId",
                        i_getvalue.getStringExtra("liveId"));
                MyApplication.getInstance().setmJsonObj("startTime",
                        i_getvalue.getStringExtra("startTime"));
                MyApplication.getInstance().setmJsonObj("userId",
                        i_getvalue.getStringExtra("userId"));
            }

            // teacherUserId is checked on its own, so a push with bad base extras and no
            // teacherUserId shows the failure toast twice.
            if (type == PushType.TYPE_NEW_LIVING) {
//课程推送进入  跳转观看课程pdf
                if (TextUtils.isEmpty(i_getvalue.getStringExtra("teacherUserId"))) {//参数错误
                    ToastUtil.showToast(mContext, getString(R.string.jump_fail));
                } else {
                    MyApplication.getInstance().setmJsonObj("teacherUserId",
                            i_getvalue.getStringExtra("teacherUserId"));
                }

            }

        }

        Intent intent = new Intent();
        int flag;
        // The shared store is checked rather than the local authorizeId, so any authorizeId
        // already held there selects third-party login.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getmJsonObj("authorizeId"))) {
            flag = 7;
        } else {
            flag = LoginHelper.prepareUser(mContext);
        }
        // Flags 3 and 5 start the data download, and 0 to 2 open LoginActivity and finish. Flag 7
        // runs loginThird. Any other value matches no case, and the splash stays on screen.
        switch (flag) {
            case 3:
            case 5:
                mDerivedActivity = "activity_splash";
                startDataDownload();
                break;
            case 0:
            case 1:
            case 2:
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case 7://第三方登录
                loginThird();
                break;
        }
    }

    private void loginThird() {
        mConfig = MyApplication.getInstance().getConfig();   // BaseActivity took it before the config was fetched
        // Stored user info is cleared before the request is built, and mLoginUser, read next,
        // still supplies the previous user id for "oldUserId".
        UserSp.getInstance(mContext).clearUserInfo();

        if (mLoginUser != null && !TextUtils.isEmpty(mLoginUser.getUserId())) {
            MyApplication.getInstance().setmJsonObj("oldUserId",
                    mLoginUser.getUserId());
        }

        final String telephone = MyApplication.getInstance().getmJsonObj(
                "telephone");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apiVersion", mConfig.apiVersion);
        params.put("telephone", telephone);
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));

        double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();

        // A coordinate of exactly 0 is left out of the request rather than sent.
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }
        // String.valueOf(3L) sends the text "3".
        params.put("appId", String.valueOf(3L));

        params.put("nickname", MyApplication.getInstance().getmJsonObj("nickname"));
        params.put("name", MyApplication.getInstance().getmJsonObj("name"));

        params.put("authorizeId", MyApplication.getInstance().getmJsonObj("authorizeId"));
        params.put("clientVersion", DeviceInfoUtil.getVersionName(this));


        // Every failure path (network error, null result, rejected login) shows a toast, opens
        // LoginActivity and finishes the splash.
        StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<LoginRegisterResult>(mConfig.USER_THIRD_LOGIN,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {

            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                if (result == null) {
                    ToastUtil.showErrorData(mContext);
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                boolean isOK = false;
                // Login succeeds only when resultCode is 1 and setLoginUser returns true. The
                // telephone is saved under "user_telephone" whenever resultCode is 1, even if
                // setLoginUser then fails.
                if (result.getResultCode() == 1) {
                    isOK = LoginHelper.setLoginUser(mContext, telephone, result);
                    SPUtils.put("user_telephone", telephone);
                }

                if (isOK) {
                    mDerivedActivity = "activity_login";
                    startDataDownload();
                    // circleId is stored after startDataDownload has been called, taken from the
                    // login response's data.
                    MyApplication.getInstance().setmJsonObj("circleId", String.valueOf(result.getData().getCircleId()));

                } else {
                    // The server message is used when present. Otherwise null data gives
                    // null_data, and a resultCode other than 1 gives login_failed. With resultCode
                    // 1, setLoginUser must have failed, so the user is rebuilt and checked: it
                    // gives data_no_complete when invalid and data_save_fail when valid.
                    String errorMsg = result.getResultMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        if (result != null && result.getData() != null) {
                            if (result.getResultCode() != 1) {
                                errorMsg = getString(R.string.login_failed);
                            } else {
                                User user = LoginHelper.getUser(result);
                                user.setTelephone(telephone);
                                user.setOpenid(result.getData().getOpenid());
                                if (!LoginHelper.isUserValidation(user)) {
                                    errorMsg = getString(R.string.data_no_complete);
                                } else {
                                    errorMsg = getString(R.string.data_save_fail);
                                }
                            }
                        } else {
                            errorMsg = getString(R.string.null_data);
                        }
                    }
                    // The toast uses the application context, so it stays visible after finish
                    // closes this activity.
                    ToastUtil.showToast(MyApplication.getInstance(), errorMsg);
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, LoginRegisterResult.class, params);
        // The "login" tag lets the request be found and cancelled by that tag in the Volley queue.
        request.setTag("login");
        addDefaultRequest(request);
    }

}
