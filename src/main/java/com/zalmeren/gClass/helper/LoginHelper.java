/*
 * Keeps track of the signed-in user: it records login results from the server, sorts the stored
 * session into a status code, and announces changes to the rest of the app through broadcast
 * intents. setLoginUser and setWxLoginUser check a login response, save the user through UserDao,
 * then copy the id, contact fields, access token and an absolute expiry time into UserSp.
 * prepareUser reads those stored values back to pick a status, and checkStatusForUpdate later acts
 * on that status, asking the server to confirm the token and device when the session looks
 * complete. The status and a checked flag live on the shared MyApplication instance, so
 * prepareUser or a login should run first for the status to reflect what is stored.
 */
package com.zalmeren.gClass.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.bean.LoginAuto;
import com.zalmeren.gClass.bean.LoginRegisterResult;
import com.zalmeren.gClass.bean.User;
import com.zalmeren.gClass.db.dao.UserDao;
import com.zalmeren.gClass.sp.UserSp;
import com.zalmeren.gClass.ui.MainActivity;
import com.zalmeren.gClass.util.DeviceInfoUtil;
import com.zalmeren.gClass.volley.ObjectResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginHelper {
    /**
     * Action names for the login broadcasts; getLogInOutActionFilter registers all six, and each
     * broadcast method below sends exactly one of them.
     */
    public static final String ACTION_LOGIN = "com.zalmeren.gClass.action.login";
    public static final String ACTION_LOGOUT = "com.zalmeren.gClass.action.logout";
    public static final String ACTION_CONFLICT = "com.zalmeren.gClass.action.conflict";
    public static final String ACTION_NEED_UPDATE = "com.zalmeren.gClass.action.need_update";
    public static final String ACTION_LOGIN_GIVE_UP = "com.zalmeren.gClass.action.login_give_up";
    public static final String ACTION_ALTER_ACCOUNT = "com.zalmeren.gClass.action.alter_account";
    /**
     * Codes kept in MyApplication.mUserStatus: prepareUser chooses among NO_USER, SIMPLE_TELPHONE,
     * TOKEN_OVERDUE, NO_UPDATE and FULL, a successful login sets VALIDATION, and the server check
     * in checkStatusForUpdate can move a session to VALIDATION, TOKEN_OVERDUE or TOKEN_CHANGE.
     */
    public static final int STATUS_NO_USER = 0;
    public static final int STATUS_USER_SIMPLE_TELPHONE = 1;
    public static final int STATUS_USER_TOKEN_OVERDUE = 2;
    public static final int STATUS_USER_NO_UPDATE = 3;
    public static final int STATUS_USER_TOKEN_CHANGE = 4;
    public static final int STATUS_USER_FULL = 5;
    public static final int STATUS_USER_VALIDATION = 6;
    public static final int STATUS_THIRD_LOGIN = 7;

    /**
     * Receivers registered with this filter hear every action sent by the broadcast methods below,
     * so they must switch on the intent's action to tell login, logout, conflict, update, give-up
     * and account change apart.
     */
    public static IntentFilter getLogInOutActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        filter.addAction(ACTION_CONFLICT);
        filter.addAction(ACTION_NEED_UPDATE);
        filter.addAction(ACTION_LOGIN_GIVE_UP);
        filter.addAction(ACTION_ALTER_ACCOUNT);
        return filter;
    }

    /**
     * Sent through the application instance's sendBroadcast as a plain intent carrying only the
     * action and no extras; the other broadcast methods follow the same pattern.
     */
    public static void broadcastLogin(Context context) {
        Intent intent = new Intent(ACTION_LOGIN);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLogout(Context context) {
        Intent intent = new Intent(ACTION_LOGOUT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastLoginGiveUp(Context context) {
        Intent intent = new Intent(ACTION_LOGIN_GIVE_UP);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastConflict(Context context) {
        Intent intent = new Intent(ACTION_CONFLICT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastNeedUpdate(Context context) {
        Intent intent = new Intent(ACTION_NEED_UPDATE);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void broadcastAlterAccount(Context context) {
        Intent intent = new Intent(ACTION_ALTER_ACCOUNT);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Checks run from the stored id down to the token. For example, a stored id, a stored
     * telephone, a valid user row, an unexpired token and an unset update flag give
     * STATUS_USER_FULL; the same with an expired token gives STATUS_USER_TOKEN_OVERDUE.
     */
    public static int prepareUser(Context context) {
        int status = STATUS_NO_USER;
        // The empty-string default makes a missing id and a blank id the same case for
        // TextUtils.isEmpty.
        String userId = UserSp.getInstance(context).getUserId("");
        boolean userIdNull = TextUtils.isEmpty(userId);
        boolean telNull = TextUtils.isEmpty(UserSp.getInstance(context).getTelephone(null));
        boolean openidNull = TextUtils.isEmpty(UserSp.getInstance(context).getWxOpenid(null));
        if (!userIdNull) {
            // An id with neither a telephone nor an openid stored is treated as no user at all,
            // without consulting UserDao.
            if (telNull && openidNull) {
                status = STATUS_NO_USER;
            } else {
                User user = UserDao.getInstance().getUserByUserId(userId);
                if (!isUserValidation(user)) {
                    status = STATUS_NO_USER;
                } else {
                    boolean isFull = isTokenValidation();
                    if (isFull) {
                        // The flag defaults to true, so a preference that was never written counts
                        // as up to date and yields FULL rather than NO_UPDATE.
                        boolean isUpdate = UserSp.getInstance(context).isUpdate(true);
                        if (isUpdate) {
                            status = STATUS_USER_FULL;
                        } else {
                            status = STATUS_USER_NO_UPDATE;
                        }
                    } else {
                        status = STATUS_USER_TOKEN_OVERDUE;
                    }
                }
            }
        } else {
            // Without a user id, a stored telephone alone is enough for SIMPLE_TELPHONE, while a
            // stored openid alone still gives NO_USER.
            if (!telNull) {
                status = STATUS_USER_SIMPLE_TELPHONE;
            } else {
                status = STATUS_NO_USER;
            }
        }
        // Saved on the application so checkStatusForUpdate can read it later; mUserStatusChecked
        // is left as it was.
        MyApplication.getInstance().mUserStatus = status;
        return status;
    }

    /**
     * A user counts as valid only with a non-empty id, a non-empty nickname, and at least one of
     * telephone or openid; null fails at once.
     */
    public static boolean isUserValidation(User user){
        return user != null
                && !TextUtils.isEmpty(user.getUserId())
                && (!TextUtils.isEmpty(user.getTelephone())
                || !TextUtils.isEmpty(user.getOpenid()))
                && !TextUtils.isEmpty(user.getNickName());
    }

    /**
     * The stored expiry is an absolute time in epoch milliseconds written by setLoginUser; an
     * unset value reads as 0, so a missing token or expiry always fails here.
     */
    public static boolean isTokenValidation(){
        return !TextUtils.isEmpty(getAccessToken())
                && getExpiresIn() >= System.currentTimeMillis();
    }

    /**
     * Returns true only when the response passes every check and the user is saved; on any false
     * return before the save, neither UserDao nor UserSp has been changed.
     */
    public static boolean setLoginUser(Context context, String telephone, ObjectResult<LoginRegisterResult>
            loginRegisterResultObjectResult) {
        if (loginRegisterResultObjectResult == null) {
            return false;
        }
        // Only resultCode 1 counts as success; any other code rejects the response.
        if (loginRegisterResultObjectResult.getResultCode() != 1) {
            return false;
        }
        if (loginRegisterResultObjectResult.getData() == null) {
            return false;
        }
        User user = new User();
        user.setTelephone(telephone);
        user.setPassword(loginRegisterResultObjectResult.getData().getPassword());
        user.setUserId(loginRegisterResultObjectResult.getData().getUserId());
        user.setNickName(loginRegisterResultObjectResult.getData().getNickName());
        user.setOpenid(loginRegisterResultObjectResult.getData().getOpenid());
        // Validation runs before anything is written, so a response lacking an id, a nickname, or
        // both telephone and openid leaves stored state untouched.
        if(!isUserValidation(user)){
            return false;
        }

        // Turns the relative lifetime in seconds into an absolute time: expires_in 7200 at a clock
        // of 1,000,000 ms gives 7,200,000 + 1,000,000 = 8,200,000. The 1000L keeps the
        // multiplication in long arithmetic.
        long expiresIn = loginRegisterResultObjectResult.getData().getExpires_in() * 1000L + System.currentTimeMillis();

        if(loginRegisterResultObjectResult.getData().getLogin() != null){
            user.setOfflineTime(loginRegisterResultObjectResult.getData().getLogin().getOfflineTime());
        }

        // The database save comes before the UserSp writes, so a failed save returns false while
        // the stored id still points at the previous session.
        boolean flag = UserDao.getInstance().saveUserLogin(user);
        if(!flag){
            return false;
        }

        UserSp.getInstance(MyApplication.getInstance()).
                setTelephone(telephone);
        UserSp.getInstance(MyApplication.getInstance()).
                setWxOpenid(loginRegisterResultObjectResult.getData().getOpenid());
        UserSp.getInstance(MyApplication.getInstance()).
                setWxUnionid(loginRegisterResultObjectResult.getData().getUnionid());
        UserSp.getInstance(MyApplication.getInstance()).
                setUserId(
                        loginRegisterResultObjectResult.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).
                setAccessToken(
                        loginRegisterResultObjectResult.getData().getAccess_token());
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        // Marking the status VALIDATION and checked lets checkStatusForUpdate broadcast a login
        // straight away, with no server round trip.
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = STATUS_USER_VALIDATION;
        return true;
    }

    /**
     * Same sequence and same failure rules as setLoginUser, except that openid and unionid come
     * from the caller and the telephone comes from the response.
     */
    public static boolean setWxLoginUser(String openid, String unionid,
                                         ObjectResult<LoginRegisterResult> loginRegisterResultObjectResult) {
        if (loginRegisterResultObjectResult == null) {
            return false;
        }
        if (loginRegisterResultObjectResult.getResultCode() != 1) {
            return false;
        }
        if (loginRegisterResultObjectResult.getData() == null) {
            return false;
        }

        User user = new User();
        user.setOpenid(openid);
        user.setTelephone(loginRegisterResultObjectResult.getData().getTelephone());
        user.setUserId(loginRegisterResultObjectResult.getData().getUserId());
        user.setPassword(loginRegisterResultObjectResult.getData().getPassword());
        user.setNickName(loginRegisterResultObjectResult.getData().getNickName());
        if(!isUserValidation(user)){
            return false;
        }

        long expiresIn = loginRegisterResultObjectResult.getData().getExpires_in() * 1000L + System.currentTimeMillis();

        if(loginRegisterResultObjectResult.getData().getLogin() != null){
            user.setOfflineTime(loginRegisterResultObjectResult.getData().getLogin().getOfflineTime());
        }

        boolean flag = UserDao.getInstance().saveUserLogin(user);
        if(!flag){
            return false;
        }

        UserSp.getInstance(MyApplication.getInstance()).
                setTelephone(loginRegisterResultObjectResult.getData().getTelephone());
        UserSp.getInstance(MyApplication.getInstance()).setUserId(
                loginRegisterResultObjectResult.getData().getUserId());
        UserSp.getInstance(MyApplication.getInstance()).setWxOpenid(openid);
        UserSp.getInstance(MyApplication.getInstance()).setWxUnionid(unionid);
        UserSp.getInstance(MyApplication.getInstance()).
                setAccessToken(
                        loginRegisterResultObjectResult.getData().getAccess_token());
        UserSp.getInstance(MyApplication.getInstance()).setExpiresIn(expiresIn);
        MyApplication.getInstance().mUserStatusChecked = true;
        MyApplication.getInstance().mUserStatus = STATUS_USER_VALIDATION;
        return true;
    }

    /**
     * Builds a User without openid or offline time and saves nothing; both the argument and its
     * data are dereferenced, so the caller must pass a result whose data is non-null.
     */
    public static User getUser(ObjectResult<LoginRegisterResult> loginRegisterResultObjectResult) {
        User user = new User();
        user.setTelephone(loginRegisterResultObjectResult.getData().getTelephone());
        user.setUserId(loginRegisterResultObjectResult.getData().getUserId());
        user.setPassword(loginRegisterResultObjectResult.getData().getPassword());
        user.setNickName(loginRegisterResultObjectResult.getData().getNickName());
        return user;
    }

    /**
     * Returns an empty string when no id has been stored.
     */
    public static String getLoginUserId() {
        return UserSp.getInstance(MyApplication.getInstance()).
                getUserId("");
    }

    public static String getLoginUserNickname() {
        // The lookup result is dereferenced directly, so a user row must exist for the stored id.
        return UserDao.getInstance().getUserByUserId(LoginHelper.getLoginUserId()).getNickName();
    }

    public static String getWxOpenId() {
        return UserSp.getInstance(MyApplication.getInstance()).
                getWxOpenid("");
    }

    public static String getLoginUserTelephone() {
        return UserSp.getInstance(MyApplication.getInstance()).
                getTelephone("");
    }

    public static long getUserOfflineTime() {
        // Like getLoginUserNickname, this needs a saved row for the current id.
        return UserDao.getInstance().
                getUserByUserId(getLoginUserId()).getOfflineTime();
    }

    public static String getAccessToken() {
        return UserSp.getInstance(MyApplication.getInstance()).
                getAccessToken("");
    }

    /**
     * Returns 0 when no expiry was stored, which isTokenValidation treats as expired.
     */
    public static long getExpiresIn() {
        return UserSp.getInstance(MyApplication.getInstance()).
                getExpiresIn(0L);
    }

    /**
     * Acts on the status set earlier by prepareUser or a login: a validated session is announced
     * at once, an absent one is simply marked checked, and any other status is checked against the
     * stored user and, if still plausible, against the server.
     */
    public static void checkStatusForUpdate(final MainActivity activity, final OnCheckListener listener) {
        int status = MyApplication.getInstance().mUserStatus;
        Log.e("LoginHelper",".....status "+status);
        // A session validated during this run skips the server; only the login broadcast fires,
        // and the listener is not called.
        if(status == LoginHelper.STATUS_USER_VALIDATION){
            MyApplication.getInstance().mUserStatusChecked = true;
            LoginHelper.broadcastLogin(activity);
            return;
        }
        // Nothing stored is worth checking, so the check is only marked done.
        if (status == LoginHelper.STATUS_NO_USER || status == LoginHelper.STATUS_USER_SIMPLE_TELPHONE) {
            MyApplication.getInstance().mUserStatusChecked = true;
        } else {
            User user = UserDao.getInstance().
                    getUserByUserId(
                            UserSp.getInstance(
                                    MyApplication.getInstance()).
                                    getUserId(""));
            boolean flag = isUserValidation(user);
            // A stored user that fails validation is downgraded by what it still has; this branch
            // returns without a broadcast, a listener call or setting the checked flag.
            if (!flag) {
                boolean teleNull = user == null || TextUtils.isEmpty(user.getTelephone());
                boolean wxopenNull = user == null || TextUtils.isEmpty(user.getOpenid());
                if(teleNull && wxopenNull){
                    MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_NO_USER;
                }else{
                    MyApplication.getInstance().mUserStatus = LoginHelper.STATUS_USER_SIMPLE_TELPHONE;
                }
            } else {
                // A status of TOKEN_CHANGE is already known to need action, so the update
                // broadcast goes out without contacting the server.
                if (status == LoginHelper.STATUS_USER_TOKEN_CHANGE) {
                    MyApplication.getInstance().mUserStatusChecked = true;
                    LoginHelper.broadcastNeedUpdate(activity);
                } else {
                    // verify the token and device with the server
                    Map<String, String> params = new HashMap<>();
                    // Sends the token, user id and device details so the server can judge both the
                    // token and whether this device matches the session.
                    params.put("access_token", LoginHelper.getAccessToken());
                    params.put("userId", user.getUserId());
                    params.put("serial", DeviceInfoUtil.getDeviceId(activity));
                    params.put("model", DeviceInfoUtil.getModel());
                    params.put("osVersion", DeviceInfoUtil.getOsVersion());
                    params.put("clientVersion", DeviceInfoUtil.getVersionName(activity));
                    double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
                    double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
                    // A coordinate of exactly zero is taken as no location fix and left out of the
                    // request.
                    if(latitude != 0){
                        params.put("latitude", String.valueOf(latitude));
                    }
                    if(longitude != 0){
                        params.put("longitude", String.valueOf(longitude));
                    }
                    params.put("appId", String.valueOf(3L));
                    // Volley request to the USER_LOGIN_AUTO address, with the reply parsed as
                    // LoginAuto; both callbacks run later, after this method has returned.
                    StringJsonObjectRequest<LoginAuto> request = new StringJsonObjectRequest<>(
                            MyApplication.getInstance().getConfig().USER_LOGIN_AUTO,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or HTTP error only onCheckFailed is called;
                                    // mUserStatus and the checked flag stay as they were.
                                    Log.d("LoginHelper","检查token错误");
                                    if(listener != null){
                                        listener.onCheckFailed();
                                    }
                                }
                            }, new StringJsonObjectRequest.Listener<LoginAuto>() {
                        @Override
                        public void onResponse(ObjectResult<LoginAuto> loginAutoResult) {
                            // The reply must pass Result.defaultParser and carry data, or it is
                            // handled like an error with onCheckFailed.
                            boolean result = Result.defaultParser(activity, loginAutoResult, false);
                            if (result && loginAutoResult.getData() != null) {
                                MyApplication.getInstance().mUserStatusChecked = true;
                                int tokenExists = loginAutoResult.getData().getTokenExists();
                                int serialStatus = loginAutoResult.getData().getSerialStatus();
                                Log.e("LoginHelper","tokenExists"+tokenExists);
                                Log.e("LoginHelper","serialStatus"+serialStatus);
                                // For serialStatus 2, tokenExists 1 turns FULL into VALIDATION and
                                // any other value turns FULL into TOKEN_OVERDUE; any serialStatus
                                // other than 2 sets TOKEN_CHANGE whatever the earlier status was.
                                if(serialStatus == 2){
                                    if(tokenExists == 1){
                                        // This status is the value captured before the request,
                                        // and only FULL is upgraded or downgraded: a NO_UPDATE
                                        // session with serialStatus 2 and tokenExists 1 stays
                                        // NO_UPDATE and so gets the need-update broadcast below.
                                        if(status == STATUS_USER_FULL){
                                            MyApplication.getInstance().mUserStatus = STATUS_USER_VALIDATION;
                                        }
                                    }else{
                                        if(status == STATUS_USER_FULL){
                                            MyApplication.getInstance().mUserStatus = STATUS_USER_TOKEN_OVERDUE;
                                        }
                                    }
                                }else{
                                    MyApplication.getInstance().mUserStatus = STATUS_USER_TOKEN_CHANGE;
                                }

                                // Any result other than VALIDATION asks for an update without
                                // calling the listener; success calls the listener before
                                // broadcasting the login.
                                if(MyApplication.getInstance().mUserStatus != STATUS_USER_VALIDATION){
                                    broadcastNeedUpdate(activity);
                                }else{
                                    if(listener != null){
                                        listener.onCheckSuccess();
                                    }
                                    LoginHelper.broadcastLogin(activity);
                                }
                            }else{
                                if(listener != null){
                                    listener.onCheckFailed();
                                }
                            }
                        }
                    }, LoginAuto.class, params);
                    // The tag lets the pending check be cancelled as a group through Volley's
                    // cancelAll on the queue it joins.
                    request.setTag("checkStatus");
                    activity.addDefaultRequest(request);
                }
            }
        }
    }

    /**
     * Callbacks for the server check only: onCheckSuccess fires when the server confirms a FULL
     * session, and onCheckFailed fires on a network error or an unsuccessful or empty reply.
     * Outcomes decided locally never call either one.
     */
    public interface OnCheckListener{
        void onCheckSuccess();
        void onCheckFailed();
    }
}
