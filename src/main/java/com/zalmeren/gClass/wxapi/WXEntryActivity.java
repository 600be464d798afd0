/*
 * Carries out the WeChat login, bind and share-result flow. onResp receives the result from
 * WeChat. A login or bind result starts a chain of background threads and Handler messages:
 * exchange the auth code for a token, then either broadcast a bind result or fetch the WeChat
 * profile. The profile is used to log in to the app backend, and then the avatar and the province,
 * city and sex are uploaded. The two upload steps report back through handler message 3 and the
 * shared mIsUploadImg and mIsUploadCity flags. Once both are set, the inherited data download
 * runs, and endDownload opens MainActivity.
 */
package com.zalmeren.gClass.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.bean.Area;
import com.zalmeren.gClass.bean.LoginRegisterResult;
import com.zalmeren.gClass.bean.PinyinAndHanzi;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.helper.AvatarHelper;
import com.zalmeren.gClass.helper.LoginHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.ui.base.LoginBaseActivity;
import com.zalmeren.gClass.util.AppDirsUtil;
import com.zalmeren.gClass.util.Constants;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;
import com.zalmeren.gClass.wxapi.util.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mLoginUser, mAccessToken, mContext, mDerivedActivity, addDefaultRequest and the download status
 * fields used below are inherited, not declared here.
 */
public class WXEntryActivity extends LoginBaseActivity implements
        IWXAPIEventHandler {

    /**
     * Set from the backend login response; it names the saved avatar file and keys the avatar
     * upload and every UserDao update.
     */
    private String mUserId;
    /**
     * Step flags written by the upload steps (partly on the NetworkTask thread) and read by
     * handler case 3, which starts the data download only when mIsUploadImg and mIsUploadCity are
     * both true.
     */
    private boolean mIsUploadImg = false;
    private boolean mIsUploadSex = false;
    private boolean mIsUploadCity = false;
    /**
     * Converts the province and city strings from the WeChat profile into the form that
     * Area.getProvinceId and Area.getCityId look up.
     */
    private PinyinAndHanzi mProvinceCityId = new PinyinAndHanzi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        // Passes the launching intent to the WeChat API, which calls back onReq or onResp on this
        // activity.
        MyApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
        SPUtils.put("wx_could_login", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent reflects the newest delivery, then
        // dispatches it the same way as onCreate.
        setIntent(intent);
        MyApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK is handled; any other code (for example a cancelled or denied request) shows
        // nothing and goes straight to finish.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // type 2: response to sending a message (share) to WeChat
                if (baseResp.getType() == 2) {
                    ToastUtil.showToast(this, R.string.share_to_wx_success);
                } else {
                    // Any successful response that is not a share is treated as an auth response;
                    // its code is the one-time value exchanged for a token in getResult.
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    final String code = sendAuthResp.code;
                    getResult(code);
                }
                break;
        }
        // Runs for every response. The background threads and the handler started above keep
        // running the rest of the flow after this call.
        finish();
    }

    /**
     * Built in a field initializer, so it is bound to the main thread's Looper and runs all steps
     * on the UI thread. Message codes: 0 is the token exchange result, 1 the WeChat profile, 2 the
     * path of the saved avatar, and 3 means one upload step finished.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Bundle bundle = (Bundle) msg.obj;
                    String access_token = bundle.getString("access_token");
                    String openid = bundle.getString("openid");
                    String unionid = bundle.getString("unionid");

                    // An existing logged-in user with an access token means this auth result is a
                    // bind request, not a new login.
                    if (mLoginUser != null && mAccessToken != null && !mAccessToken.isEmpty()) {
                        // The literal "null" is the default that getResult stores when openid or
                        // unionid is missing from the token response.
                        if (openid.equals("null") || unionid.equals("null")) {
                            ToastUtil.showToast(mContext, "微信绑定失败，请重试!");
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("openId", openid);
                            intent.putExtra("unionId",unionid);
                            intent.setAction(Constants.BIND_WX);
                            // Broadcast with a permission, so only receivers holding
                            // Constants.PERMISSION_BIND_WX get the openId and unionId.
                            sendBroadcast(intent, Constants.PERMISSION_BIND_WX);
                            finish();
                        }
                    } else {
                        if (openid.equals("null") || unionid.equals("null")) {
                            ToastUtil.showToast(mContext, "微信登录失败，请重试!");
                            finish();
                        } else {
                            Intent intent = new Intent();
                            // Asks the login screen to show its waiting dialog; every failure path
                            // after this broadcasts hideWaitingDialog to close it.
                            intent.setAction(Constants.SHOW_LOGIN_WAITING_DIALOG);
                            sendBroadcast(intent);
                            getUID(openid, access_token);
                        }
                    }
                    break;
                case 1:
                    Bundle bundle1 = (Bundle) msg.obj;
                    login(bundle1);
                    break;
                case 2:
                    Bundle bundle2 = (Bundle) msg.obj;
                    String path = bundle2.getString("path");
                    File currentFile = new File(path);
                    uploadAvatar(currentFile);
                    break;
                case 3:
                    // Case 3 arrives once from the avatar step and once from the city step, in
                    // either order, and only the second arrival (both flags true) proceeds. The
                    // flags are reset so that a later login starts from false.
                    if (mIsUploadCity && mIsUploadImg) {
                        MyApplication.getInstance().setmIsWXLogin(true);
                        mIsUploadSex = false;
                        mIsUploadCity = false;
                        mIsUploadImg = false;
                        mDerivedActivity = "activity_wx_login";
                        startDataDownload();
                    }
                    break;
            }

        }

    };

    /**
     * Exchanges the auth code for access_token, openid and unionid on a separate thread, because
     * Android does not allow network calls on the main thread; the result goes to handler case 0.
     */
    private void getResult(final String code) {
        Thread tx = new Thread() {
            @Override
            public void run() {
                String baseUrlwx = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                        + "YOUR_WX_APP_ID"
                        + "&secret="
                        + "YOUR_WX_APP_SECRET"
                        + "&code="
                        + code
                        + "&grant_type=authorization_code";

                try {
                    JSONObject jsonObject = JsonUtils
                            .initSSLWithHttpClinet(baseUrlwx);
                    // A null response sends no message, so the flow stops here with no toast.
                    if (jsonObject != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        // optString with the "null" default keeps a missing field from throwing
                        // and lets case 0 detect it; access_token falls back to an empty string.
                        bundle.putString("openid", jsonObject.optString("openid", "null")
                                .toString().trim());
                        bundle.putString("unionid", jsonObject.optString("unionid", "null")
                                .toString().trim());
                        bundle.putString("access_token", jsonObject.optString("access_token")
                                .toString().trim());
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        tx.start();

    }

    /**
     * 获取微信用户信息（含unionId）。
     */
    private void getUID(final String openid, final String access_token) {
        // Fetches the WeChat user profile on a background thread and passes it to handler case 1,
        // which calls login.
        Thread tx = new Thread() {
            @Override
            public void run() {
                String UIDUrl = null;
                UIDUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + access_token + "&openid=" + openid;
                try {
                    JSONObject jsonObject = JsonUtils
                            .initSSLWithHttpClinet(UIDUrl);
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    // getString throws JSONException when any of these keys is absent; the catch
                    // below hides the waiting dialog, and no message is sent.
                    bundle.putString("openid", jsonObject.getString("openid"));
                    bundle.putString("unionid", jsonObject.getString("unionid"));
                    bundle.putString("nickname", jsonObject.getString("nickname"));
                    bundle.putString("sex", jsonObject.getString("sex"));
                    bundle.putString("province", jsonObject.getString("province"));
                    bundle.putString("city", jsonObject.getString("city"));
                    bundle.putString("country", jsonObject.getString("country"));
                    bundle.putString("headimgurl", jsonObject.getString("headimgurl"));
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                } catch (ClientProtocolException e) {
                    hideWaitingDialog();
                    e.printStackTrace();
                } catch (IOException e) {
                    hideWaitingDialog();
                    e.printStackTrace();
                } catch (JSONException e) {
                    hideWaitingDialog();
                    e.printStackTrace();
                }

            }
        };
        tx.start();
    }

    /**
     * Logs the WeChat user in to the app backend. The request sends fixed default province, city
     * and country codes. The profile's own province, city, sex and avatar URL are kept in finals
     * and applied after a successful login by NetworkTask.
     */
    private void login(Bundle bundle) {
        final String openid = bundle.getString("openid");
        final String unionid = bundle.getString("unionid");
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("nickname", bundle.getString("nickname"));
        params.put("sex", bundle.getString("sex"));
        params.put("province", "330000");//设置默认为杭州
        params.put("city", "330100");
        params.put("country", "1");
        final String province = bundle.getString("province");
        final String city = bundle.getString("city");
        final String headimgurl = bundle.getString("headimgurl");
        final String sex = bundle.getString("sex");
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(this));
        params.put("appId", String.valueOf(3L));
        params.put("clientVersion", DeviceInfoUtil.getVersionName(this));

        StringJsonObjectRequest<LoginRegisterResult> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().WX_USER_LOGIN, new Response
                .ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaitingDialog();
                ToastUtil.showErrorNet(WXEntryActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<LoginRegisterResult>() {
            @Override
            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                // A null result or null data skips straight to the generic data-error toast at the
                // end.
                if (result != null && result.getData() != null) {
                    if (result.getData().getUserId() == null) {
                        ToastUtil.showToast(WXEntryActivity.this, "userId null");
                    } else {
                        mUserId = result.getData().getUserId();
                    }
                    boolean login = false;
                    // Only resultCode 1 counts as a login; setWxLoginUser must then also return
                    // true, otherwise the else branch picks an error message.
                    if (result.getResultCode() == 1) {
                        login = LoginHelper.setWxLoginUser(openid, unionid,
                                result);
                    }
                    if (login) {
                        // Stored so that changeCitySex can authenticate its USER_UPDATE call.
                        mAccessToken = result.getData().getAccess_token();
                        String Pro = mProvinceCityId.getProvince(province);
                        String Cit = mProvinceCityId.getCity(city);
                        NetworkTask task = new NetworkTask();
                        // If either name does not resolve, NetworkTask keeps province and city ids
                        // at 0 and marks the city step done without updating anything.
                        if (!TextUtils.isEmpty(Pro) && !TextUtils.isEmpty(Cit)) {
                            //获取省ID和城市ID
                            int proId = Area.getProvinceId(Pro);
                            int cityId = Area.getCityId(Cit);
                            task.setProvince(proId);
                            task.setCity(cityId);
                        }
                        task.setUrl(headimgurl);
                        // WeChat sex "1" is sent as "1"; empty or "2" becomes "0". Any other
                        // value, such as "0", leaves task.sex null, and changeCitySex then omits
                        // the sex parameter.
                        if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
                            task.setSex(sex);
                        } else if (TextUtils.isEmpty(sex) || sex.equals("2")) {
                            task.setSex("0");
                        }
                        new Thread(task).start();
                    } else {
                        hideWaitingDialog();
                        String message = result.getResultMsg();
                        // When the server gives no message, one is chosen from the result: a login
                        // failure for a non-1 code, incomplete data if the user fails validation,
                        // or otherwise a save failure.
                        if (TextUtils.isEmpty(message)) {
                            if (result != null && result.getData() != null) {
                                if (result.getResultCode() != 1) {
                                    message = getString(R.string.login_failed);
                                } else {
                                    User user = LoginHelper.getUser(result);
                                    user.setOpenid(openid);
                                    if (!LoginHelper.isUserValidation(user)) {
                                        message = getString(R.string.data_no_complete);
                                    } else {
                                        message = getString(R.string.data_save_fail);
                                    }
                                }
                            } else {
                                message = getString(R.string.null_data);
                            }
                        }
                        ToastUtil.showToast(WXEntryActivity.this, message);
                    }

                } else {
                    hideWaitingDialog();
                    ToastUtil.showErrorData(WXEntryActivity.this);
                }
            }
        }, LoginRegisterResult.class, params );
        request.setTag("login");
        addDefaultRequest(request);
    }

    /**
     * Runs both upload steps off the main thread: first it downloads and saves the avatar, then it
     * updates city and sex. Each step ends by sending, directly or through a later callback, a
     * message to handler case 3.
     */
    class NetworkTask implements Runnable {
        private String url;
        private int provinceId = 0;
        private int cityId = 0;
        private String sex;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setProvince(int province) {
            provinceId = province;
        }

        public void setCity(int city) {
            cityId = city;
        }

        public void setSex(String Sex) {
            sex = Sex;
        }

        @Override
        public void run() {
            Looper.prepare();
            // A missing or blank avatar URL counts as a finished image step, so the city step
            // alone can still complete the login.
            if (url != null && !url.trim().equals("")) {
                Bitmap bm = getHttpBitmap(url);
                if (bm != null) {
                    savePicture(bm);
                } else {
                    // A failed download hides the dialog but never sets mIsUploadImg, so the data
                    // download is not started.
                    hideWaitingDialog();
                }
            } else {
                mIsUploadImg = true;
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
            // An id of 0 means the WeChat province or city could not be resolved in login.
            if (provinceId == 0 || cityId == 0) {
                mIsUploadCity = true;
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            } else {
                changeCitySex(provinceId, cityId, sex);
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /*更新用户性别*/
    private void changeUserSex(final String sex) {
        HashMap<String, String> params = new HashMap<>();
        if (mAccessToken != null && !mAccessToken.trim().equals("")) {
            params.put("access_token", mAccessToken);
            params.put("sex", sex);

            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_UPDATE, new Response
                    .ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideWaitingDialog();
                    ToastUtil.showErrorNet(WXEntryActivity.this);
                }
            }, new StringJsonObjectRequest.Listener<Void>() {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    boolean update = Result.defaultParser(WXEntryActivity.this, result, true);
                    if (update) {
                        mIsUploadSex = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                        UserDao.getInstance().updateSex(mUserId, sex);
                    } else {
                        hideWaitingDialog();
                        ToastUtil.showToast(WXEntryActivity.this, "用户信息更新失败！");
                    }
                }
            }, Void.class, params);
            addDefaultRequest(request);
        }
    }
    /*更新用户所在城市和性别*/
    private void changeCitySex(final int provinceId,
                               final int cityId, final String sex) {
        // Sends the resolved province and city ids, plus sex when set, to USER_UPDATE using the
        // backend access token. On success it marks the city step done and mirrors the values into
        // the local user record.
        HashMap<String, String> params = new HashMap<>();
        if (mAccessToken != null && !mAccessToken.trim().equals("")) {
            params.put("access_token", mAccessToken);
            params.put("provinceId", String.valueOf(provinceId));
            params.put("cityId", String.valueOf(cityId));
            // sex is null when login mapped an unrecognised WeChat value, and the server then
            // receives no sex field.
            if (!TextUtils.isEmpty(sex)) {
                params.put("sex", String.valueOf(sex));
            }
            StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().USER_UPDATE, new Response
                    .ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideWaitingDialog();
                    ToastUtil.showErrorNet(WXEntryActivity.this);
                }
            }, new StringJsonObjectRequest.Listener<Void>() {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    boolean update = Result.defaultParser(WXEntryActivity.this, result, true);
                    if (update) {
                        mIsUploadCity = true;
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);
                        // The user row written by LoginHelper is reloaded so that mLoginUser
                        // reflects the new province and city ids as well as the DAO columns.
                        mLoginUser = UserDao.getInstance().getUserByUserId(mUserId);
                        mLoginUser.setProvinceId(provinceId);
                        mLoginUser.setCityId(cityId);
                        UserDao.getInstance().updateProvinceId(mUserId, provinceId);
                        UserDao.getInstance().updateCityId(mUserId, cityId);
                        if (!TextUtils.isEmpty(sex)) {
                            UserDao.getInstance().updateSex(mUserId, sex);
                        }
                    } else {
                        hideWaitingDialog();
                        ToastUtil.showToast(WXEntryActivity.this, "用户信息更新失败！");
                    }
                }
            }, Void.class, params);
            addDefaultRequest(request);
        } else {
            // Without a backend token the city step can never complete, so the waiting dialog is
            // closed here.
            hideWaitingDialog();
            ToastUtil.showToast(this, "accessToken null");
        }
    }

    /**
     * Downloads and decodes the avatar on the calling thread. It returns null if the URL is
     * malformed, the read fails or BitmapFactory cannot decode the bytes.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream is = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            hideWaitingDialog();
            e.printStackTrace();
        } catch (IOException e) {
            hideWaitingDialog();
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存图片
     *
     * @param bm
     */
    public void savePicture(Bitmap bm) {
        // For mUserId "42" the file is "<pictures dir>/42.jpg"; a later login for the same user
        // overwrites it.
        String avatarPath = AppDirsUtil.getPicturesDir() + File.separator
                + mUserId + ".jpg";
        File f = new File(avatarPath);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            try {
                // Quality 100 keeps the full image; the JPEG format must match the ".jpg" name
                // above.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closed in finally, so the stream is released even if compress or flush throws.
                fileOutputStream.close();
            }
            // The path is only handed to case 2 after the file is fully written and closed, so
            // uploadAvatar reads a complete file.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("path", avatarPath);
            msg.obj = bundle;
            handler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void uploadAvatar(File file) {
        // Reached only if the saved file is gone; the image step then never completes.
        if (!file.exists()) {
            hideWaitingDialog();
        } else {
            // Multipart form holding the user id and the JPEG under the field name "file1".
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("userId", mUserId);
            try {
                params.put("file1", file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.post(
                    MyApplication.getInstance().getConfig().AVATAR_UPLOAD_URL,
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            boolean isSuc = false;
                            // Success needs both HTTP 200 and a JSON body whose resultCode is 1; a
                            // parse error leaves data null and counts as a failure.
                            if (statusCode == 200) {
                                Result data = null;
                                try {
                                    data = JSON.parseObject(new String(responseBody),
                                            Result.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    if (data.getResultCode() == 1) {
                                        isSuc = true;
                                    }
                                }
                            }
                            if (isSuc) {
                                // Deletes the avatar AvatarHelper holds for this user; only then
                                // is the image step marked done.
                                AvatarHelper.getInstance().deleteAvatar(mUserId);
                                mIsUploadImg = true;
                                Message msg = handler.obtainMessage();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } else {
                                hideWaitingDialog();
                                ToastUtil.showToast(WXEntryActivity.this,
                                        R.string.upload_avatar_failed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideWaitingDialog();
                            ToastUtil.showToast(WXEntryActivity.this,
                                    R.string.upload_avatar_failed);
                        }
                    });
        }

    }

    /**
     * These overrides delegate to LoginBaseActivity unchanged; only endDownload adds behaviour.
     */
    @Override
    public void startDataDownload() {
        super.startDataDownload();
    }

    @Override
    protected void downloadUserInfo() {
        super.downloadUserInfo();
    }

    @Override
    protected void loadMyLearningCircles() {
        super.loadMyLearningCircles();
    }

    @Override
    protected void endDownload() {
        // Both statuses are non-zero only after the user-info and circle downloads have both
        // reported, so the first one to finish does nothing here.
        if (user_info_download_status != 0 && my_circle_check_status != 0) {
            // A user-info status of 1 is treated as a failed login: show a toast and close without
            // opening MainActivity.
            if (user_info_download_status == 1) {
                ToastUtil.showToast(this, R.string.login_failed_msg);
                finish();
            } else {
                UserSp.getInstance(mContext).setUpdate(true);
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK;
                // together they replace the whole back stack with MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A user with no joined circle is sent to discovery with circle id 0; otherwise
                // the default circle from the download opens.
                if (!mUserJoinedCircleFlag) {
                    intent.putExtra("showDiscoverFlag", true);
                    intent.putExtra("circleId", 0);
                } else {
                    intent.putExtra("showDiscoverFlag", false);
                    intent.putExtra("circleId", mDefaultCircleId);
                }
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * The dialog belongs to another screen, so it is closed by broadcast rather than directly.
     */
    private void hideWaitingDialog() {
        Intent intent = new Intent();
        intent.setAction(Constants.HIDE_LOGIN_WAITING_DIALOG);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also closes the dialog when this activity is destroyed.
        hideWaitingDialog();
    }
}
